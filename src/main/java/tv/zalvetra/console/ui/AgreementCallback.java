/*
 * At most one method is called per delivered result: accepted with the returned JSON, declined, or
 * error.
 */
package tv.zalvetra.console.ui;

import org.json.JSONObject;

/**
 * Outcome of the agreements prompt.
 */
public interface AgreementCallback {
    void onAccepted(JSONObject responses);

    void onDeclined();

    void onError();
}
