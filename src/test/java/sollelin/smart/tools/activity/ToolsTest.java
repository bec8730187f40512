/*
 * Robolectric tests of the home screen and the three tools using shadow sensors and a shadow
 * camera. The home buttons must start each tool and back must open the exit dialog; the level
 * meter places its bubble from accelerometer readings; the light meter picks an image by lux; and
 * each tool hides its banner when no ad is served.
 */
package sollelin.smart.tools.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import sollelin.smart.tools.R;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    private SensorManager sensorManager;

    @Before
    public void setUp() {
        sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // A default camera at id 0, so the magnifier can open one.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    }

    /**
     * A sensor has to be registered with the shadow manager before the activity asks for it.
     */
    private Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensorManager).addSensor(sensor);
        return sensor;
    }

    /**
     * Delivers one event to every listener registered with the manager.
     */
    private void sense(Sensor sensor, float... values) {
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
    }

    @Test
    public void homeScreenStartsEachToolAndBackShowsExitDialog() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        int[] buttons = {R.id.btn_levelmeter_main, R.id.btn_light_main, R.id.btn_magnifier_main};
        Class<?>[] tools = {LevelMeterPlayActivity.class, LightActivity.class, MagnifierActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // Each button's started intent names the matching tool class.
            assertEquals(tools[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_yes_backadsdialog).getVisibility());
    }

    @Test
    public void levelMeterPlacesBubbleByTiltAndBackFinishes() {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        ActivityController<LevelMeterPlayActivity> controller = Robolectric.buildActivity(LevelMeterPlayActivity.class).setup();
        LevelMeterPlayActivity level = controller.get();
        // Bar sizes follow the screen: the horizontal bar is 150 narrower than the screen, the
        // vertical bar is the height minus half of it (for a height of 801, 801 - 400 = 401), the
        // centre mark is 50 narrower than the bar, and the bubble is 50 wide.
        assertEquals(level.screenWidth - 150, level.sideUp.getWidth());
        assertEquals(level.screenHeight - level.screenHeight / 2, level.side.getHeight());
        assertEquals(level.sideUp.getWidth() - 50, level.centerPoint.getWidth());
        assertEquals(50, level.bubble.getWidth());
        // at its own size the platform hands back the same bitmap, which must stay usable
        Bitmap bubble = BitmapFactory.decodeResource(level.getResources(), R.drawable.bubble);
        assertFalse(level.scaleBitmap(bubble, bubble.getWidth(), bubble.getHeight()).isRecycled());

        // Resting position: 150 plus half the bar width minus 25, half the 50 px bubble; likewise
        // 200 plus half the bar height minus 25.
        int centreX = 150 + level.sideUp.getWidth() / 2 - 25;
        int centreY = 200 + level.side.getHeight() / 2 - 25;
        // All gravity on z, lying flat, leaves the bubble centred.
        sense(accelerometer, 0f, 0f, 9.8f);
        assertEquals(centreX, level.ballX, 0.01);
        assertEquals(centreY, level.ballY, 0.01);
        // 9.75 m/s2 to one side moves the bubble by the bar's whole length
        sense(accelerometer, 9.75f, -9.75f, 0f);
        // Positive x moves the bubble right by the full bar width, and negative y moves it up by
        // the full bar height.
        assertEquals(centreX + level.sideUp.getWidth(), level.ballX, 0.01);
        assertEquals(centreY - level.side.getHeight(), level.ballY, 0.01);

        level.findViewById(R.id.imgBack).performClick();
        assertTrue(level.isFinishing());
        controller.pause();

        // A fresh instance checks that the back key also finishes the activity.
        controller = Robolectric.buildActivity(LevelMeterPlayActivity.class).setup();
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        controller.pause();
    }

    @Test
    public void lightMeterShowsImageForLux() {
        Sensor lightSensor = addSensor(Sensor.TYPE_LIGHT);
        ActivityController<LightActivity> controller = Robolectric.buildActivity(LightActivity.class).setup();
        LightActivity light = controller.get();

        // 0 lux shows light1, 200 shows light6 and 399 shows light10; after readings of 400 and
        // then 5000 the image is still light10.
        sense(lightSensor, 0f);
        assertEquals(R.drawable.light1, shadowOf(light.lightImage.getBackground()).getCreatedFromResId());
        sense(lightSensor, 200f);
        assertEquals(R.drawable.light6, shadowOf(light.lightImage.getBackground()).getCreatedFromResId());
        sense(lightSensor, 399f);
        assertEquals(R.drawable.light10, shadowOf(light.lightImage.getBackground()).getCreatedFromResId());
        sense(lightSensor, 400f);
        sense(lightSensor, 5000f);
        assertEquals(R.drawable.light10, shadowOf(light.lightImage.getBackground()).getCreatedFromResId());
    }

    @Test
    public void eachToolHidesBannerWhenNoAdIsServed() {
        Class<?>[] tools = {LevelMeterPlayActivity.class, LightActivity.class, MagnifierActivity.class};
        for (Class<?> tool : tools) {
            // The cast is unchecked because the array holds plain Class values.
            @SuppressWarnings("unchecked")
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity((Class<? extends Activity>) tool).setup();
            // Runs pending main-thread work before the banner's visibility is read.
            shadowOf(Looper.getMainLooper()).idle();
            // The tool's class name is the assertion message, so a failure names the tool.
            assertEquals(tool.getName(), View.GONE, controller.get().findViewById(R.id.adView).getVisibility());
            controller.pause();
        }
    }
}
