// Stand-in for the floatingx floating-window library (not served): the scope a float lives in.
package com.petterp.floatingx.assist;

public enum FxScopeType {
    APP
}
