/*
 * Delivers one tick by calling the owning AlertTimer's listener on the handler's thread.
 */
package jp.norvemex.mb.walkingalert.timer;

final class TickRunnable implements Runnable {
    final TickTask task;

    TickRunnable(TickTask task) {
        this.task = task;
    }

    public final void run() {
        this.task.owner.listener.onTick();
    }
}
