package app.promo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dytake.downloader.R;
import com.mt.downloader.InsApplication;

/**
 * Ad stand-in: no ad network is rebuilt; every ad is the R.layout.ad_placeholder shape with the word "Ad",
 * and a rewarded ad counts as watched only when the user chooses "Watch to the end".
 */
public class AdUtils {

    /**
     * Full-screen page ad: a placeholder dialog closed by a tap; onClosed (may be null) runs when it closes.
     */
    public static void showAd(Activity activity, String pageId, Runnable onClosed) {
        // With no buttons, watched stays false. onClosed runs once, however the dialog is
        // dismissed.
        showPlaceholderDialog(activity, false, watched -> {
            if (onClosed != null) {
                onClosed.run();
            }
        });
    }

    /**
     * Rewarded page ad: the same tap-to-close placeholder as showAd.
     */
    public static void showRewardPageAd(Activity activity, Runnable onClosed) {
        // Reports no reward result; it only signals that the dialog closed.
        showAd(activity, null, onClosed);
    }

    /**
     * Rewarded ad: the user picks "Watch to the end" (rewarded) or "Skip"; cancelling counts as skip.
     */
    public static void showRewardAd(Activity activity, InsApplication.AdRewardCallback callback) {
        // Back or an outside touch reports false, and only "Watch to the end" reports true.
        showPlaceholderDialog(activity, true, watched -> {
            if (callback != null) {
                callback.onResult(watched);
            }
        });
    }

    /**
     * Banner ad: inflates the placeholder into the container, width x height px where positive.
     */
    public static void loadAd(ViewGroup container, int height, int width, Runnable onLoaded) {
        if (container == null) {
            return;
        }
        Context context = container.getContext();
        // A finishing or destroyed activity gets no banner. A non-activity context always gets
        // one.
        if (context instanceof Activity && isGone((Activity) context)) {
            return;
        }
        // Clears the container first, so repeated loads never stack several placeholders.
        container.removeAllViews();
        View ad = LayoutInflater.from(context).inflate(R.layout.ad_placeholder, container, false);
        // Inflated against the container but not attached, so the layout keeps its own params;
        // width and height then override them.
        ViewGroup.LayoutParams params = ad.getLayoutParams();
        if (width > 0) {
            params.width = width;
        }
        if (height > 0) {
            params.height = height;
        }
        container.addView(ad, params);
        // Runs on the caller's thread, right after the view is added.
        if (onLoaded != null) {
            onLoaded.run();
        }
    }

    /**
     * Shows the placeholder in a dialog on the UI thread; onClosed gets whether "Watch to the end" was chosen.
     */
    private static void showPlaceholderDialog(final Activity activity, final boolean withChoice,
                                              final InsApplication.AdRewardCallback onClosed) {
        // When the activity is already gone, no dialog shows and neither onClosed nor the callback
        // ever runs.
        if (activity == null || isGone(activity)) {
            return;
        }
        // The state is checked again because the activity can finish before the posted block runs.
        activity.runOnUiThread(() -> {
            if (isGone(activity)) {
                return;
            }
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A one-element array so the button lambdas can set the flag that the dismiss listener
            // reads.
            final boolean[] watched = {false};

            LinearLayout root = new LinearLayout(activity);
            root.setOrientation(LinearLayout.VERTICAL);
            View ad = LayoutInflater.from(activity).inflate(R.layout.ad_placeholder, root, false);
            // Truncated to whole pixels: 250 dp at density 2.75 gives 687.
            int adHeight = (int) (250 * activity.getResources().getDisplayMetrics().density);
            root.addView(ad, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adHeight));

            if (withChoice) {
                LinearLayout buttons = new LinearLayout(activity);
                buttons.setOrientation(LinearLayout.HORIZONTAL);
                Button skip = new Button(activity);
                skip.setText(R.string.str_ad_skip);
                // Skip dismisses with watched still false.
                skip.setOnClickListener(v -> dialog.dismiss());
                Button watch = new Button(activity);
                watch.setText(R.string.str_ad_watch);
                watch.setOnClickListener(v -> {
                    // Set before dismiss, because dismissal runs the listener that reads it.
                    watched[0] = true;
                    dialog.dismiss();
                });
                buttons.addView(skip, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                buttons.addView(watch, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                root.addView(buttons);
            } else {
                // Without choice buttons, tapping the ad itself is the way to close it.
                ad.setOnClickListener(v -> dialog.dismiss());
            }

            dialog.setContentView(root);
            // Every way of closing (tap, button, back, outside touch) ends here exactly once.
            dialog.setOnDismissListener(d -> onClosed.onResult(watched[0]));
            dialog.show();
            // Screen width, with a height that fits the ad and any buttons.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });
    }

    private static boolean isGone(Activity activity) {
        return activity.isFinishing() || activity.isDestroyed();
    }
}
