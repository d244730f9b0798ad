package com.fenletec.hudspeedometer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensWithDefaultSettingsHiddenBarAndBanner() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        HudView hudView = activity.findViewById(R.id.vHudView);
        assertTrue(hudView.landscapeMode);
        assertTrue(hudView.showAddress);
        assertFalse(hudView.hudMode);
        assertFalse(hudView.milesDisplay);
        assertFalse(activity.getSupportActionBar().isShowing());
        ViewGroup mainView = activity.findViewById(R.id.mainView);
        assertTrue(mainView.getChildAt(mainView.getChildCount() - 1) instanceof AdView);
    }
}
