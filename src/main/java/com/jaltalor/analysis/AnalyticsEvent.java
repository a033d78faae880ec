/*
 * Ad analytics event kinds, each carrying a fixed lowercase text name.
 */
package com.jaltalor.analysis;

public enum AnalyticsEvent {
    AD_LOAD("load"),
    AD_PRELOAD("preload"),
    AD_SHOW("show");

    public final String name;

    AnalyticsEvent(String name) {
        this.name = name;
    }
}
