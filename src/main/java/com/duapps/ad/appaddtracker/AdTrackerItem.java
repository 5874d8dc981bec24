/*
 * Holds one tracked ad click: the package, ad type, reward points, CLICKED or REWARDED state and
 * the click time in milliseconds.
 */
package com.duapps.ad.appaddtracker;

import android.text.TextUtils;

public class AdTrackerItem {

    public enum State {CLICKED, REWARDED}

    String type;
    int points;
    State state;
    String pkg;
    long trackStartTime;

    public AdTrackerItem(String type, int points, String packageName, State state, long trackStartTime) {
        // An ad type of native is recorded as banner, so broadcasts report banner for it.
        this.type = TextUtils.equals(type, "native") ? "banner" : type;
        this.points = points;
        this.pkg = packageName;
        this.state = state;
        this.trackStartTime = trackStartTime;
    }

    @Override
    public String toString() {
        return "AdTrackerItem{" +
                "pkg='" + pkg + '\'' +
                ", type='" + type + '\'' +
                ", points=" + points +
                ", state=" + state +
                ", trackStartTime=" + trackStartTime +
                '}';
    }
}
