/*
 * Runs a camera preview in a 1x1 overlay window and passes each result it receives as a
 * DetectionListener on to one registered DetectionResultListener. startDetection creates the
 * preview, registers an accelerometer listener that keeps the latest reading in buffer, and starts
 * a PeriodicTimer. Each tick of that timer turns the reading into an edge number with
 * toOrientation and hands it to the preview. stopDetection undoes these steps in reverse order:
 * timer, sensor listener, then camera and window. A non-null preview marks detection as running,
 * so start is skipped while it is set, and stop leaves it null.
 */
package jp.co.torvora.detectioncamera.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.view.WindowManager;

import java.util.Timer;

/**
 * カメラ画像から歩行を検出するサービス.
 */
public class DetectionCameraService extends Service implements DetectionListener {
    /**
     * 向きの更新間隔（ミリ秒）.
     */
    static final long TICK_INTERVAL = 1000L;
    /**
     * ウィンドウマネージャ.
     */
    protected WindowManager windowManager = null;
    /**
     * 検出処理用バッファ（320*240）.
     */
    int[] pixelsA = new int[320 * 240];
    /**
     * 検出処理用バッファ（320*240）.
     */
    int[] pixelsB = new int[320 * 240];
    /**
     * カメラプレビュー.
     */
    CameraPreview preview = null;
    /**
     * 加速度センサーの値.
     */
    DetectionBuffer buffer = null;
    /**
     * 向き更新用タイマー.
     */
    PeriodicTimer timer = null;
    /**
     * 判定結果の通知先.
     */
    private DetectionResultListener resultListener = null;

    /**
     * 加速度センサーの最新値をバッファに保持するリスナ.
     */
    private final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Stores a copy rather than the event's own array, so the buffer keeps one complete
            // reading until the next event replaces it; buffer is created before this listener is
            // registered, so it is never null here.
            buffer.values = event.values.clone();
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * 加速度の値から画像の向きを求める.<br>
     * 下を向いている辺により、0:正立、1:左辺が下、2:倒立、3:右辺が下.
     *
     * @param values 加速度センサーの値（x, y, z）
     * @return 画像の向き（0〜3）
     */
    static int toOrientation(float[] values) {
        // Whichever of x and y has the larger magnitude decides the downward edge, a tie goes to
        // y, and z is ignored; for example {1, -9.8, 0} gives |−9.8| ≥ 1 with y negative, so 2.
        if (Math.abs(values[1]) >= Math.abs(values[0])) {
            return (values[1] >= 0) ? 0 : 2;
        }
        // Reached only when |x| > |y|; for example {-9.8, 1, 0} has x negative, so 3.
        return (values[0] >= 0) ? 1 : 3;
    }

    /**
     * 判定結果の通知先を登録する.
     *
     * @param listener 判定結果の通知先
     */
    public final void setDetectionResultListener(DetectionResultListener listener) {
        resultListener = listener;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // windowManager is set only here, so startDetection and stopDetection rely on onCreate
        // having run first.
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new LocalBinder around this service; WalkingalertServiceConnection
        // gets the service back from it with getService.
        return new LocalBinder(this);
    }

    /**
     * 歩行検出を開始する.
     */
    public void startDetection() {
        // A second start while running keeps the existing camera, sensor listener and timer
        // instead of adding another window.
        if (preview != null) {
            return;
        }
        // 1x1の重畳ウィンドウにプレビューを置く（サーフェスの生成でカメラが開く）
        preview = new CameraPreview(this, this, this);
        // Not focusable and not touchable, so the tiny window never takes key or touch input from
        // the screen below.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(1, 1,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        windowManager.addView(preview, params);

        buffer = new DetectionBuffer(this);
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(sensorListener,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);

        timer = new PeriodicTimer(this, new TimerTick() {
            @Override
            public void onTick() {
                // Skips ticks until the first accelerometer event has arrived, since buffer.values
                // is null before then.
                if (preview != null && buffer.values != null) {
                    CameraPreview.updateOrientation(preview, toOrientation(buffer.values));
                }
            }
        });
        timer.timer = new Timer();
        // The first tick comes after TICK_INTERVAL, then one every TICK_INTERVAL (1000 ms).
        timer.timer.schedule(new HandlerPostTask(timer), TICK_INTERVAL, TICK_INTERVAL);
    }

    /**
     * 歩行検出を停止し、カメラを解放する.
     */
    public void stopDetection() {
        // Each step is guarded or harmless on its own, so calling stop when nothing was started
        // does not fail.
        if (timer != null) {
            timer.timer.cancel();
            timer = null;
        }
        ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(sensorListener);
        if (preview != null) {
            // The camera is released before its view leaves the window, and preview is cleared
            // last so a later start can run again.
            preview.releaseCamera();
            windowManager.removeView(preview);
            preview = null;
        }
    }

    @Override
    public void onDetectionResult(int result) {
        // With no listener registered, results are dropped.
        if (resultListener != null) {
            resultListener.onStatus(result);
        }
    }

    /**
     * Does nothing here; WalkingalertService overrides it.
     */
    @Override
    public void onCameraState(boolean isActive) {
    }
}
