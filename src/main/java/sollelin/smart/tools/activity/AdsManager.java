/*
 * Fetches promoted apps from a remote ad service and hands them to an AdsListener. The constructor
 * reads the base URL from AdsServiceConfig, adopts the activity as listener when it implements
 * AdsListener, and calls loadAds if the device is connected. loadAds sends a download count only
 * on the first run, tracked by a SharedPreferences flag, then POSTs to getad.php. parseAds turns
 * the JSON reply into AdItem entries in adsList and passes them on through notifyListener.
 * sendClick separately reports a tapped package.
 */
package sollelin.smart.tools.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sollelin.smart.tools.ConnectivityReceiver;
import sollelin.smart.tools.MitUtils.AdsGridServiceUtils.AppController;
import sollelin.smart.tools.MitUtils.AdsServiceConfig;

public class AdsManager {

    Activity activity;
    /**
     * Set by the constructor when the activity implements AdsListener, otherwise through
     * setListener; notifyListener calls it directly, so it must be set before a successful ad
     * reply is handled.
     */
    public AdsListener listener;

    public void setListener(AdsListener listener) {
        this.listener = listener;
    }

    public interface AdsListener {
        void onAdsLoaded(ArrayList<AdItem> adsList);
    }

    /**
     * Created once per instance and never cleared, so each further loadAds call appends another
     * batch to the same list.
     */
    private ArrayList<AdItem> adsList;
    private int successFlag = 0;

    private String updateResponse = "";
    private String clickedPackage = "";

    /**
     * Key of the first-run boolean in the preferences file named after the package;
     * BackPressHandler uses the same file and key, so the two share one flag.
     */
    private static String installPrefKey = "install_pref";

    private AdsServiceConfig serviceConfig;

    /**
     * Endpoint names are appended to this with no separator, so any trailing slash must already be
     * part of the configured value.
     */
    private String baseUrl = "";

    public AdsManager(Activity activity) {
        this.activity = activity;
        serviceConfig = new AdsServiceConfig(this.activity);
        baseUrl = serviceConfig.getBaseUrl();
        adsList = new ArrayList<>();
        if (activity instanceof AdsListener) {
            this.listener = (AdsListener) activity;
        }
        // If the device is offline at construction, no request is made at all; the caller has to
        // call loadAds later to get ads.
        if (ConnectivityReceiver.isConnected()) loadAds();
    }

    public void loadAds() {
        // checkFirstRun returns false only on the very first call, so the download count is sent
        // once, on first launch. The flag is saved before the request goes out, so a failed count
        // report is not retried on later runs.
        if (!checkFirstRun()) sendDownloadCount();
        fetchAds();
    }

    // Returns whether the install flag was already stored; stores it on the first call.
    private boolean checkFirstRun() {
        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), android.content.Context.MODE_PRIVATE);
        boolean installFlag = prefs.getBoolean(installPrefKey, false);
        if (!installFlag) prefs.edit().putBoolean(installPrefKey, true).apply();
        return installFlag;
    }

    private void notifyListener() {
        boolean showAdsFlag = false;

        // Worked cases: success 1 with three items calls the listener; success 1 with an empty
        // data array, or success 0, calls nothing.
        if (successFlag == 1) showAdsFlag = (adsList.size() > 0);

        if (showAdsFlag) {
            if (adsList != null) listener.onAdsLoaded(adsList);
        }
    }

    private void fetchAds() {
        try {
            String url = (baseUrl + "getad.php");
            StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    parseAds(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Error Grid Ads", "==>" + error.getMessage());
                }
            }) {
                @Override
                public String getBodyContentType() {
                    return ("application/x-www-form-urlencoded; charset=UTF-8");
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("packagename", activity.getPackageName());
                    // Ad type 3 selects this list; BackPressHandler asks the same endpoint for
                    // type 4.
                    params.put("adtype", "3");
                    return params;
                }
            };
            AppController.getInstance().send(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseAds(String response) {
        try {
            JSONObject adsJson = new JSONObject(response);
            // A non-JSON reply or a missing field throws into the catch below. Records parsed
            // before the failure stay in adsList, so with success 1 and a bad third record the
            // listener still gets the first two.
            successFlag = adsJson.getInt("success");

            if (successFlag == 1) {
                JSONArray adsRecords = adsJson.getJSONArray("data");

                for (int i = 0; i < adsRecords.length(); i++) {
                    JSONObject singleJson = adsRecords.getJSONObject(i);

                    String appName = singleJson.getString("app_name");
                    String pkgName = singleJson.getString("package_name");
                    String iconUrl = singleJson.getString("app_icon");

                    AdItem singleItem = new AdItem();

                    singleItem.setAppName(appName);
                    singleItem.setPackageName(pkgName);
                    singleItem.setIconUrl(iconUrl);

                    adsList.add(singleItem);

                    AdItem.saveAds(adsList);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Outside the try, so the listener check runs after both a clean parse and a parse error.
        notifyListener();
    }

    private void sendDownloadCount() {
        try {
            String url = (baseUrl + "updatedownloadcount.php");
            StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    updateResponse = response;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                @Override
                public String getBodyContentType() {
                    return ("application/x-www-form-urlencoded; charset=UTF-8");
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("packagename", activity.getPackageName());
                    return params;
                }
            };
            AppController.getInstance().send(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a tap on an advertised app by posting the host package and the tapped package; the
     * reply is only stored, and errors are ignored.
     */
    public void sendClick(final String clickedIn) {

        clickedPackage = clickedIn;

        try {
            String url = (baseUrl + "updatecount.php");
            StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    updateResponse = response;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                @Override
                public String getBodyContentType() {
                    return ("application/x-www-form-urlencoded; charset=UTF-8");
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("frompackagename", activity.getPackageName());
                    params.put("clickedpackagename", clickedPackage);
                    return params;
                }
            };
            AppController.getInstance().send(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
