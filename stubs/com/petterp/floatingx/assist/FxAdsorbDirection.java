// Stand-in for the floatingx floating-window library (not served): which edges the float adsorbs to.
package com.petterp.floatingx.assist;

public enum FxAdsorbDirection {
    LEFT_OR_RIGHT
}
