package com.xiaomi.venus.gameaitftlib.bean.model;

import java.util.List;

/**
 * Scene model answer: the ids of the scenes seen on the frame. landStyle is set by Java from the
 * device orientation ("positive" or "reverse").
 */
public class TftSceneDetail {
    private List<String> sceneIds;
    private String landStyle;

    public List<String> getSceneIds() {
        return sceneIds;
    }

    public boolean containScene(String sceneId) {
        return sceneIds != null && sceneIds.contains(sceneId);
    }

    public void setLandStyle(String landStyle) {
        this.landStyle = landStyle;
    }

    /**
     * Answers served from the scene cache carry no landStyle; they count as positive.
     */
    public boolean isPositiveLand() {
        return !"reverse".equals(landStyle);
    }
}
