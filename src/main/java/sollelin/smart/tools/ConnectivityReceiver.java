/*
 * Reports whether the device has an active network that is connected, asking the connectivity
 * service through the application instance that AppController holds.
 */
package sollelin.smart.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import sollelin.smart.tools.MitUtils.AdsGridServiceUtils.AppController;

public class ConnectivityReceiver {

    public static boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) AppController.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // No active network counts as offline.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
