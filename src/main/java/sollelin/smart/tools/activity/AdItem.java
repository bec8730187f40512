/*
 * Plain holder for one ad's app name, package name and icon URL, plus a static slot that saveAds
 * replaces with the last list loaded.
 */
package sollelin.smart.tools.activity;

import java.util.ArrayList;

public class AdItem {

    private static ArrayList<AdItem> savedAds = new ArrayList<>();

    private String appName;
    private String packageName;
    private String iconUrl;

    // Keeps the last list of ads loaded.
    public static void saveAds(ArrayList<AdItem> adsList) {
        // Stores the caller's list itself, not a copy, so later changes to that list show here.
        savedAds = adsList;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
