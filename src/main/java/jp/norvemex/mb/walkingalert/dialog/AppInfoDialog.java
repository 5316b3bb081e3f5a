/*
 * Shows an application information dialog with a custom title bar, a version line read from the
 * package manager, and a clickable text that replaces this dialog with an OpenCvInfoDialog.
 * onCreate does all of the setup. It requests the custom-title window feature before setting the
 * content, installs the title layout, then finds the views and routes taps on the OK button and on
 * that text to onClick. onClick either just dismisses, or shows the second dialog and then
 * dismisses this one.
 */
package jp.norvemex.mb.walkingalert.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import jp.norvemex.mb.walkingalert.R;
import jp.norvemex.mb.walkingalert.WalkingalertApp;

public final class AppInfoDialog
    extends Dialog
    implements View.OnClickListener
{
    private Button    buttonOk       = null;
    private TextView  openCvText     = null;
    private TextView  versionText    = null;
    private ImageView logoImage      = null;
    private Dialog    openCvDialog   = null;
    /**
     * Kept from the constructor because onCreate and onClick need it for the application object,
     * the package manager, strings and the follow-on dialog.
     */
    private Context   context        = null;
    private WalkingalertApp app      = null;
    private ImageView infoIcon    = null;
    private TextView  titleText   = null;

    public AppInfoDialog(Context context)
    {
        super(context);
        this.context = context;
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
        case R.id.info_app_dialog_buttonOK:
            dismiss();
            break;
        // The second dialog is built on the same context and shown before this one is dismissed,
        // so only the new dialog stays on screen.
        case R.id.info_app_dialog_text3:
            this.openCvDialog = new OpenCvInfoDialog(context);
            this.openCvDialog.show();
            dismiss();
            break;
        }
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // requestWindowFeature has to come before setContentView, since the platform rejects
        // feature requests once content is set. setFeatureInt only installs the custom title
        // because the feature was requested first.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.info_application_dialog);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
        app = (WalkingalertApp)context.getApplicationContext();

        buttonOk       = (Button)findViewById(R.id.info_app_dialog_buttonOK);
        openCvText     = (TextView)findViewById(R.id.info_app_dialog_text3);
        logoImage      = (ImageView)findViewById(R.id.info_app_dialog_image);
        versionText    = (TextView)findViewById(R.id.info_app_dialog_text1);

        buttonOk.setOnClickListener(this);
        openCvText.setOnClickListener(this);
        
        infoIcon = findViewById(R.id.infoIcon);
        titleText = findViewById(R.id.textView1);
        
        PackageManager pm = context.getPackageManager();
        try {
            // The label is the info_app_text2 string followed directly by versionName, with no
            // separator added here. If NameNotFoundException is thrown, the text view keeps its
            // layout default.
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            versionText.setText(context.getString(R.string.info_app_text2) + packageInfo.versionName);
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        // Locale.JAPAN is ja_JP, and equals compares language, country and variant. So only that
        // exact locale keeps the layout's own logo, and every other locale, including plain ja
        // with no country, gets sbm_logo.
        if (!Locale.JAPAN.equals(Locale.getDefault())) {
            logoImage.setImageResource(R.drawable.sbm_logo);
        }
        // On API 23 and later, the title icon's margins are zeroed and the title text is set to 15
        // sp, the unit used by setTextSize(float). The cast assumes the icon's parent supplies
        // margin layout params.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
        	ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)infoIcon.getLayoutParams();
        	mlp.setMargins( 0, 0, 0, 0 );
        	infoIcon.setLayoutParams( mlp );
        	
        	titleText.setTextSize( 15 );
        }
    }
}
