/*
 * Sends three kinds of feedback request as JSON POSTs through OkHttpUtility.sendPostRequest and
 * hands each reply to one method of a caller-supplied FeedbackCallback. Each public method builds
 * a small JSONObject and posts it to the given URL. In the OkHttp callback it reads the body as a
 * string and uses Gson to map it onto the matching model class. No state is shared between calls.
 * A request reports either the parsed model, or a fresh model with code -1 when the network call
 * fails or reading or parsing throws.
 */
package com.syvitia.libs.feedback;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvitia.libs.base.http.OkHttpUtility;
import com.syvitia.libs.feedback.mode.FeedbackList;
import com.syvitia.libs.feedback.mode.FeedbackOptionList;
import com.syvitia.libs.feedback.mode.FeedbackResponse;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新的反馈功能
 */
public class Feedback {

    /**
     * 获取问题分类列表
     */
    public static void getOption(final Context context,String url, String language, final FeedbackCallback feedbackCallback) {
        JSONObject JSONData = new JSONObject();
        // On JSONException the trace is printed and the request is still posted with whatever keys
        // were already set.
        try {
            JSONData.put("lang", language);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Results reach the caller only through feedbackCallback, never through a return value.
        OkHttpUtility.sendPostRequest(context, JSONData, url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure becomes an empty model with code -1, so the caller handles
                // failures through the same callback method as replies.
                FeedbackOptionList feedbackOptionList = new FeedbackOptionList();
                feedbackOptionList.setCode(-1);
                feedbackCallback.getOption(feedbackOptionList);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Any exception in the try, including a missing body or JSON that does not fit
                // FeedbackOptionList, falls through to the catch and is reported as code -1.
                ResponseBody body = response.body();
                try {
                    // string() consumes and closes the body, so it can be read only once.
                    String jsonString = body.string();
                    Gson gson = new Gson();
                    // The anonymous TypeToken supplies the target type; for this non-generic class
                    // it resolves to FeedbackOptionList itself.
                    FeedbackOptionList feedbackResponse = gson.fromJson(jsonString, new TypeToken<FeedbackOptionList>() {
                    }.getType());
                    feedbackCallback.getOption(feedbackResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                    FeedbackOptionList feedbackOptionList = new FeedbackOptionList();
                    feedbackOptionList.setCode(-1);
                    feedbackCallback.getOption(feedbackOptionList);
                }
            }
        });
    }

    /**
     * 提交反馈信息
     */
    public static void submitFeedback(final Context context,String url, int optionId, String content, String images,
                                      String attach, String contact, Object custom, final FeedbackCallback feedbackCallback) {
        JSONObject JSONData = new JSONObject();
        try {
            // org.json drops a key whose value is null, so null strings and a null custom object
            // are left out of the posted JSON rather than sent as JSON null.
            JSONData.put("option_id", optionId);
            JSONData.put("content", content);
            JSONData.put("images", images);
            JSONData.put("attach", attach);
            JSONData.put("contact", contact);
            // custom goes through put(String, Object), so its JSON form depends on the type the
            // caller passes.
            JSONData.put("custom", custom);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtility.sendPostRequest(context, JSONData, url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Same -1 convention as getOption, delivered through submitFeedback instead.
                FeedbackResponse feedbackResponse = new FeedbackResponse();
                feedbackResponse.setCode(-1);
                feedbackCallback.submitFeedback(feedbackResponse);
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                String jsonString;
                try {
                    jsonString = body.string();
                    Gson gson = new Gson();
                    FeedbackResponse feedbackResponse = gson.fromJson(jsonString, new TypeToken<FeedbackResponse>() {
                    }.getType());
                    feedbackCallback.submitFeedback(feedbackResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                    FeedbackResponse feedbackResponse = new FeedbackResponse();
                    feedbackResponse.setCode(-1);
                    feedbackCallback.submitFeedback(feedbackResponse);
                }
            }
        });
    }

    /**
     * 获取反馈信息列表
     */
    public static void getFeedback(final Context context,String url, int lastId, final FeedbackCallback feedbackCallback) {
        JSONObject JSONData = new JSONObject();
        try {
            // The request body is {"lastId": n}; for example lastId 0 posts {"lastId":0}.
            JSONData.put("lastId", lastId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtility.sendPostRequest(context,JSONData, url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                FeedbackList feedbackList = new FeedbackList();
                feedbackList.setCode(-1);
                feedbackCallback.getFeedback(feedbackList);
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                String jsonString;
                try {
                    jsonString = body.string();
                    Gson gson = new Gson();
                    FeedbackList feedbacklist = gson.fromJson(jsonString, new TypeToken<FeedbackList>() {
                    }.getType());
                    feedbackCallback.getFeedback(feedbacklist);
                } catch (Exception e) {
                    e.printStackTrace();
                    FeedbackList feedbacklist = new FeedbackList();
                    feedbacklist.setCode(-1);
                    feedbackCallback.getFeedback(feedbacklist);
                }
            }
        });
    }

    /**
     * Implementers must provide all three methods even if they use one request; each request
     * method reports only to the callback method of the same name.
     */
    public interface FeedbackCallback {
        void getOption(FeedbackOptionList feedbackOptionList);

        void submitFeedback(FeedbackResponse feedbackResponse);

        void getFeedback(FeedbackList feedbackList);
    }
}
