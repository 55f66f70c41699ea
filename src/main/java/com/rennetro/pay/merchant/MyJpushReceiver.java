/*
 * Receives JPush broadcasts and turns custom messages into sound announcements of orders. A
 * message is parsed into a PushMessageOutBean and forwarded as raw JSON to the Flutter event sink
 * when the app is in front. It is then filtered by age and order id before being queued in the
 * shared PushOrderList. One sound plays at a time: the receiver starts playback when the playing
 * flag is clear, and each completion callback plays the next queued message or clears the flag.
 * Other actions are only logged.
 */
package com.rennetro.pay.merchant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;

import java.util.Date;

public class MyJpushReceiver extends BroadcastReceiver {

    private static final String TAG = "PushMessageReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                LogUtil.i(TAG, "[MyReceiver] 接收Registration Id : " + bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));

            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                LogUtil.i(TAG, ":" + bundle.getString(JPushInterface.EXTRA_MESSAGE));
                PushMessageOutBean bean = JSON.parseObject(bundle.getString(JPushInterface.EXTRA_MESSAGE), PushMessageOutBean.class);
                long time = (new Date()).getTime();
                // The message date is parsed as epoch milliseconds, so timeSub is the delivery
                // delay in ms; a non-numeric date throws and the outer catch drops the message.
                long timeSub = time - Long.parseLong(bean.getDate());

                LogUtil.i(TAG, "Util.isTopActivity(context):" + Util.isTopActivity(context));

                // Forwarding happens before the age and duplicate checks, so stale or repeated
                // messages still reach the Flutter side.
                if (MainActivity.eventPlugin.eventSink != null && Util.isTopActivity(context)) {
                    MainActivity.eventPlugin.eventSink.success(bundle.getString(JPushInterface.EXTRA_MESSAGE));
                    LogUtil.i(TAG, "MainActivity.eventPlugin.eventSink");
                }
                // Messages older than five minutes are not announced
                if (timeSub >= 1000 * 60 * 5) {
                    return;
                }
                // The order id map keeps an order already seen in this process from being
                // announced a second time.
                if (PushOrderList.getInstance().getList().containsKey(bean.getOrderId())) {
                    return;
                } else {
                    PushOrderList.getInstance().getList().put(bean.getOrderId(), bean);
                }
                try {
                    PushOrderList.getInstance().getsWriteQueue().offer(bean);
                } catch (Exception ignored) {
                }
                // The queue is capped at 20 waiting messages by dropping the head, the oldest
                // entry, once a 21st arrives.
                if (PushOrderList.getInstance().getsWriteQueue().size() > 20) {
                    PushOrderList.getInstance().getsWriteQueue().poll();
                }
                if (!PushOrderList.getInstance().isPlaying()) {
                    // 如果正在播放，当播放完成后会继续下一个
                    toPlay(context, PushOrderList.getInstance().getsWriteQueue().poll());

                    // The flag is set after toPlay returns; playback of the first message then
                    // drives the rest through its completion callback.
                    PushOrderList.getInstance().setPlaying(true);
                }
            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())
                    || JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                // Nothing to do for notifications
            } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
                boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
                LogUtil.i(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                LogUtil.i(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {
            LogUtil.i(TAG, "[MyReceiver] message dropped: " + e);
        }
    }

    private void toPlay(Context context, PushMessageOutBean queue) {

        MediaHelper.playSound(context, queue.getUrl(), player -> {
            // 如果有存在的播放事件
            if (PushOrderList.getInstance().getsWriteQueue().size() > 0) {
                // The player is released before the next message so playSound creates a fresh
                // MediaPlayer for it.
                MediaHelper.release();
                toPlay(context, PushOrderList.getInstance().getsWriteQueue().poll());
            } else {
                PushOrderList.getInstance().setPlaying(false);
            }
        });
    }
}
