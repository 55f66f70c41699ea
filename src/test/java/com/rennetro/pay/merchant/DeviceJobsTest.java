/*
 * Checks the plugin jobs that go to the POS device service, which Host.start binds for its three
 * actions. Each test sends one call with a 0.1 second wait and compares the reply. Most jobs
 * answer with a map printed as text, which entries() splits into a set so key order doesn't
 * matter. The check after each test requires every service connection to be unbound again.
 */
package com.rennetro.pay.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.rennetro.pos.device.DeviceService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The POS device jobs: the plugin binds the device service and replies with what its listener returns. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Host.start();
    }

    private Object call(String method, Object... keyValues) {
        return Host.call(activity, 0.1, method, keyValues);
    }

    /** The entries of a reply built as Map.toString(), in any order. */
    private static Set<String> entries(Object reply) {
        // A reply such as "{type=S, amount=100}" becomes {"type=S", "amount=100"}. The text must
        // start and end with braces, and it is split at each comma followed by a space.
        String text = (String) reply;
        assertTrue(text, text.startsWith("{") && text.endsWith("}"));
        return new HashSet<>(Arrays.asList(text.substring(1, text.length() - 1).split(", ")));
    }

    private static Set<String> set(String... entries) {
        return new HashSet<>(Arrays.asList(entries));
    }

    @After
    public void everyDeviceConnectionIsUnboundOnceAnswered() {
        // An empty list of bound connections shows the plugin unbinds from the device service
        // after every job, on success and on error alike.
        assertEquals(List.of(), shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections());
    }

    @Test
    public void cardPayRepliesWithTheTransactionResult() {
        // A JSON request comes back as a success reply that echoes amount and orderId with
        // resultCode 00; text that isn't JSON gets type E with ERROR_MALFORMED.
        assertEquals(set("type=S", "amount=100", "orderId=A1", "resultCode=00"),
                entries(call("toCardPay", "data", "{\"amount\":\"100\",\"orderId\":\"A1\"}")));
        assertEquals(set("type=E", "errorCode=" + DeviceService.ERROR_MALFORMED, "message=malformed request"),
                entries(call("toCardPay", "data", "amount=100")));
    }

    @Test
    public void emptyRequestsGetTheErrorReply() {
        // For an empty argument each job answers with type E, error code 1 and its own message.
        assertEquals(set("type=E", "errorCode=1", "message=empty request"), entries(call("toCardPay", "data", "")));
        assertEquals(set("type=E", "errorCode=1", "message=empty voucher number"), entries(call("printLastOrder", "voucherNo", "")));
        assertEquals(set("type=E", "errorCode=1", "message=empty random number"), entries(call("getPosSecretText", "encryptRandNum", "")));
        assertEquals(set("type=E", "errorCode=1", "message=nothing to print"), entries(call("printData", "data", "")));
    }

    @Test
    public void scanRepliesWithTheCodeInFrontOfTheCamera() {
        // The system property stands for the code in front of the camera; it is cleared in finally
        // so the rest of this test and later tests see no code.
        System.setProperty("pos.scan.code", "6901234567892");
        try {
            assertEquals("6901234567892", call("toScanCode", "cameraId", 1));
        } finally {
            System.clearProperty("pos.scan.code");
        }
        // With no code the reply is an error list: ERROR_NOT_FOUND as text, a message naming
        // camera 1, and null details.
        assertEquals(Arrays.asList(String.valueOf(DeviceService.ERROR_NOT_FOUND), "no code in front of camera 1", null),
                call("toScanCode", "cameraId", 1));
    }

    @Test
    public void deviceSnIsTheTerminalSerial() {
        // The serial set on Build is what comes back.
        ShadowBuild.setSerial("N86012345678");
        assertEquals("N86012345678", call("getDeviceSN"));
    }

    @Test
    public void appStoreAndPosSettingOpenWhatTheTerminalHasElseToast() throws Exception {
        // With no market app and no settings app installed, each job shows its toast.
        call("toAppStore");
        assertEquals("设备没有安装应用市场，请核实！", ShadowToast.getTextOfLatestToast());
        call("toPosSetting");
        assertEquals("请安装本机配置应用", ShadowToast.getTextOfLatestToast());

        // Once a market handler and a settings activity are installed, toAppStore opens a market:
        // link and toPosSetting opens ACTION_SETTINGS.
        Host.installActivity("com.example.market", Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "market");
        Host.installActivity("com.example.settings", Settings.ACTION_SETTINGS, Intent.CATEGORY_DEFAULT, null);
        call("toAppStore");
        assertEquals("market", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getScheme());
        call("toPosSetting");
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void lastOrderAndSecretTextReplyWithTheDeviceResult() {
        // The voucher number is echoed back in a success reply.
        assertEquals(set("type=S", "voucherNo=000123"), entries(call("printLastOrder", "voucherNo", "000123")));

        // type=S is removed first, so the one entry left must be the secret text: 64 upper-case
        // hex digits.
        Set<String> secret = entries(call("getPosSecretText", "encryptRandNum", "8A31F0"));
        assertTrue(secret.toString(), secret.remove("type=S"));
        assertTrue(secret.toString(), secret.iterator().next().matches("secretText=[0-9A-F]{64}"));
    }

    @Test
    public void printDataPrintsAndRepliesSuccess() {
        // Printing replies with a map holding only type=S, and the text reaches the device's
        // printed list unchanged as its last entry.
        assertEquals("{type=S}", call("printData", "data", "订单 A1 ￥12.50"));
        assertEquals("订单 A1 ￥12.50", DeviceService.printed.get(DeviceService.printed.size() - 1));
    }
}
