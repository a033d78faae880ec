// Stand-in for the vivo ad SDK (not served): what the app allows the SDK to use.
package com.vivo.mobilead.model;

public abstract class VCustomController {
    public abstract boolean isCanUseLocation();

    public abstract boolean isCanUseApplist();

    public abstract boolean isCanUseWriteExternal();

    public abstract boolean isCanUsePhoneState();

    public abstract String getImei();

    public abstract boolean isCanUseAndroidId();

    public abstract VLocation getLocation();

    public abstract boolean isCanUseMac();

    public abstract boolean isCanUseIp();
}
