// Stand-in for the console kernel's file watches (inotify) as a FileObserver sees them: a watch on a file that exists, a finished write to it is CLOSE_WRITE, its deletion DELETE_SELF (robolectric.properties installs this shadow).
package tv.zalvetra.host;

import android.os.FileObserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowFileObserver;

/**
 * Robolectric's own FileObserver reports a write as MODIFY only, never the CLOSE_WRITE that ends it on
 * the device. Here, as on the device, a watch is taken only if the file exists when watching starts,
 * and stays until stopWatching; the watcher thread delivers the events.
 */
@Implements(FileObserver.class)
public class ConsoleFileObserver extends ShadowFileObserver {
    @RealObject
    private FileObserver self;
    private File file;
    private int mask;
    private boolean watching;
    private WatchService watcher;

    @Implementation
    protected void __constructor__(String path, int mask) {
        this.file = new File(path);
        this.mask = mask;
    }

    @Implementation
    protected void __constructor__(List<File> files, int mask) {
        // This stub watches only the first file of the list, unlike Android's FileObserver, which
        // watches every file in it.
        this.file = files.get(0);
        this.mask = mask;
    }

    @Implementation
    protected synchronized void startWatching() {
        if (watching) {
            return;
        }
        watching = true;
        if (!file.exists()) {
            return; // the kernel refuses the watch: no events until watching starts again
        }
        try {
            final WatchService service = FileSystems.getDefault().newWatchService();
            file.getAbsoluteFile().getParentFile().toPath().register(service,
                    StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY, StandardWatchEventKinds.ENTRY_DELETE);
            watcher = service;
            Thread t = new Thread(new Runnable() {
                public void run() {
                    watch(service);
                }
            }, "FileObserver " + file.getName());
            t.setDaemon(true);
            t.start();
        } catch (IOException e) {
            throw new IllegalStateException("watch " + file, e);
        }
    }

    @Implementation
    protected synchronized void stopWatching() {
        watching = false;
        if (watcher != null) {
            try {
                watcher.close();
            } catch (IOException e) {
                // already closed
            }
            watcher = null;
        }
    }

    private void watch(WatchService service) {
        try {
            while (true) {
                // one write (open, truncate, write) comes as a burst of changes: its CLOSE_WRITE follows the last
                boolean written = false;
                boolean deleted = false;
                for (WatchKey key = service.take(); key != null; key = service.poll(20, TimeUnit.MILLISECONDS)) {
                    for (WatchEvent<?> e : key.pollEvents()) {
                        if (file.getName().equals(String.valueOf(e.context()))) {
                            written = true;
                            deleted |= e.kind() == StandardWatchEventKinds.ENTRY_DELETE;
                        }
                    }
                    key.reset();
                }
                if (deleted) {
                    deliver(FileObserver.DELETE_SELF);
                    return; // the watch ends with its file
                }
                if (written) {
                    // This stub delivers only MODIFY, CLOSE_WRITE and DELETE_SELF, and one MODIFY
                    // stands for a whole burst of changes. Android's FileObserver reports each
                    // change separately and also reports events such as OPEN, ACCESS and ATTRIB
                    // when the mask asks for them.
                    deliver(FileObserver.MODIFY);
                    deliver(FileObserver.CLOSE_WRITE);
                }
            }
        } catch (InterruptedException | ClosedWatchServiceException e) {
            // watching stopped
        }
    }

    private void deliver(int event) {
        if ((mask & event) != 0) {
            self.onEvent(event, null);
        }
    }
}
