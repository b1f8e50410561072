/*
 * Lists the collaboration features with their int codes, lookups from a code or a constant name,
 * and ALL, which holds every feature except NONE in declaration order.
 */
package com.huawei.ohos.collaboration;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines the collaboration features supported by a multi-device collaboration service.
 */
public enum CollaborationFeature {
    NONE(-1),
    /**
     * Application collaboration projection.
     */
    APP_CAST_TRANSFER(0),
    /**
     * Hardware transmission.
     */
    HARDWARE_TRANSFER(1),
    /**
     * Surface transfer.
     */
    SURFACE_TRANSFER(2);

    /**
     * List of all collaboration features.
     */
    public static final List<CollaborationFeature> ALL = new ArrayList<>();

    private final int value;

    CollaborationFeature(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Only 0, 1 and 2 are mapped. Every other value, including -1, yields NONE.
     */
    public static CollaborationFeature fromInt(int value) {
        switch (value) {
            case 0:
                return CollaborationFeature.APP_CAST_TRANSFER;
            case 1:
                return CollaborationFeature.HARDWARE_TRANSFER;
            case 2:
                return CollaborationFeature.SURFACE_TRANSFER;
            case -1:
            default:
                return CollaborationFeature.NONE;
        }
    }

    /**
     * Exact, case-sensitive match on the constant name; null, "app_cast_transfer" or any other
     * unknown name gives NONE.
     */
    public static CollaborationFeature fromName(String name) {
        for (CollaborationFeature feature : CollaborationFeature.values()) {
            if (feature.name().equals(name)) {
                return feature;
            }
        }
        return CollaborationFeature.NONE;
    }

    static {
        // This block must stay below the ALL declaration: static initializers run in text order,
        // so ALL is already an empty list here, and it ends holding APP_CAST_TRANSFER,
        // HARDWARE_TRANSFER and SURFACE_TRANSFER.
        CollaborationFeature[] features = CollaborationFeature.values();
        for (CollaborationFeature feature : features) {
            if (feature != CollaborationFeature.NONE) {
                CollaborationFeature.ALL.add(feature);
            }
        }
    }
}
