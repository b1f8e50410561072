package com.huawei.ohos.collaboration;

/**
 * Aggregates the configuration data for the various collaborative features, such as
 * hardware transmission feature configuration, application collaborative projection feature configuration,
 * and surface transmission feature configuration. And also used for serialization and deserialization operations of
 * the same.
 */
abstract public class CollaborationConfig {
    /**
     * Each subclass sets this once in its constructor: APP_CAST_TRANSFER for
     * AppCastTransferConfig, HARDWARE_TRANSFER for HardwareTransferConfig.
     */
    private final CollaborationFeature feature;

    protected CollaborationConfig(CollaborationFeature feature) {
        this.feature = feature;
    }

    public CollaborationFeature getFeature() {
        return feature;
    }

    /**
     * Generate a Json string after serializing the current object's own storage data
     *
     * @return Json string obtained after serialization of the generation configuration item data
     */
    public abstract String toJsonString();
}
