/*
 * Stages of an analytics event, each mapped to a fixed lowercase text value.
 */
package com.jaltalor.analysis;

public enum AnalyticsStage {
    START("start"),
    SUCCESS("success"),
    FAILURE("failure"),
    COMPLETE("complete");

    public final String value;

    AnalyticsStage(String value) {
        this.value = value;
    }
}
