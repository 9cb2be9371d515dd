// Stand-in for the console firmware's hidden android.os.OuyaEnvironment: the console's internal storage, one directory that lasts the whole run (the launcher keeps its path for the life of the process).
package android.os;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class OuyaEnvironment {
    private static File internal;

    public static synchronized File getInternalStorageDirectory() {
        if (internal == null) {
            try {
                internal = Files.createTempDirectory("console-storage").toFile();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        internal.mkdirs();
        return internal;
    }
}
