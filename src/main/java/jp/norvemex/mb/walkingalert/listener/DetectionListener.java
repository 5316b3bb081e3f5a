/*
 * Receives user input from the toast views: touches on one, text or OK taps on the other.
 */
package jp.norvemex.mb.walkingalert.listener;

public interface DetectionListener {
	void onTouched();

	void onTextClicked();

	void onOkClicked();
}
