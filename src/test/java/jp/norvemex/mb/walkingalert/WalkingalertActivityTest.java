/*
 * Drives the main screen through Robolectric. Each test first seeds the app's saved state: overlay
 * and camera permission, the first-run flag, and the security password with the device admin. It
 * then launches the screen with AppStart.launch and taps views and dialog buttons. Finally it
 * checks saved preferences, visible texts, started activities and system shadows. The helpers
 * share the controller and activity fields, and every click idles the main looper so posted work
 * runs before the asserts. Dialog checks read the most recent dialog, so the order in which
 * dialogs open decides what each assert sees.
 */
package jp.norvemex.mb.walkingalert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.os.Process;
import android.os.UserManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import jp.norvemex.mb.walkingalert.dialog.AppInfoDialog;
import jp.norvemex.mb.walkingalert.dialog.LayerPermissionDialog;
import jp.norvemex.mb.walkingalert.dialog.MultiuserCheckDialog;
import jp.norvemex.mb.walkingalert.dialog.OpenCvInfoDialog;
import jp.norvemex.mb.walkingalert.dialog.PermissionDeclarationDialog;
import jp.norvemex.mb.walkingalert.dialog.TermsDialog;
import jp.norvemex.mb.walkingalert.dialog.UsePolicyDialog;

/**
 * The main screen's jobs, from the app's start with Robolectric playing the system.
 */
@RunWith(RobolectricTestRunner.class)
public class WalkingalertActivityTest {
	/**
	 * The cast only holds while the test application is WalkingalertApp.
	 */
	private final WalkingalertApp app = (WalkingalertApp) RuntimeEnvironment.getApplication();
	/**
	 * Device admin component that secure() activates and that the security-off and admin-lost
	 * tests expect to be removed.
	 */
	private final ComponentName admin = new ComponentName(app, LockReciever.class);
	/**
	 * One array serves both granting and the request asserts; assertArrayEquals compares contents,
	 * not identity.
	 */
	private final String[] camera = {Manifest.permission.CAMERA};
	private ActivityController<WalkingalertActivity> controller;
	private WalkingalertActivity a;

	/** Overlay and camera allowed, terms accepted: the main screen opens with no dialog on top. */
	private void ready() {
		ShadowSettings.setCanDrawOverlays(true);
		shadowOf(app).grantPermissions(camera);
		// True means the terms were already accepted; termsOnFirstRun saves false to make
		// TermsDialog open instead.
		app.saveFirstFlag(true);
	}

	/** Security mode on with the password 1234 and the app as active device admin. */
	private void secure() {
		// The stored value is the hash of "1234" with its length, so typing 1234 into the password
		// dialog later matches it.
		app.savePassword(app.hashBytes("1234".getBytes(), 4));
		app.saveSecurityMode(true);
		// Without an active admin, launch clears security mode, as adminLostResetsSecurity shows,
		// so this must be set before launch.
		shadowOf(policy()).setActiveAdmin(admin);
	}

	private DevicePolicyManager policy() {
		return (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
	}

	private void launch() {
		// Each call replaces both fields, so a second launch in one test works on a fresh activity
		// while earlier dialogs stay in the shadow's history.
		controller = AppStart.launch();
		a = controller.get();
	}

	private static void idle() {
		// Runs everything queued on the main looper; dialogs opened or closed from posted work are
		// only visible to asserts after this.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(View view) {
		view.performClick();
		idle();
	}

	private void click(int id) {
		click(a.findViewById(id));
	}

	private static Dialog top() {
		// The newest dialog created in this test, showing or not, which is why callers also check
		// isShowing; null when none was created.
		return ShadowDialog.getLatestDialog();
	}

	/** Clicks a view of the dialog on top and returns that dialog. */
	private Dialog press(int id) {
		// Captured before the click, because the click may open another dialog that then becomes
		// the latest.
		Dialog dialog = top();
		click(dialog.findViewById(id));
		return dialog;
	}

	/** Types a PIN into the password dialog on top and presses its OK. */
	private Dialog enter(String pin) {
		((EditText) top().findViewById(R.id.pass_dialog_editText1)).setText(pin);
		return press(R.id.pass_dialog_buttonOK);
	}

	/** Whether the dialog on top is showing the given string. */
	private boolean shows(int string) {
		// Message dialogs are recognised by their text, since they share one layout; the dialog
		// must also still be showing.
		return top().isShowing() && AppStart.texts(top().getWindow().getDecorView()).contains(a.getString(string));
	}

	private TextView text(int id) {
		return (TextView) a.findViewById(id);
	}

	private String stored(String key) {
		// Reads the value from a preferences file named after the key itself, returning null when
		// it is absent.
		return app.getSharedPreferences(key, Context.MODE_PRIVATE).getString(key, null);
	}

	private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	@Test
	public void launchShowsSavedState() {
		ready();
		secure();
		app.saveDetectionService(true);
		// Mode 2 is shown as Low in blue; modeChoiceOkSavesCancelKeeps shows mode 0 as High in
		// orange.
		app.saveModeNumber(2);
		launch();
		assertTrue(a.switchButton.isChecked());
		assertEquals("Low", text(R.id.my_type).getText().toString());
		assertEquals(Color.parseColor("#0068B7"), text(R.id.my_type).getCurrentTextColor());
		assertSecurityView(true);
		// With permissions, terms, admin and password all in place, launch opens no dialog at all.
		assertNull(top());
		// The switch set by the code at the start does not swallow the user's first move.
		click(a.switchButton);
		// Security mode routes the tap to the lock dialog, so the switch keeps its saved state
		// until the password is accepted.
		assertTrue(a.switchButton.isChecked());
		assertSame(a.lockDialog, top());
	}

	@Test
	public void otherUserGetsNoticeWhoseOkFinishes() {
		// A nonzero serial makes the current user not the owner; the service test uses 0 for the
		// owner.
		shadowOf((UserManager) app.getSystemService(Context.USER_SERVICE))
				.setSerialNumberForUser(Process.myUserHandle(), 10);
		launch();
		assertTrue(top() instanceof MultiuserCheckDialog && top().isShowing());
		press(R.id.multiuser_check_dialog_OK);
		assertFalse(top().isShowing());
		assertTrue(a.isFinishing());
	}

	@Test
	public void overlayAndCameraPermissions() {
		launch();
		Dialog overlay = top();
		assertTrue(overlay instanceof LayerPermissionDialog && overlay.isShowing());
		press(R.id.layerpermission_OKbutton);
		IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
		// Request code 2 is the overlay settings; the app settings use 3 and the question screen
		// 1.
		assertEquals(2, settings.requestCode);
		assertFalse(overlay.isShowing());
		// Back from the settings still without overlay: asked again; NG asks for the camera.
		shadowOf(a).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		assertTrue(overlay.isShowing());
		press(R.id.layerpermission_NGbutton);
		PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
		assertArrayEquals(camera, request.requestedPermissions);
		assertFalse(overlay.isShowing());

		// Camera refused with a rationale: the camera dialog, whose OK asks again.
		ShadowSettings.setCanDrawOverlays(true);
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(camera[0], true);
		int[] denied = {PackageManager.PERMISSION_DENIED};
		// Request code 0 with a denial, delivered directly as the system would.
		a.onRequestPermissionsResult(0, camera, denied);
		Dialog dialog = top();
		assertTrue(dialog instanceof PermissionDeclarationDialog && dialog.isShowing());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.permission_declaration_dialog_buttonOK).getVisibility());
		press(R.id.permission_declaration_dialog_buttonOK);
		assertFalse(dialog.isShowing());
		// A different request object proves the OK button asked for the camera again.
		assertNotSame(request, shadowOf(a).getLastRequestedPermission());
		assertArrayEquals(camera, shadowOf(a).getLastRequestedPermission().requestedPermissions);

		// Refused with no rationale: OK hidden, App opens the app settings.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(camera[0], false);
		a.onRequestPermissionsResult(0, camera, denied);
		// A second denial reuses the same dialog instance rather than creating another.
		assertSame(dialog, top());
		assertTrue(dialog.isShowing());
		// INVISIBLE rather than GONE, so the layout keeps the button's space.
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.permission_declaration_dialog_buttonOK).getVisibility());
		press(R.id.permission_declaration_dialog_buttonAPP);
		settings = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
		// The settings intent targets this package through a package: URI.
		assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());
		assertEquals(3, settings.requestCode);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void termsOnFirstRun() {
		ready();
		app.saveFirstFlag(false);
		launch();
		assertTrue(top() instanceof TermsDialog && top().isShowing());
		// OK stays disabled until the agreement checkbox is ticked.
		assertFalse(top().findViewById(R.id.use_dialog_buttonOK).isEnabled());
		press(R.id.use_dialog_buttonCancel);
		assertTrue(a.isFinishing());
		// Cancel finishes the activity without saving the flag, so the terms come back on the next
		// launch.
		assertFalse(app.getFirstFlag());

		// A second launch in the same test gets a new activity, which shows the terms again.
		launch();
		View ok = top().findViewById(R.id.use_dialog_buttonOK);
		// Each checkbox press flips the OK button's enabled state.
		press(R.id.use_checkbox);
		assertTrue(ok.isEnabled());
		press(R.id.use_checkbox);
		assertFalse(ok.isEnabled());
		press(R.id.use_checkbox);
		Dialog terms = press(R.id.use_dialog_buttonOK);
		assertFalse(terms.isShowing());
		assertFalse(a.isFinishing());
		assertTrue(app.getFirstFlag());
	}

	@Test
	public void detectionSwitchWithoutAndWithSecurity() {
		ready();
		launch();
		click(a.switchButton);
		// Without security mode the switch saves immediately, and the mode button is enabled only
		// while detection is on.
		assertTrue(app.getDetectionService());
		assertTrue(a.findViewById(R.id.modebutton).isEnabled());
		click(a.switchButton);
		assertFalse(app.getDetectionService());
		assertFalse(a.findViewById(R.id.modebutton).isEnabled());

		// With security mode the switch moves only once the password is accepted.
		secure();
		click(a.switchButton);
		assertFalse(a.switchButton.isChecked());
		assertSame(a.lockDialog, top());
		assertFalse(app.getDetectionService());
		// A wrong password leaves the switch off, and the next tap asks for the password again.
		enter("1111");
		// A wrong password closes the lock dialog and shows a message whose OK dismisses it.
		assertTrue(shows(R.string.password_dialog_2_1));
		press(R.id.mes_dialog_buttonOK);
		click(a.switchButton);
		assertFalse(a.switchButton.isChecked());
		assertSame(a.lockDialog, top());
		assertTrue(top().isShowing());
		assertFalse(app.getDetectionService());
		enter("1234");
		assertTrue(a.switchButton.isChecked());
		assertTrue(app.getDetectionService());
		// Turning detection off also needs the password; the switch stays on until it is entered.
		click(a.switchButton);
		assertTrue(a.switchButton.isChecked());
		enter("1234");
		assertFalse(a.switchButton.isChecked());
		assertFalse(app.getDetectionService());
	}

	@Test
	public void modeChoiceOkSavesCancelKeeps() {
		ready();
		app.saveDetectionService(true);
		launch();
		click(R.id.modebutton);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// With no saved mode the list opens at position 1.
		assertEquals(1, dialog.getListView().getCheckedItemPosition());
		shadowOf(dialog).clickOnItem(0);
		// The positive button saves the chosen position and refreshes the label and its colour.
		click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		assertFalse(dialog.isShowing());
		assertEquals(0, app.getModeNumber());
		assertEquals("High", text(R.id.my_type).getText().toString());
		assertEquals(Color.parseColor("#F39800"), text(R.id.my_type).getCurrentTextColor());

		click(R.id.modebutton);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(2);
		// Negative discards the choice of item 2, keeping mode 0.
		click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertFalse(dialog.isShowing());
		assertEquals(0, app.getModeNumber());
		assertEquals("High", text(R.id.my_type).getText().toString());
	}

	@Test
	public void securityOn() {
		ready();
		launch();
		click(R.id.passbutton);
		// The toggle does not move when tapped; it opens the set-password dialogs instead.
		assertFalse(a.passButton.isChecked());
		assertTrue(shows(R.string.set_password_dialog_1_1));
		// A two-digit entry is not accepted: the same dialog stays up and waits for another entry.
		Dialog first = enter("12");
		assertSame(first, top());
		assertTrue(first.isShowing());
		enter("1234");
		assertTrue(shows(R.string.set_password_dialog_2_1));
		// A confirmation that differs (5678 after 1234) ends with a message and starts no question
		// screen.
		enter("5678");
		assertTrue(shows(R.string.set_password_dialog_3_1_2));
		press(R.id.mes_dialog_buttonOK);
		assertNull(shadowOf(a).getNextStartedActivityForResult());

		click(R.id.passbutton);
		enter("1234");
		enter("1234");
		// Matching entries show the success message, whose OK starts QuestionActivity with request
		// code 1.
		assertTrue(shows(R.string.set_password_dialog_3_1_1));
		press(R.id.mes_dialog_buttonOK);
		IntentForResult question = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(QuestionActivity.class.getName(), question.intent.getComponent().getClassName());
		assertEquals(1, question.requestCode);
		// Backing out of the question screen asks for the password confirmation again.
		shadowOf(a).receiveResult(question.intent, Activity.RESULT_CANCELED, null);
		assertTrue(shows(R.string.set_password_dialog_2_1));
		enter("1234");
		press(R.id.mes_dialog_buttonOK);
		question = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(1, question.requestCode);

		// The question screen turns security mode on with the admin active, then answers RESULT_OK.
		shadowOf(policy()).setActiveAdmin(admin);
		app.saveSecurityMode(true);
		shadowOf(a).receiveResult(question.intent, Activity.RESULT_OK, null);
		assertTrue(shows(R.string.set_question_dialog_2_1));
		controller.pause();
		// Pausing unbinds the service, leaving exactly one unbound connection.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		controller.resume();
		// Idling after resume lets the security view refresh from the saved state.
		idle();
		assertSecurityView(true);
	}

	/** Whether the toggle, the security text and setbutton show the security mode as on or off. */
	private void assertSecurityView(boolean on) {
		// The toggle, the on/off text and the enabled state of setbutton must all agree.
		assertEquals(on, a.passButton.isChecked());
		assertEquals(a.getString(on ? R.string.security_mode_on : R.string.security_mode_off),
				text(R.id.security_type).getText().toString());
		assertEquals(on, a.findViewById(R.id.setbutton).isEnabled());
	}

	@Test
	public void lockedActionRunsOnlyWithTheRightPassword() {
		ready();
		secure();
		app.saveDetectionService(true);
		launch();
		click(R.id.modebutton);
		// Both taps go to the lock dialog while security is on; it is the one on top.
		click(R.id.infoButton);
		assertSame(a.lockDialog, top());
		Dialog lock = enter("0000");
		assertFalse(lock.isShowing());
		assertTrue(shows(R.string.password_dialog_2_1));
		// A wrong password runs neither locked action, so no mode list was opened.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		press(R.id.mes_dialog_buttonOK);

		click(R.id.modebutton);
		// The right password runs the pending mode choice, which opens its AlertDialog.
		enter("1234");
		assertFalse(lock.isShowing());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The whole entry is checked, whatever its length.
		assertFalse(app.verifyPassword("12345".getBytes(), 5));
		assertFalse(app.isPasswordCorrect("12".getBytes()));
	}

	@Test
	public void changePasswordThenSecurityOff() {
		ready();
		secure();
		// A saved question answer and number let the test check that turning security off clears
		// them.
		app.saveQuestionAnswer(app.hashString("cat", 3));
		app.saveQuestionNumber(3);
		launch();
		// setbutton asks for the current password, then for the new one twice.
		click(R.id.setbutton);
		enter("1234");
		assertTrue(shows(R.string.new_password_dialog_1_1));
		enter("5678");
		assertTrue(shows(R.string.new_password_dialog_2_1));
		enter("5678");
		assertTrue(shows(R.string.set_password_dialog_3_1_1));
		press(R.id.mes_dialog_buttonOK);
		// After a password change the question screen is started again with request code 1.
		assertEquals(1, shadowOf(a).getNextStartedActivityForResult().requestCode);

		// The restart alarm set while detecting stays while security mode is on.
		a.service.startDetection();
		a.service.stopDetection();
		assertEquals(1, alarms().size());
		// Turning security off needs the password, so the toggle and the saved mode stay on until
		// it is entered.
		click(R.id.passbutton);
		assertTrue(a.passButton.isChecked());
		assertTrue(app.getSecurityMode());
		enter("1234");
		// Cleared values are stored as a single space, not removed.
		assertEquals(" ", stored("Password"));
		assertEquals(" ", stored("QuestionAnswer"));
		assertEquals(0, app.getQuestionNumber());
		// Turning security off also removes the device admin and cancels the alarm.
		assertFalse(policy().isAdminActive(admin));
		assertTrue(alarms().isEmpty());
		assertFalse(app.getSecurityMode());
		assertSecurityView(false);
	}

	@Test
	public void infoMenu() {
		ready();
		launch();
		click(R.id.infoButton);
		Dialog menu = top();
		// The info menu is the activity's informationDialog field.
		assertSame(a.informationDialog, menu);
		assertTrue(menu.isShowing());
		press(R.id.Info_menu1);
		// Menu item 1 closes the menu and opens the app info dialog.
		Dialog info = top();
		assertTrue(info instanceof AppInfoDialog && info.isShowing());
		assertFalse(menu.isShowing());
		assertTrue(AppStart.texts(info.getWindow().getDecorView()).contains("Version 1.0"));
		// Tapping this text swaps the app info dialog for the OpenCV info dialog.
		press(R.id.info_app_dialog_text3);
		assertTrue(top() instanceof OpenCvInfoDialog && top().isShowing());
		assertFalse(info.isShowing());
		press(R.id.info_opencv_buttonOK);

		click(R.id.infoButton);
		// Menu item 2 closes the menu and opens the use policy dialog.
		press(R.id.Info_menu2);
		assertTrue(top() instanceof UsePolicyDialog && top().isShowing());
		assertFalse(menu.isShowing());
	}

	@Test
	public void adminLostResetsSecurity() {
		ready();
		secure();
		app.saveQuestionAnswer(app.hashString("cat", 3));
		app.saveQuestionNumber(3);
		// The admin is removed before launch, so starting the screen itself clears the password,
		// answer, question number and security mode.
		policy().removeActiveAdmin(admin);
		launch();
		assertEquals(" ", stored("Password"));
		assertEquals(" ", stored("QuestionAnswer"));
		assertEquals(0, app.getQuestionNumber());
		assertFalse(app.getSecurityMode());
		assertSecurityView(false);
	}
}
