/*
 * Home screen whose three buttons each start one tool activity. It creates an AdsManager that
 * hands loaded ads back through onAdsLoaded, which shows them in a grid; tapping an ad reports the
 * click through the manager and opens that app's store page. The back key shows a BackPressHandler
 * dialog instead of leaving.
 */
package sollelin.smart.tools.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

import sollelin.smart.tools.R;

public class MainActivity extends Activity implements AdsManager.AdsListener {

    private AdsManager adsManager;
    private GridView adsGridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        adsGridView = findViewById(R.id.grid_adsview_main);

        openOnClick(R.id.btn_levelmeter_main, LevelMeterPlayActivity.class);
        openOnClick(R.id.btn_light_main, LightActivity.class);
        openOnClick(R.id.btn_magnifier_main, MagnifierActivity.class);

        adsManager = new AdsManager(this);
    }

    /**
     * The target class is final so the anonymous listener can capture it.
     */
    private void openOnClick(int buttonId, final Class<? extends Activity> toolActivity) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, toolActivity));
            }
        });
    }

    @Override
    public void onAdsLoaded(final ArrayList<AdItem> adsList) {
        adsGridView.setVisibility(View.VISIBLE);
        adsGridView.setAdapter(new AdsListAdapter(this, R.layout.ads_listitem_backdialog, adsList));
        adsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the same list the adapter shows, so the position maps to the tapped cell.
                String packageName = adsList.get(position).getPackageName();
                adsManager.sendClick(packageName);
                AdLauncher.openApp(MainActivity.this, packageName);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // No super call, so back never finishes the activity by itself; the dialog's buttons
        // decide.
        new BackPressHandler(this).show();
    }
}
