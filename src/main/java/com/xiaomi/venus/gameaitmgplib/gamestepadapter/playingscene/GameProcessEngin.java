/*
 * Runs a fixed, ordered set of in-game rule objects against one shared GamingSandBox of match
 * state each time a new gaming detail arrives. The constructor builds every rule with the single
 * callback passed in, and no result of checkRule is read here. The setters for router data, game
 * time, team side and own survival all write into the same lazily created sandbox.
 * gamingDataConsume stores the detail in that sandbox and then calls checkRule on each rule in the
 * order the rules were added. release lets every rule clean up and drops the sandbox, so the next
 * setter or consume call starts with a newly constructed one.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingscene;

import android.os.SystemClock;

import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.model.TmgpLocalGamingDetail;
import com.xiaomi.venus.gameaitmgplib.bean.net.TmgpNetRouterDiscriminate;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.Knowledge240_600Rule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.Knowledge30_240Rule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.Knowledge600_EndRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.emotionalvalueabout.CaiRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.emotionalvalueabout.DeathRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.emotionalvalueabout.EnemyTeamDeathRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.emotionalvalueabout.FirstBloodRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.emotionalvalueabout.FirstDeathRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.emotionalvalueabout.OurTeamDeathRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.dragonabout.DragonRemindOverMindRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.dragonabout.DragonRemindTyrantRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.dragonabout.DragonTyrantRemindRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.famrhythmabout.FamRhythmFAMRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.famrhythmabout.FamRhythmMIDRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.famrhythmabout.FamRhythmSpiritRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.famrhythmabout.FamRhythmWeakMIDRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.lineweightabout.LineWeightBlueZoneRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.lineweightabout.LineWeightDownWindCareCaughtRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.lineweightabout.LineWeightLastDragonRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.lineweightabout.LineWeightLineDownWindRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.lineweightabout.LineWeightMIDRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.lineweightabout.LineWeightRedZoneRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.lineweightabout.LineWeightToTowerRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.lineweightabout.LineWeightTower11Rule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.lineweightabout.LineWeightTower13Rule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.lineweightabout.LineWeightTower2DestroyRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.lineweightabout.LineWeightTower2Rule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.lineweightabout.LineWeightTwoLineRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.lineweightabout.LineWeightUpWindDragonRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.lineweightabout.LineWeightUpWindFourOneRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.lv4andspiritabout.Lv4SpiritCONRemindRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.lv4andspiritabout.Lv4SpiritCONRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.lv4andspiritabout.Lv4SpiritJUGRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.lv4andspiritabout.Lv4SpiritMIDRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.lv4andspiritabout.Lv4SpiritSUPHelpWeakCONRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.lv4andspiritabout.Lv4SpiritSUPRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.lv4andspiritabout.Lv4SpiritStrongJUGRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.lv4andspiritabout.Lv4SpiritWeakCONRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.lv4andspiritabout.Lv4SpiritWeakJUGRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.lv4andspiritabout.Lv4SpiritWeakMIDRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.redfalconabout.RedFalconEnemyJUGBlueRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.redfalconabout.RedFalconEnemyJUGRedRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.redfalconabout.RedFalconFAMRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.redfalconabout.RedFalconHelpWeakFAMRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.redfalconabout.RedFalconMIDRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.redfalconabout.RedFalconSUPRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.redfalconabout.RedFalconWeakFAMBlueRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.redfalconabout.RedFalconWeakFAMRedRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.redfalconabout.RedFalconWeakFAMRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.redfalconabout.RedFalconWeakMIDRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.tyrantteambattleabout.TyrantTeamBattleOverMindRemindRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.tyrantteambattleabout.TyrantTeamBattleRemindRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.tyrantteambattleabout.TyrantTeamBattleRemindRule2;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.tyrantteambattleabout.TyrantTeamBattleTyrantRemindRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.visionandlineweightabout.VisionAndLineCareCaughtRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.visionandlineweightabout.VisionAndLineCareVisionRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.visionandlineweightabout.VisionAndLineTower2Rule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.wildinvasionabout.WildInvasionStrongSUPRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.messageremindabout.AssassinRemindRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.messageremindabout.BlueBuffFlushRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.messageremindabout.BuyRemindRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.messageremindabout.DownWindsRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.messageremindabout.EnemyJUGRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.messageremindabout.EnemyJUGRule2;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.messageremindabout.EnemyKeyHeroHasUltraRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.messageremindabout.JKRemindRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.messageremindabout.KeyHeroHasUltraRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.messageremindabout.LLWRemindRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.messageremindabout.RedBuffFlushRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.messageremindabout.UpWindsRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.messageremindabout.lineabout.DownAndUpHeroToHighDownRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.messageremindabout.lineabout.DownAndUpHeroToHighUpRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.messageremindabout.lineabout.DownAndUpLineToHighDownRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.messageremindabout.lineabout.DownAndUpLineToHighUpRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.messageremindabout.lineabout.DragonJUGRemindRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.messageremindabout.lineabout.Zone0Rule;

import java.util.ArrayList;
import java.util.List;

/**
 * Rules are created once in the constructor and never added or removed afterwards, so the consume
 * loop and release walk the same list.
 */
public class GameProcessEngin {
    private static final String TAG = "GameProcessEngin";
    /**
     * Insertion order is the order rules are checked in each pass and the order they are released,
     * so a rule later in the list runs after earlier ones have seen the same sandbox.
     */
    private final List<BaseGamingRule> ruleList = new ArrayList<>();
    /**
     * Created on first use by getGamingSandBox and set back to null by release; both reads and
     * writes of this field happen while holding this object's monitor.
     */
    private GamingSandBox gamingSandBox;
    /**
     * Shared by every rule instance and final, so one callback serves the engine for its whole
     * lifetime.
     */
    private final BaseGamingRule.OnRuleCallback ruleCallback;

    /**
     * The callback must be assigned before initRules runs, because initRules passes this field to
     * each rule constructor; swapping the two lines would hand every rule a null callback.
     */
    public GameProcessEngin(BaseGamingRule.OnRuleCallback ruleCallback) {
        this.ruleCallback = ruleCallback;
        initRules();
    }

    /**
     * Instantiates every rule with the same callback, grouped by package, so the list order
     * follows the grouping below.
     */
    private void initRules() {
        ruleList.add(new RedFalconFAMRule(ruleCallback));
        ruleList.add(new RedFalconSUPRule(ruleCallback));
        ruleList.add(new RedFalconEnemyJUGBlueRule(ruleCallback));
        ruleList.add(new RedFalconEnemyJUGRedRule(ruleCallback));
        ruleList.add(new RedFalconMIDRule(ruleCallback));
        ruleList.add(new RedFalconHelpWeakFAMRule(ruleCallback));
        ruleList.add(new RedFalconWeakFAMBlueRule(ruleCallback));
        ruleList.add(new RedFalconWeakFAMRedRule(ruleCallback));
        ruleList.add(new RedFalconWeakFAMRule(ruleCallback));
        ruleList.add(new RedFalconWeakMIDRule(ruleCallback));
        ruleList.add(new Lv4SpiritJUGRule(ruleCallback));
        ruleList.add(new Lv4SpiritStrongJUGRule(ruleCallback));
        ruleList.add(new Lv4SpiritMIDRule(ruleCallback));
        ruleList.add(new Lv4SpiritCONRule(ruleCallback));
        ruleList.add(new Lv4SpiritCONRemindRule(ruleCallback));
        ruleList.add(new Lv4SpiritSUPRule(ruleCallback));
        ruleList.add(new Lv4SpiritSUPHelpWeakCONRule(ruleCallback));
        ruleList.add(new Lv4SpiritWeakCONRule(ruleCallback));
        ruleList.add(new Lv4SpiritWeakJUGRule(ruleCallback));
        ruleList.add(new Lv4SpiritWeakMIDRule(ruleCallback));
        ruleList.add(new FamRhythmFAMRule(ruleCallback));
        ruleList.add(new FamRhythmMIDRule(ruleCallback));
        ruleList.add(new FamRhythmSpiritRule(ruleCallback));
        ruleList.add(new FamRhythmWeakMIDRule(ruleCallback));
        ruleList.add(new TyrantTeamBattleRemindRule(ruleCallback));
        ruleList.add(new TyrantTeamBattleRemindRule2(ruleCallback));
        ruleList.add(new TyrantTeamBattleOverMindRemindRule(ruleCallback));
        ruleList.add(new TyrantTeamBattleTyrantRemindRule(ruleCallback));
        ruleList.add(new LineWeightTower2Rule(ruleCallback));
        ruleList.add(new LineWeightTower2DestroyRule(ruleCallback));
        ruleList.add(new LineWeightTower11Rule(ruleCallback));
        ruleList.add(new LineWeightTower13Rule(ruleCallback));
        ruleList.add(new LineWeightBlueZoneRule(ruleCallback));
        ruleList.add(new LineWeightRedZoneRule(ruleCallback));
        ruleList.add(new LineWeightMIDRule(ruleCallback));
        ruleList.add(new LineWeightDownWindCareCaughtRule(ruleCallback));
        ruleList.add(new LineWeightLastDragonRule(ruleCallback));
        ruleList.add(new LineWeightLineDownWindRule(ruleCallback));
        ruleList.add(new LineWeightToTowerRule(ruleCallback));
        ruleList.add(new LineWeightTwoLineRule(ruleCallback));
        ruleList.add(new LineWeightUpWindDragonRule(ruleCallback));
        ruleList.add(new LineWeightUpWindFourOneRule(ruleCallback));
        ruleList.add(new VisionAndLineCareCaughtRule(ruleCallback));
        ruleList.add(new VisionAndLineCareVisionRule(ruleCallback));
        ruleList.add(new VisionAndLineTower2Rule(ruleCallback));
        ruleList.add(new DragonTyrantRemindRule(ruleCallback));
        ruleList.add(new DragonRemindTyrantRule(ruleCallback));
        ruleList.add(new DragonRemindOverMindRule(ruleCallback));
        ruleList.add(new WildInvasionStrongSUPRule(ruleCallback));
        // BuyRemindRule is added with the game-progress block, ahead of the message reminders, so
        // it is checked before them in each pass.
        ruleList.add(new BuyRemindRule(ruleCallback));

        //messageRemindAbout
        ruleList.add(new EnemyJUGRule(ruleCallback));
        ruleList.add(new EnemyJUGRule2(ruleCallback));
        ruleList.add(new DownWindsRule(ruleCallback));
        ruleList.add(new UpWindsRule(ruleCallback));
        ruleList.add(new BlueBuffFlushRule(ruleCallback));
        ruleList.add(new RedBuffFlushRule(ruleCallback));
        ruleList.add(new LLWRemindRule(ruleCallback));
        ruleList.add(new JKRemindRule(ruleCallback));
        ruleList.add(new KeyHeroHasUltraRule(ruleCallback));

        //line about
        ruleList.add(new DownAndUpHeroToHighDownRule(ruleCallback));
        ruleList.add(new DownAndUpHeroToHighUpRule(ruleCallback));
        ruleList.add(new DownAndUpLineToHighUpRule(ruleCallback));
        ruleList.add(new DownAndUpLineToHighDownRule(ruleCallback));
        ruleList.add(new Zone0Rule(ruleCallback));
        ruleList.add(new DragonJUGRemindRule(ruleCallback));
        ruleList.add(new AssassinRemindRule(ruleCallback));
        ruleList.add(new EnemyKeyHeroHasUltraRule(ruleCallback));

        //emotionalValueAbout

        ruleList.add(new CaiRule(ruleCallback));
        ruleList.add(new DeathRule(ruleCallback));
        ruleList.add(new EnemyTeamDeathRule(ruleCallback));
        ruleList.add(new FirstBloodRule(ruleCallback));
        ruleList.add(new FirstDeathRule(ruleCallback));
        ruleList.add(new OurTeamDeathRule(ruleCallback));

        //time knowledge
        ruleList.add(new Knowledge30_240Rule(ruleCallback));
        ruleList.add(new Knowledge240_600Rule(ruleCallback));
        ruleList.add(new Knowledge600_EndRule(ruleCallback));

    }

    /**
     * Like the other setters, this goes through getGamingSandBox, so calling it before any data
     * arrives or after release creates a fresh sandbox and stores the value there instead of
     * failing.
     */
    public void setNetRouterDiscriminate(TmgpNetRouterDiscriminate tmgpNetRouterDiscriminate) {
        getGamingSandBox().setNetRouterDiscriminate(tmgpNetRouterDiscriminate);
    }

    /**
     * The engine does not advance this value itself, so the game time held in the sandbox and
     * logged at the start of each pass is whatever the caller last set.
     */
    public void setGameCurrentTime(long gameCurrentTime) {
        getGamingSandBox().setGameCurrentTime(gameCurrentTime);
    }

    /**
     * The team side is passed through as a plain int with no range check in this class.
     */
    public void setGamingTeamSide(int teamSide) {
        getGamingSandBox().setGamingTeamSide(teamSide);
    }

    /**
     * Survival is stored as given; gamingDataConsume only logs it, and any reaction to it depends
     * on each rule's own checkRule.
     */
    public void setMySelfSurvive(boolean isSurvive) {
        getGamingSandBox().setMySelfSurvive(isSurvive);
    }

    /**
     * Takes one sandbox reference up front and uses it for the whole pass, so a concurrent release
     * that clears the field does not switch sandboxes mid-loop and the rules keep working on the
     * instance they started with.
     */
    public void gamingDataConsume(TmgpLocalGamingDetail gamingDetail) {
        GamingSandBox localGamingDetailList = getGamingSandBox();
        if (localGamingDetailList == null) {
            return;
        }
        // The detail is stored before any rule runs, so every rule in this pass sees the same,
        // already updated sandbox.
        localGamingDetailList.putGamingData(gamingDetail);
        // elapsedRealtime is monotonic, so the logged duration ignores wall-clock changes; it is
        // in milliseconds, e.g. a start of 120000 and an end of 120015 logs 15.
        long currentTime = SystemClock.elapsedRealtime();
        LogUtils.d("GAMING", "GameProcessEngin 王者局内规则判定开始 游戏时间=" + localGamingDetailList.getGameCurrentTime() + "  机主角色状态=" + localGamingDetailList.isMySelfSurvive() + "  teamSide=" + localGamingDetailList.getGamingTeamSide() + " 分路识别状态=" + localGamingDetailList.getRouterValidState(), true);
        // Rules run one after another on the calling thread, so the time a pass takes is the sum
        // of all the checkRule calls.
        for (BaseGamingRule gamingRule : ruleList) {
            // Catching per rule keeps one throwing rule from skipping the rest; the exception is
            // logged and the loop moves on to the next rule.
            try {
                gamingRule.checkRule(localGamingDetailList);
            } catch (Exception e) {
                LogUtils.e("GAMING", "GameProcessEngin checkRule error=" + e.toString(), e);
            }
        }
        // Reached even when rules threw, since their exceptions were caught inside the loop, so
        // the end-of-pass log always appears.
        LogUtils.d("GAMING", "GameProcessEngin 王者局内规则判定结束 耗时=" + (SystemClock.elapsedRealtime() - currentTime), true);
    }


    /**
     * Rules are released in list order, each in its own try so one failing release does not stop
     * the others; the rule list is kept, so the same rule objects run again if data is consumed
     * later.
     */
    public void release() {
        for (BaseGamingRule gamingRule : ruleList) {
            try {
                gamingRule.release();
            } catch (Exception e) {
                LogUtils.e("GAMING", "GameProcessEngin ruleRelease error=" + e.toString(), e);
            }
        }
        // Clearing under the same monitor as getGamingSandBox means a concurrent getter either
        // returns the old instance before this point or builds a new one after it.
        synchronized (this) {
            gamingSandBox = null;
        }
    }

    /**
     * Lazy creation under synchronization means two threads calling setters at the same time still
     * end up with one shared sandbox, and this method never returns null.
     */
    public synchronized GamingSandBox getGamingSandBox() {
        if (gamingSandBox == null) {
            gamingSandBox = new GamingSandBox();
        }
        return gamingSandBox;
    }
}
