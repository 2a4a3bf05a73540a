/*
 * Receives OkHttp logging lines and collects, per thread, the lines of requests whose URL starts
 * with the given server URL. A capture is dropped once a 2xx or 3xx status line arrives. If the
 * exchange instead ends with an END, HTTP FAILED or 502 line, the collected text is reported as a
 * TagHttpError event through IGGAgent.
 */
package com.syvitia.libs.base.http;

import android.text.TextUtils;

import com.syvitia.common.BuildCfg;
import com.syvitia.libs.statistics.IGGAgent;
import com.syvitia.libs.statistics.event.TagHttpError;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.internal.platform.Platform;
import okhttp3.logging.HttpLoggingInterceptor;

public class RestLogger implements HttpLoggingInterceptor.Logger {
    private String serverUrl;
    /**
     * Entries are keyed by thread id, so lines logged on one thread are grouped into one capture.
     */
    public static Map<Long, StringBuilder> logMap = new ConcurrentHashMap<>();

    public RestLogger(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public static String getLog(String threadId, String id) {
        StringBuilder log;
        try {
            // A non-numeric thread id yields an empty string, as does a thread with no open
            // capture.
            log = logMap.get(Long.valueOf(threadId));
        } catch (NumberFormatException e) {
            return "";
        }
        return log != null ? log.toString() : "";
    }

    @Override
    public void log(String message) {
        //打印请求数据
        if (!BuildCfg.release) {
            Platform.get().log(4, message, null);
        }
        try {
            if (TextUtils.isEmpty(message)) {
                return;
            }
            long id = Thread.currentThread().getId();
            StringBuilder log = logMap.get(id);
            if (message.startsWith("--> POST") || message.startsWith("--> GET") ) {
                String spaceArrays[] = message.split(" ");
                for (String one : spaceArrays) {
                    //以指定的url开头
                    if (one.startsWith(serverUrl) && log == null) {
                        log = new StringBuilder();
                        logMap.put(id, log);
                        break;
                    }
                }
            }
            if (log == null) {
                return;
            }
            if (message.startsWith("<-- END") || message.startsWith("<-- HTTP FAILED")||message.startsWith("<-- 502")) {
                logMap.remove(id);

                final TagHttpError errorevent = new TagHttpError();
                errorevent.requestBody = log.append(message).toString();
                IGGAgent.getIGGAgent().onEvent(errorevent);
                return;
            }
            // A status line such as "<-- 404 Not Found" splits to "404", which is outside 200–399,
            // so it is kept until the END line reports it; "<-- 200 OK" closes the capture
            // silently.
            if (message.startsWith("<--") && message.contains(" ")) {
                try {
                    String httpCodeArrays[] = message.split(" ");
                    if (httpCodeArrays.length > 1) {
                        int httpCode = Integer.parseInt(httpCodeArrays[1]);
                        if (httpCode >= 200 && httpCode < 400) {
                            logMap.remove(id);
                            return;
                        }
                    }
                } catch (Exception e) {
                    // An unparsable status code also discards the capture without reporting it.
                    logMap.remove(id);
                    return;
                }
            }
            log.append(message).append("\n");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
