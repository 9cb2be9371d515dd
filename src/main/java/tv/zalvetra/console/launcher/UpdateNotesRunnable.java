/*
 * Starts the update notes task for the current activity and then stores notesVersion under
 * last_update_notes_version, recording that this notes version was handled.
 */
package tv.zalvetra.console.launcher;

import android.content.SharedPreferences;

import tv.zalvetra.console.launcher.settings.UpdateNotesTask;

class UpdateNotesRunnable implements Runnable {
    final UpdateNotesController owner;
    final SharedPreferences prefs;
    final String notesVersion;

    UpdateNotesRunnable(UpdateNotesController given, SharedPreferences prefs,
            String notesVersion) {
        owner = given;
        this.prefs = prefs;
        this.notesVersion = notesVersion;
    }

    @Override
    public void run() {
        new UpdateNotesTask(ConsoleConfigs.currentActivity).execute(new Void[0]);
        // commit() writes synchronously on this thread before it returns.
        prefs.edit().putString("last_update_notes_version", notesVersion).commit();
    }
}
