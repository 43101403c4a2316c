/*
 * Holds the engine options handed to native createEngine as public fields with defaults: volume
 * 100, emotion level 1, streaming and cached wave on, "unknown" for domain name and reserved
 * param, and empty strings for online and future. Every other numeric field starts at 0.
 */
package com.xiaomi.ai.local;

public class TtsOptions {

    public int language = 0; //语言类型
    public int speaker = 0; //发音人角色
    public int category = 0; //发音人种类编号
    public int emotion = 0; //情感编号
    public int emotion_level = 1; //情感等级，默认为1
    public int style = 0; //风格，默认为0
    public int text_type = 0; //文本类型，默认为0
    public int volume = 100; //音量，默认为100
    public int sample_rate = 0; //采样率
    public int delta_semitone = 0; //音调（pitch）
    public int delta_tempo = 0; //语速
    public int codec = 0; //编码格式
    public boolean stream_synthesis = true; //是否流式模式，默认为流式模式
    public boolean enable_cachedwave = true; //是否使用缓存，默认为true
    public String domain_name = "unknown"; //domainName，默认值 "unknown"
    public String reserved_param = "unknown";//可选参数，默认值 "unknown"
    public String online = "";//在线参数，默认值 ""
    public String future = "";//预留参数，默认值 ""
    /**
     * Keeps every field default.
     */
    public TtsOptions(){

    }

    /**
     * Overrides only speaker and sample rate; every other field keeps its default.
     */
    public TtsOptions(int speaker, int sample_rate) {
        this.speaker = speaker;
        this.sample_rate = sample_rate;
    }

    /**
     * Like the two-argument form, and also sets delta_tempo.
     */
    public TtsOptions(int speaker, int sample_rate, int delta_tempo) {
        this.speaker = speaker;
        this.sample_rate = sample_rate;
        this.delta_tempo = delta_tempo;
    }

    /**
     * Logged when the controller creates its engine; string fields are single-quoted so empty
     * values stay visible.
     */
    @Override
    public String toString() {
        return "TtsOptions{" +
                "language=" + language +
                ", speaker=" + speaker +
                ", category=" + category +
                ", emotion=" + emotion +
                ", emotion_level=" + emotion_level +
                ", style=" + style +
                ", text_type=" + text_type +
                ", volume=" + volume +
                ", sample_rate=" + sample_rate +
                ", delta_semitone=" + delta_semitone +
                ", delta_tempo=" + delta_tempo +
                ", codec=" + codec +
                ", stream_synthesis=" + stream_synthesis +
                ", enable_cachedwave=" + enable_cachedwave +
                ", domain_name='" + domain_name + '\'' +
                ", reserved_param='" + reserved_param + '\'' +
                ", online='" + online + '\'' +
                ", future='" + future + '\'' + '}';
    }
}
