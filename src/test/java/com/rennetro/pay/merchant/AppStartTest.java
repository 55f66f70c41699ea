/*
 * Checks MainActivity's start and the jobs Dart asks of FlutterNativePlugin that don't use the POS
 * device service. setUp starts the activity through Host.start. call sends one method call on the
 * plugin's channel through Host.call and waits about 0.1 seconds of idled main looper for a reply;
 * slower jobs call Host.call with a longer wait. A reply comes back as the value, as a [code,
 * message, details] list for an error, as NO_REPLY when nothing answered in time, or as
 * NOT_IMPLEMENTED.
 */
package com.rennetro.pay.merchant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The start and the method-channel jobs that need no device service. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private Application app;
    private MainActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        activity = Host.start();
    }

    private Object call(String method, Object... keyValues) {
        return Host.call(activity, 0.1, method, keyValues);
    }

    private String jpush(String key) {
        // Reads the push SDK's own shared preferences file, which holds its registration id and
        // alias; gives null when the key is absent.
        return app.getSharedPreferences("jpush_sdk", Context.MODE_PRIVATE).getString(key, null);
    }

    @Test
    public void consentStartsBothPushSdksAndTheClientIdBecomesTheAlias() {
        // Before consent there is neither a client id nor a registration id.
        assertNull(call("getClientId"));
        assertNull(jpush("registrationId"));

        // Agreeing sends no reply within the wait, but it saves the consent flag, starts
        // DemoIntentService and registers with the push SDK.
        assertSame(Host.NO_REPLY, call("toAgreementProtocol"));
        assertTrue(Util.getBooleanData(app, Key.toAgreementProtocol));
        assertEquals(DemoIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNotNull(jpush("registrationId"));

        // The client id that appears after consent is set as the push SDK's alias.
        String clientId = (String) call("getClientId");
        assertNotNull(clientId);
        assertEquals(clientId, jpush("alias"));
    }

    @Test
    public void aLaterStartWithConsentInitialisesThePushSdks() {
        Util.saveBooleanData(app, Key.toAgreementProtocol, true);
        // Running onCreate again with the flag already saved stands for a later launch: the push
        // SDKs start without any toAgreementProtocol call.
        app.onCreate();
        assertNotNull(jpush("registrationId"));
        assertNotNull(call("getClientId"));
    }

    @Test
    public void imeiAsksForThePermissionExceptOnHuaweiThenReadsTheDevice() {
        // Without READ_PHONE_STATE the answer is empty, and the permission is requested with
        // request code 1.
        assertEquals("", call("getIMEI"));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);

        // For this brand the empty answer comes without a new request: the last request is still
        // the same object.
        ShadowBuild.setBrand("HUAWEI");
        assertEquals("", call("getIMEI"));
        assertSame(request, shadowOf(activity).getLastRequestedPermission());

        // Once the permission is granted, the device id is returned as it is.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("861234567890123");
        assertEquals("861234567890123", call("getIMEI"));
        // An empty device id makes the job fall back to ANDROID_ID.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("");
        // A phone answers Settings.System's ANDROID_ID from Settings.Secure; Robolectric keeps the tables apart.
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        assertEquals("a1b2c3d4e5f60718", call("getIMEI"));
    }

    @Test
    public void wifiMacIsTheWlan0AddressOrEmpty() throws Exception {
        // The expected value comes from the machine running the test. Its first 17 characters,
        // upper-cased, are six hex pairs joined by colons. When no such file exists, the expected
        // value is empty.
        File address = new File("/sys/class/net/wlan0/address");
        String expected = address.exists() ? new String(Files.readAllBytes(address.toPath())).toUpperCase().substring(0, 17) : "";
        assertEquals(expected, call("getWiFIMac"));
    }

    @Test
    public void permissionChecksAnswerFalseAndRequestUntilGranted() {
        // Each check answers false and may ask for its permission: the phone state check asks with
        // code 1, and the location check asks for ACCESS_FINE_LOCATION.
        assertEquals(false, call("getPhoneStatePermission"));
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(false, call("getGPSPermission"));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        // The camera check doesn't ask: the last request is still the location one.
        assertEquals(false, call("getCameraStatePermission"));
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
        // The combined check asks for five permissions under request code 2.
        assertEquals(false, call("getAllPermission"));
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(5, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);

        // With all five granted, every check answers true.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        for (String method : new String[]{"getPhoneStatePermission", "getGPSPermission", "getCameraStatePermission", "getAllPermission"}) {
            assertEquals(method, true, call(method));
        }
    }

    @Test
    public void brandsAreMatchedAsSpelled() {
        // Brands are compared as written: this upper-case brand is in the list, and the lower-case
        // one below doesn't match.
        ShadowBuild.setBrand("HONOR");
        assertEquals(true, call("isContainAllBrand"));
        ShadowBuild.setBrand("xiaomi");
        assertEquals(false, call("isContainAllBrand"));
    }

    @Test
    public void gpsNeedsThePermissionThenReportsTheNetworkFix() {
        // Without location permission the answer is 0,0, and a request goes out with code 2.
        assertEquals("0,0", call("getGps"));
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);

        // With the permissions granted, a network fix simulated and the network provider enabled,
        // the job can report a location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLongitude(2.35);
        fix.setLatitude(48.85);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        // The reply is longitude, then latitude: 2.35 and 48.85 give "2.35,48.85". The call waits
        // up to five seconds, and Host re-sends the last fix each round, so a listener added
        // during the call still gets it.
        assertEquals("2.35,48.85", Host.call(activity, 5, "getGps"));
    }

    @Test
    public void notificationIsPostedAndClosedWithItsFlag() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The notification is posted with id 1 and marked ongoing, and the flag saying it is open
        // is saved.
        call("toNotification");
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals(Notification.FLAG_ONGOING_EVENT, notification.flags & Notification.FLAG_ONGOING_EVENT);
        assertTrue(Util.getBooleanData(app, Key.isOpenNotification));

        // Closing cancels id 1 and clears the flag.
        call("closeNotification");
        assertNull(shadowOf(manager).getNotification(1));
        assertFalse(Util.getBooleanData(app, Key.isOpenNotification));
    }

    @Test
    public void audioPlayerSpeaksTheTextAsAnAmountWhenIsMoney() {
        // With isMoney true the spoken text gets the 元 suffix, so 12.50 becomes 12.50元; Host.call
        // reports the engine ready, so the text is spoken within the call.
        assertEquals("success", call("toAudioPlayer", "text", "12.50", "isMoney", true));
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("12.50元", shadowOf(engine).getLastSpokenText());
        // With isMoney false the text is spoken as it is.
        assertEquals("success", call("toAudioPlayer", "text", "新订单", "isMoney", false));
        assertEquals("新订单", shadowOf(engine).getLastSpokenText());
        // Leaving isMoney out gives an error reply whose code is NullPointerException.
        assertEquals("NullPointerException", ((List<?>) call("toAudioPlayer", "text", "新订单")).get(0));
    }

    @Test
    public void speakRepliesWhenTheSoundHasPlayed() {
        // Host gives every URL one second of sound, so a three-second wait covers the playback and
        // the reply that follows it.
        assertEquals("success", Host.call(activity, 3, "toSpeak", "text", "http://sound.test/order.mp3"));
    }

    @Test
    public void systemScreensStartOrToastWhenNothingResolves() throws Exception {
        // With nothing installed to handle market: or web links, each job shows a toast instead of
        // starting anything.
        call("toUpdateApp", "packageName", "com.example.shop");
        assertEquals("设备没有安装应用市场，请核实！", ShadowToast.getTextOfLatestToast());
        call("toBrowser", "url", "https://example.com/");
        assertEquals("链接错误或无浏览器", ShadowToast.getTextOfLatestToast());

        Host.installActivity("com.example.market", Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "market");
        call("toUpdateApp", "packageName", "com.example.shop");
        assertEquals("market://details?id=com.example.shop", shadowOf(app).getNextStartedActivity().getDataString());

        // With a browser installed, the link opens through a chooser that wraps a view intent for
        // the URL.
        Host.installActivity("com.example.browser", Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "https");
        call("toBrowser", "url", "https://example.com/");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("https://example.com/", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getDataString());

        // toClickHomeKey starts the home screen, OpenAutoStart opens this app's details settings,
        // and toAppManagePage opens AppManegeActivity.
        call("toClickHomeKey");
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        call("OpenAutoStart");
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.rennetro.pay.merchant", settings.getDataString());
        call("toAppManagePage");
        assertEquals(AppManegeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void installedAppsAndAssetImagesAndUnknownMethods() throws Exception {
        // The app under test counts as installed; an unknown package doesn't.
        assertEquals(true, call("isAppInstalled", "packageName", "com.rennetro.pay.merchant"));
        assertEquals(false, call("isAppInstalled", "packageName", "com.example.absent"));

        byte[] logo = Files.readAllBytes(new File("src/main/assets/logo.bmp").toPath());
        // The imagePath "logo" is expected to give the Base64 of src/main/assets/logo.bmp's bytes
        // with the DEFAULT flags.
        assertEquals(Base64.encodeToString(logo, Base64.DEFAULT), call("bitmapToBase64", "imagePath", "logo"));
        // An asset that doesn't exist gives null.
        assertNull(call("bitmapToBase64", "imagePath", "absent"));

        // A method the plugin doesn't know gets the not-implemented answer.
        assertSame(Host.NOT_IMPLEMENTED, call("noSuchMethod"));
    }
}
