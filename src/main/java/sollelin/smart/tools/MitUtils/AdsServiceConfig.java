package sollelin.smart.tools.MitUtils;

import android.app.Activity;

import sollelin.smart.tools.R;

public class AdsServiceConfig {

    private Activity activity;

    /**
     * Keeps the activity only to read the URL from its resources.
     */
    public AdsServiceConfig(Activity activity) {
        this.activity = activity;
    }

    // Base URL of the ads web service, ending in "/".
    public String getBaseUrl() {
        return activity.getString(R.string.ADS_SERVICE_URL);
    }
}
