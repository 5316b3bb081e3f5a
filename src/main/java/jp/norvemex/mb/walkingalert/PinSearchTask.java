/*
 * Tries every four-digit PIN from 0000 to 9999 on a background thread against the app's stored
 * password check. The first match is stored as the answer on the main thread, and it is shown if
 * the secret question has already been answered. When no PIN matches, the result is null and
 * nothing changes.
 */
package jp.norvemex.mb.walkingalert;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Locale;

/**
 * 保存されたハッシュから4桁のパスワードを探すタスク
 */
final class PinSearchTask extends AsyncTask<Void, Void, String> {
	/**
	 * アプリケーションクラス
	 */
	final WalkingalertApp app;

	PinSearchTask(Context context) {
		// The context must be the WalkingalertApp instance, or this cast fails.
		this.app = (WalkingalertApp) context;
	}

	@Override
	protected final String doInBackground(Void... params) {
		for (int i = 0; i < 10000; i++) {
			// Zero-padded, so 7 becomes "0007".
			String pin = String.format(Locale.US, "%04d", i);
			if (this.app.isPasswordCorrect(pin.getBytes())) {
				return pin;
			}
		}
		return null;
	}

	@Override
	protected final void onPostExecute(String pin) {
		if (pin != null) {
			this.app.setAnswer(pin);
			// 質問に正しく答え済みなら、パスワードを表示する
			if (this.app.getAuthenticated()) {
				this.app.showAnswerDialog();
				// Cleared so that a later search does not show the dialog again without a fresh
				// correct answer.
				this.app.setAuthenticated(false);
			}
		}
	}
}
