/*
 * Shows an exit confirmation dialog that also lists promoted apps fetched from the ad service.
 * show() builds a full-width dialog that the back key and outside taps cannot close, creates an
 * empty adsList and, when connected, runs loadAds. loadAds sends a one-time download count keyed
 * on a SharedPreferences flag, then POSTs to getad.php for ad type 4. parseAds fills adsList from
 * the JSON reply, and showAdsList binds it to the dialog's ListView, where tapping a row reports
 * the click and calls AdLauncher.openApp. No only closes the dialog, Yes also finishes the
 * activity, and More calls AdLauncher.openMoreApps.
 */
package sollelin.smart.tools.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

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
import sollelin.smart.tools.R;

public class BackPressHandler {

    private Activity activity;
    /**
     * Replaced with a new list on every show(), so ads from an earlier dialog are not carried into
     * the next one.
     */
    private ArrayList<AdItem> adsList;
    /**
     * Assigned in show() before any request is sent, so the list view is already set when a reply
     * reaches showAdsList.
     */
    private ListView adsListView;
    private int successFlag = 0;

    private String updateResponse = "";
    private String clickedPackage = "";

    /**
     * Same preferences file and key as AdsManager, so whichever of the two loads first uses up the
     * single first-run report.
     */
    private static String installPrefKey = "install_pref";

    private AdsServiceConfig serviceConfig;

    private String baseUrl = "";

    public BackPressHandler(Activity activity) {
        this.activity = activity;
        serviceConfig = new AdsServiceConfig(this.activity);
        baseUrl = serviceConfig.getBaseUrl();
    }

    public void show() {

        final Dialog dialog = new Dialog(activity);
        // Android requires window features to be requested before setContentView, which is why
        // this call comes first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View dialogView = LayoutInflater.from(activity).inflate(R.layout.layout_onbackdialog, null);

        Button noBtn = dialogView.findViewById(R.id.btn_no_backadsdialog);
        Button yesBtn = dialogView.findViewById(R.id.btn_yes_backadsdialog);
        Button moreBtn = dialogView.findViewById(R.id.btn_more_backadsdialog);

        adsListView = dialogView.findViewById(R.id.list_adsview_backdialog);

        dialog.setContentView(dialogView);
        // With both disabled, the back key and outside taps do nothing; the three buttons are the
        // way out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();

        // Copies the shown window's current attributes so only width and height change, giving a
        // full-width dialog that is as tall as its content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        assert window != null;
        lp.copyFrom(window.getAttributes());

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);

        // Created before loadAds so parseAds has a fresh list to append to.
        adsList     = new ArrayList<>();

        // When offline, no request is made and the list view stays as inflated; the buttons still
        // work.
        if (ConnectivityReceiver.isConnected()) loadAds();

        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed before the activity finishes so that it does not outlive
                // the activity.
                activity.finish();
            }
        });

        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AdLauncher.openMoreApps(activity);
            }
        });
    }

    private void loadAds() {
        // checkFirstRun returns false only on the very first call, so the count is sent once. The
        // flag is saved before sending, so a failed report is not repeated.
        if(!checkFirstRun()) sendDownloadCount();
        fetchAds();
    }

    // Returns whether the install flag was already stored; stores it on the first call.
    private boolean checkFirstRun() {
        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), android.content.Context.MODE_PRIVATE);
        boolean installFlag = prefs.getBoolean(installPrefKey, false);
        if(!installFlag) prefs.edit().putBoolean(installPrefKey, true).apply();
        return installFlag;
    }

    /**
     * Posts the package name and ad type. A reply goes to parseAds, while a network or server
     * error is only logged and leaves the list view untouched.
     */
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
                    // Type 4 selects the back-dialog ads; AdsManager asks for type 3.
                    params.put("adtype", "4");
                    return params;
                }
            };
            AppController.getInstance().send(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseAds(String response){
        try {
            JSONObject adsJson = new JSONObject(response);
            // A non-JSON reply or a missing field jumps to the catch. Records read before the
            // failure stay in adsList, so success 1 with a broken second record still shows the
            // first one.
            successFlag = adsJson.getInt("success");

            if(successFlag == 1) {
                JSONArray adsRecords = adsJson.getJSONArray("data");

                for(int i=0; i<adsRecords.length(); i++) {
                    JSONObject  singleJson = adsRecords.getJSONObject(i);

                    String appName = singleJson.getString("app_name");
                    String pkgName = singleJson.getString("package_name");
                    String iconUrl = singleJson.getString("app_icon");

                    AdItem item = new AdItem();

                    item.setAppName(appName);
                    item.setPackageName(pkgName);
                    item.setIconUrl(iconUrl);

                    adsList.add(item);

                    AdItem.saveAds(adsList);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after the catch too, so a partly parsed reply is still displayed.
        showAdsList();
    }

    private void showAdsList() {
        boolean showAdsFlag = false;

        // Example: success 1 with two records shows two rows; success 1 with an empty data array,
        // or success 0, leaves the list view as inflated.
        if (successFlag == 1) showAdsFlag = (adsList.size() > 0);

        if (showAdsFlag) {
            if (adsListView != null) {
                adsListView.setVisibility(View.VISIBLE);
                // The adapter gets this same list object, so a row position indexes adsList
                // directly in the click handler below.
                AdsListAdapter adapter = new AdsListAdapter(activity, R.layout.ads_listitem_backdialog, adsList);
                adsListView.setAdapter(adapter);
                adsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String packageName = adsList.get(position).getPackageName();
                        // The click report is only queued here, and then the app is opened.
                        sendClick(packageName);
                        AdLauncher.openApp(activity, packageName);
                    }
                });
            }
        }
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
                // Errors from the count report are ignored.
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
     * Posts the host package and the tapped package to updatecount.php; the reply is only stored,
     * and errors are ignored.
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
