/*
 * Combo listener that starts PlayVideoActivity from EasterEggs once the combo is entered, with the
 * CanSkipVideoWithAButton and JustFinishOnComplete extras both set to true.
 */
package tv.zalvetra.console.launcher.settings;

import android.content.Intent;

import tv.zalvetra.console.launcher.startup.PlayVideoActivity;
import tv.zalvetra.console.util.ComboListener;

class PlayVideoCallback implements ComboListener {
    final EasterEggs eggs;

    PlayVideoCallback(EasterEggs eggs) {
        this.eggs = eggs;
    }

    @Override
    public void onComboEntered() {
        Intent videoIntent = new Intent(eggs, PlayVideoActivity.class);
        videoIntent.putExtra("CanSkipVideoWithAButton", true);
        videoIntent.putExtra("JustFinishOnComplete", true);
        eggs.startActivity(videoIntent);
    }
}
