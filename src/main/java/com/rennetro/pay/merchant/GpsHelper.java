/*
 * Obtains one device location through the AMap location SDK and hands it to an OnGpsResultListener
 * as a "longitude,latitude" string. On Android 6.0 and later it first checks the fine-location
 * runtime permission. Without it, the listener gets "0,0" and a permission request is started, so
 * a caller must call again once permission is granted. With permission, or on older versions, it
 * builds a battery-saving client, registers a listener that formats the fix, and starts locating.
 * A null fix produces a toast and "0,0".
 */
package com.rennetro.pay.merchant;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class GpsHelper {
    public static void getGps(Activity mContext, OnGpsResultListener listener){
        // Below API 23 location permission is granted at install time, so the else branch skips
        // the runtime check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // The listener is answered before the dialog appears, and the user's choice goes
                // to the activity's onRequestPermissionsResult with request code 2; nothing here
                // waits for it.
                listener.onGps("0,0");
                ActivityCompat.requestPermissions(mContext,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        2);
            } else {
                try {
                    // Privacy shown and agreed are recorded on the application context before the
                    // client is constructed, since the SDK checks them when a client is created.
                    AMapLocationClient.updatePrivacyShow(mContext.getApplicationContext(), true, true);
                    AMapLocationClient.updatePrivacyAgree(mContext.getApplicationContext(), true);
                    AMapLocationClient locationClient = new AMapLocationClient(mContext.getApplicationContext());
                    AMapLocationClientOption mGaodeOption = new AMapLocationClientOption();
                    mGaodeOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
                    locationClient.setLocationListener(aMapLocation -> {
                        if (aMapLocation != null) {
                            // Longitude comes first: a fix at longitude 121.47, latitude 31.23 is
                            // delivered as "121.47,31.23".
                            listener.onGps(aMapLocation.getLongitude() + "," + aMapLocation.getLatitude());
                        } else {
                            Util.showToast(mContext,"GPS未知，请检查网络");
                            listener.onGps("0,0");
                        }
                    });
                    mGaodeOption.setOnceLocation(true);
                    mGaodeOption.setNeedAddress(true);
                    mGaodeOption.setInterval(1000);
                    locationClient.setLocationOption(mGaodeOption);
                    locationClient.startLocation();
                }catch (Exception e){

                }
            }
        } else {
            AMapLocationClient locationClient = null;
            try {
                locationClient = new AMapLocationClient(mContext.getApplicationContext());
            } catch (Exception e) {
                // The constructor declares a checked exception; here it is rethrown unchecked, so
                // it reaches the caller instead of being swallowed as in the branch above.
                throw new RuntimeException(e);
            }
            AMapLocationClientOption mGaodeOption = new AMapLocationClientOption();
            mGaodeOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
            locationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    if (aMapLocation != null) {
                        listener.onGps(aMapLocation.getLongitude() + "," + aMapLocation.getLatitude());
                    } else {
                        Util.showToast(mContext,"GPS未知，请检查网络");
                        listener.onGps("0,0");
                    }
                }
            });
            mGaodeOption.setOnceLocation(true);
            mGaodeOption.setNeedAddress(true);
            mGaodeOption.setInterval(1000);
            locationClient.setLocationOption(mGaodeOption);
            locationClient.startLocation();
        }
    }
}
