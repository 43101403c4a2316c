/*
 * Carries one synthesis job: the text, an optional ResultListener, and nullable per-request option
 * overrides that ParamsUtil layers over the dispatcher's Config, where null means fall back. It
 * also holds state written during processing. That state is the cancel flag, set by
 * Dispatcher.cancel and checked by AsyncTask, and the ResultCode, stored by AsyncTask and reported
 * by Dispatcher.finished.
 */
package com.xiaomi.ai.local.tts;

public class Request {

  private String text;
  /**
   * May be null, in which case audio chunks and the final result are dropped without error.
   */
  private ResultListener listener;
  /**
   * Null until a task runs, and Dispatcher reports only a non-null code.
   */
  private ResultCode resultCode;
  /**
   * Boxed so that null can mean unset; ParamsUtil copies each non-null value over the config.
   */
  private Integer speaker;
  private Integer sampleRate;
  private Integer deltaTempo;
  private Integer language;
  private Integer category;
  private Integer emotion;
  private Integer emotionLevel;
  private Integer style;
  private Integer textType;
  private Integer volume;
  private Integer deltaSemitone;
  private Integer codec;
  /**
   * Null falls back to the config, so false is an explicit override.
   */
  private Boolean streamSynthesis;
  private Boolean enableCachedWave;
  private String domainName;
  private String reservedParam;
  private String online;
  private String future;

  /**
   * Once true, a later enqueue returns CANCEL without starting a task, and a running task stops
   * forwarding audio.
   */
  private boolean isCanceled = false;

  /**
   * Leaves text null, so set it before enqueue: AsyncTask reads its length, and a null text ends
   * as EXCEPTION.
   */
  public Request() {

  }


  public Request(String text, ResultListener listener) {
    this.text = text;
    this.listener = listener;
  }

  /**
   * The result-code and cancel-flag accessors are protected, so only this package and subclasses
   * reach them.
   */
  protected ResultCode getResultCode() {
    return resultCode;
  }

  protected void setResultCode(ResultCode resultCode) {
    this.resultCode = resultCode;
  }

  protected boolean isCanceled() {
    return isCanceled;
  }

  protected void setCanceled(boolean canceled) {
    isCanceled = canceled;
  }

  /**
   * AsyncTask uses at most the first 512 chars of this.
   */
  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public ResultListener getListener() {
    return listener;
  }

  public void setListener(ResultListener listener) {
    this.listener = listener;
  }

  public Integer getSampleRate() {
    return sampleRate;
  }

  public void setSampleRate(Integer sampleRate) {
    this.sampleRate = sampleRate;
  }

  /**
   * Speaker and deltaTempo have protected getters, so outside code can set these values but not
   * read them back.
   */
  protected Integer getSpeaker() {
    return speaker;
  }

  public void setSpeaker(Integer speaker) {
    this.speaker = speaker;
  }

  protected Integer getDeltaTempo() {
    return deltaTempo;
  }

  public void setDeltaTempo(Integer deltaTempo) {
    this.deltaTempo = deltaTempo;
  }

  public Integer getLanguage() {
    return language;
  }

  public void setLanguage(Integer language) {
    this.language = language;
  }

  public Integer getCategory() {
    return category;
  }

  public void setCategory(Integer category) {
    this.category = category;
  }

  public Integer getEmotion() {
    return emotion;
  }

  public void setEmotion(Integer emotion) {
    this.emotion = emotion;
  }

  public Integer getEmotionLevel() {
    return emotionLevel;
  }

  public void setEmotionLevel(Integer emotionLevel) {
    this.emotionLevel = emotionLevel;
  }

  public Integer getStyle() {
    return style;
  }

  public void setStyle(Integer style) {
    this.style = style;
  }

  public Integer getTextType() {
    return textType;
  }

  public void setTextType(Integer textType) {
    this.textType = textType;
  }

  public Integer getVolume() {
    return volume;
  }

  public void setVolume(Integer volume) {
    this.volume = volume;
  }

  public Integer getDeltaSemitone() {
    return deltaSemitone;
  }

  public void setDeltaSemitone(Integer deltaSemitone) {
    this.deltaSemitone = deltaSemitone;
  }

  public Integer getCodec() {
    return codec;
  }

  public void setCodec(Integer codec) {
    this.codec = codec;
  }

  public Boolean isStreamSynthesis() {
    return streamSynthesis;
  }

  public void setStreamSynthesis(Boolean streamSynthesis) {
    this.streamSynthesis = streamSynthesis;
  }

  public Boolean isEnableCachedWave() {
    return enableCachedWave;
  }

  public void setEnableCachedWave(Boolean enableCachedWave) {
    this.enableCachedWave = enableCachedWave;
  }

  public String getDomainName() {
    return domainName;
  }

  public void setDomainName(String domainName) {
    this.domainName = domainName;
  }

  public String getReservedParam() {
    return reservedParam;
  }

  public void setReservedParam(String reservedParam) {
    this.reservedParam = reservedParam;
  }

  public String getOnline() {
    return online;
  }

  public void setOnline(String online) {
    this.online = online;
  }

  public String getFuture() {
    return future;
  }


  public void setFuture(String future) {
    this.future = future;
  }

  /**
   * Includes the text and listener; Dispatcher.cancel logs this string.
   */
  @Override
  public String toString() {
    return "Request{" +
        "text='" + text + '\'' +
        ", listener=" + listener +
        ", resultCode=" + resultCode +
        ", speaker=" + speaker +
        ", sampleRate=" + sampleRate +
        ", deltaTempo=" + deltaTempo +
        ", language=" + language +
        ", category=" + category +
        ", emotion=" + emotion +
        ", emotionLevel=" + emotionLevel +
        ", style=" + style +
        ", textType=" + textType +
        ", volume=" + volume +
        ", deltaSemitone=" + deltaSemitone +
        ", codec=" + codec +
        ", streamSynthesis=" + streamSynthesis +
        ", enableCachedWave=" + enableCachedWave +
        ", domainName='" + domainName + '\'' +
        ", reservedParam='" + reservedParam + '\'' +
        ", online='" + online + '\'' +
        ", future='" + future + '\'' +
        ", isCanceled=" + isCanceled +
        '}';
  }

}
