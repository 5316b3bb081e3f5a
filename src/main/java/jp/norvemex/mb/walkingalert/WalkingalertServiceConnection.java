/*
 * Connects the main activity to the running service. On connect it gets the WalkingalertService
 * from the LocalBinder and marks the activity bound; on disconnect only the flag is cleared.
 */
package jp.norvemex.mb.walkingalert;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import jp.co.torvora.detectioncamera.service.LocalBinder;

/**
 * ウォーキングアラートServiceとの接続
 */
final class WalkingalertServiceConnection implements ServiceConnection {
	final WalkingalertActivity activity;

	WalkingalertServiceConnection(WalkingalertActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		this.activity.service = (WalkingalertService) ((LocalBinder) binder).getService();
		this.activity.bound = true;
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// The service reference is left in place, so bound is what tells whether it is still
		// connected.
		this.activity.bound = false;
	}
}
