/*
 * Wraps one system-alert dialog tied to a StorageEventType. The confirm flag picks its kind at
 * construction: a non-cancelable confirmation with an OK button, or a non-cancelable indeterminate
 * progress dialog. The constructor only builds the dialog, and show, hide and dismiss forward to
 * it. matches lets the owner find the dialog that belongs to an event. Pressing OK asks the
 * StorageChangeService to dismiss the notification for that event.
 */
package tv.zalvetra.console.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;

import tv.zalvetra.console.R;

class StorageDialog implements DialogInterface.OnClickListener {
    
    private Dialog dialog;
    /**
     * Assigned in setDialog together with dialog, so both are set once the constructor returns.
     */
    private StorageEventType eventType;
    final StorageChangeService service;

    public StorageDialog(StorageChangeService service, Context context, StorageEventType eventType, int titleResourceId, int messageResourceId, boolean confirm) {
        this.service = service;
        if(confirm) {
            showConfirmDialog(eventType, titleResourceId, messageResourceId);
        } else {
            showProgressDialog(context, eventType, titleResourceId, messageResourceId);
        }
    }

    private void showConfirmDialog(StorageEventType eventType, int titleResourceId, int messageResourceId) {
        // The confirmation is built on the service itself, while the progress dialog uses the
        // context that was passed in.
        AlertDialog.Builder builder = new AlertDialog.Builder(service);
        builder.setTitle(titleResourceId);
        builder.setMessage(messageResourceId);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.dlg_ok, this);
        Dialog dialog = builder.create();
        setDialog(dialog, eventType);
    }
    
    private void showProgressDialog(Context context, StorageEventType eventType, int titleResourceId, int messageResourceId) {
        ProgressDialog progressDialog = new ProgressDialog(context, ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
        progressDialog.setTitle(titleResourceId);
        progressDialog.setMessage(context.getString(messageResourceId));
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        setDialog(progressDialog, eventType);
    }

    private void setDialog(Dialog dialog, StorageEventType eventType) {
        Window window = dialog.getWindow();
        // Both dialog kinds get the system-alert window type before being stored.
        window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        this.dialog = dialog;
        this.eventType = eventType;
    }

    public void show() {
        dialog.show();
    }
    
    public void hide() {
        dialog.hide();
    }
    
    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Identity comparison is exact for enum constants.
     */
    public boolean matches(StorageEventType type) {
        return eventType == type;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the OK button is wired to this listener, so which is not checked.
        service.dismissNotification(eventType);
    }
}
