// Stand-in for the Aliyun SLS producer SDK (native, not served): where logs go and the credentials they are sent with.
package com.aliyun.sls.android.producer;

import android.content.Context;

public class LogProducerConfig {
    final String project;
    final String endpoint;
    final String logStore;
    volatile String accessKeyId;
    volatile String accessKeySecret;
    volatile String securityToken;
    /**
     * Never read by the stub client; the SDK uses these flags to drop late or unauthorized logs.
     */
    int dropDelayLog;
    int dropUnauthorizedLog;

    public LogProducerConfig(Context context, String project, String endpoint, String logStore) throws LogProducerException {
        this.project = project;
        this.endpoint = endpoint;
        this.logStore = logStore;
    }

    public void setDropDelayLog(int drop) {
        dropDelayLog = drop;
    }

    public void setDropUnauthorizedLog(int drop) {
        dropUnauthorizedLog = drop;
    }

    public void resetSecurityToken(String accessKeyId, String accessKeySecret, String securityToken) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
    }
}
