/*
 * Posted by HandlerPostTask; when the handler runs it, it calls onTick on the PeriodicTimer's
 * callback.
 */
package jp.co.torvora.detectioncamera.service;

/**
 * 実行ロジック.
 */
final class TimerTickRunnable implements Runnable {
    /**
     * 持ち主.
     */
    final HandlerPostTask owner;
    /** コンストラクタ.
     */
    TimerTickRunnable(HandlerPostTask owner) {
        this.owner = owner;
    }

    /**
     * 実行ロジック.
     */
    @Override
    public final void run() {
        owner.owner.callback.onTick();
    }
}
