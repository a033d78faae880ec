/*
 * A RewardVideoAdListener subtype with no members of its own.
 */
package com.jaltalor.ad.callback;

public class RewardVideoOverlay extends RewardVideoAdListener {
}
