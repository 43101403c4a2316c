/*
 * Plain data holder for the cloud setting state of one game: a game id plus a list of
 * SettingStatus entries, each carrying a setting key, an integer status, a text message and a raw
 * JSON string. Getters and setters store and return values exactly as given, with no null checks,
 * copying or validation, so the list returned is the same instance that was set.
 */
package com.xiaomi.venus.gameaibaselib.bean.net;

import java.util.List;

public class SettingCloudPackageData {

    private String gameId;

    private List<SettingStatus> settingStatusList;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public List<SettingStatus> getSettingStatusList() {
        return settingStatusList;
    }

    public void setSettingStatusList(List<SettingStatus> settingStatusList) {
        this.settingStatusList = settingStatusList;
    }

    public static class SettingStatus {
        private String settingKey;

        /**
         * Any int is accepted; no range of status values is enforced here.
         */
        private int status;

        //提示信息
        private String statusText;

        //json数据
        private String jsonData;

        public String getSettingKey() {
            return settingKey;
        }

        public void setSettingKey(String settingKey) {
            this.settingKey = settingKey;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getStatusText() {
            return statusText;
        }

        public void setStatusText(String statusText) {
            this.statusText = statusText;
        }

        public String getJsonData() {
            return jsonData;
        }

        public void setJsonData(String jsonData) {
            this.jsonData = jsonData;
        }
    }
}
