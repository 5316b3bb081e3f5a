package jp.norvemex.mb.walkingalert.listener;

/**
 * Events from the toast views: a touch on the walk view, or the text or OK on the device view.
 */
public abstract interface DetectionListener {
	public abstract void onTouched();

	public abstract void onTextClicked();

	public abstract void onOkClicked();
}
