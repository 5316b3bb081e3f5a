/*
 * Text watcher for PasswordDialog that reads and writes the owner's package-private passwordEdit
 * and adjusting fields. After every change it moves the cursor to the end of the text. When the
 * text is longer than 4 characters, it sets the same text once more.
 */
package jp.norvemex.mb.walkingalert.dialog;

import android.text.Editable;
import android.text.TextWatcher;

final class PasswordTextWatcher
    implements TextWatcher
{
    final PasswordDialog owner;

    PasswordTextWatcher(PasswordDialog passwordDialog)
    {
        this.owner = passwordDialog;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        if (!this.owner.adjusting) {
            // adjusting is raised before setText because setText runs afterTextChanged again; that
            // nested call sees the flag, clears it, and the repeat stops after one pass.
            if (this.owner.passwordEdit.getText().toString().length() > 4) {
                this.owner.adjusting = true;
                this.owner.passwordEdit.setText(this.owner.passwordEdit.getText().toString());
            }
        }
        else {
            this.owner.adjusting = false;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Runs on every change, including those caused by clearInput and by the backspace trimming in
     * PasswordDialog.
     */
    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // カーソル位置を末尾に
        this.owner.passwordEdit.setSelection(this.owner.passwordEdit.getText().toString().length());
    }
}
