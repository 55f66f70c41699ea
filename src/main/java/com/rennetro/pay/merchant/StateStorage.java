/*
 * Keeps named boolean flags in one JSON object stored as a string under Key.AppMapString in a
 * private preferences file. Each read parses the whole string. Each write reads the string,
 * modifies it and commits it back, so the flags share a single preference entry.
 */
package com.rennetro.pay.merchant;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class StateStorage {
    public static String getAppJSON(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("com.rennetro.pay.merchant", Context.MODE_PRIVATE);
        // With nothing stored the default is "{}", an empty object in which every key reads as
        // false.
        return preferences.getString(Key.AppMapString, new JSONObject().toString());
    }

    public static void setAppJSON(Context context, String json) {
        SharedPreferences preferences = context.getSharedPreferences("com.rennetro.pay.merchant", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(Key.AppMapString, json);
        editor.commit();
    }

    public static boolean isStateStorage(Context context, String key) {
        String jsonString = getAppJSON(context);
        boolean isStateStorage = false;
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonString);
            if (jsonObject.has(key)) {
                // Absent keys, unparseable JSON and values that getBoolean rejects all yield
                // false.
                isStateStorage = jsonObject.getBoolean(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isStateStorage;
    }

    public static void setStateStorage(Context context, String key, boolean isStateStorage) {
        String jsonString = getAppJSON(context);
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonString);
            // Both branches end in put, which replaces an existing value; for example {"a":true}
            // with key "b" and false becomes {"a":true,"b":false}.
            if (jsonObject.has(key)) {
                jsonObject.remove(key);
                jsonObject.put(key, isStateStorage);
            } else {
                jsonObject.put(key, isStateStorage);
            }
            jsonString = jsonObject.toString();
            setAppJSON(context, jsonString);

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
}
