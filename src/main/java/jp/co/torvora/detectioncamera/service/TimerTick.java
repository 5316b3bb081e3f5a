package jp.co.torvora.detectioncamera.service;

/**
 * PeriodicTimerのイベントハンドラ.
 */
interface TimerTick {
    /**
     * PeriodicTimerのイベントハンドラ.
     */
    void onTick();
}
