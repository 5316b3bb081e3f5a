/*
 * Shows the use-policy text from info_usepolicy_dialog under a window title taken from info_menu2,
 * with an OK button that only dismisses it; InformationDialog's second row opens it.
 */
package jp.norvemex.mb.walkingalert.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import jp.norvemex.mb.walkingalert.R;

public final class UsePolicyDialog
    extends Dialog
    implements View.OnClickListener
{
    private Button buttonOk = null;

    public UsePolicyDialog(Context context)
    {
        super(context);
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
        case R.id.info_use_dialog_buttonOK:
            dismiss();
            break;
        }
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // No title feature is removed here, so the window's title bar shows this string.
        setTitle(R.string.info_menu2);
        setContentView(R.layout.info_usepolicy_dialog);

        buttonOk = (Button)findViewById(R.id.info_use_dialog_buttonOK);

        buttonOk.setOnClickListener(this);
    }
}
