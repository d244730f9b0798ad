/*
 * Checks MainActivity's settings, menu and touch handling. HudView's four display flags open with
 * their defaults, flip with their menu items and check marks, and carry over a destroy into the
 * next activity. A tap toggles the action bar and the banner together, and a timer hides them
 * again; destroy must drop that pending hide, and exit must finish the activity and remove the GPS
 * listeners.
 */
package com.fenletec.hudspeedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The banner is taken as mainView's last child, so it has to stay the view added last.
     */
    private static AdView banner(MainActivity activity) {
        ViewGroup mainView = activity.findViewById(R.id.mainView);
        return (AdView) mainView.getChildAt(mainView.getChildCount() - 1);
    }

    private static RoboMenu menu(MainActivity activity) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void opensWithDefaultSettingsHiddenBarAndBanner() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        HudView hudView = activity.findViewById(R.id.vHudView);
        assertTrue(hudView.landscapeMode);
        assertTrue(hudView.showAddress);
        assertFalse(hudView.hudMode);
        assertFalse(hudView.milesDisplay);
        assertFalse(activity.getSupportActionBar().isShowing());
        assertTrue(banner(activity) instanceof AdView);
    }

    @Test
    public void menuTogglesFlipTheFlagsAndTheirCheckMarks() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        HudView hudView = activity.findViewById(R.id.vHudView);
        RoboMenu menu = menu(activity);
        int[] ids = {R.id.hud_mode, R.id.landscape_mode, R.id.miles_display, R.id.show_address};
        // opened[i] is the default for ids[i]. flags is read in the same order after each
        // selection, so index i compares the item just toggled.
        boolean[] opened = {false, true, false, true};

        for (int i = 0; i < ids.length; i++) {
            MenuItem item = menu.findItem(ids[i]);
            assertEquals(opened[i], item.isChecked());
            activity.onOptionsItemSelected(item);
            boolean[] flags = {hudView.hudMode, hudView.landscapeMode, hudView.milesDisplay, hudView.showAddress};
            assertEquals(!opened[i], flags[i]);
            assertEquals(!opened[i], item.isChecked());
        }
    }

    @Test
    public void settingsAreSavedOnDestroyAndReadBack() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        HudView hudView = first.get().findViewById(R.id.vHudView);
        hudView.hudMode = true;
        hudView.landscapeMode = false;
        hudView.milesDisplay = true;
        hudView.showAddress = false;
        // The flags are set on the view directly, not through the menu, so these lifecycle calls
        // must store them for the fresh activity to read back.
        first.pause().stop().destroy();

        HudView again = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.vHudView);
        assertTrue(again.hudMode);
        assertFalse(again.landscapeMode);
        assertTrue(again.milesDisplay);
        assertFalse(again.showAddress);
    }

    @Test
    public void tapShowsBarAndBannerUntilTheNextTapOrTheTimeout() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each tap is a single ACTION_DOWN at (100, 100), dispatched through the activity.
        Runnable tap = () -> activity.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 100, 100, 0));

        tap.run();
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, banner(activity).getVisibility());
        tap.run();
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(View.GONE, banner(activity).getVisibility());

        // Shown at 0 s, shown again at 15 s: the first timer must not hide it at 20 s.
        tap.run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // This tap hides both and the next shows them again, which restarts the wait at 15 s. At
        // 25 s the bar must still show, so the timer set at 0 s hid nothing.
        tap.run();
        tap.run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(activity.getSupportActionBar().isShowing());
        // 10 s plus ACTION_BAR_TIMEOUT − 10 s is exactly ACTION_BAR_TIMEOUT since the last show;
        // this needs the timeout to be at least 10 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainActivity.ACTION_BAR_TIMEOUT - 10000));
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(View.GONE, banner(activity).getVisibility());
    }

    @Test
    public void destroyDropsThePendingHide() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 100, 100, 0));
        controller.pause().stop().destroy();

        // After destroy, a full timeout passes and the bar still shows, so no hide ran once the
        // activity was gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainActivity.ACTION_BAR_TIMEOUT));
        assertTrue(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void exitFinishesAndStopsLocationUpdates() {
        Phone phone = new Phone();
        phone.answerPermission(true);
        assertFalse(phone.gps.getLegacyLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

        // Exit marks the activity finishing; the listeners are checked only after the controller
        // runs down to destroy.
        phone.activity.onOptionsItemSelected(menu(phone.activity).findItem(R.id.exit));
        assertTrue(phone.activity.isFinishing());
        phone.controller.pause().stop().destroy();
        assertTrue(phone.gps.getLegacyLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        assertTrue(phone.gps.getGpsStatusListeners().isEmpty());
    }
}
