package com.rennetro.pos.device.service;

import com.rennetro.pos.device.service.AidlTransListener;

/** Bound with the action "android.intent.action.scan". */
interface AidlScan {
    void scan(int cameraId, AidlTransListener listener);
}
