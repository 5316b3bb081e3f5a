/*
 * Shows a title-less information dialog from the info_opencv_dialog layout, whose OK button only
 * dismisses it; AppInfoDialog opens it.
 */
package jp.norvemex.mb.walkingalert.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import jp.norvemex.mb.walkingalert.R;

public final class OpenCvInfoDialog
    extends Dialog
    implements View.OnClickListener
{
    private Button buttonOk = null;

    public OpenCvInfoDialog(Context context)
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
        case R.id.info_opencv_buttonOK:
            dismiss();
            break;
        }
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // requestWindowFeature must run before setContentView, or the platform rejects the
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.info_opencv_dialog);

        buttonOk = (Button)findViewById(R.id.info_opencv_buttonOK);

        buttonOk.setOnClickListener(this);
    }
}
