// Stand-in for the Aliyun SLS producer SDK (native, not served) and its log service: each log is answered through the callback.
package com.aliyun.sls.android.producer;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.zip.Deflater;

public class LogProducerClient {
    private final LogProducerConfig config;
    private final LogProducerCallback callback;

    public LogProducerClient(LogProducerConfig config, LogProducerCallback callback) throws LogProducerException {
        this.config = config;
        this.callback = callback;
    }

    /** Sends the log; the answer comes to the callback on the calling thread. */
    public void addLog(Log log) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : log.contents.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
        }
        byte[] raw = sb.toString().getBytes(StandardCharsets.UTF_8);
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buf = new byte[raw.length + 64];
        int compressed = deflater.deflate(buf);
        deflater.end();

        int code = 0;
        String error = null;
        if (isEmpty(config.endpoint) || isEmpty(config.project) || isEmpty(config.logStore)) {
            code = 1;
            error = "invalid parameter: endpoint, project or logstore is empty";
        } else if (isEmpty(config.accessKeyId)) {
            code = 2;
            error = "unauthorized: no access key id";
        }
        if (callback != null) {
            callback.onCall(code, UUID.randomUUID().toString(), error, raw.length, compressed);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
