/*
 * Connects a Flutter method channel to Android features on a payment terminal. It covers push SDK
 * startup, device identifiers, notification settings, speech and audio playback, permission
 * checks, and operations on a separate device service in package "com.rennetro.pos.device".
 * registerWith must run first: it opens the channel, stores the activity in a static field, and
 * installs one instance as the handler that onMethodCall dispatches from. Each device-service
 * branch binds with BIND_AUTO_CREATE and calls an AIDL method in onServiceConnected, passing a
 * listener stub. Its callbacks unbind the connection and answer the Flutter result later, so those
 * calls finish asynchronously. Several branches reply with a map's toString() text carrying a
 * "type" of "S" or "E" instead of a structured map.
 */
package com.rennetro.pay.merchant;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;

import com.rennetro.pay.merchant.play.AudioPlayer;
import com.rennetro.pos.device.service.AidlCommon;
import com.rennetro.pos.device.service.AidlPrint;
import com.rennetro.pos.device.service.AidlScan;
import com.rennetro.pos.device.service.AidlTransListener;
import com.igexin.sdk.PushManager;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers every call on the CHANNEL channel. Apart from the static activity and channel, the only
 * state it keeps is the last AIDL proxy obtained in a bind callback; nothing else carries from one
 * call to the next.
 */
public class FlutterNativePlugin implements MethodChannel.MethodCallHandler {

    /**
     * The Dart side must open a channel with exactly this name, or its calls never reach
     * onMethodCall. The field is public and not final, so a value assigned before registerWith
     * changes the channel that gets opened.
     */
    public static String CHANNEL = "com.rennetro.pay.merchant.bridge";
    /**
     * Static so the static helpers and every nested callback reach one shared activity. Each
     * registerWith overwrites it, so the most recent registration wins.
     */
    static Activity activity;
    /**
     * Holds the channel from the latest registerWith call.
     */
    static MethodChannel channel;

    /**
     * Proxy for the interface behind action "android.intent.action.common". Every branch that
     * binds that action reassigns it in onServiceConnected, so it always points at the most recent
     * connection.
     */
    private AidlCommon aidlCommon;
    /**
     * Assigned only by the printData branch.
     */
    private AidlPrint aidlPrint;
    /**
     * Assigned only by the toScanCode branch.
     */
    private AidlScan aidlScan;

    /**
     * Private, so instances come only from registerWith. The assignment goes to the static
     * activity field, which registerWith has already set to the same value.
     */
    private FlutterNativePlugin(Activity activity) {
        this.activity = activity;
    }


    /**
     * Must run with the engine's messenger and a live activity before Dart invokes anything. Until
     * it does, channel and activity stay null and no call is handled.
     */
    public static void registerWith(BinaryMessenger messenger, Activity activity) {

        // Binds the shared channel name to the given messenger, which is what lets Dart calls
        // reach this class at all.
        channel = new MethodChannel(messenger, CHANNEL);

        // Stored before the instance is built so the static helpers can use the activity as soon
        // as the handler is installed.
        FlutterNativePlugin.activity = activity;

        FlutterNativePlugin instance = new FlutterNativePlugin(activity);

        // From here on, every call on the channel arrives in onMethodCall of this instance.
        channel.setMethodCallHandler(instance);
    }

    /**
     * Picks a branch by exact, case-sensitive comparison of the method name, so "getWiFIMac" must
     * be sent with that mixed case. Branches that bind the device service return before any reply;
     * their answer comes later from a listener or from the catch block.
     */
    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {

        if (methodCall.method.equals("getClientId")) {
            // Reads the push client id for this install. The push SDK is initialized only in the
            // toAgreementProtocol branch, so a call made before that may get no id.
            String cid = PushManager.getInstance().getClientid(activity.getApplicationContext());
            // Registers the same id as the JPush alias with sequence 1, so both push services can
            // address this device by one identifier.
            JPushInterface.setAlias(activity.getApplicationContext(), 1, cid);
            result.success(cid);
        } else if (methodCall.method.equals("getIMEI")) {
            // Gives an empty string when READ_PHONE_STATE is not granted; see getPhoneIMEI.
            result.success(getPhoneIMEI());
        } else if (methodCall.method.equals("getWiFIMac")) {
            result.success(getWiFIMac());
        } else if (methodCall.method.equals("toNotification")) {
            // Opens the notification setting and records true. closeNotification records false, so
            // the stored flag follows the last of the two calls.
            Util.toNotification(activity);
            Util.saveBooleanData(activity.getApplicationContext(), Key.isOpenNotification, true);
        }  else if (methodCall.method.equals("toAgreementProtocol")) {
            // The consent flag is stored and JCollectionAuth is granted before either push SDK
            // starts, so no SDK is initialized until this branch runs.
            Util.saveBooleanData(activity.getApplicationContext(), Key.toAgreementProtocol, true);
            JCollectionAuth.setAuth(activity.getApplicationContext(), true);

            PushManager.getInstance().initialize(activity.getApplicationContext());

            // Debug mode is set before init so the setting is in place from the start of the JPush
            // session.
            JPushInterface.setDebugMode(false);
            JPushInterface.init(activity.getApplicationContext());

            // SDK 日志打印接口
            PushManager.getInstance().setDebugLogger(activity.getApplicationContext(), s -> {
                // 捕获sdk日志内容
                Log.i("PUSH_LOG", s);
            });

            // The log tag and message match the service class started below, which makes its
            // startup visible in logcat.
            Log.i("DemoIntentService", "DemoIntentService");
            try {
                // Starts DemoIntentService through the application context. Any exception from
                // startService is caught and ignored, so this branch still completes.
                Intent intent = new Intent(activity.getApplicationContext(), DemoIntentService.class);
                activity.getApplicationContext().startService(intent);
            } catch (Exception e) {

            }


        } else if (methodCall.method.equals("closeNotification")) {
            Util.closeNotification(activity);
            Util.saveBooleanData(activity.getApplicationContext(), Key.isOpenNotification, false);
        } else if (methodCall.method.equals("toSpeak")) {


            // Plays the "text" argument through MediaHelper. The reply is sent only from the
            // completion listener, so the Dart future waits until the whole sound has played.
            MediaHelper.playSound(activity, methodCall.<String>argument("text"), new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    try {
                        // The player is released before Dart is told playback finished. The try
                        // block keeps an exception from release or from a repeated reply from
                        // escaping the completion callback.
                        MediaHelper.release();
                        result.success("success");
                    } catch (Exception e) {

                    }
                }
            });


        } else if (methodCall.method.equals("toAudioPlayer")) {
            try {
                // isMoney must be present; a null Boolean unboxes to a NullPointerException, which
                // the catch sends back as an error.
                boolean isMoney = methodCall.<Boolean>argument("isMoney");
                // May be null when Dart omits "text"; it is passed to startPlay unchanged.
                String msg = methodCall.<String>argument("text");
                AudioPlayer.getInstance().startPlay(activity, isMoney, msg);
                // Replies as soon as startPlay returns, not when playback ends, unlike the toSpeak
                // branch.
                result.success("success");
            } catch (Exception e) {
                // The exception's simple class name becomes the error code. For example, a missing
                // isMoney gives the code "NullPointerException".
                result.error(e.getClass().getSimpleName(), e.getMessage(), null);
            }


        } else if (methodCall.method.equals("toCardPay")) {


            // Builds an implicit intent narrowed by setPackage. Since Android 5.0, bindService
            // needs a package or component to be set, and this limits the match to the device
            // service's app.
            Intent intent = new Intent();
            intent.setAction("android.intent.action.common");
            intent.setPackage("com.rennetro.pos.device");
            // BIND_AUTO_CREATE starts the device service if it is not running. The reply comes
            // later from the listener, not from this call, and methodCall and result are captured
            // until then, when the connection is unbound.
            activity.bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    // Captures this connection so the listener callbacks nested below can unbind
                    // it.
                    ServiceConnection connection = this;
                    try {
                        // asInterface wraps the binder in a proxy when the service runs in another
                        // process, or returns the local object when it runs in this one.
                        aidlCommon = AidlCommon.Stub.asInterface(iBinder);
                        // Sends the "data" argument to the device service. The outcome arrives
                        // through the listener stub, which the service calls over binder, so
                        // replies are posted to the UI thread as Flutter requires.
                        aidlCommon.trans(methodCall.<String>argument("data"), new AidlTransListener.Stub() {
                            @Override
                            public void onTransSucceed(Map map) {
                                // Unbinds before replying so the connection is released even if
                                // the reply throws. The try/catch also absorbs the
                                // IllegalStateException Flutter raises when a result is answered
                                // twice.
                                activity.runOnUiThread(() -> {
                                    activity.unbindService(connection);
                                    try {
                                        // Adds type=S to the service's own map. map.toString()
                                        // then gives text such as "{type=S, ...}" with entries in
                                        // the map's own iteration order, so Dart has to parse that
                                        // text.
                                        map.put("type", "S");
                                        result.success(map.toString());
                                    } catch (Exception e) {
                                    }
                                });
                            }

                            @Override
                            public void onTransFailed(int errorCode, String message) {
                                activity.runOnUiThread(() -> {
                                    activity.unbindService(connection);
                                    try {
                                        // Builds a failure reply in the same string form, but
                                        // still through result.success. For example, errorCode 3
                                        // with message "timeout" gives a string holding type=E,
                                        // errorCode=3 and message=timeout.
                                        Map map = new HashMap();
                                        map.put("type", "E");
                                        map.put("errorCode", String.valueOf(errorCode));
                                        map.put("message", message);
                                        result.success(map.toString());
                                    } catch (Exception e) {
                                    }
                                });
                            }
                        });
                    } catch (Exception e) {
                        // Any exception raised while obtaining the proxy or calling trans ends
                        // here: the connection is unbound and Dart gets an error coded with the
                        // exception's class name.
                        e.printStackTrace();
                        activity.unbindService(connection);
                        result.error(e.getClass().getSimpleName(), e.getMessage(), null);
                    }
                }

                // Not used to reply. A pending result is answered only by the listener or by the
                // catch block above.
                @Override
                public void onServiceDisconnected(ComponentName componentName) {

                }
            }, Context.BIND_AUTO_CREATE);

        } else if (methodCall.method.equals("toScanCode")) {


            Intent intent = new Intent();
            // The scan service has its own action and is reached through the AidlScan interface
            // instead of the common one.
            intent.setAction("android.intent.action.scan");
            intent.setPackage("com.rennetro.pos.device");
            activity.bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    ServiceConnection connection = this;
                    try {
                        aidlScan = AidlScan.Stub.asInterface(iBinder);
                        // cameraId is read as an Integer and passed to the scan call. Any
                        // exception raised by the call itself is reported by the catch below.
                        aidlScan.scan(methodCall.<Integer>argument("cameraId"), new AidlTransListener.Stub() {
                            @Override
                            public void onTransSucceed(Map map) {
                                activity.runOnUiThread(() -> {
                                    activity.unbindService(connection);
                                    try {
                                        // Replies with only the "result" entry, so Dart gets the
                                        // scanned value directly rather than a map string. Only
                                        // IllegalStateException is caught around this reply.
                                        result.success(map.get("result"));
                                    } catch (IllegalStateException e) {

                                    }
                                });
                            }

                            @Override
                            public void onTransFailed(int errorCode, String message) {
                                activity.runOnUiThread(() -> {
                                    activity.unbindService(connection);
                                    // A scan failure becomes a Flutter error whose code is the
                                    // numeric errorCode as text, for example 5 becomes "5".
                                    // toCardPay, by contrast, answers with a success carrying
                                    // type=E.
                                    result.error(String.valueOf(errorCode), message, null);
                                });
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        activity.unbindService(connection);
                        result.error(e.getClass().getSimpleName(), e.getMessage(), null);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {

                }
            }, Context.BIND_AUTO_CREATE);


        } else if (methodCall.method.equals("getDeviceSN")) {

            Intent intent = new Intent();
            intent.setAction("android.intent.action.common");
            intent.setPackage("com.rennetro.pos.device");
            activity.bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    ServiceConnection connection = this;
                    // Unlike toCardPay, asInterface runs outside the try block here.
                    aidlCommon = AidlCommon.Stub.asInterface(iBinder);
                    try {
                        aidlCommon.getPosDeviceInfo(new AidlTransListener.Stub() {
                            @Override
                            public void onTransSucceed(Map map) {
                                activity.runOnUiThread(() -> {
                                    activity.unbindService(connection);
                                    try {
                                        // Returns only the "deviceSN" value, or null when the
                                        // service's map lacks that key.
                                        result.success(map.get("deviceSN"));
                                    } catch (Exception e) {

                                    }
                                });
                            }

                            @Override
                            public void onTransFailed(int errorCode, String message) {
                                activity.runOnUiThread(() -> {
                                    activity.unbindService(connection);
                                    result.error(String.valueOf(errorCode), message, null);
                                });
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        activity.unbindService(connection);
                        result.error(e.getClass().getSimpleName(), e.getMessage(), null);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {

                }
            }, Context.BIND_AUTO_CREATE);


        } else if (methodCall.method.equals("toAppStore")) {


            Intent intent = new Intent();
            intent.setAction("android.intent.action.common");
            intent.setPackage("com.rennetro.pos.device");
            activity.bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    ServiceConnection connection = this;
                    aidlCommon = AidlCommon.Stub.asInterface(iBinder);
                    try {
                        // No reply is sent to Dart on either outcome. The listener only unbinds,
                        // and on failure also shows a fixed toast.
                        aidlCommon.toAppStore(new AidlTransListener.Stub() {
                            @Override
                            public void onTransSucceed(Map map) {
                                activity.unbindService(connection);
                            }

                            @Override
                            public void onTransFailed(int errorCode, String message) {
                                // The app-store failure gets only a toast; success just unbinds.
                                activity.unbindService(connection);
                                Util.showToast(activity, "设备没有安装应用市场，请核实！");
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // When the call throws, the connection is unbound and no toast is shown.
                        activity.unbindService(connection);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {

                }
            }, Context.BIND_AUTO_CREATE);


        } else if (methodCall.method.equals("toPosSetting")) {


            Intent intent = new Intent();
            intent.setAction("android.intent.action.common");
            intent.setPackage("com.rennetro.pos.device");
            activity.bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    ServiceConnection connection = this;
                    aidlCommon = AidlCommon.Stub.asInterface(iBinder);
                    try {
                        // Follows the same pattern as toAppStore: no Dart reply, an unbind on both
                        // outcomes, and a fixed toast on failure.
                        aidlCommon.toPosSetting(new AidlTransListener.Stub() {
                            @Override
                            public void onTransSucceed(Map map) {
                                activity.unbindService(connection);
                            }

                            @Override
                            public void onTransFailed(int errorCode, String message) {
                                activity.unbindService(connection);
                                Util.showToast(activity, "请安装本机配置应用");
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        activity.unbindService(connection);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {

                }
            }, Context.BIND_AUTO_CREATE);


        } else if (methodCall.method.equals("toUpdateApp")) {
            // Builds a market "details" URI from packageName. A missing argument concatenates as
            // the text "null".
            Uri uri = Uri.parse("market://details?id=" + methodCall.<String>argument("packageName"));
            Intent action = new Intent(Intent.ACTION_VIEW, uri);
            // 如果出现问题了，就指定PackageManager.MATCH_ALL
            if (activity.getPackageManager().resolveActivity(action, PackageManager.MATCH_DEFAULT_ONLY)
                    != null) {
                // Reached only when resolveActivity found a handler, since starting an unresolved
                // ACTION_VIEW intent would throw ActivityNotFoundException.
                activity.startActivity(action);
            } else {
                // No Dart reply is sent on either path of this branch.
                Util.showToast(activity, "设备没有安装应用市场，请核实！");
            }
        } else if (methodCall.method.equals("printLastOrder")) {


            Intent intent = new Intent();
            intent.setAction("android.intent.action.common");
            intent.setPackage("com.rennetro.pos.device");
            activity.bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    ServiceConnection connection = this;
                    aidlCommon = AidlCommon.Stub.asInterface(iBinder);
                    try {
                        // Forwards voucherNo unchanged. Replies use the same S/E map-string form
                        // as toCardPay.
                        aidlCommon.printLastOrder(methodCall.<String>argument("voucherNo"), new AidlTransListener.Stub() {
                            @Override
                            public void onTransSucceed(Map map) throws RemoteException {
                                activity.runOnUiThread(() -> {
                                    activity.unbindService(connection);
                                    try {
                                        map.put("type", "S");
                                        result.success(map.toString());
                                    } catch (Exception e) {
                                    }
                                });
                            }

                            @Override
                            public void onTransFailed(int errorCode, String message) throws RemoteException {
                                activity.runOnUiThread(() -> {
                                    activity.unbindService(connection);
                                    try {
                                        Map map = new HashMap();
                                        map.put("type", "E");
                                        map.put("errorCode", String.valueOf(errorCode));
                                        map.put("message", message);
                                        result.success(map.toString());
                                    } catch (Exception e) {
                                    }
                                });
                            }
                        });
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        activity.unbindService(connection);
                        result.error(e.getClass().getSimpleName(), e.getMessage(), null);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {

                }
            }, Context.BIND_AUTO_CREATE);


        } else if (methodCall.method.equals("getPosSecretText")) {


            Intent intent = new Intent();
            intent.setAction("android.intent.action.common");
            intent.setPackage("com.rennetro.pos.device");
            activity.bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    ServiceConnection connection = this;
                    aidlCommon = AidlCommon.Stub.asInterface(iBinder);
                    try {
                        // Forwards the encryptRandNum argument unchanged. The success reply is the
                        // service's map with type=S added, turned into text.
                        aidlCommon.getPosSecretText(methodCall.<String>argument("encryptRandNum"), new AidlTransListener.Stub() {
                            @Override
                            public void onTransSucceed(Map map) {

                                activity.runOnUiThread(() -> {
                                    activity.unbindService(connection);
                                    try {
                                        map.put("type", "S");
                                        result.success(map.toString());
                                    } catch (Exception e) {

                                    }
                                });
                            }

                            @Override
                            public void onTransFailed(int errorCode, String message) {

                                activity.runOnUiThread(() -> {
                                    activity.unbindService(connection);
                                    try {
                                        Map map = new HashMap();
                                        map.put("type", "E");
                                        map.put("errorCode", String.valueOf(errorCode));
                                        map.put("message", message);
                                        result.success(map.toString());
                                    } catch (Exception e) {

                                    }
                                });
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        activity.unbindService(connection);
                        result.error(e.getClass().getSimpleName(), e.getMessage(), null);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {

                }
            }, Context.BIND_AUTO_CREATE);


        } else if (methodCall.method.equals("printData")) {
            Intent intent = new Intent();
            // Printing uses its own action and the AidlPrint interface.
            intent.setAction("android.intent.action.print");
            intent.setPackage("com.rennetro.pos.device");
            activity.bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    ServiceConnection connection = this;
                    aidlPrint = AidlPrint.Stub.asInterface(iBinder);
                    try {
                        aidlPrint.print(methodCall.<String>argument("data"), new AidlTransListener.Stub() {
                            @Override
                            public void onTransSucceed(Map map) {

                                activity.runOnUiThread(() -> {
                                    activity.unbindService(connection);
                                    try {
                                        // The service's success map is discarded and a fresh map
                                        // holding only type=S is sent, so Dart receives exactly
                                        // "{type=S}".
                                        Map map1 = new HashMap();
                                        map1.put("type", "S");
                                        result.success(map1.toString());
                                    } catch (Exception e) {

                                    }
                                });
                            }

                            @Override
                            public void onTransFailed(int errorCode, String message) {

                                activity.runOnUiThread(() -> {
                                    activity.unbindService(connection);
                                    try {
                                        Map map = new HashMap();
                                        map.put("type", "E");
                                        map.put("errorCode", String.valueOf(errorCode));
                                        map.put("message", message);
                                        // A print failure keeps the S/E string form: for example,
                                        // errorCode 2 yields a string holding type=E and
                                        // errorCode=2 along with the message.
                                        result.success(map.toString());
                                    } catch (Exception e) {

                                    }
                                });
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        activity.unbindService(connection);
                        result.error(e.getClass().getSimpleName(), e.getMessage(), null);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {

                }
            }, Context.BIND_AUTO_CREATE);


        } else if (methodCall.method.equals("isAppInstalled")) {
            // Replies with whatever Util.isAppInstalled returns for the given package name.
            result.success(Util.isAppInstalled(activity, methodCall.<String>argument("packageName")));
        } else if (methodCall.method.equals("toAppManagePage")) {
            // Opens the app-management screen inside the current task; no reply is sent.
            Intent intent = new Intent(activity, AppManegeActivity.class);
            activity.startActivity(intent);
        } else if (methodCall.method.equals("getGps")) {
            // Replies from the GpsHelper callback with the data it delivers, so the Dart future
            // stays pending until that callback runs.
            GpsHelper.getGps(activity, data -> {
                result.success(data);
            });
        } else if (methodCall.method.equals("getPhoneStatePermission")) {
            // When the permission is missing, replies false first and then starts the request. The
            // grant outcome goes to the activity's onRequestPermissionsResult with code 1, not to
            // Dart, so Dart must call again to see the new state.
            if (ActivityCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                result.success(false);
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        1);
            } else {
                result.success(true);
            }
        } else if (methodCall.method.equals("getCameraStatePermission")) {
            // Only checks CAMERA; unlike the phone-state branch, no request is made here.
            if (ActivityCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED) {
                result.success(false);
            } else {
                result.success(true);
            }
        } else if (methodCall.method.equals("getAllPermission")) {

            // Checks five permissions in turn. If any one is missing, all five are requested
            // together under code 2 and false is returned; true is returned only when every one is
            // already granted.
            if (ContextCompat.checkSelfPermission(activity.getApplicationContext(),
                    Manifest.permission.CALL_PHONE) !=
                    PackageManager.PERMISSION_GRANTED
                    ||
                    ContextCompat.checkSelfPermission(activity.getApplicationContext(),
                            Manifest.permission.READ_PHONE_STATE) !=
                            PackageManager.PERMISSION_GRANTED
                    ||
                    ContextCompat.checkSelfPermission(activity.getApplicationContext(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED
                    ||
                    ContextCompat.checkSelfPermission(activity.getApplicationContext(),
                            Manifest.permission.CAMERA) !=
                            PackageManager.PERMISSION_GRANTED
                    ||
                    ContextCompat.checkSelfPermission(activity.getApplicationContext(),
                            Manifest.permission.ACCESS_FINE_LOCATION) !=
                            PackageManager.PERMISSION_GRANTED) {
                // 申请多个权限。
                ActivityCompat.requestPermissions(activity,
                        new String[]{
                                Manifest.permission.CALL_PHONE,// 打电话
                                Manifest.permission.READ_PHONE_STATE,// 手机
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA,// 相机
                                Manifest.permission.ACCESS_FINE_LOCATION// 获取手机的位置信息
                        },
                        2);
                // requestPermissions returns at once while the dialog is still showing, so this
                // false reflects the state before the user answers.
                result.success(false);
            } else {
                result.success(true);
            }
        } else if (methodCall.method.equals("getGPSPermission")) {
            // Uses request code 1, the same code as the phone-state requests, so the activity's
            // result callback cannot tell these requests apart by code.
            if (ActivityCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                result.success(false);
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        1);
            } else {
                result.success(true);
            }
        } else if (methodCall.method.equals("isContainAllBrand")) {
            // BRAND is compared by exact, case-sensitive equality against seven literal strings,
            // two of which differ only by case. Any other spelling yields false.
            String brand = Build.BRAND;

            if (brand.equals("Huawei") || brand.equals("HUAWEI") || brand.equals("HONOR") || brand.equals("Xiaomi") || brand.equals("OPPO") || brand.equals("vivo") || brand.equals("OnePlus")) {
                result.success(true);
            } else {
                result.success(false);
            }
        } else if (methodCall.method.equals("bitmapToBase64")) {
            // Stays null if opening or encoding fails, so Dart receives null rather than an error.
            String base64 = null;

            try {
                // Appends ".bmp" and opens the file from the APK's assets, so an imagePath of
                // "logo" opens "logo.bmp".
                InputStream inputStream = activity.getAssets().open(methodCall.<String>argument("imagePath") + ".bmp");
                base64 = Util.getBase64FromInputStream(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            result.success(base64);
        } else if (methodCall.method.equals("OpenAutoStart")) {
            // Opens the whitelist settings screen using the application context; no reply is sent.
            UWhiteListSetting.enterWhiteListSetting(activity.getApplicationContext());
        }else if (methodCall.method.equals("toClickHomeKey")) {
            // An ACTION_MAIN intent with CATEGORY_HOME starts the home screen, which puts this app
            // in the background without finishing the activity.
            Intent i= new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            activity.startActivity(i);
        }else if (methodCall.method.equals("toBrowser")) {
            String url =methodCall.<String>argument("url");
            // Passes the "url" argument unchanged; see openBrowser. No reply is sent.
            openBrowser(activity,url);
        }else {


            // Any unmatched method name ends here, and Dart sees MissingPluginException.
            result.notImplemented();
        }


    }

    /**
     * 获取手机IMEI
     */
    private String getPhoneIMEI() {
        // Returned unchanged when READ_PHONE_STATE is missing, so the caller gets an empty string
        // in that case.
        String m_szImei = "";
        // TelephonyManager 提供设备上的信息的访问的电话服务。我们可以使用TelephonyManager来确定的信息 电话服务 ,如 手机号,SIM序列号和手机网络信息 等等。
        TelephonyManager tm = (TelephonyManager) activity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Without the permission the method returns at once. The toast and the request under code
        // 1 only help later calls, and they are skipped when BRAND equals one of three listed
        // strings.
        if (ActivityCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

            String brand = Build.BRAND;
            if (brand.equals("Huawei") || brand.equals("HUAWEI") || brand.equals("HONOR")) {

            } else {
                Toast.makeText(activity.getApplicationContext(), "获取手机权限", Toast.LENGTH_SHORT).show();
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        1);
            }

        } else {
            // If the telephony id is null or empty, the ANDROID_ID setting is used instead, so a
            // non-empty value can come from either source.
            String imei = tm.getDeviceId();
            if (!TextUtils.isEmpty(imei)) {
                m_szImei = imei;
            } else {
                m_szImei = Settings.System.getString(activity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }
        return m_szImei;
    }

    // Mac地址
    public static String getMacAddr() {
        try {
            // Reads the sysfs address file for wlan0, upper-cases it and keeps the first 17
            // characters. That is the length of a colon form such as "AA:BB:CC:DD:EE:FF" (6 pairs
            // × 2 + 5 colons), which drops the trailing newline.
            return loadFileAsString("/sys/class/net/wlan0/address").toUpperCase().substring(0, 17);
        } catch (IOException e) {
            e.printStackTrace();
            // An unreadable file, for example when there is no wlan0, gives an empty string.
            return "";
        }
    }

    private static String loadFileAsString(String fileName) throws IOException {

        // The initial capacity of 1000 is only a sizing hint; the buffer grows as chunks are
        // appended.
        StringBuffer buffer = new StringBuffer(1000);
        BufferedReader reader = new BufferedReader(new FileReader(fileName));
        char[] chars = new char[1024];
        int numRead = 0;
        // read returns -1 at end of file. Each append uses numRead, so a short final chunk adds no
        // stale characters left from earlier reads.
        while ((numRead = reader.read(chars)) != -1) {
            buffer.append(String.valueOf(chars, 0, numRead));
        }

        reader.close();

        return buffer.toString();
    }

    /**
     * 获取wifi mac地址
     */
    private String getWiFIMac() {

        // From Android 6.0 (API 23), WifiInfo.getMacAddress no longer returns the real address to
        // apps, so the sysfs file is read instead. Older versions query WifiManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getMacAddr();
        }

        return ((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
    }


    /**
     * Static so any Context can use it. The chooser lets the user pick among every app that
     * handles the URI.
     */
    public static void openBrowser(Context context, String url){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Uri.parse does not validate the text, so a malformed URL is caught only when no activity
        // resolves it.
        intent.setData(Uri.parse(url));
        // 有可处理该链接的应用时弹出系统选择器，否则提示
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            // 有可用的浏览器
            context.startActivity(Intent.createChooser(intent, "请选择浏览器"));
        } else {
            // Shown when resolveActivity finds no handler, which avoids the
            // ActivityNotFoundException startActivity would otherwise throw.
            Util.showToast(context, "链接错误或无浏览器");
        }
    }



}
