/*
 * Stand-in for the ad network, which is an outside service and is not rebuilt here. It shows a
 * placeholder banner and a placeholder interstitial that can be closed; it loads nothing and
 * makes no network calls.
 */
package adnetwork;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

public class AdNetwork {
    private final Activity mActivity;

    public AdNetwork(Activity activity) {
        mActivity = activity;
    }

    public View newBanner() {
        TextView banner = new TextView(mActivity);
        banner.setText("Ad banner (placeholder)");
        banner.setTextColor(0xFFFFFFFF);
        banner.setBackgroundColor(0xFF455A64);
        banner.setPadding(16, 16, 16, 16);
        return banner;
    }

    public void showInterstitial() {
        new AlertDialog.Builder(mActivity)
                .setMessage("Interstitial ad (placeholder)")
                .setPositiveButton("Close", null)
                .show();
    }
}
