// Stand-in for the vivo sign-in service (not served): answers of a sign-in.
package com.vivo.unionsdk.open;

public interface VivoAccountCallback {
    void onVivoAccountLogin(String openId, String authToken, String userName);

    void onVivoAccountLogout(int resultCode);

    void onVivoAccountLoginCancel();
}
