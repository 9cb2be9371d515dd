/*
 * Reformats the whole voucher field in place after every edit, and a flag stops that rewrite from
 * reformatting itself.
 */
package tv.zalvetra.console.launcher.settings;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the voucher code readable while it is typed: upper case, in groups of four joined by em
 * dashes (U+2014), which submit strips again.
 */
class VoucherTextWatcher implements TextWatcher {
    final VoucherDialog2 dialog;
    /**
     * Set while afterTextChanged replaces the text, because that replace fires afterTextChanged
     * again and would otherwise recurse.
     */
    private boolean formatting;

    VoucherTextWatcher(VoucherDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        // Dashes already present are stripped first, so grouping restarts from the raw characters;
        // e.g. typing "abcd5" gives "ABCD5", which the loop turns into "ABCD—5".
        String code = s.toString().replaceAll("\u2014", "").toUpperCase();
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < code.length(); i++) {
            if (i > 0 && i % 4 == 0) {
                formatted.append('\u2014');
            }
            formatted.append(code.charAt(i));
        }
        // When the text is already formatted, no replace happens, which ends the cycle and leaves
        // the field untouched.
        if (!formatted.toString().equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), formatted);
            formatting = false;
        }
    }
}
