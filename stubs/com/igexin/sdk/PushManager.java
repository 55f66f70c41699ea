// Stand-in for the Getui push SDK's PushManager and its registration server (not served). After
// initialize the install has a client id, made once and kept in the SDK's own preferences, as the
// server would give it; the SDK counts as initialised for the application that initialised it.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private Context application;
    private IUserLoggerInterface logger;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        SharedPreferences preferences = preferences(context);
        if (!preferences.contains("clientid")) {
            preferences.edit().putString("clientid", UUID.randomUUID().toString().replace("-", "")).commit();
        }
        application = context.getApplicationContext();
        log("initialize, clientid = " + getClientid(context));
    }

    /**
     * Null until initialize has run in this process.
     */
    public String getClientid(Context context) {
        return initialized(context) ? preferences(context).getString("clientid", null) : null;
    }

    public void setDebugLogger(Context context, IUserLoggerInterface logger) {
        this.logger = logger;
    }

    /**
     * Receipts go only for a message with both ids, under a custom action id (90001 to 90999).
     */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        boolean sent = initialized(context) && !TextUtils.isEmpty(taskId) && !TextUtils.isEmpty(messageId)
                && actionId >= 90001 && actionId <= 90999;
        log("feedback " + taskId + "/" + messageId + " action " + actionId + (sent ? " sent" : " refused"));
        return sent;
    }

    private boolean initialized(Context context) {
        return application == context.getApplicationContext();
    }

    private void log(String message) {
        if (logger != null) {
            logger.log(message);
        }
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences("getui_sdk", Context.MODE_PRIVATE);
    }
}
