// Stand-in for the Aliyun SLS producer SDK (native, not served): its checked error.
package com.aliyun.sls.android.producer;

public class LogProducerException extends Exception {
    public LogProducerException(String message) {
        super(message);
    }
}
