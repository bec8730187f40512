package sollelin.smart.tools.MitUtils;

import android.app.Activity;

import sollelin.smart.tools.R;

public class LoadMakSekure {

    private Activity activity;

    public LoadMakSekure(Activity activity) {
        this.activity = activity;
    }

    // Base URL of the ads web service, ending in "/".
    public String ApplockAdsService() {
        return activity.getString(R.string.ADS_SERVICE_URL);
    }
}
