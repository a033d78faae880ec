/*
 * A base type with no members, which VivoRewardAd keeps through attachAd.
 */
package com.jaltalor.ad.callback;

public class RewardVideoAdListener {
}
