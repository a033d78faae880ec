package com.jaltalor.analysis;

/** Ad state events, by the type number reported. */
public enum AnalysisEvent {
    READY(1),
    SHOW(2),
    CLICK(3),
    FAILED(4),
    CLOSE(5),
    SKIP(6);

    public final int type;

    AnalysisEvent(int type) {
        this.type = type;
    }
}
