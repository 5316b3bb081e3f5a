/*
 * Asks in a non-cancelable, title-less dialog whether the app may show alerts over the screen, and
 * passes the answer to the hosting WalkingalertActivity. OK opens the overlay settings, and the NG
 * button requests camera permission instead. The context must be a WalkingalertActivity because
 * onCreate casts it. The message is inline HTML, chosen in Japanese or English by the default
 * locale.
 */
package jp.norvemex.mb.walkingalert.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

import jp.norvemex.mb.walkingalert.R;
import jp.norvemex.mb.walkingalert.WalkingalertActivity;

/**
 * パーミッション許可促進ダイアログ
 */
public final class LayerPermissionDialog
    extends Dialog
    implements View.OnClickListener
{
    private TextView messageText = null;                // 説明テキスト
    private Button okButton = null;                     // OKボタン
    private Button cancelButton = null;                 // CENCELボタン
    /**
     * Set in onCreate by casting the context and null until then, so onClick depends on onCreate
     * having run, which the listener wiring guarantees.
     */
    private WalkingalertActivity activity = null;        // 設定アプリケーション
    private Context              context = null;        // コンテキスト

    /**
     * コンストラクタ
     */
    public LayerPermissionDialog(Context context)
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
        // The NG button does not just close the dialog; it still continues to the camera
        // permission request.
        case R.id.layerpermission_NGbutton:
            this.activity.requestCameraPermission();
            dismiss();
            break;
        case R.id.layerpermission_OKbutton:
            this.activity.openOverlaySettings();
            dismiss();
            break;
        }
    }

    @Override
    protected final void onCreate( Bundle bundle ) {
        super.onCreate( bundle );

        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView( R.layout.permission_layer_dialog );

        // The Back key and taps outside cannot close this dialog, so it only leaves through one of
        // its two buttons.
        this.setCancelable( false );

        this.activity = (WalkingalertActivity) context;
        this.messageText = (TextView)findViewById(R.id.layerpermission_text);
        this.okButton    = (Button)findViewById(R.id.layerpermission_OKbutton);
        this.cancelButton = (Button)findViewById(R.id.layerpermission_NGbutton);

        this.okButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);


        // Only exactly ja_JP selects the Japanese text; every other locale, including Japanese
        // with another country or none, gets English.
        if (Locale.JAPAN.equals(Locale.getDefault())) {
            // Html.fromHtml turns the b and font color tags into spans, so the app name appears
            // bold in #000000 and the rest in grey #757575.
            Spanned spanned = Html.fromHtml("<b><font color='#000000'>STOP\u6b69\u304d\uff7d\uff8f\uff8e</font></b><font color='#757575'>が画面上にアラートを表示することを許可しますか？</font>");
            messageText.setText(spanned);
        }else{
            Spanned spanned = Html.fromHtml("<font color='#757575'>Allow </font><b><font color='#000000'>STOP Texting While Walk... </font></b><font color='#757575'>to display warning on the screen?</font>");
            messageText.setText(spanned);
        }
    }
}
