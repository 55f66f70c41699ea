package com.rennetro.pos.device.service;

/** The device service answers every call through this listener. */
interface AidlTransListener {
    void onTransSucceed(in Map map);
    void onTransFailed(int errorCode, String message);
}
