/*
 * Adds an express-ad mode to the view holder; it starts as DEFAULT until setMode changes it.
 */
package com.jaltalor.ad.callback;

public class AdHolder extends ViewAdHolder {

    public enum ExpressAdMode { TEMPLATE, DEFAULT }

    protected ExpressAdMode mode = ExpressAdMode.DEFAULT;

    public void setMode(ExpressAdMode mode) {
        this.mode = mode;
    }
}
