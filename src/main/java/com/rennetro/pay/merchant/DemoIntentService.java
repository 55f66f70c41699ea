/*
 * Receives callbacks from the com.igexin.sdk push service. A pass-through message is acknowledged
 * with a feedback call and logged. If it carries a payload, the payload is decoded to a string and
 * broadcast as a JPush message-received intent aimed explicitly at MyJpushReceiver in this
 * package. A newly received client id is registered as the JPush alias. The remaining callbacks
 * only log.
 */
package com.rennetro.pay.merchant;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import io.flutter.Log;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */
public class DemoIntentService extends GTIntentService {
    /**
     * Log tag shared by every callback below.
     */
    private static final String TAG = "acmepos-GetuiSdkDemo";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("demo-user", "onStartCommand");
        // Returning the base value keeps the SDK's own intent handling and restart behaviour.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        LogUtil.i(TAG, "onReceiveServicePid wwww-> " + pid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        String appId = msg.getAppid();
        String taskId = msg.getTaskId();
        String messageId = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        // 第三方回执调用接口
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskId, messageId, 90001);
        LogUtil.i(TAG, "call sendFeedbackMessage = " + (result ? "success" : "failed"));

        LogUtil.i(TAG, "onReceiveMessageData -> " + "appid = " + appId + "\ntaskid = " + taskId + "\nmessageid = " + messageId + "\npkg = " + pkg
                + "\ncid = " + cid);

        if (payload == null) {
            LogUtil.i(TAG, "receiver payload = null");
        } else {
            // Decoded with the platform default charset, which is UTF-8 on Android.
            String data = new String(payload);
            LogUtil.i(TAG, "receiver payload = " + data);
            //将透传消息转发给极光推送接收器
            Intent intentPush = new Intent();
            intentPush.setAction(JPushInterface.ACTION_MESSAGE_RECEIVED);
            // The explicit component limits delivery to this one receiver in this app's own
            // package.
            ComponentName name = new ComponentName(context.getPackageName(),"com.rennetro.pay.merchant.MyJpushReceiver");
            intentPush.setComponent(name);
            Bundle bundle = new Bundle();
            // The payload goes under JPush's EXTRA_MESSAGE key, the same extra a JPush custom
            // message carries.
            bundle.putString(JPushInterface.EXTRA_MESSAGE, data);
            intentPush.putExtras(bundle);
            context.sendBroadcast(intentPush);

        }

        android.util.Log.d(TAG, "----------------------------------------------------------------------------------------------");
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        android.util.Log.i(TAG, "onReceiveClientId wwwwwww-> " + "clientid = " + clientid);
        // The client id becomes the JPush alias; the fixed sequence 1 tags this request in JPush's
        // alias result callback.
        JPushInterface.setAlias(context.getApplicationContext(), 1,clientid);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        // Only logged; online state is not stored or acted on.
        android.util.Log.d(TAG, "onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        android.util.Log.d(TAG, "onReceiveCommandResult -> " + cmdMessage);
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        // Notification arrivals and clicks are only logged; no screen is opened here.
        android.util.Log.d(TAG, "onNotificationMessageArrived -> " + "appid = " + msg.getAppid() + "\ntaskid = " + msg.getTaskId() + "\nmessageid = " + msg.getMessageId()
                + "\npkg = " + msg.getPkgName() + "\ncid = " + msg.getClientId() + "\ntitle = " + msg.getTitle() + "\ncontent = " + msg.getContent());
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        android.util.Log.d(TAG, "onNotificationMessageClicked -> " + "appid = " + msg.getAppid() + "\ntaskid = " + msg.getTaskId() + "\nmessageid = " + msg.getMessageId()
                + "\npkg = " + msg.getPkgName() + "\ncid = " + msg.getClientId() + "\ntitle = " + msg.getTitle() + "\ncontent = " + msg.getContent());
    }

}
