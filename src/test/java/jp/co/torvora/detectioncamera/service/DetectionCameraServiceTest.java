/*
 * Robolectric tests of DetectionCameraService. One opens the camera through the fake surface
 * callbacks, feeds uniform-luminance frames and checks the result for each frame. It then checks
 * that stopDetection releases the camera, clears the preview and cancels the timer. The other
 * checks toOrientation directly and through the sensor listener and timer tick.
 */
package jp.co.torvora.detectioncamera.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class DetectionCameraServiceTest {

    /**
     * Calls surfaceCreated on the preview window's holder as the surface system would; returns
     * the camera it opened.
     */
    public static Camera open(DetectionCameraService service) {
        // Runs every registered surface callback, as a real surface appearing would, which opens
        // the camera in the preview.
        for (SurfaceHolder.Callback callback : shadowOf(service.preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(service.preview.getHolder());
        }
        return service.preview.camera;
    }

    /**
     * An NV21 frame of 320x240 with the given luminance.
     */
    public static byte[] frame(int luminance) {
        // NV21 size: a 76800-byte luminance plane plus 38400 bytes of interleaved chroma, 115200
        // in all; the value passes through a byte cast, so values above 127 become negative.
        byte[] data = new byte[320 * 240 * 3 / 2];
        Arrays.fill(data, (byte) luminance);
        return data;
    }

    @Test
    public void framesDetectMovementUntilStopped() {
        DetectionCameraService service = Robolectric.buildService(DetectionCameraService.class).create().get();
        List<Integer> results = new ArrayList<>();
        // results::add serves as the DetectionResultListener, boxing each int result.
        service.setDetectionResultListener(results::add);
        service.startDetection();
        Camera camera = open(service);
        // Kept before stop, because stopDetection sets service.timer to null.
        Timer timer = service.timer.timer;
        // Against the frame before it, 0→100 changes by 100 (1), 100→100 by 0 (0), 100→120 by 20
        // (0) and 120→0 by 120 (1), matching the expected list.
        for (int luminance : new int[] {0, 100, 100, 120, 0}) {
            shadowOf(camera).invokePreviewCallback(frame(luminance));
        }
        // first frame is the reference; a change of 20 is under the pixel threshold
        assertEquals(Arrays.asList(0, 1, 0, 0, 1), results);
        service.stopDetection();
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(null, service.preview);
        // Scheduling on a cancelled java.util.Timer throws IllegalStateException, which shows that
        // stop cancelled it.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new HandlerPostTask(null), 1));
    }

    @Test
    public void orientationFromGravity() {
        assertEquals(0, DetectionCameraService.toOrientation(new float[] {0, 9.8f, 0}));
        assertEquals(1, DetectionCameraService.toOrientation(new float[] {9.8f, 0, 0}));
        // y dominates and is negative, so 2.
        assertEquals(2, DetectionCameraService.toOrientation(new float[] {1, -9.8f, 0}));
        // x dominates and is negative, so 3.
        assertEquals(3, DetectionCameraService.toOrientation(new float[] {-9.8f, 1, 0}));

        DetectionCameraService service = Robolectric.buildService(DetectionCameraService.class).create().get();
        SensorManager sensors = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
        // Added so that getDefaultSensor finds an accelerometer and startDetection can register
        // with it.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        service.startDetection();
        // Called directly instead of waiting a second; with no reading yet, the orientation stays
        // 0.
        service.timer.callback.onTick();
        assertEquals(0, service.preview.orientation);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {0, -9.8f, 0}).build());
        service.timer.callback.onTick();
        assertEquals(2, service.preview.orientation);
        service.stopDetection();
        // An empty listener list shows that stopDetection unregistered the sensor listener.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }
}
