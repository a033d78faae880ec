/*
 * A RewardVideoAdListener subtype that adds no members of its own.
 */
package com.jaltalor.ad.callback;

public class RewardVideoAd extends RewardVideoAdListener {
}
