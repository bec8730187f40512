/*
 * Opens store pages from an activity, either one app's details page by package name or a search
 * for the publisher's apps. It tries a market link first and falls back to the matching web URL
 * when no activity handles that link.
 */
package sollelin.smart.tools.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class AdLauncher {

    private static final String PUBLISHER = "Sollelin";

    public static void openApp(Activity activity, String packageName) {
        openStore(activity, "market://details?id=" + packageName,
                "https://play.google.com/store/apps/details?id=" + packageName);
    }

    public static void openMoreApps(Activity activity) {
        openStore(activity, "market://search?q=pub:" + PUBLISHER,
                "https://play.google.com/store/search?q=pub:" + PUBLISHER);
    }

    // Opens the store app's page, or the store's web page when no store app is there.
    private static void openStore(Activity activity, String marketUrl, String webUrl) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
        } catch (ActivityNotFoundException e) {
            // Not caught here, so a device that handles neither link throws from this call.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
        }
    }
}
