package tv.zalvetra.console.launcher.developer.http;

/**
 * Told by MakeServer how an APK upload to /upload goes.
 */
public interface UploadListener {
    /** The upload began; total is the request's Content-Length. */
    void onUploadStarted(long total);

    /** Bytes of the upload received so far. */
    void onUploadProgress(long received);

    /** The whole body is in; the upload is being processed. */
    void onUploadProcessing();

    /** The upload is done. */
    void onUploadComplete();

    /** The upload failed. */
    void onUploadFailed();
}
