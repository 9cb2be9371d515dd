/*
 * Alert dialog built by OuyaAlertBuilder. applyParams stores the builder and wraps each listener
 * in a handler message; onCreate fills the alert layout from the stored builder;
 * ButtonClickListener sends the stored messages on clicks. applyParams must run after
 * construction, once the handler exists, and before onCreate, which reads the builder.
 */
package tv.zalvetra.console.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.zalvetra.console.util.IdResources;
import tv.zalvetra.console.util.LayoutResources;
import tv.zalvetra.console.widgets.OuyaButton;

public class OuyaAlertDialog extends OuyaDialog {

    /**
     * Maps the DialogInterface BUTTON_* constants to the layout's button view ids; it is filled by
     * the static block at the end.
     */
    private static final SparseIntArray BUTTON_IDS = new SparseIntArray();

    private OuyaAlertBuilder params;

    Handler handler;

    Message positiveMessage;
    Message neutralMessage;
    Message negativeMessage;

    /**
     * One shared listener serves all three buttons and tells them apart by view id.
     */
    View.OnClickListener buttonListener = new ButtonClickListener(this);

    protected OuyaAlertDialog(Context context) {
        super(context);
        createHandler();
    }

    private void createHandler() {
        handler = new OuyaAlertHandler(this);
    }

    void applyParams(OuyaAlertBuilder params) {
        this.params = params;

        // Each message gets what set to the DialogInterface button constant and obj set to the
        // listener. A null listener leaves its message null, so clicking that button sends only
        // the handler's what=1 message.
        if (this.params.positiveListener != null) {
            positiveMessage = handler.obtainMessage(DialogInterface.BUTTON_POSITIVE, this.params.positiveListener);
        }
        if (this.params.neutralListener != null) {
            neutralMessage = handler.obtainMessage(DialogInterface.BUTTON_NEUTRAL, this.params.neutralListener);
        }
        if (this.params.negativeListener != null) {
            negativeMessage = handler.obtainMessage(DialogInterface.BUTTON_NEGATIVE, this.params.negativeListener);
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);

        setContentView(LayoutResources.alert_dialog);

        // The custom view is appended to the layout's view container, after any children it
        // already holds.
        if (params.customView != null) {
            ViewGroup view = (ViewGroup) findViewById(IdResources.view);
            view.addView(params.customView);
        }

        SparseArray<String> mapping = new SparseArray<String>();
        mapping.put(IdResources.title, params.title);
        mapping.put(IdResources.message, params.message);
        mapping.put(IdResources.positive_button, params.positiveText);
        mapping.put(IdResources.neutral_button, params.neutralText);
        mapping.put(IdResources.negative_button, params.negativeText);

        // Null or empty texts hide their view, so the title, the message and each button appear
        // only when text was set; each entry is handled on its own, so iteration order does not
        // matter.
        for (int i = 0; i < mapping.size(); i++) {
            final Integer viewId = mapping.keyAt(i);
            final String text = mapping.valueAt(i);

            TextView view = (TextView) findViewById(viewId);

            if (TextUtils.isEmpty(text)) {
                view.setVisibility(View.GONE);
            } else {
                view.setText(text);
                view.setVisibility(View.VISIBLE);
            }
        }

        setCancelable(params.cancelable);

        findViewById(IdResources.title_divider).setVisibility(
                TextUtils.isEmpty(params.title) ? View.GONE : View.VISIBLE);

        findViewById(IdResources.negative_button).setOnClickListener(buttonListener);
        findViewById(IdResources.neutral_button).setOnClickListener(buttonListener);
        findViewById(IdResources.positive_button).setOnClickListener(buttonListener);
	}

	public OuyaButton getButton(int buttonId) {
        // Unknown constants fall back to -1. Null is returned whenever the lookup finds nothing or
        // finds a view that is not an OuyaButton.
        final int id = BUTTON_IDS.get(buttonId, -1);
        final View view = findViewById(id);

        return (view != null && view instanceof OuyaButton) ? (OuyaButton)view : null;
	}

    /**
     * Works only after onCreate has set the content view; a null or empty message hides the view,
     * as in onCreate.
     */
    public void setMessage(String message) {
        final TextView view = (TextView) findViewById(IdResources.message);

        if (TextUtils.isEmpty(message)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(message);
            view.setVisibility(View.VISIBLE);
        }
    }

    static {
        BUTTON_IDS.put(DialogInterface.BUTTON_POSITIVE, IdResources.positive_button);
        BUTTON_IDS.put(DialogInterface.BUTTON_NEUTRAL, IdResources.neutral_button);
        BUTTON_IDS.put(DialogInterface.BUTTON_NEGATIVE, IdResources.negative_button);
    }
}
