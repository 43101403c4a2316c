/*
 * Immutable hero entry with an id, a name, a parsed route and a score. The key-hero flag is looked
 * up by id through SpecialHeroUtils on first request and then cached.
 */
package com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing;

import android.text.TextUtils;

import com.xiaomi.venus.gameaitmgplib.utils.SpecialHeroUtils;

public class PlayingHeroDetail {

    public static enum Router{
        JUG("JUG"),
        FAM("FAM"),
        SUP("SUP"),
        MID("MID"),
        CON("CON");


        private String data;
        Router(String data) {
            this.data = data;
        }

        public String getData() {
            return this.data;
        }
        /**
         * Matches the exact uppercase codes. Anything else, such as null or "jug", falls back to
         * CON, so CON also stands for an unrecognized route.
         */
        public static Router parse(String data) {
            if(TextUtils.equals(data, JUG.getData())) {
                return JUG;
            }
            if(TextUtils.equals(data,FAM.getData())) {
                return FAM;
            }
            if(TextUtils.equals(data, SUP.getData())) {
                return SUP;
            }
            if(TextUtils.equals(data, MID.getData())) {
                return MID;
            }
            return CON;
        }
    }

    private final String id;
    private final String name;
    private final Router playRouter;
    private final int score;
    /**
     * Null until the first isKeyHero call fills it.
     */
    private Boolean keyHeroState;

    public PlayingHeroDetail(String id, String name, String router, int score) {
        this.id = id;
        this.name = name;
        this.playRouter = Router.parse(router);
        this.score = score;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return this.name;
    }

    public Router getPlayRouter() {
        return this.playRouter;
    }

    public int getScore() {
        return this.score;
    }

    public Boolean isKeyHero() {
        if(keyHeroState == null) {
            // True when the lookup returns a non-empty name. The lookup runs only once per object,
            // so later results from SpecialHeroUtils are not seen.
            keyHeroState = !TextUtils.isEmpty(SpecialHeroUtils.getKeyHeroName(id));
        }
        return keyHeroState;
    }
}
