package com.rennetro.pay.merchant;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class UWhiteListSetting {
    /**
     * Opens this app's system settings page, where auto-start and background running are allowed.
     * The caller passes the application context, so the page starts in a new task.
     */
    public static void enterWhiteListSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
