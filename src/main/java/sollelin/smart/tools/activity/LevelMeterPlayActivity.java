/*
 * Draws a two-axis spirit level on a SurfaceView and moves a bubble from accelerometer readings.
 * onCreate scales four bitmaps to the screen size. onSensorChanged turns the x and y acceleration
 * into bubble pixel positions in ballX and ballY. The LevelSurface thread reads those fields in a
 * loop and redraws the bars, the center target and up to three bubbles. onResume registers the
 * sensor and starts that thread, and onPause unregisters the sensor and joins the thread.
 */
package sollelin.smart.tools.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import sollelin.smart.tools.R;

public class LevelMeterPlayActivity extends Activity implements
        SensorEventListener {

    TextView sensorNameText;
    ImageView backButton;
    AdView adView;
    AdRequest adRequest;
    Activity activity;
    private InterstitialAd interstitialAd;

    /**
     * Scaled once in onCreate; scaleBitmap recycles each original bitmap, so only these scaled
     * copies may be drawn.
     */
    Bitmap side, sideUp, centerPoint, bubble;
    /**
     * ballX and ballY are the bubble's top-left pixel, written by onSensorChanged and read by the
     * render thread; savedX and savedY keep the last position drawn inside the center circle.
     */
    float ballX, ballY, savedX, savedY;
    int screenWidth, screenHeight;
    SensorManager sensorManager;
    Sensor sensor;
    LevelSurface surfaceView;
    private RelativeLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_levelmeter);

        adView = findViewById(R.id.adView);
        activity = this;
        adRequest = new AdRequest.Builder().build();

        loadAds();

        rootLayout = findViewById(R.id.relativeLayout);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        backButton = findViewById(R.id.imgBack);
        backButton.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               showInterstitial();
                finish();
            }
        });
        // The screen size must be known before the bitmaps are scaled below, since all sizes and
        // drawing offsets derive from it.
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;

        surfaceView = new LevelSurface(this);
        ballX = 0;
        ballY = 0;
        bubble = BitmapFactory.decodeResource(getResources(),
                R.drawable.bubble);

        sensorNameText = findViewById(R.id.txtSensorName);
        sensorNameText.setText("Level Meter");

        side = BitmapFactory.decodeResource(getResources(), R.drawable.side);
        sideUp = BitmapFactory
                .decodeResource(getResources(), R.drawable.side_up);
        centerPoint = BitmapFactory.decodeResource(getResources(),
                R.drawable.center_point);
        // sideUp becomes the horizontal bar, screenWidth minus 150 wide and 100 high, drawn at x
        // 150 so it reaches the right edge; side becomes the vertical bar, 100 wide and half the
        // screen high, drawn at y 200.
        sideUp = scaleBitmap(sideUp, screenWidth - 150, 100);
        side = scaleBitmap(side, 100, screenHeight - screenHeight / 2);
        // Sized from the already scaled sideUp, so this must follow that line: a square 50 pixels
        // narrower than the horizontal bar.
        centerPoint = scaleBitmap(centerPoint, sideUp.getWidth() - 50,
                sideUp.getWidth() - 50);
        bubble = scaleBitmap(bubble, 50, 50);
        rootLayout.addView(surfaceView);

        try {
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
        sensorManager.unregisterListener(this);
        surfaceView.stopThread();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        // Each resume registers the listener again and starts a fresh render thread, because
        // onPause joined and dropped the previous one.
        sensorManager.registerListener(this, sensor,
                SensorManager.SENSOR_DELAY_NORMAL);
        surfaceView.startThread();
    }

    public class LevelSurface extends SurfaceView implements Runnable {

        /**
         * running is the loop flag polled by run(); stopThread clears it and then waits for the
         * loop to finish.
         */
        Thread thread = null;
        boolean running = false;
        SurfaceHolder holder = getHolder();

        public LevelSurface(Context context) {
            super(context);
        }

        /**
         * Needs a prior startThread because it joins the stored thread; thread is cleared even if
         * the join is interrupted.
         */
        public void stopThread() {
            running = false;
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            thread = null;
        }

        public void startThread() {
            running = true;
            thread = new Thread(this);
            thread.start();
        }

        @Override
        public void run() {
            while (running) {
                if (holder.getSurface().isValid()) {
                    Canvas c = holder.lockCanvas();
                    c.drawRGB(0, 0, 0);
                    c.drawBitmap(side, 50, 200, null);
                    c.drawBitmap(sideUp, 150f, 100f, null);

                    // Centers the target on the crossing of the two bars' midlines: x 150 plus
                    // half the horizontal bar, y 200 plus half the vertical bar.
                    c.drawBitmap(centerPoint,
                            150 + sideUp.getWidth() / 2 - centerPoint.getWidth()
                                    / 2,
                            200 + side.getHeight() / 2
                                    - centerPoint.getHeight() / 2, null);
                    Log.e("x,y =", ballX + "," + ballY);
                    // No bubble is drawn unless it lies right of x 200 or below y 250.
                    if (ballX >= 200 || ballY >= 250) {
                        // The circle's center is the bubble's rest position at zero tilt, so the
                        // center bubble shows only within 150 pixels of level; with a 930-pixel
                        // bar and a 960-pixel side that center is (590, 655).
                        if (isInsideCircle(
                                ballX,
                                ballY,
                                150 + sideUp.getWidth() / 2
                                        - bubble.getWidth() / 2,
                                200 + side.getHeight() / 2
                                        - bubble.getHeight() / 2, 150F)) {
                            savedX = (ballX);
                            savedY = (ballY);
                            c.drawBitmap(bubble, savedX, savedY, null);

                        }
                        // The horizontal-bar bubble follows ballX at a fixed y of 125 while ballX
                        // is strictly between 200 and the bar width plus 90, e.g. 200 to 1020 for
                        // a 930-pixel bar.
                        if (ballX > 200 && ballX < sideUp.getWidth() + 90)
                            c.drawBitmap(bubble, (ballX), 125, null);
                        // The vertical-bar bubble follows ballY at a fixed x of 75 while ballY is
                        // strictly between 250 and the bar height plus 120.
                        if (ballY > 250 && ballY < side.getHeight() + 120)
                            c.drawBitmap(bubble, 75, (ballY), null);
                    }
                    holder.unlockCanvasAndPost(c);
                }// if block close
            }
        }
    }

    /**
     * Scales x and y by independent factors to exactly newWidth by newHeight, so aspect ratio is
     * not kept; 200 to 930 wide gives 4.65. Filtering is off. If a new bitmap comes back, the
     * source is recycled, so callers must replace their reference, as onCreate does.
     */
    public Bitmap scaleBitmap(Bitmap mBitmap, int newWidth, int newHeight) {

        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // RECREATE THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(mBitmap, 0, 0, width,
                height, matrix, false);
        if (resizedBitmap != mBitmap)
            mBitmap.recycle();
        return resizedBitmap;

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Maps x acceleration linearly onto the horizontal bar: a reading of 0 centers the bubble
        // on the bar, and each 9.75 units moves it one full bar width. With a 930-pixel bar, 0
        // gives 590 and 1.0 gives about 685.
        ballX = (float) (sideUp.getWidth() / 9.75) * event.values[0]
                + (sideUp.getWidth() / 2 - bubble.getWidth() / 2) + 150;
        // Same mapping for y against the vertical bar, whose top is at 200; with a 960-pixel bar,
        // 0 gives 655.
        ballY = (float) (side.getHeight() / 9.75) * event.values[1]
                + (side.getHeight() / 2 - bubble.getHeight() / 2) + 200;
    }

    /**
     * Compares squared distance with squared radius, so no square root is needed; a point exactly
     * on the circle counts as outside.
     */
    private boolean isInsideCircle(float x, float y, float center_x,
                                   float center_y, float radius) {
        return (Math.pow(x - center_x, 2) + Math.pow(y - center_y, 2) < Math
                .pow(radius, 2));
    }

    @Override
    public void onBackPressed() {
        showInterstitial();
        finish();
    }


    /**
     * The banner is hidden if it fails to load and shown once it loads. The interstitial is
     * created only in this branch, so it exists only when isAdVisible is true.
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


                interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId(getString(R.string.INTRESTITIAL_AD_PUB_ID));
                interstitialAd.loadAd(adRequest);
                interstitialAd.setAdListener(new AdListener() {

                    @Override
                    public void onAdLoaded() {

                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);

                    }

                });


            } catch (Exception e) {

                e.printStackTrace();
            }

        }

    }


    /**
     * Tests the same isAdVisible flag first, so interstitialAd is touched only when loadAds
     * created it; an ad that is not ready yet is skipped.
     */
    public void showInterstitial() {
        if (getResources().getBoolean(R.bool.isAdVisible)) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }

}
