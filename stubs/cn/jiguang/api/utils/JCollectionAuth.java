// Stand-in for the JPush SDK's collection authorisation (not served): kept in the SDK's own
// preferences; JPushInterface.init registers only while it is granted.
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {
    public static void setAuth(Context context, boolean auth) {
        context.getApplicationContext().getSharedPreferences("jpush_sdk", Context.MODE_PRIVATE)
                .edit().putBoolean("auth", auth).commit();
    }
}
