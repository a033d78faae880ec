// Stand-in for the floatingx floating-window library (not served): where the float sits.
package com.petterp.floatingx.assist;

public enum FxGravity {
    RIGHT_OR_TOP
}
