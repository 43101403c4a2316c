/*
 * Holds per-product screen positions and regions in protected HashMaps that start empty here, and
 * serves them through final getters that fall back to fixed defaults when a key is missing. Point
 * lookups use the product name itself as key; region lookups append a suffix such as "_skill", so
 * one map carries several kinds of region per product. It also defines product name constants and
 * the hashed product lists that PlatformConstants compares with encrypted device names.
 */
package com.xiaomi.platform.base;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Base class of Constants implementation.
 */
public abstract class ConstantsBaseImpl {

  /**
   * Hashed product names, compared with the output of EncryptionUtils.encrypt rather than with raw
   * names.
   */
  public static final String PRODUCT_aa095 = "aa0951abeba4d5627d368a79d600e35c";
  public static final String ZIZHAN = "c7f993c51ecf1d101a005e64e94ddbf0";
  public static final String NW = "b9e9b1c81952df5267e34cd2b9e05324";
  public static final String GARNET = "745335fb37845442f347a3e93a6c128b";
  public static final String SHENNONG = "c557153d20fefbdfd37b0ac0ae1c555e";
  public static final String BABYLON = "970a3145a0df5dc97e909223299d49b9";
  public static final String HOUJI = "1f5511294829e2350561dc93e1deac6d";
  /**
   * Fixed-size lists, so adding an entry means editing this initializer; a name in both lists
   * would take the 1916x2160 branch, which PlatformConstants tests first.
   */
  public static final List<String> PRODUCTS_1916_2160 = Arrays.asList(ZIZHAN, BABYLON);
  public static final List<String> PRODUCTS_2670_1200 = Arrays.asList(HOUJI);

  public static final List<String> PRODUCTS_2340 = Arrays
      .asList("cmi", "umi", "cas", "crux", "thyme");
  public static final List<String> PRODUCTS_2400 = Arrays.asList("lmi", "lmipro", "vangogh",
      "apollo", "alioth", "renoir", "haydn", "venus", "star", "mars");

  public static final String FRXY = "frxy";
  public static final String CETUS = "cetus";
  public static final String UMI = "umi";
  public static final String KPL = "kpl";
  public static final String ODIN = "odin";
  public static final String ALIOTH = "alioth";
  public static final String PUBG_GLOBAL = "pubg_global";
  public static final String PUBG = "pubg";
  public static final String HAYDN = "haydn";
  public static final String MARS = "mars";
  public static final String APOLLO = "apollo";
  public static final String LMIPRO = "lmipro";
  public static final String LMI = "lmi";
  public static final String CRUX = "crux";
  public static final String ENUMA = "enuma";
  public static final String CMI = "cmi";
  public static final String NABU = "nabu";
  public static final String CAS = "cas";
  public static final String RENOIR = "renoir";
  public static final String THYME = "thyme";
  public static final String ARGO = "argo";
  public static final String ELISH = "elish";
  public static final String VENUS = "venus";
  public static final String VANGOGH = "vangogh";
  public static final String VILI = "vili";
  public static final String STAR = "star";

  /**
   * Point maps keyed by bare product name; a missing key yields a new default Point on each call,
   * so changing a returned default never alters the map, while changing a stored Point does.
   */
  protected HashMap<String, Point> mObjectDetectionPosition = new HashMap<>();
  protected HashMap<String, Point> mRegionPosition = new HashMap<>();
  protected HashMap<String, Point> mPhashCropPosition = new HashMap<>();
  protected HashMap<String, Point> mTextPosition = new HashMap<>();
  /**
   * Region lists keyed by product name plus one of the RECT_ suffixes below.
   */
  protected HashMap<String, List<Rect>> mPhashRegion = new HashMap<>();

  protected HashMap<String, Rect> mPhashOffsetRegion = new HashMap<>();

  //record.
  protected Rect mRecordConfigure = new Rect();

  // 死亡区域范围key标识
  protected static final String RECT_MOBILNETWORK_OFFSET = "_death_offset";
  protected static final String RECT_DEATH_OFFSET = "_death_offset";
  // 技能区域范围key标识
  protected static final String RECT_SKILL = "_skill";
  // 胜利失败区域范围key标识
  protected static final String RECT_VICTORY_DEFEAT = "_victoryDefeat";
  // 死亡区域范围key标识
  protected static final String RECT_DEATH = "_death";
  // 加载画面区域范围key标识
  protected static final String RECT_LOADING = "_loading";

  public final Point getObjectDetectionPosition(String product) {
    return mObjectDetectionPosition.getOrDefault(product, new Point(1550, 0));
  }

  public final Point getPHashCropPosition(String product) {
    return mPhashCropPosition.getOrDefault(product, new Point(1400, 0));
  }

  public final Point getRegionPosition(String product) {
    return mRegionPosition.getOrDefault(product, new Point(960, 280));
  }

  public final Point getTextPosition(String product) {
    return mTextPosition.getOrDefault(product, new Point(504, 727));
  }

  public final int getRecordWidth() {
    // width() is right minus left; the base Rect is all zero, so both record sizes are 0 until its
    // bounds are set, e.g. set(0, 0, 2400, 1080) gives 2400 by 1080.
    return mRecordConfigure.width();
  }

  public final int getRecordHeight() {
    return mRecordConfigure.height();
  }

  public final List<Rect> getSkillsRegion(String product) {
    // Key example: product "kpl" looks up "kpl_skill"; a null product builds "null_skill" through
    // string concatenation.
    return mPhashRegion.getOrDefault(product + RECT_SKILL, new ArrayList<Rect>());
  }

  public final List<Rect> getVictoryDefeatRegion(String product) {
    return mPhashRegion.getOrDefault(product + RECT_VICTORY_DEFEAT, new ArrayList<Rect>());
  }

  public final List<Rect> getDeathRegion(String product) {
    return mPhashRegion.getOrDefault(product + RECT_DEATH, new ArrayList<Rect>());
  }

  public final List<Rect> getLoadingRegion(String product) {
    return mPhashRegion.getOrDefault(product + RECT_LOADING, new ArrayList<Rect>());
  }

  public final Rect getDeathOffsetRegion(String product) {
    // Reads the separate offset map and returns null, not an empty value, when the key is absent.
    return mPhashOffsetRegion.getOrDefault(product + RECT_DEATH_OFFSET, null);
  }

  public final List<Rect> getMobileNetworkRegion(String product) {
    // RECT_MOBILNETWORK_OFFSET has the same text as RECT_DEATH_OFFSET, and the lookup goes to
    // mPhashRegion, so for product "kpl" the key is "kpl_death_offset".
    return mPhashRegion.getOrDefault(product + RECT_MOBILNETWORK_OFFSET, new ArrayList<Rect>());
  }
}
