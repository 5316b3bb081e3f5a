/*
 * Callback run on the AlertTimer handler's thread each time a TickTask fires.
 */
package jp.norvemex.mb.walkingalert.timer;

public interface TickListener {
	void onTick();
}
