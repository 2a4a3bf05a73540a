/*
 * Holds the ticket page base URL, the token key and the token field names used by
 * TicketFeedbackActivity, and provides the public entry points that launch it.
 */
package com.syvitia.libs.feedback.ticket;

import android.content.Context;

/**
 *
 * 跳转TicketSystem 常量
 *
 */
public class TicketFeedbackConst {
    /**
     * The game id and query string are appended directly after this value, so it keeps its
     * trailing slash.
     */
    protected static final String TICKER_URL = "https://goto.vendor.example/game/service/";
    protected static final String TICKER_KEY = "TICKET_AES_KEY16";
    /**
     * Field names of the token JSON built in getAuthToken.
     */
    protected static final String TICKER_KEY_USER_ID = "user_id";
    protected static final String TICKER_KEY_GAME_ID = "game_id";
    protected static final String TICKER_KEY_TIME = "time";

    public static void startTicketFeedbackActivity(Context context, String user_id, String game_id,
                                                   String game_ver, String language) {
        // Passing a null question_id leaves method=detail and question_id out of the loaded URL.
        TicketFeedbackActivity.startTicketFeedbackActivity(context, user_id, game_id, game_ver, language, null);
    }

    public static void startTicketFeedbackActivity(Context context, String user_id, String game_id,
                                                   String game_ver, String language, String question_id) {
        TicketFeedbackActivity.startTicketFeedbackActivity(context, user_id, game_id, game_ver, language, question_id);
    }
}
