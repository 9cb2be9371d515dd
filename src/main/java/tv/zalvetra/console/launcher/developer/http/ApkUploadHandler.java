/*
 * Handles /upload. For a POST, NanoHTTPD parses the multipart body into temporary files. The apk
 * field's file is then copied into the upload directory under the client's filename, and
 * installation is handed to StorageUtils.chooseDownloadLocation with an InstallCallback. Success
 * returns the upload.html asset, and any failure returns null, which MakeServer reports as a
 * failed upload. Other methods are redirected to /.
 */
package tv.zalvetra.console.launcher.developer.http;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Method;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.ResponseException;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import tv.zalvetra.console.R;
import tv.zalvetra.console.util.FileUtils;
import tv.zalvetra.console.util.StorageUtils;

public class ApkUploadHandler extends BaseHandler {

    private static final String TAG = ApkUploadHandler.class.getSimpleName();

    /**
     * Receives onUploadProcessing once the body has been parsed.
     */
    private final UploadListener listener;

    public ApkUploadHandler(Context context, UploadListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public String getPath() {
        return "/upload";
    }

    @Override
    public Response handle(IHTTPSession request) {
        Response response = null;

        Method method = request.getMethod();

        if (method == Method.POST) {
            // parseBody fills this with field name to temporary file path for each uploaded file.
            Map files = new HashMap();
            File baseDir;

            InputStream input = null;
            OutputStream output = null;
            try {
                // Reads the whole request body; in MakeServer those reads go through the counting
                // stream and produce progress events.
                request.parseBody(files);
                listener.onUploadProcessing();
                Map params = request.getParms();
                // For a file field, NanoHTTPD puts the client's original filename in the
                // parameters.
                String origFilename = (String)params.get("apk");

                if (files.containsKey("apk")) {
                    String fileName = (String)files.get("apk");
                    Log.d(TAG, "Got file: " + fileName);

                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        baseDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ouyauploads");
                        if (!baseDir.exists()) {
                            baseDir.mkdirs();
                        }
                    } else {
                        baseDir = new File(FileUtils.getStoragePath(), "ouyauploads");
                        if (!baseDir.exists()) {
                            baseDir.mkdirs();
                        }
                    }
                    File apkDir = baseDir;

                    // Keep only the name part so the upload stays inside the upload directory
                    File destFile = new File(apkDir, new File(origFilename).getName());
                    // createNewFile does nothing when the file exists; the output stream below
                    // overwrites it.
                    destFile.createNewFile();
                    // Readable by everyone, writable only by the owner.
                    destFile.setReadable(true, false);
                    destFile.setWritable(true, true);
                    input = new FileInputStream(fileName);
                    output = new FileOutputStream(destFile);

                    // Copies in 16 KB chunks until read no longer returns a positive count.
                    byte data[] = new byte[16384];
                    int count;

                    while ((count = input.read(data)) > 0) {
                        output.write(data, 0, count);
                    }

                    input.close();
                    output.close();

                    // A file: URI built from the copy's absolute path, for the installer.
                    Uri apkUri = Uri.parse("file://" + destFile.getAbsolutePath());

                    // InstallCallback posts the install to the main thread, so this response does
                    // not wait for it.
                    StorageUtils.chooseDownloadLocation(getContext(), this.getContext().getString(R.string.make_upload_uploaded_apk),
                            new InstallCallback(this, apkUri));
                } else {
                    // No APK in the form: the upload failed, nothing follows to install
                    return null;
                }
            } catch (IOException e) {
                // Returning null here makes MakeServer call onUploadFailed.
                Log.e(TAG, "IOE", e);
                return null;
            } catch (ResponseException e) {
                Log.e(TAG, "RE", e);
                return null;
            }
            // Reached only after the copy succeeded.
            response = NanoHTTPD.newFixedLengthResponse(readAsset("html/make/upload.html"));
        } else {
            // GET and all other methods are redirected to the index page.
            response = NanoHTTPD.newFixedLengthResponse(Response.Status.REDIRECT, null, "");
            response.addHeader("Location", "/");
        }
        return response;
    }


}
