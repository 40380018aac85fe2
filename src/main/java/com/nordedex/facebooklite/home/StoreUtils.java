/*
 * Builds store, share and mail intents from a package name or an address and starts each one from
 * the given activity. The web store prefix is used twice: as the fallback page in goToStore and as
 * the text that ShareApp shares. So for any package, the shared link and the fallback page are the
 * same address.
 */
package com.nordedex.facebooklite.home;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.nordedex.facebooklite.R;

/**
 * The drawer's rate, share and feedback items.
 */
public class StoreUtils {
    /**
     * The package name is appended to this prefix to form both the fallback page and the shared
     * link.
     */
    private static final String STORE_WEB_URL = "https://play.google.com/store/apps/details?id=";

    /**
     * Opens the store app on pkg's page, or the web store page where no store app answers.
     */
    public static void goToStore(Activity activity, String pkg) {
        try {
            // The market scheme is tried first. When no installed app handles it, startActivity
            // throws ActivityNotFoundException and the catch opens the web page instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_WEB_URL + pkg)));
        }
    }

    public static void ShareApp(Activity activity, String pkg) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, STORE_WEB_URL + pkg);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)));
    }

    public static void Feedback(Activity activity, String address) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        activity.startActivity(intent);
    }
}
