/*
 * Background task that downloads a message file, trying a language-specific URL first and the
 * plain URL second, and passes the text to the activity's message list. Any failure yields null,
 * and a null result leaves the activity untouched.
 */
package tv.zalvetra.console.launcher.settings;

import android.os.AsyncTask;

import java.io.InputStream;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import tv.zalvetra.helpers.IoUtils;

class UpdateFetchTask extends AsyncTask<Void, Void, String> {
    final UpdateActivity activity;

    private String url;

    public UpdateFetchTask(UpdateActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    protected String doInBackground(Void... params) {
        return fetchContent();
    }

    protected String fetchContent() {
        String result = null;
        HttpClient client = new DefaultHttpClient();
        HttpResponse response = null;
        try {
            // Try the localized file first, then fall back to the default one
            String url = this.url;
            String locale = Locale.getDefault().getLanguage();
            if (locale != null && !locale.equals(Locale.ENGLISH.getLanguage())) {
                // Non-English languages get a suffix: a URL ending in messages, with language fr,
                // becomes messages.fr. English keeps the base URL.
                url = url + "." + locale;
            }
            HttpGet get = new HttpGet(url);
            response = client.execute(get);
            if (response.getStatusLine().getStatusCode() != 200) {
                // The unused body is consumed before the client sends a second request. For
                // English this second request repeats the same URL.
                response.getEntity().consumeContent();
                get = new HttpGet(this.url);
                response = client.execute(get);
            }

            if (response.getStatusLine().getStatusCode() == 200) {
                InputStream is = response.getEntity().getContent();
                try {
                    result = IoUtils.readStream(is, true);
                } finally {
                    IoUtils.closeQuietly(is);
                }
            }
        } catch (Exception e) {
            // Any failure leaves the result null
        } finally {
            try {
                if (response != null && response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }
            } catch (Exception ex) {
                // A failure while consuming the last body throws away any text already read.
                result = null;
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(String contents) {
        showText(contents);
    }

    protected void showText(String contents) {
        // Null means the fetch failed or never got a 200 status.
        if (contents != null) {
            activity.loadMessages(contents);
        }
    }
}
