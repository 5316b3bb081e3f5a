/*
 * Turns a user flip of the detection switch into pending action 1 (on) or 2 (off) and lets the
 * activity handle it. When security mode is on, the switch is first turned back, so it shows the
 * saved state until the password passes.
 */
package jp.norvemex.mb.walkingalert;

import android.widget.CompoundButton;

/**
 * 稼働モード切替スイッチのリスナ
 */
final class WalkingalertCheckListener implements CompoundButton.OnCheckedChangeListener {
	final WalkingalertActivity activity;

	WalkingalertCheckListener(WalkingalertActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// コードによる切替は何もしない
		if (this.activity.changed) {
			this.activity.changed = false;
			return;
		}
		this.activity.app.setPendingAction(isChecked ? 1 : 2);
		if (this.activity.app.getSecurityMode()) {
			// パスワードが通るまでスイッチを元に戻す
			button.setChecked(!isChecked);
		}
		WalkingalertActivity.handlePendingAction(this.activity);
	}
}
