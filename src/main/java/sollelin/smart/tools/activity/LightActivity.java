/*
 * Shows one of ten light images chosen from the ambient light sensor reading. onCreate lists the
 * drawables in order and looks up the light sensor, onResume registers for readings and onPause
 * unregisters. Each reading picks an image index in onSensorChanged, and a banner ad loads only
 * when the isAdVisible resource is true.
 */
package sollelin.smart.tools.activity;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import sollelin.smart.tools.R;

public class LightActivity extends Activity implements SensorEventListener {

    ImageView lightImage;
    SensorManager sensorManager;
    Sensor sensor;
    /**
     * Image index as a fraction, from 0 upward; values of 10 or more leave the current image
     * unchanged.
     */
    double lightLevel;
    ArrayList<Integer> lightImages;
    TextView sensorNameText;
    ImageView backButton;
    AdView adView;
    AdRequest adRequest;
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light);

        adView = findViewById(R.id.adView);
        activity = this;
        adRequest = new AdRequest.Builder().build();

        loadAds();

        lightImage = findViewById(R.id.imgLight);

        backButton = findViewById(R.id.imgBack);
        backButton.setVisibility(View.VISIBLE);

        sensorNameText = findViewById(R.id.txtSensorName);
        sensorNameText.setText("Light Sensor");

        // Order matters: index 0 is used for the lowest readings and index 9 for the highest
        // readings below 400.
        lightImages = new ArrayList<Integer>();
        lightImages.add(R.drawable.light1);
        lightImages.add(R.drawable.light2);
        lightImages.add(R.drawable.light3);
        lightImages.add(R.drawable.light4);
        lightImages.add(R.drawable.light5);
        lightImages.add(R.drawable.light6);
        lightImages.add(R.drawable.light7);
        lightImages.add(R.drawable.light8);
        lightImages.add(R.drawable.light9);
        lightImages.add(R.drawable.light10);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through onBackPressed so the on-screen button and the system back key act
                // the same.
                onBackPressed();
            }
        });

        try {
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        sensorManager.registerListener(this, sensor,
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        sensorManager.unregisterListener(this);
        super.onPause();

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] is the illuminance in lux; with ten images this divides it by 40, so each
        // image covers a 40-lux band. For example, 150 lux gives 3.75, which truncates to index 3
        // (light4).
        lightLevel = (lightImages.size() / 400F) * event.values[0];
        Log.e("SensorValue", lightLevel + "");
        // Readings of 400 lux or more give an index of 10 or more, so the image last shown stays
        // in place.
        if (lightLevel < lightImages.size()) {
            lightImage.setBackgroundResource(lightImages.get((int) lightLevel));
        }
    }


    /**
     * Hides the banner if loading fails and shows it once it loads; nothing is requested when
     * isAdVisible is false.
     */
    private void loadAds() {

        if (getResources().getBoolean(R.bool.isAdVisible)) {

            try {
                adView.loadAd(adRequest);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        adView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        adView.setVisibility(View.VISIBLE);
                    }
                });

            } catch (Exception e) {

                e.printStackTrace();
            }

        }

    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
