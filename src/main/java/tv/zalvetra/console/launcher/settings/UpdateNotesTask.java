/*
 * Fetches release notes in the background and shows them as HTML in a WebViewDialog, which opens
 * before the work starts. doInBackground picks one of two sources. One is a request through the
 * purchase service connection, answered via OeResultCallback. The other is the system updater's
 * update result, which may hold localized notes or a link to fetch. onPostExecute passes the text
 * to showNotes, which substitutes the no-network message when nothing was found.
 */
package tv.zalvetra.console.launcher.settings;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Locale;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.ApiSession;
import tv.zalvetra.console.api.PurchaseServiceConnection;
import tv.zalvetra.console.ui.WebViewDialog;
import tv.zalvetra.console.util.SystemUpdaterConnection;
import tv.zalvetra.console.util.UpdateResultCallback;

public class UpdateNotesTask extends AsyncTask<Void, Void, String> {

    Activity activity;
    WebViewDialog dialog;

    public UpdateNotesTask(Activity act) {
        activity = act;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog's cancel view cancels this task. A cancelled AsyncTask does not run
        // onPostExecute, so showNotes is not called.
        dialog = new WebViewDialog(activity, "UpdateNotesDialog",R.string.update_notes_allcaps,
                true, new CancelClickListener(this), null);
        dialog.show();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected String doInBackground(Void... params) {
        String result = null;
        if (!ApiSession.getInstance().usesSystemUpdater()) {
            PurchaseServiceConnection pss = PurchaseServiceConnection.getInstance(activity);
            JSONObject obj = new JSONObject();
            try {
                obj.put("path", "/api/v1/partner_builds/release_notes");
            } catch (JSONException jsex) {
            }
            // The one-element array lets the callback hand the notes back to this thread.
            String[] dataHolder = {null};
            OeResultCallback cbHolder = new OeResultCallback(this, dataHolder);
            pss.requestPurchases(obj, cbHolder);
            try {
                // Waiting in a loop on done, under the callback's lock, covers both a reply that
                // arrives before wait is reached and spurious wakeups. An interrupt ends the wait
                // with whatever is in the holder.
                synchronized (cbHolder) {
                    while (!cbHolder.done) {
                        cbHolder.wait();
                    }
                }
            } catch (InterruptedException ignore) {
            }
            result = dataHolder[0];
        } else {
            SystemUpdaterConnection updaterConnection = new SystemUpdaterConnection(activity);
            try {
                UpdateResultCallback resultCallback = new UpdateResultCallback();
                updaterConnection.bindService();
                // The callback's result text is read right after the request. A null result skips
                // to the end with result still null.
                updaterConnection.requestUpdate(false, false, resultCallback);
                if (resultCallback.getResultText() != null) {
                    JSONObject obj = new JSONObject(resultCallback.getResultText());
                    JSONArray arr = obj.getJSONArray("result");
                    JSONObject recent = arr.getJSONObject(0);
                    JSONObject localized = recent.optJSONObject("changesLocalized");

                    // Sources are tried in order: the default language, then "en", then
                    // downloading the "changes" URL. With language "de" and only an "en" entry,
                    // the English text is used. With language "en" and no usable entry, the URL is
                    // fetched.
                    boolean fetchFallback = true;
                    if (localized != null) {
                        String lang = Locale.getDefault().getLanguage();
                        result = localized.optString(lang);
                        // Empty text and the literal string "null" count as missing, just like an
                        // absent key.
                        if ((result != null) && (!result.isEmpty()) && (!result.equals("null"))) {
                            fetchFallback = false;
                        } else {
                            result = null;
                            if (!lang.equals("en")) {
                                result = localized.optString("en");
                                if ((result != null) && (!result.isEmpty()) && (!result.equals("null"))) {
                                    fetchFallback = false;
                                } else {
                                    result = null;
                                }
                            }
                        }
                    }
                    if (fetchFallback) {
                        String changeUrl = recent.getString("changes");
                        HttpClient client = new DefaultHttpClient();
                        HttpGet get = new HttpGet(changeUrl);
                        ResponseHandler<String> responseHandler = new BasicResponseHandler();
                        result = client.execute(get, responseHandler);
                        // For example, "line1\nline2" from a .txt URL becomes "line1<br>line2" for
                        // the HTML view.
                        if ((result != null) && changeUrl.endsWith(".txt") ) {
                            // Plain-text notes: turn newlines into HTML line breaks
                            result = result.replace("\n", "<br>");
                        }
                    }
                }
            } catch (InterruptedException ie) {
                Log.e("GetUpdateNotesTask", "InterruptedException: " + ie);
            } catch (MalformedURLException muex) {
                Log.e("GetUpdateNotesTask", "MalformedURLException: " + muex);
            } catch (IOException ioex) {
                Log.e("GetUpdateNotesTask", "IOException: " + ioex);
            } catch (RemoteException rex) {
                Log.e("GetUpdateNotesTask", "RemoteException: " + rex);
            } catch (JSONException jsex) {
                Log.e("GetUpdateNotesTask", "JSONException: " + jsex);
            } finally {
                // Unbinding in finally runs on every path, including the logged failures.
                updaterConnection.unbind();
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        showNotes(result);
    }

    protected void showNotes(String notes) {
        // A null result from either source becomes the no-network message.
        if (notes == null) {
            notes = activity.getString(R.string.update_no_network_message);
        }
        dialog.loadHtml(notes);
    }
}
