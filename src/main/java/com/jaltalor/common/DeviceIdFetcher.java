/*
 * Reads the device's OAID synchronously through the identifier library and reports it to the
 * callback. A non-empty id goes to onSuccess; a null or empty value goes to onFailure.
 */
package com.jaltalor.common;

import android.content.Context;
import android.text.TextUtils;

import com.github.gzuliyujiang.oaid.DeviceIdentifier;

/** Reads the device's OAID. */
public class DeviceIdFetcher {

    public void fetch(Context context, Callback callback) {
        String oaid = DeviceIdentifier.getOAID(context);
        if (TextUtils.isEmpty(oaid)) {
            callback.onFailure(oaid);
        } else {
            callback.onSuccess(oaid);
        }
    }

    public interface Callback {
        void onSuccess(String id);

        void onFailure(String identifier);
    }
}
