// Stand-in for the vivo sign-in service (not served): answer of the channel info request.
package com.vivo.unionsdk.open;

public interface ChannelInfoCallback {
    void onReadResult(String channelInfo);
}
