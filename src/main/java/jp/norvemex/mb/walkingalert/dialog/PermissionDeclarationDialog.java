/*
 * Non-cancelable dialog with two buttons that each dismiss it and hand off to the hosting
 * WalkingalertActivity. OK continues to checkOverlayPermission, and the other button opens the app
 * settings. The context must be a WalkingalertActivity because the constructor casts it. The OK
 * button's visibility can be set before or after the dialog is created.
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

/**
 * パーミッション許可促進ダイアログ
 */
public final class PermissionDeclarationDialog
    extends Dialog
    implements View.OnClickListener
{
    private Button               buttonOk = null;        // OKボタンボタン
    private Button               buttonApp = null;       // アプリ設定ボタン
    private WalkingalertActivity activity = null;        // 設定アプリケーション
    /**
     * Kept so a value given before onCreate is applied once the button exists.
     */
    private int                  visibility = View.VISIBLE; // OKボタン表示状態

    /**
     * コンストラクタ
     */
    public PermissionDeclarationDialog(Context context)
    {
        super(context);
        this.activity = (WalkingalertActivity) context;
    }

    /**
     * Takes a View visibility constant; for example, View.GONE hides OK so only the app-settings
     * button remains.
     */
    public final void setOkButtonVisibility( int visibility ) {
        this.visibility = visibility;
        if( null != this.buttonOk ) {
            this.buttonOk.setVisibility( visibility );
        }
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
        case R.id.permission_declaration_dialog_buttonOK:
            this.activity.checkOverlayPermission();
            dismiss();
            break;
        case R.id.permission_declaration_dialog_buttonAPP:
            this.activity.openAppSettings();
            dismiss();
            break;
        }
    }

    @Override
    protected final void onCreate( Bundle bundle ) {
        super.onCreate( bundle );
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView( R.layout.permission_declaration_dialog );

        // The Back key and taps outside cannot close it, so the user has to pick one of the two
        // buttons.
        this.setCancelable( false );
        this.buttonOk = (Button)findViewById(R.id.permission_declaration_dialog_buttonOK);
        this.buttonApp = (Button)findViewById(R.id.permission_declaration_dialog_buttonAPP);
        this.buttonOk.setOnClickListener(this);
        this.buttonApp.setOnClickListener(this);
        this.buttonOk.setVisibility( this.visibility );
        // Keeps the settings button text in its given case instead of the theme's all-caps style.
        this.buttonApp.setAllCaps( false );
    }
}
