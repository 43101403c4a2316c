package com.xiaomi.venus.gameaitftlib.bean;

/**
 * One game mode of the cloud config list "gameModelList".
 */
public class TftGameModelDetail {
    private String model_id;
    private String model_name;

    public String getModel_id() {
        return model_id;
    }

    public String getModel_name() {
        return model_name;
    }
}
