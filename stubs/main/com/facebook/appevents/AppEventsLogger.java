package com.facebook.appevents;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for Facebook's AppEventsLogger: it keeps the logged events in order and sends
 * nothing.
 */
public class AppEventsLogger {
    /**
     * The names of the events logged in this process, oldest first.
     */
    public static final List<String> events = new ArrayList<>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        synchronized (events) {
            events.add(eventName);
        }
    }
}
