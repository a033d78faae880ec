/*
 * An AdHolder subtype that adds nothing to what it inherits.
 */
package com.jaltalor.ad.callback;

public class ExpressAdDisplay extends AdHolder {
}
