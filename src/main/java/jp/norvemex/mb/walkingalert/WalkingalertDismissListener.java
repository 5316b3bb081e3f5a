/*
 * Closes the detection-mode list; the mode held in selectedMode is not saved, so the stored mode
 * stays unchanged.
 */
package jp.norvemex.mb.walkingalert;

import android.content.DialogInterface;

/**
 * 検出モード選択ダイアログのキャンセルボタンのリスナ
 */
final class WalkingalertDismissListener implements DialogInterface.OnClickListener {
	final WalkingalertActivity activity;

	WalkingalertDismissListener(WalkingalertActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
