/*
 * Each timer run posts a TimerTickRunnable to the owner's Handler, so onTick runs on that
 * handler's thread instead of the Timer thread.
 */
package jp.co.torvora.detectioncamera.service;

import java.util.TimerTask;

/**
 * 定期実行されるタスク.
 */
final class HandlerPostTask extends TimerTask {
    final PeriodicTimer owner;
    /** コンストラクタ.
     */
    HandlerPostTask(PeriodicTimer owner) {
        super();
        this.owner = owner;
    }

    /**
     * 実行メッセージ.
     */
    @Override
    public final void run() {
        owner.handler.post(new TimerTickRunnable(this));
    }
}
