/*
 * An AdHolder subtype with no members of its own.
 */
package com.jaltalor.ad.callback;

public class NativeExpressAdHolder extends AdHolder {
}
