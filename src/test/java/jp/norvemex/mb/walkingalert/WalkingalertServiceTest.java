/*
 * Exercises the detection service with Robolectric. Camera frames are fed through the shadow
 * camera's preview callback, and the warning timer is driven by calling onTick directly. Overlay
 * windows are read from the window manager shadow and alarms from the alarm shadow. The tests
 * cover the walk warning, the camera-failure view and the broadcast receivers that start the
 * service. The service field is shared so the After hook can stop detection and its timers after
 * every test.
 */
package jp.norvemex.mb.walkingalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Process;
import android.os.UserManager;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import jp.co.torvora.detectioncamera.service.DetectionCameraServiceTest;
import jp.norvemex.mb.walkingalert.timer.TickTask;
import jp.norvemex.mb.walkingalert.toast.DeviceToastView;
import jp.norvemex.mb.walkingalert.toast.WalkToastView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class WalkingalertServiceTest {
	WalkingalertApp app = (WalkingalertApp) RuntimeEnvironment.getApplication();
	/**
	 * Captured once per test instance; every assert on alarms reads this shadow.
	 */
	ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	WalkingalertService service;
	Camera camera;
	/**
	 * Luminance of the last frame sent; starts at 0.
	 */
	int luminance;

	@After
	public void stopTimers() {
		// Guards a test that fails before assigning the service.
		if (service != null) {
			service.stopDetection();
		}
	}

	/** The overlay windows. */
	List<View> windows() {
		// The views currently added to the window manager, that is, the service's overlays.
		return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	/** Whether the camera preview window is shown. */
	boolean previewShown() {
		// The camera preview is the only SurfaceView among the overlays.
		return windows().stream().anyMatch(view -> view instanceof SurfaceView);
	}

	/** The camera sends frames, changing (walking) or still, then the warning timer ticks. */
	void frames(int count, boolean moving) {
		for (int i = 0; i < count; i++) {
			// Moving frames alternate 0 and 99, a difference of 99 on every pixel, far above the
			// detector's threshold of 24, so each one after the reference counts as walking; still
			// frames repeat the value, giving a difference of 0.
			luminance = moving ? 99 - luminance : luminance;
			shadowOf(camera).invokePreviewCallback(DetectionCameraServiceTest.frame(luminance));
		}
		// One tick after the whole batch, so the warning is decided once per call.
		service.onTick();
	}

	/** Puts an app of the package in front. */
	void front(String packageName) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// The service only looks at the top activity's package.
		task.topActivity = new ComponentName(packageName, packageName + ".Main");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
	}

	@Test
	public void switchTurnsDetectionOnAndOff() {
		ShadowSettings.setCanDrawOverlays(true);
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		app.saveFirstFlag(true);
		WalkingalertActivity activity = AppStart.launch().get();
		service = activity.service;
		activity.switchButton.performClick();
		assertTrue(app.getDetectionService());
		assertTrue(previewShown());
		camera = DetectionCameraServiceTest.open(service);
		assertTrue(shadowOf(camera).isPreviewing());
		// The first scheduled alarm's pending intent carries the ALARM_START action.
		assertEquals("ALARM_START", shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent().getAction());

		// Captured before stopping; afterwards, scheduling on it throws IllegalStateException,
		// which shows the timer was cancelled.
		Timer timer = service.alertTimer.timer;
		activity.switchButton.performClick();
		assertFalse(app.getDetectionService());
		assertTrue(shadowOf(camera).isReleased());
		assertThrows(IllegalStateException.class, () -> timer.schedule(new TickTask(null), 1));
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertFalse(previewShown());
	}

	@Test
	public void changingFramesRaiseTheWalkWarning() {
		service = AppStart.createService();
		service.startDetection();
		camera = DetectionCameraServiceTest.open(service);
		// the first frame is the reference, so 10 frames give 9 walking results; middle mode needs 10
		frames(10, true);
		assertNull(service.walkView);
		// The eleventh frame gives the tenth walking result, which is enough for the warning.
		frames(1, true);
		WalkToastView view = service.walkView;
		assertTrue(windows().contains(view));
		// One still frame makes the warning go away.
		frames(1, false);
		assertFalse(windows().contains(view));

		// While this package is in front, walking frames raise no warning.
		front("com.android.dialer");
		frames(10, true);
		assertNull(service.walkView);
		front(app.getPackageName());
		// With the app's own package in front, a tick alone brings the warning back.
		service.onTick();
		view = service.walkView;
		((ViewGroup) view).getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertNull(service.walkView);
		assertFalse(windows().contains(view));
	}

	@Test
	public void higherSensitivityNeedsFewerWalkingResults() {
		service = AppStart.createService();
		int[] needed = new int[3];
		for (int mode = 0; mode < 3; mode++) {
			app.saveModeNumber(mode);
			// A still status before each mode resets the count; the loop then counts walking
			// statuses until the warning appears, capped at 100.
			service.onStatus(0);
			while (service.walkView == null && needed[mode] < 100) {
				service.onStatus(1);
				service.onTick();
				needed[mode]++;
			}
			// A still status and a tick remove the warning before the next mode.
			service.onStatus(0);
			service.onTick();
			assertNull(service.walkView);
		}
		// Mode 0 needs the fewest walking results, mode 2 the most, and all stay under the cap.
		assertTrue(needed[0] < needed[1] && needed[1] < needed[2] && needed[2] < 100);
	}

	@Test
	public void cameraFailureShowsTheDeviceViewOnce() {
		service = AppStart.createService();
		app.saveDeviceViewFlag(true);
		// The saved flag lets the failure view appear; a second failure adds no second window.
		service.onCameraState(false);
		DeviceToastView view = service.deviceView;
		service.onCameraState(false);
		assertEquals(Arrays.asList(view), windows());
		// This text closes the view and starts the activity with FLAG_ACTIVITY_NEW_TASK, which
		// Android requires when starting from a non-activity context.
		view.findViewById(R.id.device_toast_text3).performClick();
		assertTrue(windows().isEmpty());
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(WalkingalertActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		service.onCameraState(false);
		// OK clears the saved flag, so later failures show nothing.
		service.deviceView.findViewById(R.id.device_toast_buttonOK).performClick();
		assertTrue(windows().isEmpty());
		assertFalse(app.getDeviceViewFlag());
		service.onCameraState(false);
		assertTrue(windows().isEmpty());

		// The camera opens, but one that lists no picture sizes can't be set up for detection.
		app.saveDeviceViewFlag(true);
		Camera.open().getParameters().remove("picture-size-values");
		service.startDetection();
		DetectionCameraServiceTest.open(service);
		assertTrue(windows().contains(service.deviceView));
	}

	@Test
	public void broadcastsStartTheServiceForTheOwnerWhichResumesDetection() {
		Object[][] broadcasts = {{new BootReceiver(), Intent.ACTION_BOOT_COMPLETED},
				{new KeyguardlockReceiver(), Intent.ACTION_USER_PRESENT},
				{new AlarmReceiver(), "ALARM_START"}, {new AlarmReceiver(), "TASK_REMOVE"}};
		// Serial 10 is another user and starts nothing; serial 0 is the owner and every broadcast
		// starts the service.
		for (long serial : new long[] {10, 0}) {
			shadowOf((UserManager) app.getSystemService(Context.USER_SERVICE)).setSerialNumberForUser(Process.myUserHandle(), serial);
			for (Object[] broadcast : broadcasts) {
				((BroadcastReceiver) broadcast[0]).onReceive(app, new Intent((String) broadcast[1]));
				Intent started = shadowOf(app).getNextStartedService();
				assertEquals(serial == 0, started != null
						&& started.getComponent().getClassName().equals(WalkingalertService.class.getName()));
			}
		}

		// With detection not saved, a start command schedules no alarm.
		service = Robolectric.buildService(WalkingalertService.class).create().startCommand(0, 1).get();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		app.saveDetectionService(true);
		// Once detection is saved, a start command resumes it: preview shown and one alarm.
		service.onStartCommand(null, 0, 2);
		assertTrue(previewShown());
		assertEquals(1, alarms.getScheduledAlarms().size());
		// Removing the task sends a TASK_REMOVE broadcast addressed explicitly to AlarmReceiver.
		service.onTaskRemoved(null);
		Intent sent = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("TASK_REMOVE", sent.getAction());
		assertEquals(AlarmReceiver.class.getName(), sent.getComponent().getClassName());
		// with security mode on, the alarm outlives detection
		app.saveSecurityMode(true);
		service.stopDetection();
		assertEquals(1, alarms.getScheduledAlarms().size());
	}
}
