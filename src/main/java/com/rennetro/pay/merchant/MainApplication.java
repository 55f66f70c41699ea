/*
 * Application entry point that configures the analytics and push SDKs at process start. Analytics
 * pre-initialization and a denied push data-collection authorization always run. Full push and
 * analytics startup runs only when the stored agreement flag is set.
 */
package com.rennetro.pay.merchant;

import android.util.Log;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;

import com.igexin.sdk.IUserLoggerInterface;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.flutter.app.FlutterApplication;

public class MainApplication extends FlutterApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        UMConfigure.preInit(this,"YOUR_UMENG_APP_KEY","Umeng");
        // Collection is withheld first and re-enabled only inside the consent branch, so without
        // agreement it stays off.
        JCollectionAuth.setAuth(getApplicationContext(), false);
        // SDKs are only started once the user has agreed to the privacy policy
        if (Util.getBooleanData(getApplicationContext(), Key.toAgreementProtocol)) {
            JCollectionAuth.setAuth(getApplicationContext(), true);
            PushManager.getInstance().initialize(this);
            JPushInterface.setDebugMode(false);
            JPushInterface.init(getApplicationContext());

            PushManager.getInstance().setDebugLogger(this, new IUserLoggerInterface() {
                @Override
                public void log(String s) {
                    Log.i("PUSH_LOG", s);
                }
            });

            // The policy grant is submitted before init so analytics starts with consent already
            // recorded.
            UMConfigure.submitPolicyGrantResult(this,true);
            UMConfigure.init(this,"YOUR_UMENG_APP_KEY","Umeng",UMConfigure.DEVICE_TYPE_PHONE, null);
            UMConfigure.setLogEnabled(true);
            Log.i("UMLog","UMConfigure.init@MainApplication");
            // 选用AUTO页面采集模式
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

        }
    }
}
