/*
 * Drives the forgotten-password path end to end. Setup stores a hashed PIN 4821, a hashed answer
 * "Rex" for question index 2, security mode on and device admin active, grants overlay and camera
 * permission, then runs a PinSearchTask. One test answers the question right, then wrong, then
 * cancels. The other clears the found PIN, answers first and checks that the PIN appears only once
 * the search ends.
 */
package jp.norvemex.mb.walkingalert;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class PinSearchTaskTest {
	WalkingalertApp app;
	WalkingalertActivity activity;

	/**
	 * PIN 4821 and the answer "Rex" to the third question stored, security on, admin active; a
	 * fresh search has run, after the one the app's start runs (its executor is serial).
	 */
	@Before
	public void store() throws Exception {
		app = (WalkingalertApp) RuntimeEnvironment.getApplication();
		// In each hash call here, the number matches the length of the text: 4 for "4821", 3 for
		// "Rex".
		app.savePassword(app.hashBytes("4821".getBytes(), 4));
		app.saveQuestionAnswer(app.hashString("Rex", 3));
		// Index 2 is the third question, which ask checks against R.string.question3.
		app.saveQuestionNumber(2);
		app.saveSecurityMode(true);
		app.saveFirstFlag(true);
		shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
				.setActiveAdmin(new ComponentName(app, LockReciever.class));
		ShadowSettings.setCanDrawOverlays(true);
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		search();
	}

	/** Runs the search as the app's start does and delivers its result on the main thread. */
	void search() throws Exception {
		// get waits up to 60 s for up to 10000 checks; idling the main looper then runs
		// onPostExecute.
		new PinSearchTask(app).execute().get(60, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Password dialog → forgotten-password link → answer typed, Enter: returns the question. */
	Dialog ask(String answer) {
		activity.findViewById(R.id.modebutton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.pass_dialog_text3).performClick();
		Dialog question = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.question3), text(question, R.id.ques_dialog_text2));
		EditText field = question.findViewById(R.id.ques_dialog_editText1);
		field.setText(answer);
		View ok = question.findViewById(R.id.ques_dialog_buttonOK);
		// OK stays disabled after setText and is enabled only once Enter is pressed in the field.
		assertFalse(ok.isEnabled());
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertTrue(ok.isEnabled());
		return question;
	}

	/** Taps OK on the question and returns the message shown, closing it. */
	String okMessage(Dialog question) {
		question.findViewById(R.id.ques_dialog_buttonOK).performClick();
		Dialog message = ShadowDialog.getLatestDialog();
		// The message must be a new dialog; tapping its OK closes it before its text is returned.
		assertTrue(message != question && message.isShowing());
		message.findViewById(R.id.mes_dialog_buttonOK).performClick();
		return text(message, R.id.mes_dialog_text1);
	}

	String pinMessage() {
		return app.getString(R.string.password_dialog_4_1_1) + "4821"
				+ app.getString(R.string.password_dialog_4_1_3);
	}

	@Test
	public void forgottenPasswordShowsFoundPin() throws Exception {
		activity = AppStart.launch().get();
		// The right answer shows the PIN with its surrounding text, and the wrong answer "Max"
		// shows the other message.
		assertEquals(pinMessage(), okMessage(ask("Rex")));
		assertEquals(app.getString(R.string.password_dialog_4_2_1), okMessage(ask("Max")));
		Dialog question = ask("Rex");
		question.findViewById(R.id.ques_dialog_buttonCancel).performClick();
		assertFalse(question.isShowing());
		// Cancel closes the question and opens nothing new.
		assertSame(question, ShadowDialog.getLatestDialog());
	}

	@Test
	public void pinShownWhenSearchEndsAfterAnswer() throws Exception {
		activity = AppStart.launch().get();
		// An empty answer stands for a search that has not finished, so OK opens no dialog and
		// only sets the authenticated flag.
		app.setAnswer("");
		Dialog question = ask("Rex");
		question.findViewById(R.id.ques_dialog_buttonOK).performClick();
		assertSame(question, ShadowDialog.getLatestDialog());
		assertTrue(app.getAuthenticated());
		// The search's onPostExecute finds the flag set, shows the PIN and clears the flag.
		search();
		Dialog message = ShadowDialog.getLatestDialog();
		assertTrue(message != question && message.isShowing());
		assertEquals(pinMessage(), text(message, R.id.mes_dialog_text1));
		assertFalse(app.getAuthenticated());
	}
}
