/*
 * Shows a non-cancelable notice whose only button dismisses it and then finishes the hosting
 * WalkingalertActivity, so acknowledging the notice closes that screen. The constructor casts the
 * context, so it must be a WalkingalertActivity.
 */
package jp.norvemex.mb.walkingalert.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import jp.norvemex.mb.walkingalert.R;
import jp.norvemex.mb.walkingalert.WalkingalertActivity;

public final class MultiuserCheckDialog
    extends Dialog
    implements View.OnClickListener
{
    private Button buttonOk = null;
    private WalkingalertActivity activity = null;

    public MultiuserCheckDialog(Context context)
    {
        super(context);
        this.activity = (WalkingalertActivity)context;
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onStop() {
    }

    @Override
    public final void onClick(View view) {
        switch(view.getId()) {
        case R.id.multiuser_check_dialog_OK:
            // Dismissed before finish so the dialog window is removed while its activity is still
            // alive.
            dismiss();
            this.activity.finish();
            break;
        }
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.multiuser_check_dialog);

        this.setCancelable(false);

        buttonOk = (Button)findViewById(R.id.multiuser_check_dialog_OK);

        buttonOk.setOnClickListener(this);
    }
}
