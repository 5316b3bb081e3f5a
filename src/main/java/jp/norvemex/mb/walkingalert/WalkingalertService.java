/*
 * Builds a walking alert on the camera detection service. Each detection result updates a count of
 * consecutive walking results, and a one-second AlertTimer compares that count with the threshold
 * for the saved mode to show or remove a full-width overlay warning. The running state is saved in
 * the app so that onStartCommand can restore it. A repeating alarm that broadcasts ALARM_START to
 * AlarmReceiver stays scheduled while detection runs or security mode is on. A second overlay
 * appears when the camera reports itself inactive; its text opens the main screen and its OK turns
 * that notice off.
 */
package jp.norvemex.mb.walkingalert;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.WindowManager;

import java.util.List;
import java.util.Timer;

import jp.co.torvora.detectioncamera.service.DetectionCameraService;
import jp.co.torvora.detectioncamera.service.DetectionResultListener;
import jp.norvemex.mb.walkingalert.dialer.PhonePackages;
import jp.norvemex.mb.walkingalert.listener.DetectionListener;
import jp.norvemex.mb.walkingalert.timer.AlertTimer;
import jp.norvemex.mb.walkingalert.timer.TickListener;
import jp.norvemex.mb.walkingalert.timer.TickTask;
import jp.norvemex.mb.walkingalert.toast.DeviceToastView;
import jp.norvemex.mb.walkingalert.toast.WalkToastView;

/**
 * 歩きスマホを検知して警告を表示するサービス
 */
public class WalkingalertService extends DetectionCameraService
		implements DetectionResultListener, TickListener, DetectionListener {

	/**
	 * 警告表示までに続けて必要な歩行判定の数（検出モード 0:高、1:中、2:低 の順）
	 */
	static final int[] WALK_COUNTS = {5, 10, 15};

	/**
	 * 警告表示の判定間隔（ミリ秒）
	 */
	static final long TICK_INTERVAL = 1000L;

	/**
	 * サービス再起動アラームの間隔（ミリ秒）
	 */
	static final long ALARM_INTERVAL = 60000L;

	/**
	 * アプリケーションクラス
	 */
	private WalkingalertApp app = null;

	/**
	 * 警告表示の判定タイマー
	 */
	AlertTimer alertTimer = null;

	/**
	 * 続けて歩行中と判定された数
	 */
	int walkCount = 0;

	/**
	 * 歩きスマホの警告表示
	 */
	WalkToastView walkView = null;

	/**
	 * カメラが使えないときの表示
	 */
	DeviceToastView deviceView = null;

	@Override
	public void onCreate() {
		super.onCreate();
		app = (WalkingalertApp) getApplication();
		// Registering itself means the base onDetectionResult forwards every result to onStatus
		// here.
		setDetectionResultListener(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 起動時・ロック解除時・アラーム時・タスク削除時は、保存された稼働状態に戻す
		if (app.getDetectionService()) {
			startDetection();
		}
		// START_STICKY asks the system to recreate the service after it is killed, which brings it
		// back through onStartCommand.
		return START_STICKY;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		// Tells AlarmReceiver with action TASK_REMOVE when the app's task is removed from the
		// recent list.
		Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
		intent.setAction("TASK_REMOVE");
		sendBroadcast(intent);
	}

	@Override
	public void startDetection() {
		// super skips a repeat start, and the null check keeps the timer and alarm from being
		// created twice.
		super.startDetection();
		app.saveDetectionService(true);
		if (alertTimer == null) {
			alertTimer = new AlertTimer(this);
			alertTimer.timer = new Timer();
			alertTimer.timer.schedule(new TickTask(alertTimer), TICK_INTERVAL, TICK_INTERVAL);

			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			// ELAPSED_REALTIME does not wake the device; the first alarm comes 60 s from now, then
			// every 60 s.
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
					SystemClock.elapsedRealtime() + ALARM_INTERVAL, ALARM_INTERVAL, getAlarmIntent());
		}
	}

	@Override
	public void stopDetection() {
		super.stopDetection();
		app.saveDetectionService(false);
		if (alertTimer != null) {
			alertTimer.timer.cancel();
			alertTimer = null;
		}
		// Reset so that a later start counts from zero.
		walkCount = 0;
		removeWalkView();
		removeDeviceView();
		// When security mode is on, the alarm stays scheduled even with detection off.
		if (!app.getSecurityMode()) {
			cancelAlarm();
		}
	}

	/**
	 * サービス再起動アラームを解除する
	 */
	public final void cancelAlarm() {
		((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(getAlarmIntent());
	}

	/**
	 * AlarmReceiverにALARM_STARTを送るPendingIntent
	 */
	private PendingIntent getAlarmIntent() {
		Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
		intent.setAction("ALARM_START");
		// The same action and request code 0 each time give equal PendingIntents, so cancelAlarm
		// removes the alarm set in startDetection.
		return PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	public void onStatus(int result) {
		// Only 1 counts as walking, and any other value breaks the run; results 1, 1, 0, 1 give
		// counts 1, 2, 0, 1.
		if (result == 1) {
			walkCount++;
		} else {
			walkCount = 0;
		}
	}

	@Override
	public void onTick() {
		// For mode 0 the threshold is 5, so after five 1s in a row the next tick shows the warning
		// unless a phone app is in front. A touch removes the view but not the count, so the next
		// tick shows it again while the count stays at or above the threshold.
		if (walkCount >= WALK_COUNTS[app.getModeNumber()] && !isPhoneAppInFront()) {
			showWalkView();
		} else {
			removeWalkView();
		}
	}

	/**
	 * 前面のアプリが電話アプリかどうか
	 */
	private boolean isPhoneAppInFront() {
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
		// An empty task list or a null top activity counts as no phone app in front.
		if (tasks.isEmpty()) {
			return false;
		}
		ComponentName top = tasks.get(0).topActivity;
		return top != null && PhonePackages.isPhonePackage(top.getPackageName());
	}

	@Override
	public void onCameraState(boolean isActive) {
		// Adds at most one notice at a time, and none once the user has turned it off with OK.
		if (!isActive && deviceView == null && app.getDeviceViewFlag()) {
			deviceView = new DeviceToastView(this);
			deviceView.setDetectionListener(this);
			windowManager.addView(deviceView, getOverlayParams());
		}
	}

	@Override
	public void onTouched() {
		removeWalkView();
	}

	@Override
	public void onTextClicked() {
		removeDeviceView();
		Intent intent = new Intent(getApplicationContext(), WalkingalertActivity.class);
		// NEW_TASK is needed to start an activity from a service context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public void onOkClicked() {
		removeDeviceView();
		app.saveDeviceViewFlag(false);
	}

	/**
	 * 重畳表示のウィンドウ設定
	 */
	private WindowManager.LayoutParams getOverlayParams() {
		// Full width and content height, centered; not focusable so keys go to the app below, but
		// touchable so the views get taps.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.CENTER;
		return params;
	}

	/**
	 * The null checks make show and remove safe to repeat on every tick, adding or removing the
	 * view only once.
	 */
	private void showWalkView() {
		if (walkView == null) {
			walkView = new WalkToastView(this);
			walkView.setDetectionListener(this);
			windowManager.addView(walkView, getOverlayParams());
		}
	}

	private void removeWalkView() {
		if (walkView != null) {
			windowManager.removeView(walkView);
			walkView = null;
		}
	}

	private void removeDeviceView() {
		if (deviceView != null) {
			windowManager.removeView(deviceView);
			deviceView = null;
		}
	}
}
