package com.rennetro.pos.device.service;

import com.rennetro.pos.device.service.AidlTransListener;

/** Bound with the action "android.intent.action.print". */
interface AidlPrint {
    void print(String data, AidlTransListener listener);
}
