/*
 * Names the string keys for stored preferences: the device id and its flag, consent, activation
 * and a privacy show count.
 */
package com.jaltalor.ad;

/** Preference keys. */
public final class AdPrefs {
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_ID_FLAG = "device_id_flag";
    public static final String KEY_CONSENT = "consent";
    public static final String KEY_ACTIVATED = "activated";
    public static final String PRIVACY_SHOW_COUNT = "privacy_show_count";
}
