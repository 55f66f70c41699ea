/*
 * Checks the app management screen on a device whose package manager holds five fake packages,
 * which install adds before the screen starts. Each test reads the screen through its GridView.
 * labels() gives the sorted labels of the adapter's AppsItemInfo items, tile() finds a laid-out
 * tile by its text, and launched() takes the package of the next activity the application started.
 * The list loads off the main thread, so setUp and the reload test call waitForGrid, which idles
 * the main looper until the adapter fills.
 */
package com.rennetro.pay.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The app management screen that toAppManagePage opens, over the apps installed on the device. */
@RunWith(RobolectricTestRunner.class)
public class AppManageTest {
    /**
     * Kept so a test can drive the screen's lifecycle, such as the pause and resume that reloads
     * the list.
     */
    private ActivityController<AppManegeActivity> controller;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        // Only the first two packages are expected in the grid. The third has no launcher activity
        // and the fourth carries FLAG_SYSTEM. The fifth is a launchable user app but is expected
        // to be left out as well.
        install("com.example.notes", "Notes", 0, true);
        install("com.cmbc.kls", "快乐收", 0, true);
        install("com.example.daemon", "Daemon", 0, false);
        install("com.example.system", "System", ApplicationInfo.FLAG_SYSTEM, true);
        install("com.tencent.mm", "WeChat", 0, true);
        // setup() takes the activity through create, start and resume; the grid may still be empty
        // at this point.
        controller = Robolectric.buildActivity(AppManegeActivity.class).setup();
        grid = controller.get().findViewById(R.id.allAppGridviewPage);
        waitForGrid();
    }

    /**
     * Registers a package with the shadow package manager, with the flags copied straight into
     * ApplicationInfo, so FLAG_SYSTEM marks a system app; launcher adds a main/launcher activity
     * through Host.installActivity.
     */
    private void install(String packageName, String label, int flags, boolean launcher) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        if (launcher) {
            Host.installActivity(packageName, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null);
        }
    }

    /** The list loads on a background thread and lands on the main looper. */
    private void waitForGrid() throws InterruptedException {
        // Polls at most 100 times, 20 ms apart, so about two seconds, and stops as soon as the
        // adapter has an item; an empty list just runs out the rounds.
        for (int i = 0; i < 100 && grid.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The extra half second and idle let work still posted after the first item reach the
        // adapter before a test reads it.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> labels() {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            labels.add(((AppsItemInfo) grid.getAdapter().getItem(i)).getLabel());
        }
        // Sorting by natural order makes the checks independent of grid order; by code point the
        // Latin labels come before the CJK one, giving Maps, Notes, then 快乐收.
        labels.sort(null);
        return labels;
    }

    private View tile(String label) {
        // Only child views count, that is tiles the GridView has laid out, not every adapter item.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            if (((TextView) tile.findViewById(R.id.apps_textview)).getText().toString().equals(label)) {
                // A matching tile must also show an icon.
                assertNotNull(((ImageView) tile.findViewById(R.id.apps_image)).getDrawable());
                return tile;
            }
        }
        // The failure message lists the labels the adapter does hold.
        throw new AssertionError(label + " not in " + labels());
    }

    private String launched() {
        // getNextStartedActivity removes the intent it returns, so each call reads the next start
        // in order and never sees the same one twice.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getPackageName();
    }

    @Test
    public void gridListsLaunchableUserAppsOnceAndBackFinishes() throws Exception {
        // At first only the two launchable user apps show, each once.
        assertEquals(List.of("Notes", "快乐收"), labels());
        // A package installed after the screen has loaded doesn't appear until the screen reloads.
        install("com.example.maps", "Maps", 0, true);
        synchronized (controller.get()) {
            // The reload waits for the screen's lock, so it runs only after the resume has idled.
            controller.pause().resume();
        }
        // Half a second lets the background load run, but its result is only posted to the main
        // looper, which nothing has idled yet.
        Thread.sleep(500);
        // So the grid still shows the old two labels here.
        assertEquals(List.of("Notes", "快乐收"), labels());
        waitForGrid();
        // Once the looper is idled the new package appears, and the two old ones are not doubled.
        assertEquals(List.of("Maps", "Notes", "快乐收"), labels());

        // The back arrow finishes the screen.
        controller.get().findViewById(R.id.backImageView).performClick();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void tapLaunchesDisclaimedOrAgreedAppsAndAsksForTheOthers() {
        // The com.cmbc.kls tile launches straight away, with no dialog shown.
        tile("快乐收").performClick();
        assertEquals("com.cmbc.kls", launched());
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        // Any other app first shows the service statement dialog.
        tile("Notes").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("服务声明", ((TextView) dialog.findViewById(R.id.titleUpdateTxt)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.contentUpdateTxt)).getText().length() > 0);
        ((CheckBox) dialog.findViewById(R.id.selectCheckBoxBtn)).setChecked(true);
        // Confirming with the box ticked closes the dialog, stores the agreement under the package
        // name, then launches the app.
        dialog.findViewById(R.id.sureBtn).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(StateStorage.isStateStorage(controller.get(), "com.example.notes"));
        assertEquals("com.example.notes", launched());

        // Once agreed, a tap launches again without a new dialog: the latest dialog is still the
        // first one.
        tile("Notes").performClick();
        assertEquals("com.example.notes", launched());
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void longPressUninstallsAfterConfirmingAndClearsTheFlag() {
        // The flag is set first so the test can see the uninstall clear it.
        StateStorage.setStateStorage(controller.get(), "com.example.notes", true);
        // A press held past the long-press timeout: the uninstall dialog, and no click when it lifts.
        View tile = tile("Notes");
        long down = SystemClock.uptimeMillis();
        // The touch lands at (1, 1), inside the tile; idling past the long-press timeout fires the
        // long press while the finger is still down.
        tile.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        tile.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // No activity started, so the lift after a long press doesn't count as a tap.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要卸载应用吗？", shadowOf(confirm).getMessage().toString());
        // The positive button confirms the uninstall.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The uninstall goes to the system as ACTION_DELETE on a package: URI, and the stored
        // agreement for that package is removed.
        Intent uninstall = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.notes", uninstall.getDataString());
        assertFalse(StateStorage.isStateStorage(controller.get(), "com.example.notes"));
    }
}
