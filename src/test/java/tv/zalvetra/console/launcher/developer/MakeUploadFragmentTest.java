package tv.zalvetra.console.launcher.developer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import tv.zalvetra.console.R;
import tv.zalvetra.console.util.StorageSpace;
import tv.zalvetra.host.Host;
import tv.zalvetra.host.HostApplication;
import tv.zalvetra.stubs.StubData;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", application = HostApplication.class)
public class MakeUploadFragmentTest {
    /**
     * This must match the boundary named in post()'s Content-Type header. It appears before the
     * file part and, followed by "--", closes the form.
     */
    private static final String BOUNDARY = "----upload-boundary";

    /**
     * Every request goes to the fixed port and the loopback address the status line reports.
     */
    private static HttpURLConnection open(String path) throws Exception {
        return (HttpURLConnection) new URL("http://127.0.0.1:10000" + path).openConnection();
    }

    private static String body(HttpURLConnection c) throws Exception {
        // For codes 400 and up, getInputStream throws, so the error stream is read for them
        // instead.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        // The \A delimiter makes the scanner return the whole stream as one token. An empty body
        // has no token, hence the "" fallback.
        Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
        String text = s.hasNext() ? s.next() : "";
        in.close();
        return text;
    }

    /** Whether the server's port is free: another build's launcher on this machine may hold it for a while. */
    private static boolean portFree() {
        try {
            // Binding and closing a socket on the port shows whether anything holds it; any
            // IOException counts as taken.
            new ServerSocket(10000).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Opens Make's upload tab and starts its server; external storage as given (emulated: no choice of location). */
    private static ActivityController<MakeActivity> startServer(boolean emulatedStorage) throws InterruptedException {
        // Polls every 100 ms, up to 600 times (about a minute), then goes on whether or not the
        // port is free.
        for (int i = 0; i < 600 && !portFree(); i++) {
            Thread.sleep(100);
        }
        Application app = RuntimeEnvironment.getApplication();
        // the console's address on the network
        ShadowSystemProperties.override("init.svc.dhcpcd_wlan0", "running");
        // The address given is loopback, so the test's own requests reach the server the activity
        // starts.
        ShadowSystemProperties.override("dhcp.wlan0.ipaddress", "127.0.0.1");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Emulated storage gives no choice of location; the free-space test passes false so the
        // external disk is treated as separate.
        ShadowEnvironment.setIsExternalStorageEmulated(emulatedStorage);
        // With the intro marked as seen, its dialog does not open over the tab.
        app.getSharedPreferences("launcher_prefs", Context.MODE_PRIVATE).edit().putBoolean("make_launched", true).commit();

        ActivityController<MakeActivity> controller = Robolectric.buildActivity(MakeActivity.class).setup();
        ((ViewGroup) controller.get().findViewById(R.id.make_menu)).getChildAt(3).requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        TextView start = (TextView) controller.get().findViewById(R.id.make_upload_start);
        // Start must be enabled before the click, so a disabled button fails here instead of
        // leaving no server.
        assertTrue(start.isEnabled());
        start.performClick();
        return controller;
    }

    /** Posts a multipart form with one file part under the field name. */
    private static HttpURLConnection post(String field, File file) throws Exception {
        ByteArrayOutputStream form = new ByteArrayOutputStream();
        // The part header carries the field name and the filename in Content-Disposition and the
        // APK content type, then a blank line before the raw file bytes.
        form.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"" + file.getName() + "\"\r\n"
                + "Content-Type: application/vnd.android.package-archive\r\n\r\n").getBytes("UTF-8"));
        form.write(Files.readAllBytes(file.toPath()));
        // The CRLF ends the file bytes; the boundary with a trailing "--" marks the end of the
        // form.
        form.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        HttpURLConnection post = open("/upload");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        // Fixed-length mode sends a Content-Length equal to the buffered form's size and streams
        // the body without buffering it again.
        post.setFixedLengthStreamingMode(form.size());
        OutputStream out = post.getOutputStream();
        out.write(form.toByteArray());
        out.close();
        return post;
    }

    /** The next service the launcher started in the console's package manager, or null. */
    private static Intent nextInstall(Application app) {
        Intent install;
        // Pops recorded starts until one targets the package manager's package. Skipped starts are
        // consumed, so repeated calls move further through the record, and the result is null once
        // it is exhausted.
        do {
            install = shadowOf(app).getNextStartedService();
        } while (install != null && !"tv.zalvetra.packagemanager".equals(install.getComponent().getPackageName()));
        return install;
    }

    @Test
    public void servesThePagesAndInstallsAnUploadedApk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MakeActivity> controller = startServer(true);
        MakeActivity activity = controller.get();
        TextView status = (TextView) activity.findViewById(R.id.make_upload_status);
        try {
            // With no explicit port in the address, the status line must name port 10000 on the
            // faked Wi-Fi address.
            assertEquals("Open http://127.0.0.1:10000 in a browser", status.getText().toString());

            assertTrue(body(open("/")).contains("upload"));
            String script = body(open("/upload.js"));
            // The script must open by setting a positive internal space and a non-negative
            // external space; (?s) lets the trailing .* span the following lines.
            assertTrue(script, script.matches("(?s)var internalSpace = [1-9]\\d*;\\s+var externalSpace = \\d+;.*"));
            HttpURLConnection missing = open("/nothing-here");
            assertEquals(404, missing.getResponseCode());

            // a browser posts an APK
            HttpURLConnection post = post("apk", StubData.file("apks/tv.zalvetra.sample.pixelpaint-0.9.apk"));
            assertEquals(200, post.getResponseCode());
            // Reading the body completes the exchange before the looper is idled.
            body(post);

            // the console's package manager does the install
            shadowOf(Looper.getMainLooper()).idle();
            Intent install = nextInstall(app);
            assertEquals("tv.zalvetra.intent.action.INSTALL_APK", install.getAction());
            // The recorded install intent is run by hand, since the start was only recorded.
            Host.startService(app, install);
            shadowOf(Looper.getMainLooper()).idle();

            // getPackageInfo throws NameNotFoundException for an unknown package, so reaching this
            // comparison proves the install happened.
            assertEquals("tv.zalvetra.sample.pixelpaint", app.getPackageManager().getPackageInfo("tv.zalvetra.sample.pixelpaint", 0).packageName);
            assertEquals(activity.getString(R.string.make_upload_status_installed), status.getText().toString());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void aPostWithoutTheApkFieldFailsAndInstallsNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MakeActivity> controller = startServer(true);
        try {
            HttpURLConnection post = post("file", StubData.file("apks/tv.zalvetra.sample.pixelpaint-0.9.apk"));
            // A form whose part is named "file" instead of "apk" must get a 500 response.
            assertEquals(500, post.getResponseCode());
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(nextInstall(app));
            MakeActivity activity = controller.get();
            assertEquals(activity.getString(R.string.make_upload_status_upload_failed),
                    ((TextView) activity.findViewById(R.id.make_upload_status)).getText().toString());
            // After the failure, start is enabled again so the user can retry.
            assertTrue(activity.findViewById(R.id.make_upload_start).isEnabled());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void theUploadScriptStatesTheFreeSpaceOfBothDisks() throws Exception {
        // the host's disks: 4 GB free on /data, 12 GB on the card
        ActivityController<MakeActivity> controller = startServer(false);
        try {
            String script = body(open("/upload.js"));
            Context app = RuntimeEnvironment.getApplication();
            // The script's first two lines must equal StorageSpace's free bytes for /data and for
            // the external storage directory, each ending in a newline.
            assertTrue(script, script.startsWith("var internalSpace = " + StorageSpace.getAvailableBytes(app, "/data") + ";\nvar externalSpace = "
                    + StorageSpace.getAvailableBytes(app, Environment.getExternalStorageDirectory().getAbsolutePath()) + ";\n"));
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
