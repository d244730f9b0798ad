/*
 * Sets up the Mobile Ads SDK and builds banner ads: initializeAdmob starts the SDK with an empty
 * completion callback, and makeAdmobBanner creates a standard-size banner, starts loading an ad
 * and appends it to a container in the given activity.
 */
package com.fenletec.hudspeedometer;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class AdManager {

    public static void initializeAdmob(Context context) {
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    public static AdView makeAdmobBanner(final Activity activity, int layoutId, ViewGroup.LayoutParams layoutParams) {
        AdView adView = new AdView(activity);
        adView.setLayoutParams(layoutParams);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(activity.getString(R.string.banner_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // findViewById returns null when layoutId is not in the activity's current content view,
        // so the addView call below then throws; otherwise the banner is added after the
        // container's existing children.
        ViewGroup adsLayout = activity.findViewById(layoutId);
        adsLayout.addView(adView);

        return adView;
    }
}
