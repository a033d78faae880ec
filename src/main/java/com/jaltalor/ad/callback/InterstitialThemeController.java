/*
 * An AdOptions subtype with no members of its own.
 */
package com.jaltalor.ad.callback;

public class InterstitialThemeController extends AdOptions {
}
