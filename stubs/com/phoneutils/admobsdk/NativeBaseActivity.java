/*
 * Stand-in for the ad SDK's base activity, which no registry serves. An ad service is not rebuilt
 * here: no ads are shown, and an action asked for behind an interstitial runs at once.
 */
package com.phoneutils.admobsdk;

import android.app.Activity;
import android.widget.Toast;

public class NativeBaseActivity extends Activity {

    /** The SDK would show a native ad template here; the stand-in shows none. */
    protected void initNativeTemplateAd() {
    }

    /** No interstitial is shown: the action runs at once. */
    protected void showInterstitialBeforeAction(int requestCode) {
        onActionAfterInterstitial(requestCode);
    }

    protected void onActionAfterInterstitial(int requestCode) {
    }

    protected int getInterstitialStringId() {
        return 0;
    }

    protected int getNativeAdUnitId() {
        return 0;
    }

    protected boolean isInterstitialAdNeedOnThisActivity() {
        return false;
    }

    protected void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
