package jp.norvemex.mb.walkingalert;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start. Android's launcher starts the app; here Robolectric is the phone, and this
 * class does only the system's part: it creates WalkingalertService, hands its binder to the
 * activity's bindService, launches WalkingalertActivity, prints what the main screen and the
 * dialog on top show and writes target/start.png.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/**
	 * Creates the service as the system would and answers bindService with its binder.
	 */
	static WalkingalertService createService() {
		Application app = RuntimeEnvironment.getApplication();
		WalkingalertService service = Robolectric.buildService(WalkingalertService.class).create().get();
		Intent intent = new Intent(app, WalkingalertService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, WalkingalertService.class), service.onBind(intent));
		return service;
	}

	/**
	 * Launches the main screen as the launcher would.
	 */
	static ActivityController<WalkingalertActivity> launch() {
		createService();
		ActivityController<WalkingalertActivity> controller =
				Robolectric.buildActivity(WalkingalertActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/**
	 * The texts of a window's views, in layout order.
	 */
	static String texts(View view) {
		StringBuilder out = new StringBuilder();
		if (view.getVisibility() == View.VISIBLE && view instanceof TextView
				&& ((TextView) view).getText().length() > 0) {
			out.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}

	@Test
	public void start() throws Exception {
		WalkingalertActivity activity = launch().get();
		System.out.println("Main screen:" + texts(activity.findViewById(android.R.id.content)));
		System.out.println("  detection switch: " + (activity.switchButton.isChecked() ? "on" : "off"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		screen.draw(canvas);
		if (dialog != null && dialog.isShowing()) {
			View window = dialog.getWindow().getDecorView();
			System.out.println("Dialog on top:" + texts(window));
			canvas.drawARGB(0x80, 0, 0, 0);
			canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
		}
		File file = new File("target/start.png");
		FileOutputStream stream = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		stream.close();
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
