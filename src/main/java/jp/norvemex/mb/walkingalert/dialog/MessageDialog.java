/*
 * Shows one message with a single OK button in a non-cancelable dialog. The message is either a
 * literal string or a string resource id, and the id also decides what OK does. The (Context,
 * String) constructor keeps no activity, the (Context, int) constructor casts the context to
 * WalkingalertActivity, and the (int, Context) constructor casts it to QuestionActivity. On OK,
 * set_password_dialog_3_1_1 opens the question screen, set_question_dialog_1_1 saves the detection
 * service as off and requests admin access, and every case dismisses.
 */
package jp.norvemex.mb.walkingalert.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import jp.norvemex.mb.walkingalert.QuestionActivity;
import jp.norvemex.mb.walkingalert.R;
import jp.norvemex.mb.walkingalert.WalkingalertActivity;
import jp.norvemex.mb.walkingalert.WalkingalertApp;

public final class MessageDialog
    extends Dialog
    implements View.OnClickListener
{
    private Button     buttonOk        = null;
    private TextView   messageText     = null;
    private WalkingalertActivity walkingActivity = null;
    private QuestionActivity    questionActivity = null;
    private WalkingalertApp     app              = null;
    private Context    context         = null;
    /**
     * Non-null only with the (Context, String) constructor, and in onCreate it takes precedence
     * over messageId.
     */
    private String     message         = null;
    /**
     * Stays 0 with the String constructor, which matches no special case, so OK only dismisses.
     */
    private int        messageId       = 0;

    public MessageDialog(Context context, String message)
    {
        super(context);
        this.context = context;
        this.message = message;
    }

    public MessageDialog(Context context, int messageId)
    {
        super(context);
        this.context    = context;
        this.walkingActivity = (WalkingalertActivity)context;
        this.messageId  = messageId;
    }

    public MessageDialog(int messageId, Context context)
    {
        super(context);
        this.context    = context;
        this.questionActivity = (QuestionActivity)context;
        this.messageId  = messageId;
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onStop() {
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
        case R.id.mes_dialog_buttonOK:
            switch (messageId) {
            case R.string.set_password_dialog_3_1_1:
                // Null-checked because this id could arrive through a constructor that leaves
                // walkingActivity null; the dialog dismisses either way.
                if(walkingActivity != null) {
                    walkingActivity.openQuestionActivity();
                }
                dismiss();
                return;
            case R.string.set_question_dialog_1_1:
                if(questionActivity != null) {
                    // app is set in onCreate, which runs before any click, and the service flag is
                    // saved as off before admin access is requested.
                    app.saveDetectionService(false);
                    questionActivity.requestAdminAccess();
                }
                dismiss();
                return;
            default:
                dismiss();
                return;
            }
        default:
            dismiss();
            break;
        }
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.message_dialog);

        this.setCancelable(false);

        app = (WalkingalertApp)context.getApplicationContext();
        buttonOk = (Button)findViewById(R.id.mes_dialog_buttonOK);
        messageText = (TextView)findViewById(R.id.mes_dialog_text1);

        buttonOk.setOnClickListener(this);

        switch (messageId) {
        // For password_dialog_4_1_1 the text comes from the activity's buildPasswordMessage rather
        // than the resource. Without a WalkingalertActivity host, the text view keeps its layout
        // default.
        case R.string.password_dialog_4_1_1:
            if(walkingActivity != null) {
                String buildMessage = walkingActivity.buildPasswordMessage();
                messageText.setText(buildMessage);
            }
            break;
        default:
            if (message != null) {
                messageText.setText(message);
            }
            else {
                // setText(int) resolves messageId as a string resource.
                messageText.setText(messageId);
            }
            break;
        }
    }
}
