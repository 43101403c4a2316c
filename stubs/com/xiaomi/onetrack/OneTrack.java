/*
 * Stand-in for the OneTrack analytics SDK (not served by any registry): it sends nothing and
 * records every event it is given, with the common properties, so a run can read them back.
 */
package com.xiaomi.onetrack;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OneTrack {

    public enum Mode {
        SDK
    }

    public enum NetType {
        NOT_CONNECTED,
        UNKNOWN,
        ETHERNET,
        WIFI,
        MOBILE_2G,
        MOBILE_3G,
        MOBILE_4G,
        MOBILE_5G
    }

    /**
     * Gives the properties that go with each event, computed when the event is tracked.
     */
    public interface ICommonPropertyProvider {
        Map<String, Object> getDynamicProperty(String environment);
    }

    /**
     * One tracked event: its app id, name and properties (common ones included), or the quality
     * event it carries.
     */
    public static class Event {
        public final String appId;
        public final String name;
        public final Map<String, Object> params;
        public final ServiceQualityEvent qualityEvent;

        Event(String appId, String name, Map<String, Object> params, ServiceQualityEvent qualityEvent) {
            this.appId = appId;
            this.name = name;
            this.params = params;
            this.qualityEvent = qualityEvent;
        }
    }

    private static final List<Event> sEvents = Collections.synchronizedList(new ArrayList<>());

    private final Configuration mConfiguration;
    private final Map<String, Object> mCommonProperty = new HashMap<>();
    private volatile ICommonPropertyProvider mDynamicProvider;
    private volatile boolean mPrivacyPolicyAccepted;

    private OneTrack(Configuration configuration) {
        mConfiguration = configuration;
    }

    public static OneTrack createInstance(Context context, Configuration configuration) {
        return new OneTrack(configuration);
    }

    public void setCustomPrivacyPolicyAccepted(boolean accepted) {
        mPrivacyPolicyAccepted = accepted;
    }

    public void setCommonProperty(Map<String, Object> property) {
        synchronized (mCommonProperty) {
            mCommonProperty.putAll(property);
        }
    }

    public void setDynamicCommonProperty(ICommonPropertyProvider provider) {
        mDynamicProvider = provider;
    }

    public void track(String eventName, Map<String, Object> params) {
        if (!canTrack()) {
            return;
        }
        Map<String, Object> all = new HashMap<>();
        synchronized (mCommonProperty) {
            all.putAll(mCommonProperty);
        }
        ICommonPropertyProvider provider = mDynamicProvider;
        if (provider != null) {
            Map<String, Object> dynamic = provider.getDynamicProperty(mConfiguration.getChannel());
            if (dynamic != null) {
                all.putAll(dynamic);
            }
        }
        if (params != null) {
            all.putAll(params);
        }
        sEvents.add(new Event(mConfiguration.getAppId(), eventName, all, null));
    }

    public void trackServiceQualityEvent(ServiceQualityEvent event) {
        if (!canTrack() || event == null) {
            return;
        }
        sEvents.add(new Event(mConfiguration.getAppId(), null, null, event));
    }

    private boolean canTrack() {
        return !mConfiguration.isUseCustomPrivacyPolicy() || mPrivacyPolicyAccepted;
    }

    /**
     * The events tracked so far by every instance, oldest first.
     */
    public static List<Event> getTrackedEvents() {
        synchronized (sEvents) {
            return new ArrayList<>(sEvents);
        }
    }
}
