// Stand-in for the POS terminal's device service app com.rennetro.pos.device (a device, not
// rebuilt). It answers the AIDL calls from the request alone: the card reader, scanner and printer
// are played by the request, the "pos.scan.code" system property (the code held to the camera) and
// the printed list. An empty or malformed request fails with a code and a message.
package com.rennetro.pos.device;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;

import com.rennetro.pos.device.service.AidlCommon;
import com.rennetro.pos.device.service.AidlPrint;
import com.rennetro.pos.device.service.AidlScan;
import com.rennetro.pos.device.service.AidlTransListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class DeviceService extends Service {
    public static final int ERROR_EMPTY = 1;
    public static final int ERROR_MALFORMED = 2;
    public static final int ERROR_NOT_FOUND = 3;

    /** What the printer has printed, oldest first. */
    public static final List<String> printed = new ArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        switch (intent.getAction()) {
            case "android.intent.action.scan":
                return scan;
            case "android.intent.action.print":
                return print;
            default:
                return common;
        }
    }

    private final AidlCommon.Stub common = new AidlCommon.Stub() {
        @Override
        public void trans(String data, AidlTransListener listener) throws RemoteException {
            if (TextUtils.isEmpty(data)) {
                listener.onTransFailed(ERROR_EMPTY, "empty request");
                return;
            }
            Map<String, String> map = new HashMap<>();
            try {
                JSONObject request = new JSONObject(data);
                for (Iterator<String> keys = request.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    map.put(key, request.getString(key));
                }
            } catch (JSONException e) {
                listener.onTransFailed(ERROR_MALFORMED, "malformed request");
                return;
            }
            map.put("resultCode", "00");
            listener.onTransSucceed(map);
        }

        @Override
        public void getPosDeviceInfo(AidlTransListener listener) throws RemoteException {
            Map<String, String> map = new HashMap<>();
            map.put("deviceSN", Build.getSerial());
            map.put("model", Build.MODEL);
            listener.onTransSucceed(map);
        }

        @Override
        public void toAppStore(AidlTransListener listener) throws RemoteException {
            open(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=")), "no app market", listener);
        }

        @Override
        public void toPosSetting(AidlTransListener listener) throws RemoteException {
            open(new Intent(Settings.ACTION_SETTINGS), "no settings app", listener);
        }

        @Override
        public void printLastOrder(String voucherNo, AidlTransListener listener) throws RemoteException {
            if (TextUtils.isEmpty(voucherNo)) {
                listener.onTransFailed(ERROR_EMPTY, "empty voucher number");
                return;
            }
            printed.add("voucher " + voucherNo);
            Map<String, String> map = new HashMap<>();
            map.put("voucherNo", voucherNo);
            listener.onTransSucceed(map);
        }

        @Override
        public void getPosSecretText(String encryptRandNum, AidlTransListener listener) throws RemoteException {
            if (TextUtils.isEmpty(encryptRandNum)) {
                listener.onTransFailed(ERROR_EMPTY, "empty random number");
                return;
            }
            Map<String, String> map = new HashMap<>();
            map.put("secretText", secretText(encryptRandNum));
            listener.onTransSucceed(map);
        }
    };

    private final AidlScan.Stub scan = new AidlScan.Stub() {
        @Override
        public void scan(int cameraId, AidlTransListener listener) throws RemoteException {
            String code = System.getProperty("pos.scan.code");
            if (TextUtils.isEmpty(code)) {
                listener.onTransFailed(ERROR_NOT_FOUND, "no code in front of camera " + cameraId);
                return;
            }
            Map<String, String> map = new HashMap<>();
            map.put("result", code);
            map.put("cameraId", String.valueOf(cameraId));
            listener.onTransSucceed(map);
        }
    };

    private final AidlPrint.Stub print = new AidlPrint.Stub() {
        @Override
        public void print(String data, AidlTransListener listener) throws RemoteException {
            if (TextUtils.isEmpty(data)) {
                listener.onTransFailed(ERROR_EMPTY, "nothing to print");
                return;
            }
            printed.add(data);
            Map<String, String> map = new HashMap<>();
            map.put("length", String.valueOf(data.length()));
            listener.onTransSucceed(map);
        }
    };

    private void open(Intent intent, String missing, AidlTransListener listener) throws RemoteException {
        if (intent.resolveActivity(getPackageManager()) == null) {
            listener.onTransFailed(ERROR_NOT_FOUND, missing);
            return;
        }
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Map<String, String> map = new HashMap<>();
        map.put("action", intent.getAction());
        listener.onTransSucceed(map);
    }

    /** The random number signed with the terminal's key, here derived from its serial number. */
    private static String secretText(String randNum) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(Build.getSerial().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(randNum.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
