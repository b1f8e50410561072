/*
 * Holds the settings for the HARDWARE_TRANSFER feature: an audio transfer mode, an audio transfer
 * key, and on/off flags for speaker, microphone, camera and GPS transfer, and converts them to and
 * from JSON. The constructor is private, so an instance comes from fromJsonString and can then be
 * changed through its setters before toJsonString writes it out again. The JSON stores the audio
 * mode by constant name, while AudioTransferMode.fromInt maps int codes for callers that hold
 * codes.
 */
package com.huawei.ohos.collaboration;

import org.json.JSONException;
import org.json.JSONObject;

public class HardwareTransferConfig extends CollaborationConfig {
    /**
     * JSON key names; each key text is used exactly as written, including its casing, by both
     * toJsonString and fromJsonString.
     */
    private static final String AUDIO_TRANSFER_KEY = "audioTransferkey"; // Audio Transfer Key
    private static final String AUDIO_TRANSFER_MODE = "audioTransferMode"; // Audio transmission mode
    // Whether the speaker transmission is enabled
    private static final String IS_SPEAKER_TRANSFER_ENABLED = "isSpeakerTransferEnabled";
    // Whether the microphone transmission is enabled.
    private static final String IS_MIC_TRANSFER_ENABLED = "isMicTransferEnabled";
    // Whether to enable camera transmission.
    private static final String IS_CAMERA_TRANSFER_ENABLED = "isCameraTransferEnabled";
    // Whether to enable GPS transfer. true: Enable GPS transfer function. false: Disable GPS transfer function.
    private static final String IS_GPS_TRANSFER_ENABLED = "isGpsTransferEnabled";

    /**
     * The audio transmission mode
     */
    private AudioTransferMode audioTransferMode;

    /**
     * The audio transfer key
     */
    private String audioTransferKey;

    /**
     * Whether the speaker transmission is enabled
     */
    private boolean isSpeakerTransferEnabled;

    /**
     * Whether the microphone transmission is enabled
     */
    private boolean isMicTransferEnabled;

    /**
     * Whether the camera transmission is enabled
     */
    private boolean isCameraTransferEnabled;

    /**
     * Whether the GPS transmission is enabled
     */
    private boolean isGpsTransferEnabled;

    public enum AudioTransferMode {
        // Transmit all audio to peer devices
        FULL_AUDIO_TRANSFER(0),

        // Transmit the designated audio of the target application to peer devices
        APP_SPLIT_MODE(1),

        // Follow the system settings
        SETTINGS_MODE(2);

        private final int value;

        AudioTransferMode(int value) {
            this.value = value;
        }

        /**
         * Codes 1 and 2 pick their modes; 0 and any other code, for example 9, give
         * FULL_AUDIO_TRANSFER.
         */
        public static AudioTransferMode fromInt(int value) {
            switch (value) {
                case 1:
                    return AudioTransferMode.APP_SPLIT_MODE;
                case 2:
                    return AudioTransferMode.SETTINGS_MODE;
                case 0:
                default:
                    return AudioTransferMode.FULL_AUDIO_TRANSFER;
            }
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Fields start at Java defaults: every flag false, and both the mode and the key null until a
     * setter runs.
     */
    private HardwareTransferConfig() {
        super(CollaborationFeature.HARDWARE_TRANSFER);
    }

    public void setAudioTransferMode(AudioTransferMode audioTransferMode) {
        this.audioTransferMode = audioTransferMode;
    }

    public void setAudioTransferKey(String audioTransferKey) {
        this.audioTransferKey = audioTransferKey;
    }

    public void setSpeakerTransferEnabled(boolean speakerTransferEnabled) {
        isSpeakerTransferEnabled = speakerTransferEnabled;
    }

    public void setMicTransferEnabled(boolean micTransferEnabled) {
        isMicTransferEnabled = micTransferEnabled;
    }

    public void setCameraTransferEnabled(boolean cameraTransferEnabled) {
        isCameraTransferEnabled = cameraTransferEnabled;
    }

    public void setGpsTransferEnabled(boolean gpsTransferEnabled) {
        isGpsTransferEnabled = gpsTransferEnabled;
    }

    public AudioTransferMode getAudioTransferMode() {
        return audioTransferMode;
    }

    public String getAudioTransferKey(){
        return audioTransferKey;
    }

    public boolean isSpeakerTransferEnabled() {
        return isSpeakerTransferEnabled;
    }

    public boolean isMicTransferEnabled() {
        return isMicTransferEnabled;
    }

    public boolean isCameraTransferEnabled() {
        return isCameraTransferEnabled;
    }

    public boolean isGpsTransferEnabled() {
        return isGpsTransferEnabled;
    }

    @Override
    public String toJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(IS_SPEAKER_TRANSFER_ENABLED, isSpeakerTransferEnabled);
            jsonObject.put(IS_MIC_TRANSFER_ENABLED, isMicTransferEnabled);
            jsonObject.put(IS_CAMERA_TRANSFER_ENABLED, isCameraTransferEnabled);
            jsonObject.put(IS_GPS_TRANSFER_ENABLED, isGpsTransferEnabled);
            // The enum is written through its toString, giving its constant name such as
            // "APP_SPLIT_MODE"; with org.json, putting a null mode or key removes that key instead
            // of writing it, and fromJsonString then falls back to its defaults.
            jsonObject.put(AUDIO_TRANSFER_MODE, getAudioTransferMode());
            jsonObject.put(AUDIO_TRANSFER_KEY, getAudioTransferKey());
            return jsonObject.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * A missing flag reads as false, a missing mode as APP_SPLIT_MODE and a missing key as an
     * empty string, so {} yields all transfers off with APP_SPLIT_MODE; this default differs from
     * the FULL_AUDIO_TRANSFER that fromInt returns for unknown codes.
     */
    public static HardwareTransferConfig fromJsonString(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // Each optBoolean call reads one flag on its own, so a JSON object with only some keys
            // keeps the others false.
            HardwareTransferConfig hardwareTransferConfig = new HardwareTransferConfig();
            hardwareTransferConfig.setSpeakerTransferEnabled(jsonObject.optBoolean(IS_SPEAKER_TRANSFER_ENABLED, false));
            hardwareTransferConfig.setMicTransferEnabled(jsonObject.optBoolean(IS_MIC_TRANSFER_ENABLED, false));
            hardwareTransferConfig.setCameraTransferEnabled(jsonObject.optBoolean(IS_CAMERA_TRANSFER_ENABLED, false));
            hardwareTransferConfig.setGpsTransferEnabled(jsonObject.optBoolean(IS_GPS_TRANSFER_ENABLED, false));
            hardwareTransferConfig.setAudioTransferMode(AudioTransferMode.valueOf(jsonObject.optString(AUDIO_TRANSFER_MODE, AudioTransferMode.APP_SPLIT_MODE.name())));
            hardwareTransferConfig.setAudioTransferKey(jsonObject.optString(AUDIO_TRANSFER_KEY, ""));
            return hardwareTransferConfig;
        } catch (JSONException e) {
            // Text that does not parse as a JSON object gets the same values as an empty object:
            // all flags false, APP_SPLIT_MODE and an empty key.
            HardwareTransferConfig hardwareTransferConfig = new HardwareTransferConfig();
            hardwareTransferConfig.setSpeakerTransferEnabled(false);
            hardwareTransferConfig.setMicTransferEnabled(false);
            hardwareTransferConfig.setCameraTransferEnabled(false);
            hardwareTransferConfig.setGpsTransferEnabled(false);
            hardwareTransferConfig.setAudioTransferMode(AudioTransferMode.APP_SPLIT_MODE);
            hardwareTransferConfig.setAudioTransferKey("");
            return hardwareTransferConfig;
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Builder() {
            AudioTransferMode audioTransferMode = AudioTransferMode.APP_SPLIT_MODE;
        }
    }
}
