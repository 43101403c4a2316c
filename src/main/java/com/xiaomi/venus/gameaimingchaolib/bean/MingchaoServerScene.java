package com.xiaomi.venus.gameaimingchaolib.bean;

/**
 * 鸣潮场景接口返回的提示数据：标题、副标题（按钮文字）与跳转链接
 */
public class MingchaoServerScene {
  private String title;
  private String subTitle;
  private String url;

  public String getTitle() {
    return title;
  }

  public String getSubTitle() {
    return subTitle;
  }

  public String getUrl() {
    return url;
  }
}
