/*
 * Creates one ApiMonitorEventListener per call and hands it the host sets, the path adapter and
 * the collection flags. The constructors reduce the given base URLs to hosts with
 * HttpUtils.getUrlHost and drop empty results, because the listener matches only the request host
 * against these sets.
 */
package com.ellelor.apimonitor.okhttp;

import android.text.TextUtils;

import com.ellelor.apimonitor.HttpUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Call;
import okhttp3.EventListener;

/**
 * <p>Description  : 监听器工厂.</p>
 */
public class ApiMonitorEventListenerFactory implements EventListener.Factory{

    public Set<String> whiteBaseUrls=new HashSet<>();
    public Set<String> blackBaseUrls=new HashSet<>();
    public UrlPathAdapter urlPathAdapter;
    private boolean collectIps;
    private boolean collectRequest;

    public ApiMonitorEventListenerFactory(List<String> whiteBaseUrls, List<String> blackBaseUrls) {
        // Defaults are IP collection on and request capture off.
        this(whiteBaseUrls, blackBaseUrls, true);
    }

    public ApiMonitorEventListenerFactory(List<String> whiteBaseUrls, List<String> blackBaseUrls, boolean collectIps) {
        this(whiteBaseUrls, blackBaseUrls, collectIps, false);
    }

    /**
     * 初始化
     *
     * @param whiteBaseUrls 白名单
     * @param blackBaseUrls 黑名单
     * @param collectIps 是否收集ip
     * @param collectRequest 是否收集请求实体
     * */
    public ApiMonitorEventListenerFactory(List<String> whiteBaseUrls, List<String> blackBaseUrls, boolean collectIps, boolean collectRequest) {
        this.collectIps = collectIps;
        this.collectRequest = collectRequest;
        if (whiteBaseUrls!=null && (whiteBaseUrls.size()>0)) {//白名单
            for (String whiteBaseUrl : whiteBaseUrls) {
                String host = HttpUtils.getUrlHost(whiteBaseUrl);
                // The set drops duplicates, so two base URLs that yield the same host give one
                // entry.
                if (!TextUtils.isEmpty(host)) this.whiteBaseUrls.add(host);
            }
        }
        if (blackBaseUrls!=null && (blackBaseUrls.size()>0)) {//黑名单
            for (String blackBaseUrl : blackBaseUrls) {
                String host = HttpUtils.getUrlHost(blackBaseUrl);
                if (!TextUtils.isEmpty(host)) this.blackBaseUrls.add(host);
            }
        }
    }

    /**
     * Affects only listeners created afterwards, since each listener resolves its path in its
     * constructor.
     */
    public void setUrlPathAdapter(UrlPathAdapter urlPathAdapter) {
        this.urlPathAdapter = urlPathAdapter;
    }

    @Override
    public EventListener create(Call call) {
        // The same Set instances are handed to every listener, which checks its host against them
        // once, when it is built.
        return new ApiMonitorEventListener(call, whiteBaseUrls, blackBaseUrls, urlPathAdapter, collectIps, collectRequest);
    }

    public boolean isCollectIps() {
        return collectIps;
    }

    public Set<String> getWhiteBaseUrls() {
        return whiteBaseUrls;
    }

    /**
     * Replaces the set without the host extraction the constructor does, so entries must already
     * be bare hosts to match.
     */
    public void setWhiteBaseUrls(Set<String> whiteBaseUrls) {
        this.whiteBaseUrls = whiteBaseUrls;
    }

    public Set<String> getBlackBaseUrls() {
        return blackBaseUrls;
    }

    public void setBlackBaseUrls(Set<String> blackBaseUrls) {
        this.blackBaseUrls = blackBaseUrls;
    }
}
