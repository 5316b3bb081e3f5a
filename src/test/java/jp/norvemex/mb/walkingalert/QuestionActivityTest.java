/*
 * Robolectric tests of the secret-question setup screen. Choosing a question and entering an
 * answer leads to a device-admin request. With admin granted, the result stores password, answer,
 * question and security mode, and the screen finishes with RESULT_OK. Without admin it finishes
 * with -10 and security stays off. The last test covers an empty answer and the info and back
 * buttons.
 */
package jp.norvemex.mb.walkingalert;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import jp.norvemex.mb.walkingalert.dialog.InformationDialog;

@RunWith(RobolectricTestRunner.class)
public class QuestionActivityTest {
	QuestionActivity activity;
	WalkingalertApp app;

	void start() {
		app = (WalkingalertApp) RuntimeEnvironment.getApplication();
		// Held by the app before the screen starts; the test later checks that it is stored once
		// the admin result arrives.
		app.setPassword("1234");
		activity = Robolectric.buildActivity(QuestionActivity.class).setup().get();
	}

	/** Types the answer, taps OK and the message's OK; returns the admin request. */
	Intent answer(String answer) {
		((EditText) activity.findViewById(R.id.ques_set_editText)).setText(answer);
		activity.findViewById(R.id.ques_set_buttonOK).performClick();
		Dialog message = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.set_question_dialog_1_1),
				((TextView) message.findViewById(R.id.mes_dialog_text1)).getText().toString());
		message.findViewById(R.id.mes_dialog_buttonOK).performClick();
		// The message's OK starts the ACTION_ADD_DEVICE_ADMIN request for a result, which is
		// returned here.
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	@Test
	public void setsQuestionAndAnswerWithDeviceAdmin() {
		start();
		activity.findViewById(R.id.ques_set_text3).performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// Item 2 makes QuestionChoiceListener store index 2, show the third question and close the
		// list.
		shadowOf(choice).clickOnItem(2);
		assertFalse(choice.isShowing());
		assertEquals(activity.getString(R.string.question3),
				((TextView) activity.findViewById(R.id.ques_set_text3)).getText().toString());
		Intent request = answer("Hill School");
		ComponentName admin = new ComponentName(activity, LockReciever.class);
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
		assertEquals(admin, request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
		// Admin is made active before the result is delivered, as it would be once the user
		// agrees.
		shadowOf((DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE))
				.setActiveAdmin(admin);
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
		assertTrue(app.isPasswordCorrect("1234".getBytes()));
		// 11 is the length of "Hill School".
		assertTrue(app.isAnswerCorrect("Hill School", 11));
		assertEquals(2, app.getQuestionNumber());
		assertTrue(app.getSecurityMode());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void adminStillInactiveReturnsMinus10() {
		start();
		// The result is OK but admin was never activated, so the screen finishes with -10.
		shadowOf(activity).receiveResult(answer("x"), Activity.RESULT_OK, null);
		assertEquals(-10, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
		assertFalse(app.getSecurityMode());
	}

	@Test
	public void emptyAnswerInfoAndBack() {
		start();
		activity.findViewById(R.id.ques_set_buttonOK).performClick();
		// With an empty answer QuestionButtonListener opens nothing, so no dialog exists.
		assertNull(ShadowDialog.getLatestDialog());
		activity.findViewById(R.id.ques_infoButton).performClick();
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info instanceof InformationDialog && info.isShowing());
		activity.findViewById(R.id.ques_infoBack).performClick();
		assertTrue(activity.isFinishing());
		// Back finishes without setting a result, leaving RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}
}
