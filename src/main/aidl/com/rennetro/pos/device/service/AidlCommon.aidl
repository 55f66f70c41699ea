package com.rennetro.pos.device.service;

import com.rennetro.pos.device.service.AidlTransListener;

/** Bound with the action "android.intent.action.common". */
interface AidlCommon {
    void trans(String data, AidlTransListener listener);
    void getPosDeviceInfo(AidlTransListener listener);
    void toAppStore(AidlTransListener listener);
    void toPosSetting(AidlTransListener listener);
    void printLastOrder(String voucherNo, AidlTransListener listener);
    void getPosSecretText(String encryptRandNum, AidlTransListener listener);
}
