package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule;

import com.google.gson.Gson;
import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.model.TmgpLocalGamingDetail;
import com.xiaomi.venus.gameaitmgplib.bean.net.TmgpNetRouterDiscriminate;

import java.util.ArrayList;
import java.util.List;

/**
 * A sandbox fed the way GameProcessEngin feeds it: lanes from the server, then frames of the
 * gaming model (JSON as the model writes it, single quotes allowed) at a game time.
 */
public class RuleFixture implements BaseGamingRule.OnRuleCallback {
    public final GamingSandBox sandBox = new GamingSandBox();
    public final List<String> fired = new ArrayList<>();

    @Override
    public void ruleActive(String cause, String suggestion) {
        fired.add(cause);
    }

    /** Our and enemy lanes: "heroId:LANE:score" each, ours first; the first of ours is the player. */
    public RuleFixture lanes(String... heroes) {
        StringBuilder ours = new StringBuilder();
        StringBuilder enemies = new StringBuilder();
        for (int i = 0; i < heroes.length; i++) {
            String[] parts = heroes[i].split(":");
            StringBuilder side = i < 5 ? ours : enemies;
            side.append(side.length() == 0 ? "" : ",").append("{'heroId':'").append(parts[0]).append("','name':'hero")
                    .append(parts[0]).append("','playRouter':'").append(parts[1]).append("','score':").append(parts[2])
                    .append(",'isPlayer':").append(i == 0 ? 1 : 0).append('}');
        }
        sandBox.setNetRouterDiscriminate(new Gson().fromJson("{'ourTeam':[" + ours + "],'enemyTeam':[" + enemies + "]}",
                TmgpNetRouterDiscriminate.class));
        return this;
    }

    /** One model frame at game time t (seconds); fields of TmgpLocalGamingDetail, without braces. */
    public RuleFixture frame(long t, String detail) {
        sandBox.setGameCurrentTime(t);
        sandBox.putGamingData(new Gson().fromJson("{" + detail + "}", TmgpLocalGamingDetail.class));
        return this;
    }

    /** Runs the rule once; true when it fired. */
    public boolean check(BaseGamingRule rule) {
        int before = fired.size();
        rule.checkRule(sandBox);
        return fired.size() > before;
    }

    public static String towers(String status7, String status8, String status9) {
        return "'map':{'towers':[{'name':'tower_7','status':'" + status7 + "'},{'name':'tower_8','status':'" + status8
                + "'},{'name':'tower_9','status':'" + status9 + "'}]}";
    }

    /** Five heroes of a side, alive or dead by the flags given. */
    public static String side(boolean... alive) {
        StringBuilder builder = new StringBuilder("[");
        for (int i = 0; i < alive.length; i++) {
            builder.append(i == 0 ? "" : ",").append("{'name':'h").append(i).append("','survive':").append(alive[i]).append('}');
        }
        return builder.append(']').toString();
    }
}
