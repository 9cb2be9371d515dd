// Stand-in for the console's web servers (store API host, status server, agreements and image pages): a loopback HTTPS server serving stubs/data/web.
package tv.zalvetra.stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

import fi.iki.elonen.NanoHTTPD;

/**
 * GET /generate_204 and /api/v1/status answer 204; POST /api/v1/sessions checks the user and password
 * held in stubs/data/account.json; GET /downloads/<package>/<version> serves the catalogue's file of that
 * version; any other GET serves the file under stubs/data/web.
 */
public class WebServer extends NanoHTTPD {
    private static WebServer instance;
    private final Map<String, String> sessions = new HashMap<String, String>();

    private WebServer() {
        super("127.0.0.1", 0);
    }

    /** Starts the server once (TLS with stubs/data/tls/loopback.jks) and returns its base URL. */
    public static synchronized String launch() throws IOException {
        if (instance == null) {
            WebServer server = new WebServer();
            try {
                KeyStore keys = KeyStore.getInstance("JKS");
                FileInputStream in = new FileInputStream(StubData.file("tls/loopback.jks"));
                try {
                    keys.load(in, "stubpass".toCharArray());
                } finally {
                    in.close();
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keys, "stubpass".toCharArray());
                server.makeSecure(NanoHTTPD.makeSSLSocketFactory(keys, kmf), null);
            } catch (java.security.GeneralSecurityException e) {
                throw new IOException(e);
            }
            server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
            instance = server;
        }
        return "https://127.0.0.1:" + instance.getListeningPort();
    }

    @Override
    public Response serve(IHTTPSession session) {
        String path = session.getUri();
        if ("/generate_204".equals(path) || "/api/v1/status".equals(path)) {
            Response r = newFixedLengthResponse(Response.Status.NO_CONTENT, NanoHTTPD.MIME_PLAINTEXT, "");
            r.addHeader("Cache-Control", "max-age=300");
            return r;
        }
        if ("/api/v1/sessions".equals(path) && session.getMethod() == Method.POST) {
            return signIn(session);
        }
        if (path.startsWith("/downloads/")) {
            String[] parts = path.substring("/downloads/".length()).split("/");
            String file = parts.length == 2 ? Catalogue.get().fileOf(parts[0], parts[1]) : null;
            return file == null ? notFound() : serveFile(StubData.file(file));
        }
        if (path.contains("..")) {
            return notFound();
        }
        return serveFile(StubData.file("web" + path));
    }

    private Response signIn(IHTTPSession session) {
        Map<String, String> body = new HashMap<String, String>();
        try {
            session.parseBody(body);
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, "application/json", "{}");
        } catch (ResponseException e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, "application/json", "{}");
        }
        Map<String, String> form = session.getParms();
        JSONObject account = StubData.json("account.json");
        try {
            if (account.getString("username").equals(form.get("username")) && account.getString("password").equals(form.get("password"))) {
                String token = UUID.randomUUID().toString();
                synchronized (sessions) {
                    sessions.put(token, form.get("username"));
                }
                return newFixedLengthResponse(Response.Status.OK, "application/json", new JSONObject().put("token", token).toString());
            }
            return newFixedLengthResponse(Response.Status.UNAUTHORIZED, "application/json",
                    new JSONObject().put("error", new JSONObject().put("message", "Invalid username or password")).toString());
        } catch (JSONException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "application/json", "{}");
        }
    }

    private Response serveFile(File f) {
        if (!f.isFile()) {
            return notFound();
        }
        try {
            return newFixedLengthResponse(Response.Status.OK, mimeOf(f.getName()), new FileInputStream(f), f.length());
        } catch (IOException e) {
            return notFound();
        }
    }

    private static String mimeOf(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".html")) return "text/html";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".json")) return "application/json";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (n.endsWith(".txt")) return "text/plain";
        return "application/octet-stream";
    }

    private Response notFound() {
        return newFixedLengthResponse(Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "not found");
    }
}
