/*
 * Shows a title-less menu with two clickable rows. The first row shows the AppInfoDialog built in
 * onCreate; the second creates a new UsePolicyDialog on each tap. In both cases the menu shows the
 * next dialog first and then dismisses itself. The getters expose those dialogs: getAppInfoDialog
 * returns null before onCreate, and getUsePolicyDialog returns null until the second row is first
 * tapped.
 */
package jp.norvemex.mb.walkingalert.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import jp.norvemex.mb.walkingalert.R;

public final class InformationDialog
    extends Dialog
    implements View.OnClickListener
{
    private LinearLayout menu1Layout    = null;
    private LinearLayout menu2Layout    = null;
    private Dialog       usePolicyDialog = null;
    private AppInfoDialog appInfoDialog  = null;
    private Context      context        = null;

    public InformationDialog(Context context)
    {
        super(context);
        this.context = context;
    }

    public final Dialog getUsePolicyDialog() {
        return usePolicyDialog;
    }

    public final Dialog getAppInfoDialog() {
        return appInfoDialog;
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
        case R.id.Info_menu1:
            // appInfoDialog is created in onCreate, the same place the row listeners are set, so
            // it exists by the time a click can arrive.
            appInfoDialog.show();
            dismiss();
            break;
        case R.id.Info_menu2:
            usePolicyDialog = new UsePolicyDialog(context);
            usePolicyDialog.show();
            dismiss();
            break;
        }
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.information_dialog);

        menu1Layout = (LinearLayout)findViewById(R.id.Info_menu1);
        menu2Layout = (LinearLayout)findViewById(R.id.Info_menu2);

        menu1Layout.setOnClickListener(this);
        menu2Layout.setOnClickListener(this);

        // This one instance is reused for every tap of the first row, while the use-policy dialog
        // is rebuilt each time.
        appInfoDialog = new AppInfoDialog(context);
    }
}
