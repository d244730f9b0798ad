/*
 * Hosts the HUD in a full-screen activity that keeps the screen on, and links the view to location
 * input and menu controls. onCreate loads four display flags from the activity's preferences into
 * HudView, builds GpsInfo with this activity and the view, and adds a banner ad. The menu flips
 * the same flags, which the continuously redrawing view picks up on its next frame, and onDestroy
 * detaches GpsInfo and writes the flags back. A tap toggles the action bar and banner, and the
 * activity itself is the Runnable that hides them again after ACTION_BAR_TIMEOUT.
 */
package com.fenletec.hudspeedometer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.google.android.gms.ads.AdView;

public class MainActivity extends AppCompatActivity implements Runnable {
    private HudView hudView;
    private GpsInfo gpsInfo;

    private PopupWindow popupWindow;

    /**
     * In milliseconds: the bar and banner stay up 20 seconds after a tap shows them.
     */
    public static final long ACTION_BAR_TIMEOUT = 20000;
    /**
     * Built on the main thread with the no-argument constructor, so the delayed hide runs on that
     * thread's looper.
     */
    private Handler handlerTimeout = new Handler();

    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide system bars
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // Hide action bar first
        getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The layout must be set before findViewById, or the HUD view lookup returns null.
        setContentView(R.layout.activity_main);

        hudView = findViewById(R.id.vHudView);

        SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);
        // Keys must match those written in onDestroy; the defaults give mirroring off, landscape
        // on, km/h and the address shown.
        hudView.hudMode = sharedPreferences.getBoolean("HUD", false);
        hudView.landscapeMode = sharedPreferences.getBoolean("Landscape", true);
        hudView.milesDisplay = sharedPreferences.getBoolean("MilesDisplay", false);
        hudView.showAddress = sharedPreferences.getBoolean("ShowAddress", true);

        gpsInfo = new GpsInfo(this, hudView);

        // Initialize admob here
        AdManager.initializeAdmob(this);
        // Constrained to the parent's bottom, start and end, which puts the banner at the bottom
        // centre at its own wrapped size.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomToBottom = ConstraintSet.PARENT_ID;
        params.startToStart = ConstraintSet.PARENT_ID;
        params.endToEnd = ConstraintSet.PARENT_ID;
        adView = AdManager.makeAdmobBanner(this, R.id.mainView, params);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == GpsInfo.REQUEST_LOCATION_PERMISSION) { // RECALL gpsInfo
            // The result array is empty when the request is cancelled, so only an explicit grant
            // runs the check again.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                gpsInfo.checkLocationPermission();
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.d("Debug", "onDestroy isFinishing : " + isFinishing());
        LocationManager lm = gpsInfo.getLocationManager();
        // Location updates and the GpsStatus listener are removed before the activity goes away,
        // so GpsInfo stops receiving fixes and satellite events.
        lm.removeUpdates(gpsInfo);
        lm.removeGpsStatusListener(gpsInfo);
        // A hide still pending from a tap is dropped, so the handler does not keep or touch this
        // activity after it is gone.
        handlerTimeout.removeCallbacks(this);

        // The flags are persisted only here, under the same keys onCreate reads; apply writes in
        // the background.
        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
        editor.putBoolean("HUD", hudView.hudMode);
        editor.putBoolean("Landscape", hudView.landscapeMode);
        editor.putBoolean("MilesDisplay", hudView.milesDisplay);
        editor.putBoolean("ShowAddress", hudView.showAddress);
        editor.apply();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_menu, menu);
        // The check marks start from the flags loaded in onCreate, which has already run by the
        // time this menu is built.
        menu.findItem(R.id.hud_mode).setChecked(hudView.hudMode);
        menu.findItem(R.id.landscape_mode).setChecked(hudView.landscapeMode);
        menu.findItem(R.id.miles_display).setChecked(hudView.milesDisplay);
        menu.findItem(R.id.show_address).setChecked(hudView.showAddress);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    // This method is called once a menu item is selected.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.hud_mode:
                // Android does not toggle checkable items itself, so the new state is the negation
                // of the current check mark; it is stored in the view and mirrored back to the
                // item.
                hudView.hudMode = !item.isChecked();
                item.setChecked(hudView.hudMode);
                break;
            case R.id.landscape_mode:
                hudView.landscapeMode = !item.isChecked();
                item.setChecked(hudView.landscapeMode);
                break;
            case R.id.miles_display:
                hudView.milesDisplay = !item.isChecked();
                item.setChecked(hudView.milesDisplay);
                break;
            case R.id.show_address:
                hudView.showAddress = !item.isChecked();
                item.setChecked(hudView.showAddress);
                break;
            case R.id.feedback:
                // A new popup is created for each selection and centred over the HUD view.
                popupWindow = new FeedbackWindow(this);
                popupWindow.showAtLocation(hudView, Gravity.CENTER, 0, 0);
                break;
            case R.id.exit:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the initial touch counts, so one tap toggles once instead of on every move and
        // release event.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            // Any pending hide is cancelled first, so a timer from an earlier tap cannot hide a
            // bar that this tap shows.
            handlerTimeout.removeCallbacks(this);
            if(getSupportActionBar().isShowing()) {
                getSupportActionBar().hide();
                adView.setVisibility(View.GONE);
            } else {
                getSupportActionBar().show();
                adView.setVisibility(View.VISIBLE);
                // Only the showing branch schedules a hide; a manual hide leaves nothing pending.
                handlerTimeout.postDelayed(this, ACTION_BAR_TIMEOUT);
            }
        }
        // Consuming the event means the later events of the same gesture are delivered here too.
        return true;
    }

    @Override
    public void run() {
        // Runs when the delay posted in onTouchEvent expires.
        getSupportActionBar().hide();
        adView.setVisibility(View.GONE);
    }

    /**
     * Receives the address lookup result and passes it to the HUD view.
     */
    public static class AddressResultReceiver extends ResultReceiver {
        /**
         * The class is static and holds only the view, not the activity.
         */
        private HudView hudView;
        /**
         * Create a new ResultReceive to receive results.  Your
         * {@link #onReceiveResult} method will be called from the thread running
         * <var>handler</var> if given, or from an arbitrary thread if null.
         *
         * @param handler handler whose thread receives the result
         */
        public AddressResultReceiver(HudView hudView, Handler handler) {
            super(handler);
            this.hudView = hudView;
        }

        /**
         *  Stores the received address in the HUD view when the lookup succeeded.
         */
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (resultData == null) {
                return;
            }

            // The address string, or an error message from the lookup.
            String addressOutput = resultData.getString("com.google.android.gms.location.sample.locationaddress.RESULT_DATA_KEY");
            // A missing string becomes empty, so neither the log line nor the stored address is
            // ever null.
            if (addressOutput == null) {
                addressOutput = "";
            }
            // Other result codes are only logged and leave the previous address on screen.
            if (resultCode == LocationAddressService.SUCCESS_RESULT) {
                hudView.address = addressOutput;
            }
            Log.d("AddressResultReceiver", "Location Address Service Result:" + addressOutput);
        }
    }
}
