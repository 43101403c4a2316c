/*
 * Gson message that names a package and a scenario id, serialized as Package and ScenarioId, with
 * optional data text; data has no @SerializedName, so Gson uses its field name.
 */
package com.xiaomi.entity;

import com.google.gson.annotations.SerializedName;

public class ScenarioMessageEntity {
    @SerializedName("Package")
    String pkg;
    @SerializedName("ScenarioId")
    int scenarioId;
    String data;

    public ScenarioMessageEntity(String pkg, int scenarioId) {
        this.pkg = pkg;
        this.scenarioId = scenarioId;
        data = null;
    }

    public ScenarioMessageEntity(String pkg, int scenarioId, String data) {
        this.pkg = pkg;
        this.scenarioId = scenarioId;
        this.data = data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
