/*
 * Contract for an analytics component that is initialised with an Android Context.
 */
package com.jaltalor.analysis;

import android.content.Context;

public interface Analysis {
    void init(Context context);
}
