/*
 * Wraps the legacy android.hardware.Camera for one screen and reports events to a CameraListener.
 * initialize opens the first camera facing the wanted way and adds a SurfaceView to the given
 * layout; the preview starts once that surface exists. pause releases the camera and remembers its
 * flash mode, resume reopens it and restores that mode, and switchCamera flips between back and
 * front by pausing and resuming. The parameter, orientation and capture methods dereference the
 * camera, so they need it open: after initialize or resume and before pause.
 */
package sollelin.smart.tools.activity;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class CameraHelper {

    private static String TAG = "CameraHelper";

    /**
     * onSingleCamera comes from initialize when fewer than two cameras exist, onOptionChanged
     * after a supported flash mode is applied, onTorchChanged after the torch is set,
     * onCameraReady once a preview starts, and onPictureTaken after a capture is written.
     */
    public interface CameraListener {
        void onSingleCamera();

        void onOptionChanged(String nextOption);

        void onTorchChanged(boolean torch);

        void onCameraReady();

        void onPictureTaken(File pictureFile);
    }

    private Context context;
    private CameraListener listener;
    private RelativeLayout content;
    private Camera camera;
    /**
     * Id of the opened camera; attachActivity reads its info to orient the preview.
     */
    private int cameraId;
    /**
     * The facing openCamera searches for; switchCamera toggles it.
     */
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private SurfaceView preview;
    /**
     * True between surfaceCreated and surfaceDestroyed, so resume restarts the preview only when a
     * surface exists.
     */
    private boolean surfaceReady = false;
    /**
     * Set by pause and reapplied by resume on the newly opened camera; null before the first
     * pause.
     */
    private String savedFlashMode;

    public CameraHelper(Context context, CameraListener listener, RelativeLayout content) {
        this.context = context;
        this.listener = listener;
        this.content = content;
    }

    public void initialize() {
        if (Camera.getNumberOfCameras() < 2) listener.onSingleCamera();
        openCamera();
        preview = new SurfaceView(context);
        preview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceReady = true;
                startPreview();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // the view keeps the size that setPreviewLayoutParams gave it
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceReady = false;
                if (camera != null) camera.stopPreview();
            }
        });
        // Attaching the view leads to surfaceCreated, which starts the preview; until then the
        // camera is open but not previewing.
        content.addView(preview);
    }

    private void openCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Stays 0 when no camera has the wanted facing, for example a front request on a device
        // whose cameras all face back.
        cameraId = 0;
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == cameraFacing) {
                cameraId = id;
                break;
            }
        }
        camera = Camera.open(cameraId);
    }

    private void startPreview() {
        try {
            // The holder must be bound before startPreview; an IOException skips both the preview
            // and onCameraReady and is only logged.
            camera.setPreviewDisplay(preview.getHolder());
            camera.startPreview();
            listener.onCameraReady();
        } catch (IOException e) {
            Log.e(TAG, "Preview not started: " + e.getMessage());
        }
    }

    public void pause() {
        if (camera == null) return;
        // Read before release, because a released camera's parameters can no longer be read.
        savedFlashMode = getFlashMode();
        camera.stopPreview();
        camera.release();
        // Clearing the field lets resume reopen the camera and makes a second pause do nothing.
        camera = null;
    }

    public void resume() {
        if (camera != null) return;
        openCamera();
        // setFlashMode ignores null or unsupported modes, so without a saved mode the new camera
        // keeps its own.
        setFlashMode(savedFlashMode);
        // Without a surface the preview waits for surfaceCreated instead.
        if (surfaceReady) startPreview();
    }

    public void switchCamera() {
        if (Camera.getNumberOfCameras() < 2) return;
        // The old camera is released first, so openCamera can open the one with the flipped
        // facing; the saved flash mode carries over only if the new camera supports it.
        pause();
        cameraFacing = (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK)
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        resume();
    }

    public double getPreviewRatio() {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Long side over short side, so the result does not depend on orientation: 640x480 gives
        // 1.333 and 1280x720 gives 1.777.
        return (double) Math.max(size.width, size.height) / Math.min(size.width, size.height);
    }

    public void setPreviewLayoutParams(RelativeLayout.LayoutParams params) {
        preview.setLayoutParams(params);
    }

    public void attachActivity(Activity activity) {
        // getRotation gives 0 to 3, so this is 0, 90, 180 or 270 degrees.
        int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // the front camera's preview is mirrored
            result = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            // For example, a back sensor at 90 on an unrotated display gives (90 - 0 + 360) % 360
            // = 90.
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    public String getFlashMode() {
        return camera.getParameters().getFlashMode();
    }

    public void setFlashMode(String mode) {
        Camera.Parameters parameters = camera.getParameters();
        List<String> supportedModes = parameters.getSupportedFlashModes();
        // Returns without notifying the listener when the mode is null, the camera lists no flash
        // modes, or the mode is not among them.
        if (mode == null || supportedModes == null || !supportedModes.contains(mode)) return;
        parameters.setFlashMode(mode);
        camera.setParameters(parameters);
        listener.onOptionChanged(mode);
    }

    public void turnFlashOn() {
        setTorch(Camera.Parameters.FLASH_MODE_TORCH, true);
    }

    public void turnFlashOff() {
        setTorch(Camera.Parameters.FLASH_MODE_OFF, false);
    }

    /**
     * Applies the mode without consulting the supported list, then reports the torch state.
     */
    private void setTorch(String mode, boolean torch) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(mode);
        camera.setParameters(parameters);
        listener.onTorchChanged(torch);
    }

    public int getMaxZoom() {
        Camera.Parameters parameters = camera.getParameters();
        // 0 when the camera has no zoom.
        return parameters.isZoomSupported() ? parameters.getMaxZoom() : 0;
    }

    public void setZoom(int zoom) {
        Camera.Parameters parameters = camera.getParameters();
        // Ignored without zoom support; the value goes to the camera unchecked, so callers keep it
        // within 0 to getMaxZoom.
        if (!parameters.isZoomSupported()) return;
        parameters.setZoom(zoom);
        camera.setParameters(parameters);
    }

    public void takePicture() {
        // Only the JPEG callback is given; there is no shutter or raw callback.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // Named from the current time in milliseconds, so IMG_ followed by that number and
                // .jpg, inside the app's external Pictures folder.
                File pictureFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                        "IMG_" + System.currentTimeMillis() + ".jpg");
                try {
                    FileOutputStream out = new FileOutputStream(pictureFile);
                    out.write(data);
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "Picture not saved: " + e.getMessage());
                    // On failure the preview is not restarted and onPictureTaken is not called.
                    return;
                }
                // The camera stops its preview to take a picture, so it is restarted here.
                camera.startPreview();
                listener.onPictureTaken(pictureFile);
            }
        });
    }
}
