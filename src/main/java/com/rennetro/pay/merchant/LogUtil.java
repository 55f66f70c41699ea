package com.rennetro.pay.merchant;

import android.util.Log;

public class LogUtil {
    public static void i(String tag,String msg){

        // Every tag gets the "rennetro--->" prefix, so all app entries share one filterable prefix.
        Log.i("rennetro--->"+tag,msg);
    }
}
