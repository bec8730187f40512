/*
 * Robolectric tests of MagnifierActivity on shadow cameras. Each test registers a back camera,
 * opens the activity and reaches the helper's Camera by reflection. They check preview sizing and
 * start, zoom limits, torch toggling, release and restore across pause and resume, and saving a
 * capture before flipping to a front camera.
 */
package sollelin.smart.tools.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import sollelin.smart.tools.R;

@RunWith(RobolectricTestRunner.class)
public class MagnifierActivityTest {

    private ActivityController<MagnifierActivity> controller;
    private MagnifierActivity magnifier;

    @Before
    public void setUp() {
        // ShadowCamera knows only the cameras added here; a back sensor at 90 on an unrotated
        // display gives a display orientation of 90.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
    }

    private void open() {
        controller = Robolectric.buildActivity(MagnifierActivity.class).setup();
        magnifier = controller.get();
    }

    private Camera camera() {
        // Reads private fields by name, first the activity's CameraHelper and then its Camera, so
        // renaming either field breaks these tests.
        CameraHelper helper = ReflectionHelpers.getField(magnifier, "camera");
        return ReflectionHelpers.getField(helper, "camera");
    }

    private SurfaceView preview() {
        // Takes the helper's SurfaceView to be the first child of the camera content layout.
        return (SurfaceView) ((RelativeLayout) magnifier.findViewById(R.id.full_camera_content)).getChildAt(0);
    }

    @Test
    public void opensCameraAndStartsPreviewWhenSurfaceComes() {
        open();
        // No surface exists yet, so there is no preview.
        assertFalse(shadowOf(camera()).isPreviewing());
        // 640x480 preview: as wide as the 16:9 frame, 4:3 of that high
        CameraSize frame = magnifier.computeSize(1, 16d / 9);
        assertEquals(frame.getWidth(), preview().getLayoutParams().width);
        assertEquals((int) (4d / 3 * frame.getWidth()), preview().getLayoutParams().height);
        // Comes from attachActivity's back-camera formula, (90 - 0 + 360) % 360.
        assertEquals(90, shadowOf(camera()).getDisplayOrientation());

        SurfaceHolder holder = preview().getHolder();
        // No real surface is created here, so each registered callback is fired by hand, which
        // starts the preview.
        for (SurfaceHolder.Callback callback : shadowOf(preview()).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        assertTrue(shadowOf(camera()).isPreviewing());
        assertSame(holder, shadowOf(camera()).getPreviewDisplay());
    }

    @Test
    public void seekBarZoomsUpToCameraMaximum() {
        open();
        // The shadow's parameters are set to report zoom support with a maximum of 30 before the
        // touch starts.
        camera().getParameters().set("zoom-supported", "true");
        camera().getParameters().set("max-zoom", "30");
        SeekBar seekBar = (SeekBar) magnifier.findViewById(R.id.SeekCameraSize);

        shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
        assertEquals(30, seekBar.getMax());
        // Moving the bar passes the progress to the camera as its zoom level.
        seekBar.setProgress(12);
        assertEquals(12, camera().getParameters().getZoom());
    }

    @Test
    public void flashButtonTogglesTorchOrSaysNoFlash() {
        open();
        ImageView flashButton = (ImageView) magnifier.findViewById(R.id.button_flash);

        // The first click turns the torch on and the second turns it off, each swapping the
        // button's icon.
        flashButton.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
        assertEquals(R.drawable.torch_on, shadowOf(flashButton.getDrawable()).getCreatedFromResId());
        flashButton.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());
        assertEquals(R.drawable.torch_off, shadowOf(flashButton.getDrawable()).getCreatedFromResId());

        // With no flash-mode key, a click shows the no-flash toast instead.
        camera().getParameters().remove("flash-mode");
        flashButton.performClick();
        assertEquals("Flash not found.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pauseReleasesCameraAndResumeRestoresIt() {
        open();
        Camera first = camera();
        // Listing torch as supported lets setFlashMode accept the saved mode when the camera
        // resumes.
        first.getParameters().set("flash-mode-values", "auto,on,off,torch");
        // Turns the torch on, so pause saves torch as the flash mode.
        magnifier.findViewById(R.id.button_flash).performClick();

        controller.pause();
        assertTrue(shadowOf(first).isReleased());
        // a camera opened again starts with its own flash mode
        first.getParameters().setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
        controller.resume();
        assertNotSame(first, camera());
        assertFalse(shadowOf(camera()).isReleased());
        // Resume restored the saved torch, kept the same layout params and reapplied the
        // orientation.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
        assertSame(magnifier.layoutParams, preview().getLayoutParams());
        assertEquals(90, shadowOf(camera()).getDisplayOrientation());
    }

    @Test
    public void captureSavesPictureAndFlipSwitchesToFrontCamera() {
        // Adds a front camera whose preview is 1280x720, a 16:9 ratio, so after the flip the
        // preview is expected to fill the frame's full height.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        Camera.open(1).getParameters().setPreviewSize(1280, 720);
        open();

        magnifier.findViewById(R.id.button_capture).performClick();
        // The first path handed to the media scanner is taken as the saved picture.
        File picture = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        assertTrue(picture.isFile());
        assertEquals("Pictures", picture.getParentFile().getName());

        Camera back = camera();
        magnifier.findViewById(R.id.button_flip).performClick();
        // Flipping released the back camera and opened id 1, the front one.
        assertTrue(shadowOf(back).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(magnifier.computeSize(1, 16d / 9).getHeight(), preview().getLayoutParams().height);
    }
}
