/*
 * Callbacks for config events, for a loaded or changed config, and for ad-data changes.
 */
package com.jaltalor.config;

public interface ConfigListener {
    void onEvent(ConfigEvent event, String message);

    void onConfigLoaded(RemoteConfig config);

    void onAdDataChanged();

    void onConfigChanged(RemoteConfig config);
}
