// Stand-in for the vivo ad SDK (not served): answers of an ad's video.
package com.vivo.mobilead.unified.base;

public interface MediaListener {
    void onVideoCompletion();
}
