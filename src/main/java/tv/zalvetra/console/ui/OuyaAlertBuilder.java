/*
 * Collects an alert's title, message, custom view, button texts, listeners and cancel settings
 * through chained setters, then builds an OuyaAlertDialog from them. create() passes the builder
 * itself to the dialog. The dialog turns listeners into handler messages at once but reads texts
 * and the custom view only in its onCreate. So text changes made after create() and before the
 * first show still appear, while listener changes do not.
 */
package tv.zalvetra.console.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class OuyaAlertBuilder {

    private Context context;

    /**
     * These package-private fields are read directly by OuyaAlertDialog.
     */
    View customView;

    String title;
    String message;

    String positiveText;
    String neutralText;
    String negativeText;

    DialogInterface.OnClickListener positiveListener;
    DialogInterface.OnClickListener neutralListener;
    DialogInterface.OnClickListener negativeListener;

    boolean cancelable = true;

    private DialogInterface.OnCancelListener cancelListener;

    public OuyaAlertBuilder(Context context) {
        this.context = context;
    }

    public OuyaAlertBuilder setCustomView(View view) {
        this.customView = view;
        return this;
    }

    public OuyaAlertBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public OuyaAlertBuilder setTitle(int resId) {
        this.title = context.getString(resId);
        return this;
    }

    public OuyaAlertBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public OuyaAlertBuilder setMessage(int resId) {
        this.message = context.getString(resId);
        return this;
    }

    /**
     * Button texts are resolved from resource ids as soon as they are set; a button left without
     * text is hidden by the dialog.
     */
    public OuyaAlertBuilder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
        this.positiveText = context.getString(resId);
        this.positiveListener = listener;
        return this;
    }

    public OuyaAlertBuilder setNeutralButton(int resId, DialogInterface.OnClickListener listener) {
        this.neutralText = context.getString(resId);
        this.neutralListener = listener;
        return this;
    }

    public OuyaAlertBuilder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
        this.negativeText = context.getString(resId);
        this.negativeListener = listener;
        return this;
    }

    public OuyaAlertBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
        this.cancelListener = listener;
        return this;
    }

    public OuyaAlertBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public OuyaAlertDialog create() {
        OuyaAlertDialog dialog = new OuyaAlertDialog(context);

        dialog.applyParams(this);

        // Touch-outside cancel is only switched on here. With cancelable false it keeps the
        // dialog's default, while the dialog's onCreate also calls setCancelable(false).
        if (cancelable) {
            dialog.setCanceledOnTouchOutside(true);
        }

        dialog.setOnCancelListener(cancelListener);

        return dialog;
    }

    public OuyaAlertDialog show() {
        OuyaAlertDialog dialog = create();

        dialog.show();

        return dialog;
    }
}
