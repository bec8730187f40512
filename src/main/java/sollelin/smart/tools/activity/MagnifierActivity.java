/*
 * Runs a full-screen camera preview as a magnifier, with a zoom slider and a torch toggle; the
 * capture and flip buttons start hidden. Camera work goes through CameraHelper, while this
 * activity sizes and centers the preview. computeSize turns the display size and an aspect ratio
 * into a size that covers the screen. applyLayout turns that size into the layoutParams field,
 * which is then handed to the camera. onCreate, onResume, onConfigurationChanged and the flip
 * button each repeat this sizing.
 */
package sollelin.smart.tools.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

import sollelin.smart.tools.R;

public class MagnifierActivity extends Activity {

    private static String TAG = "CameraActivity";

    /**
     * Created in onCreate and used by every listener and later lifecycle method.
     */
    private CameraHelper camera = null;

    private Button captureButton = null;

    private ImageView flashButton, backButton;
    private Button flipButton = null;

    private RelativeLayout cameraContent = null;
    private LinearLayout pictureContentParent;

    /**
     * Written by applyLayout and passed to setPreviewLayoutParams right afterwards; each
     * applyLayout call replaces it.
     */
    RelativeLayout.LayoutParams layoutParams;
    /**
     * Static, so it is shared across instances; it is refreshed in onCreate, onResume and
     * onConfigurationChanged before any size is computed.
     */
    public static int orientation;
    int previewWidth = 0;
    int previewHeight = 0;

    TextView sensorNameText;
    AdView adView;
    AdRequest adRequest;
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN);

        final ActionBar actionbar = getActionBar();
        if (actionbar != null) {
            actionbar.show();
        }

        setContentView(R.layout.activity_magnifier);

        adView = findViewById(R.id.adView);
        activity = this;
        adRequest = new AdRequest.Builder().build();

        loadAds();

        sensorNameText = findViewById(R.id.txtSensorName);
        sensorNameText.setText("Magnifier");

        backButton = findViewById(R.id.imgBack);
        backButton.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // setup button
        captureButton = findViewById(R.id.button_capture);
        // The capture and flip buttons stay invisible, so only flash and zoom are usable.
        captureButton.setVisibility(View.INVISIBLE);
        captureButton.setOnClickListener(captureClickListener);
        // switch button to switch between front & back camera
        flipButton = findViewById(R.id.button_flip);
        flipButton.setVisibility(View.INVISIBLE);
        flipButton.setOnClickListener(flipClickListener);
        flashButton = findViewById(R.id.button_flash);
        flashButton.setOnClickListener(flashClickListener);
        SeekBar zoomSeekBar = findViewById(R.id.SeekCameraSize);
        zoomSeekBar.setOnSeekBarChangeListener(zoomListener);
        // setup layout
        orientation = getResources().getConfiguration().orientation;
        // The camera is not created yet, so this first layout uses a fixed 16:9 ratio rather than
        // the preview ratio.
        CameraSize size = computeSize(orientation, 16d / 9);
        applyLayout(size);
        // setup preview
        cameraContent = findViewById(R.id.full_camera_content);
        cameraContent.setVisibility(RelativeLayout.VISIBLE);
        camera = new CameraHelper(getApplicationContext(), cameraCallback,
                cameraContent);
        pictureContentParent = findViewById(R.id.picture_content_parent_view_host);

        // The picture container is always sized at 16:9 for the current orientation and centered,
        // whatever the preview ratio is.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size.getWidth(),
                size.getHeight());
        params.gravity = Gravity.CENTER;

        pictureContentParent.setLayoutParams(params);
        pictureContentParent.setGravity(Gravity.CENTER);

        camera.initialize();

    }

    private View.OnClickListener captureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            camera.takePicture();
        }
    };

    private View.OnClickListener flashClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The current flash mode drives the toggle: torch on turns it off, otherwise it is
                // turned on, and the icon follows. A null mode throws NullPointerException here,
                // which is reported as no flash.
                if (camera.getFlashMode().contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    camera.turnFlashOff();
                    flashButton.setImageResource(R.drawable.torch_off);
                } else {
                    camera.turnFlashOn();
                    flashButton.setImageResource(R.drawable.torch_on);
                }
            } catch (NullPointerException e) {
                Log.e(TAG, "" + e.toString());
                Toast.makeText(MagnifierActivity.this, "Flash not found.", Toast.LENGTH_SHORT)
                        .show();
            } catch (Exception e) {
                Log.e(TAG, "" + e.toString());
                Toast.makeText(MagnifierActivity.this, "Try other option.", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener zoomListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

            // The slider's range is reset to the camera's maximum zoom each time a drag starts, so
            // progress values map directly to zoom levels.
            int max = camera.getMaxZoom();
            seekBar.setMax(max);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int zoomScale, boolean fromUser) {

            camera.setZoom(zoomScale);

        }
    };

    private View.OnClickListener flipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The new camera's preview ratio may differ, so the layout is recomputed and passed to
            // the camera again.
            camera.switchCamera();
            // resize & center camera preview
            double ratio = camera.getPreviewRatio();
            CameraSize size = computeSize(orientation, ratio);
            applyLayout(size);
            camera.setPreviewLayoutParams(layoutParams);
        }
    };

    private CameraHelper.CameraListener cameraCallback = new CameraHelper.CameraListener() {
        @Override
        public void onSingleCamera() {
            // Called when only one camera exists; the flip button stays hidden.
            flipButton.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onOptionChanged(String nextOption) {

        }

        @Override
        public void onTorchChanged(boolean torch) {

        }

        @Override
        public void onCameraReady() {

        }

        @Override
        public void onPictureTaken(File pictureFile) {
            // Adds the saved picture to the media index so that gallery apps can find it.
            MediaScannerConnection.scanFile(getApplicationContext(),
                    new String[]{pictureFile.getPath()}, null, null);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        // resize & center camera preview
        orientation = getResources().getConfiguration().orientation;
        // The camera is resumed before its preview ratio is read, and layoutParams is rebuilt
        // before it is passed back.
        camera.resume();
        double ratio = camera.getPreviewRatio();
        applyLayout(computeSize(orientation, ratio));
        camera.setPreviewLayoutParams(layoutParams);
        camera.setFlashMode(camera.getFlashMode());
        camera.attachActivity(this);

        CameraSize size = computeSize(orientation, 16d / 9);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size.getWidth(),
                size.getHeight());
        params.gravity = Gravity.CENTER;

        pictureContentParent.setLayoutParams(params);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientation = newConfig.orientation;
        double ratio = camera.getPreviewRatio();
        applyLayout(computeSize(orientation, ratio));
        camera.setPreviewLayoutParams(layoutParams);
        camera.attachActivity(this);

        CameraSize size = computeSize(orientation, 16d / 9);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size.getWidth(),
                size.getHeight());
        params.gravity = Gravity.CENTER;

        pictureContentParent.setLayoutParams(params);

    }

    /**
     * Uses the given size as is, unless its ratio is narrower than 16:9; then the short side is
     * taken from the 16:9 size and the leftover length becomes a margin. Example: landscape on a
     * 2340 by 1080 display with ratio 4/3 has a 16:9 size of 2340 by 1316, so height is 1316,
     * width is 1754 and the margin is 586.
     */
    private void applyLayout(CameraSize size) {
        previewHeight = size.getHeight();
        previewWidth = size.getWidth();
        int topMargin = 0;
        int rightMargin = 0;
        CameraSize standardSize = computeSize(size.orientation, 16d / 9);
        if (size.ratio < standardSize.ratio) {
            if (Configuration.ORIENTATION_LANDSCAPE == size.orientation) {
                previewHeight = standardSize.getHeight();
                previewWidth = (int) (size.ratio * previewHeight);
                // In landscape the width shrinks to the ratio times the 16:9 height, and the
                // unused width becomes the margin.
                rightMargin = standardSize.getWidth() - previewWidth;
            } else if (Configuration.ORIENTATION_PORTRAIT == size.orientation) {
                previewWidth = standardSize.getWidth();
                previewHeight = (int) (size.ratio * previewWidth);
                // In portrait the height shrinks to the ratio times the 16:9 width, and the unused
                // height becomes the top margin.
                topMargin = standardSize.getHeight() - previewHeight;
            }
        }
        layoutParams = new RelativeLayout.LayoutParams(previewWidth,
                previewHeight);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // setMargins takes left, top, right, bottom, so the value named rightMargin is applied as
        // the left margin; both margins are 0 when the ratio is at least 16:9.
        layoutParams.setMargins(rightMargin, topMargin, 0, 0);
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
        camera.pause();
    }

    /**
     * Grows the display's shorter side until long over short equals ratio, so the result covers
     * the display and may extend past it. Landscape returns the long side as width, portrait
     * returns it as height. Example: a 1080 by 2340 portrait display with ratio 16/9 gives width
     * 1316 and height 2340; in landscape it gives width 2340 and height 1316.
     */
    protected CameraSize computeSize(int orientation, double ratio) {
        CameraSize size = null;

        Display display = getWindowManager().getDefaultDisplay();
        if (display != null) {
            size = new CameraSize();
            Point out = new Point();
            display.getSize(out);
            int x = out.x;
            int y = out.y;
            if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
                // After this swap, x is the short side and y the long side.
                if (x >= y) {
                    int swap = y;
                    y = x;
                    x = swap;
                }
                // If the display is longer than ratio, the short side grows to long divided by
                // ratio; otherwise the long side grows to short times ratio.
                if (ratio <= (double) y / x) {
                    x = (int) (y / ratio);
                } else {
                    y = (int) (x * ratio);
                }
                size.setHeight(x);
                size.setWidth(y);
                size.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
            } else {
                // The roles flip here: after the swap, x is the long side and y the short side.
                if (x <= y) {
                    int swap = y;
                    y = x;
                    x = swap;
                }
                // If ratio is at least the display's long-to-short ratio, the long side grows to
                // short times ratio; otherwise the short side grows to long divided by ratio.
                if (ratio >= (double) x / y) {
                    x = (int) (y * ratio);
                } else {
                    y = (int) (x / ratio);
                }
                size.setHeight(x);
                size.setWidth(y);
                size.setOrientation(Configuration.ORIENTATION_PORTRAIT);
            }
        }
        // The ratio is stored with the size so that applyLayout can compare it against 16:9.
        size.ratio = ratio;
        return size;
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Hides the banner if loading fails and shows it once it loads; no request is made when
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

}
