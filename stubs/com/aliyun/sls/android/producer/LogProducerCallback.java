// Stand-in for the Aliyun SLS producer SDK (native, not served): the answer for each log sent.
package com.aliyun.sls.android.producer;

public interface LogProducerCallback {
    void onCall(int resultCode, String reqId, String errorMessage, int logBytes, int compressedBytes);
}
