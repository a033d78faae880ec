// Stand-in for the vivo ad SDK (not served): its start. Fails without a media id, answers on the main thread.
package com.vivo.mobilead.manager;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.unified.base.VivoAdError;

public class VivoAdManager {
    private static final VivoAdManager INSTANCE = new VivoAdManager();

    private volatile Application application;

    public static VivoAdManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application, VAdConfig config, VInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(config.getMediaId())) {
                this.application = null;
                callback.failed(new VivoAdError(1, "media id is empty"));
            } else {
                this.application = application;
                callback.suceess();
            }
        });
    }

    // Started: the ads may load.
    public boolean isInitialized() {
        return application != null;
    }

    public Application getApplication() {
        return application;
    }
}
