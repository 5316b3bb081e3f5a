/*
 * Groups the parts of a periodic tick: a Handler, the TimerTick callback and a Timer that starts
 * as null. HandlerPostTask and TimerTickRunnable reach the handler and callback through this
 * object.
 */
package jp.co.torvora.detectioncamera.service;

import android.os.Handler;

import java.util.Timer;

/**
 * 一定間隔にイベント通知するタイマー.
 */
final class PeriodicTimer {
    /**
     * 持ち主.
     */
    final DetectionCameraService service;
    /**
     * MessageQueue用ハンドラ.
     */
    Handler handler;
    /**
     * コールバック関数.
     */
    TimerTick callback;
    /**
     * タイマ.
     */
    Timer timer;

    /*
     * コンストラクタ.
     * @param callback コールバック関数
     */
    PeriodicTimer(DetectionCameraService service, TimerTick callback) {
        this.service = service;
        // new Handler() binds to the calling thread's Looper and throws if that thread has none,
        // so ticks are delivered to the constructing thread.
        handler = new Handler();
        this.callback = callback;
        timer = null;
    }

}
