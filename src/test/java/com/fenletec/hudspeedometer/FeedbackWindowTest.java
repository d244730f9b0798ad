/*
 * Drives MainActivity's feedback popup as a user would. openFromTheMenu opens it from the options
 * menu and captures it through the application's shadow, and fillAndSend fills the form, presses
 * send and returns the activity intent the app started. The tests then check the send intent with
 * and without a mail app installed, the device-info line the checkbox writes, and that cancel
 * closes the popup without starting anything.
 */
package com.fenletec.hudspeedometer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackWindowTest {
    private MainActivity activity;
    private PopupWindow popup;

    @Before
    public void openFromTheMenu() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(R.id.feedback));
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // An empty queue here means getNextStartedActivity later returns only what the popup
        // starts, and null when it starts nothing.
        shadowOf(activity).clearNextStartedActivities(); // the location permission request
    }

    private <T extends View> T view(int id) {
        return popup.getContentView().findViewById(id);
    }

    private Intent fillAndSend() {
        ((EditText) view(R.id.eContent)).setText("Speed lags");
        ((EditText) view(R.id.eEmail)).setText("me@example.com");
        ((CheckBox) view(R.id.cbAgreeDeviceInfo)).setChecked(true);
        // Sending also closes the popup, and that is asserted before the started intent is read.
        view(R.id.feedback_send).performClick();
        assertFalse(popup.isShowing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void sendsTheFormToTheMailApp() throws Exception {
        // Registering this component with an ACTION_SEND filter for text/plain lets the package
        // manager resolve a mail app, and the app then addresses its intent to that package.
        ComponentName mail = new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mail, filter);

        Intent sent = fillAndSend();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals("com.google.android.gm", sent.getPackage());
        assertArrayEquals(new String[]{activity.getString(R.string.feedback_email)}, sent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(activity.getString(R.string.app_name) + "(1.0.5) Feedback Message", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        // Only the start of the body is fixed, since the device details after "Device=" depend on
        // the host.
        assertTrue(text, text.startsWith("Categories: Bug report\n\n Content:\nSpeed lags\n\n Return Email: me@example.com\n\n Device Info: Device="));
    }

    @Test
    public void withoutTheMailAppToastsAndOpensAChooser() {
        // No activity is registered for the send intent here, so the app shows a toast and wraps
        // its send intent in a chooser under EXTRA_INTENT.
        Intent sent = fillAndSend();
        assertEquals("Gmail App is not installed.", ShadowToast.getTextOfLatestToast());
        assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
        assertEquals(Intent.ACTION_SEND, sent.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
    }

    @Test
    public void deviceInfoBoxFillsAndEmptiesTheDeviceLine() {
        CheckBox agree = view(R.id.cbAgreeDeviceInfo);
        TextView deviceInfo = view(R.id.tDeviceInfo);
        agree.setChecked(true);
        // The pattern needs one decimal place on both sizes in MB, as in "Total=3891.2MB", and the
        // field name "Freel" as written.
        assertTrue(deviceInfo.getText().toString(),
                deviceInfo.getText().toString().matches("Device=.*, AppVersion=1\\.0\\.5, Total=\\d+\\.\\dMB, Freel=\\d+\\.\\dMB"));
        agree.setChecked(false);
        assertEquals("", deviceInfo.getText().toString());
    }

    @Test
    public void cancelClosesWithoutSending() {
        view(R.id.feedback_cancel).performClick();
        assertFalse(popup.isShowing());
        // The queue was emptied in openFromTheMenu, so null here means cancel started no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
