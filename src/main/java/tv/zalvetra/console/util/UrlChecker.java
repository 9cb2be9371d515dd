/*
 * Tests a URL by sending an HTTP HEAD request with the Apache DefaultHttpClient and reporting
 * whether the status was exactly 200; the request blocks the calling thread.
 */
package tv.zalvetra.console.util;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

public class UrlChecker {
    
    String url;
    int statusCode;
    
    public UrlChecker(String url) {
        this.url = url;
        this.statusCode = 0;
    }
    
    public boolean checkUrl() {
        HttpClient client = new DefaultHttpClient();
        HttpHead head = new HttpHead(url);
        try {
            HttpResponse response = client.execute(head);
            // An IOException leaves statusCode unchanged, 0 on a fresh checker, so the check
            // fails.
            this.statusCode = response.getStatusLine().getStatusCode();
        }
        catch (IOException e) {
        }
        return isStatusOk();
    }
    
    public boolean isStatusOk() {
        // Any other code, such as 204, counts as failure.
        return statusCode == HttpStatus.SC_OK;
    }
}
