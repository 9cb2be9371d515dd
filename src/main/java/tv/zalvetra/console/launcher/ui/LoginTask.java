/*
 * Checks a username and password against a sessions endpoint in the background and reports true
 * only when the reply parses as JSON with a token key. login builds a fresh HTTPS-only client,
 * then posts the form-encoded credentials with console id and device headers and parses the reply.
 * Any URI, I/O or JSON failure yields false. The result reaches the listener on the main thread
 * through onPostExecute.
 */
package tv.zalvetra.console.launcher.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.util.ConsoleId;

public class LoginTask extends AsyncTask<Void, Void, Boolean> {

    public LoginTask(final Context context, String username, String password, LoginResultListener listener) {
        this.context = context;
        this.username = username;
        this.password = password;
        this.listener = listener;
    }

    Context context;
    String username;
    String password;
    LoginResultListener listener;

    protected Boolean login(Void... unused_voids) {
        AbstractHttpClient client = createClient();

        // A system property, when set and non-empty, replaces the built-in server base; the
        // sessions path is appended either way, so the property should hold only the scheme and
        // host part.
        String authUrl = System.getProperty("OUYA_SERVER_URL");
        if (authUrl == null || authUrl.equals("")) {
            authUrl = "https://devs.console.example";
        }
        authUrl += "/api/v1/sessions";

        // A null username or password encodes to an empty string, giving a body such as
        // "&password=x". URLEncoder turns spaces into + and escapes & and =.
        String args = encodeFormField("username", username) + "&" + encodeFormField("password", password);
        try {
            URI uri = new URI(authUrl);
            HttpPost req = new HttpPost(uri);
            req.setHeader("X-OUYA-Console-Id", ConsoleId.getInstance(context).getConsoleId());
            req.setHeader("X-OUYA-Device", Build.DEVICE);
            req.setHeader("Content-Type", "application/x-www-form-urlencoded");
            // Sent as UTF-8 to match the charset URLEncoder used for the fields.
            StringEntity entity = new StringEntity(args, "UTF-8");
            req.setEntity(entity);
            HttpResponse response = client.execute(req);
            String contents = EntityUtils.toString(response.getEntity(), "UTF-8");

            JSONObject json = null;
            try {
                json = new JSONObject(contents);
                // Success depends only on the token key being present; its value is neither
                // checked nor kept.
                String token = json.optString("token", null);
                if (token != null) {
                    return true;
                }
            } catch (JSONException e) {
            } finally {
                // Consuming the entity releases its connection back to the pool.
                if (response != null && response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }
            }
        } catch (URISyntaxException | IOException e) {
        }
        // Reached only on failure; a successful login returns from inside the try before this
        // shutdown.
        client.getConnectionManager().shutdown();

        return false;
    }

    protected void deliverResult(Boolean didLogin) {
        if (listener != null) {
            listener.onLoginResult(didLogin);
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return login();
    }

    @Override
    protected void onPostExecute(Boolean didLogin) {
        deliverResult(didLogin);
    }

    /**
     * Only the https scheme on port 443 is registered, so a plain http server base cannot be
     * reached by this client.
     */
    private static AbstractHttpClient createClient() {
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        HttpParams params = createParams();
        HttpClient httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);

        return (AbstractHttpClient)httpClient;
    }

    private static HttpParams createParams() {
        final HttpParams params = new BasicHttpParams();

        // 10 seconds to connect and 30 seconds of socket inactivity, after which the I/O error
        // becomes false in login.
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 30000);

        // At most 32 pooled connections overall and 8 per route through ConnPerRouteLimit.
        ConnManagerParams.setMaxTotalConnections(params, 32);
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteLimit());

        return params;
    }

    /**
     * Returns name=value with both parts URL-encoded as UTF-8, or an empty string when either is
     * null: name "user name" with value "a&b" gives "user+name=a%26b".
     */
    static String encodeFormField(String name, String value) {
        String form = "";
        if (name != null && value != null) {
            try {
                form = new StringBuilder().append(URLEncoder.encode(name, "UTF-8")).append('=').
                        append(URLEncoder.encode(value, "UTF-8")).toString();
            } catch (UnsupportedEncodingException e) {
                // This should never happen
                form = "";
            }
        }
        return form;
    }
}
