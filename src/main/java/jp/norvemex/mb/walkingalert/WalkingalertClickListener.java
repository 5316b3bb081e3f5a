/*
 * Handles the main-screen buttons by view id: the mode, password and settings buttons each store a
 * pending action number and let the activity handle it. The info button opens the information
 * dialog only when no other dialog is showing.
 */
package jp.norvemex.mb.walkingalert;

import android.view.View;

/**
 * メイン画面のボタンのクリックリスナ
 */
final class WalkingalertClickListener implements View.OnClickListener {
	final WalkingalertActivity activity;

	WalkingalertClickListener(WalkingalertActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.modebutton:
			this.activity.app.setPendingAction(3);
			WalkingalertActivity.handlePendingAction(this.activity);
			break;
		case R.id.passbutton:
			// トグルは処理が終わるまで保存された状態に戻す
			this.activity.app.setPendingAction(this.activity.app.getSecurityMode() ? 7 : 4);
			this.activity.updateSecurityView();
			WalkingalertActivity.handlePendingAction(this.activity);
			break;
		case R.id.setbutton:
			this.activity.app.setPendingAction(5);
			WalkingalertActivity.handlePendingAction(this.activity);
			break;
		case R.id.infoButton:
			if (this.activity.isNoDialogShowing()) {
				WalkingalertActivity.showInformationDialog(this.activity);
			}
			break;
		default:
			break;
		}
	}
}
