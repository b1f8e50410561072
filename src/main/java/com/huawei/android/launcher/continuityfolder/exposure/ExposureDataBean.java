/*
 * Holds one exposure record: category, type and item list. Gson serializes it by field name, so
 * the JSON keys are exposureData, cat and exposureType.
 */
package com.huawei.android.launcher.continuityfolder.exposure;

import com.huawei.gson.Gson;

import java.util.List;

public class ExposureDataBean {
    private List<ExposureItemDetail> exposureData;

    private String cat;

    private String exposureType;

    public ExposureDataBean(String cat, String exposureType) {
        this.cat = cat;
        this.exposureType = exposureType;
    }

    public void setCat(String cat) {
        this.cat = cat;
    }

    public String getCat() {
        return cat;
    }

    public void setExposureData(List<ExposureItemDetail> exposureData) {
        this.exposureData = exposureData;
    }

    public List<ExposureItemDetail> getExposureData() {
        return exposureData;
    }

    public String getExposureType() {
        return exposureType;
    }

    /**
     * Creates a new Gson on each call. Under Gson's defaults, null fields are left out, so a
     * record without items has no exposureData key.
     */
    public String toJsonString() {
        return new Gson().toJson(this);
    }
}
