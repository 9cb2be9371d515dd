/*
 * Tests ConfigManager's two config sources. One is a properties file read on reload. The other is
 * a server config that can be saved through ConfigManager or written to its file by any program,
 * with a file observer noticing the write. Known keys change the getters and observers are told;
 * unknown keys are dropped and never reach the system properties. The teardown undoes the file,
 * the config and the system properties so nothing carries into the next test.
 */
package tv.zalvetra.console.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.zalvetra.host.HostApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class ConfigManagerTest {
    private final File properties = new File(FileUtils.getStoragePath(), "ouya_config.properties");

    @After
    public void tearDown() {
        properties.delete();
        ConfigManager.resetConfig();
        System.clearProperty("LOC_XXX");
        System.clearProperty("NOT_A_KEY");
        System.clearProperty("DISCOVER_HEADER_TEXT");
    }

    @Test
    public void reloadTakesKnownKeysFromTheConfigFile() throws IOException {
        FileOutputStream out = new FileOutputStream(properties);
        out.write("LOC_XXX=1\nNOT_A_KEY=1\n".getBytes());
        out.close();

        ConfigManager.reload();

        assertTrue(ConfigManager.isLocXxxEnabled());
        assertNull(System.getProperty("NOT_A_KEY"));
    }

    @Test
    public void serverConfigOverridesUntilResetAndTellsTheObservers() throws InterruptedException {
        final int[] told = {0};
        ConfigManager.addObserver(new ConfigListener() {
            public void onConfigChanged() {
                told[0]++;
            }
        });

        ConfigManager.saveServerConfig("{\"LOC_MULTIPLIER\":\"2\",\"ENABLE_BUY_NOW\":\"0\",\"NOT_A_KEY\":\"1\"}");
        assertEquals(2.0f, ConfigManager.getLocMultiplier(), 0f);
        assertNull(System.getProperty("NOT_A_KEY"));
        assertFalse(ConfigManager.isBuyNowEnabled());
        // At least one notice has arrived during saveServerConfig itself, before this line.
        assertTrue(told[0] >= 1);
        // Waits up to a minute for the second notice so that it is counted now and cannot land
        // after before is taken, which would let the final check pass without resetConfig
        // notifying.
        for (int i = 0; i < 6000 && told[0] < 2; i++) {
            Thread.sleep(10); // the file observer's notice of the same write, on its own thread
        }

        int before = told[0];
        ConfigManager.resetConfig();
        assertEquals(1.0f, ConfigManager.getLocMultiplier(), 0f);
        assertTrue(ConfigManager.isBuyNowEnabled());
        assertTrue(told[0] > before);
    }

    @Test
    public void aWriteToTheServerConfigFileIsSeenByTheListeners() throws Exception {
        final CountDownLatch told = new CountDownLatch(1);
        ConfigManager.addObserver(new ConfigListener() {
            public void onConfigChanged() {
                // Counts down only once the new value is visible, so a notice from some other
                // change cannot satisfy the wait.
                if ("Summer sale".equals(ConfigManager.getString(ConfigKey.DISCOVER_HEADER_TEXT, null))) {
                    told.countDown();
                }
            }
        });

        // written by another program of the console, not through ConfigManager
        FileOutputStream out = new FileOutputStream(new File(FileUtils.getStoragePath(), "ouya_config.server.json"));
        out.write("{\"DISCOVER_HEADER_TEXT\":\"Summer sale\"}".getBytes());
        out.close();

        assertTrue(told.await(5, TimeUnit.SECONDS));
    }
}
