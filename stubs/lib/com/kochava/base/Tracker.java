// Stand-in for the Kochava Tracker v3 SDK (com.kochava.base.Tracker; not served by any registry),
// an analytics service: configure keeps the app GUID; events are sent nowhere, only written to
// the debug log once the tracker is configured.
package com.kochava.base;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Tracker {
    private static Configuration configuration;

    private Tracker() {
    }

    public static void configure(Configuration configuration) {
        Tracker.configuration = configuration;
    }

    public static void sendEvent(Event event) {
        if (configuration != null) {
            Log.d("Tracker", event.name + " " + event.custom);
        }
    }

    public static final class Configuration {
        private final Context context;
        private String appGuid;

        public Configuration(Context context) {
            this.context = context.getApplicationContext();
        }

        public Configuration setAppGuid(String appGuid) {
            this.appGuid = appGuid;
            return this;
        }
    }

    public static final class Event {
        private final String name;
        private final Map<String, Object> custom = new LinkedHashMap<>();

        public Event(String name) {
            this.name = name;
        }

        public Event addCustom(String key, String value) {
            custom.put(key, value);
            return this;
        }

        public Event addCustom(String key, double value) {
            custom.put(key, value);
            return this;
        }
    }
}
