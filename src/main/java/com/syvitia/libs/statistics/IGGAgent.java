package com.syvitia.libs.statistics;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvitia.libs.base.common.SharedPref;
import com.syvitia.libs.base.config.SharedPrefConfig;
import com.syvitia.libs.base.constant.Constant;
import com.syvitia.libs.base.http.OkHttpUtility;
import com.syvitia.libs.base.utils.IGGLibUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Statistics client. Events are judged on the caller's thread and handled on one background
 * thread: immediate events are posted at once, the others are appended (one JSON object a line)
 * to the buffer file Constant.EVENT_PATH. The buffer is posted as one batch when it grows past
 * MAX_BUFFER_SIZE, on the first event of a new day, at init and on cleanBuffer. A batch being
 * sent waits in Constant.EVENT_REPORT_PATH until the server accepts it.
 */
public class IGGAgent {
    private static final int MAX_BUFFER_SIZE = 16 * 1024;
    private static IGGAgent instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private Context context;
    private String url;
    /** Only touched on the executor thread. */
    private boolean sending;

    public static synchronized IGGAgent getIGGAgent() {
        if (instance == null) {
            instance = new IGGAgent();
        }
        return instance;
    }

    public void init(Application application, String url, String lang, String channelId, String gameId) {
        context = application.getApplicationContext();
        this.url = url;
        SharedPref.putString(context, SharedPrefConfig.URL, url);
        SharedPref.putString(context, SharedPrefConfig.LANG, lang);
        SharedPref.putString(context, SharedPrefConfig.CHANNEL, channelId);
        SharedPref.putString(context, SharedPrefConfig.GAMEIGGID, gameId);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                getAdvertisingId(context);
                flush();
            }
        });
    }

    /** The user id sent in the "base" of every later post. */
    public void bindUserIdentifier(String userId) {
        if (context != null) {
            SharedPref.putString(context, SharedPrefConfig.USER_ID, userId == null ? "" : userId);
        }
    }

    public void onEvent(String event) {
        onEvent(event, null);
    }

    /** A named event; the properties of params are sent with it. */
    public void onEvent(String event, JsonObject params) {
        final JsonObject object = params == null ? new JsonObject() : params.deepCopy();
        object.addProperty("timestamp", System.currentTimeMillis());
        object.addProperty("event", event);
        final boolean newDay = newDay();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JsonArray array = new JsonArray();
                array.add(object);
                buffer(array, newDay);
            }
        });
    }

    /**
     * The event is judged on the caller's thread, as are the preference writes that takes (an event
     * may save its own report day, as PropertyEvent does): the executor only posts and buffers.
     */
    public void onEvent(final BaseEvent event) {
        if (event == null || context == null) {
            return;
        }
        final boolean now = event.isReportImmediately(context);
        final JsonArray body = now ? null : event.getBody(context);
        final boolean newDay = !now && newDay();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (now) {
                    post(context, event);
                } else {
                    buffer(body, newDay);
                }
            }
        });
    }

    /** True for the first buffered event of a day, whose date is then saved. */
    private boolean newDay() {
        if (context == null) {
            return false;
        }
        String today = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date());
        if (today.equals(SharedPref.getString(context, SharedPrefConfig.KEY_COLLECT_EVENT_DATE))) {
            return false;
        }
        SharedPref.putString(context, SharedPrefConfig.KEY_COLLECT_EVENT_DATE, today);
        return true;
    }

    /** Sends everything buffered now. */
    public void cleanBuffer() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                flush();
            }
        });
    }

    /**
     * The Google advertising id, saved once read. Play services must not be asked on the main
     * thread, so there only the saved value is returned.
     */
    public static String getAdvertisingId(Context context) {
        if (context == null) {
            return "";
        }
        String id = SharedPref.getString(context, SharedPrefConfig.ADVERTISINGID);
        if (TextUtils.isEmpty(id) && Looper.myLooper() != Looper.getMainLooper()) {
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                if (info != null && !TextUtils.isEmpty(info.getId())) {
                    id = info.getId();
                    SharedPref.putString(context, SharedPrefConfig.ADVERTISINGID, id);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return id;
    }

    /** Posts one event now and tells it the outcome. */
    void post(final Context context, final BaseEvent event) {
        if (context == null || url == null) {
            return;
        }
        OkHttpUtility.sendPostRequest(context, event.getBody(context), url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                event.failed(context, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean ok = response.isSuccessful();
                int code = response.code();
                response.close();
                if (ok) {
                    event.success(context);
                } else {
                    event.failed(context, "HTTP " + code);
                }
            }
        });
    }

    private void buffer(JsonArray events, boolean newDay) {
        if (context == null || events == null || events.size() == 0) {
            return;
        }
        StringBuilder lines = new StringBuilder();
        for (JsonElement one : events) {
            lines.append(one.toString()).append('\n');
        }
        IGGLibUtils.saveFileToInternal(context, lines.toString(), Constant.EVENT_PATH);
        if (newDay || context.getFileStreamPath(Constant.EVENT_PATH).length() > MAX_BUFFER_SIZE) {
            flush();
        }
    }

    /** Moves the buffer behind any batch still unsent and posts the whole batch. */
    private void flush() {
        if (context == null || url == null || sending) {
            return;
        }
        String batch = IGGLibUtils.loadInternalFile(context, Constant.EVENT_REPORT_PATH)
                + IGGLibUtils.loadInternalFile(context, Constant.EVENT_PATH);
        context.deleteFile(Constant.EVENT_PATH);
        context.deleteFile(Constant.EVENT_REPORT_PATH);
        JsonArray events = new JsonArray();
        for (String line : batch.split("\n")) {
            try {
                if (!TextUtils.isEmpty(line)) {
                    events.add(JsonParser.parseString(line));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (events.size() == 0) {
            return;
        }
        IGGLibUtils.saveFileToInternal(context, batch, Constant.EVENT_REPORT_PATH);
        sending = true;
        OkHttpUtility.sendPostRequest(context, events, url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sent(false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean ok = response.isSuccessful();
                response.close();
                sent(ok);
            }
        });
    }

    /** On success the sent batch is dropped; otherwise it stays for the next flush. */
    private void sent(final boolean ok) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                sending = false;
                if (ok) {
                    context.deleteFile(Constant.EVENT_REPORT_PATH);
                }
            }
        });
    }
}
