/*
 * Background thread that writes rating data for a list of games through AppVersionStore, using the
 * service as its context. It does nothing until start is called.
 */
package tv.zalvetra.console.launcher.store;

import java.util.List;

import tv.zalvetra.console.launcher.apps.AppVersionStore;

class CacheSaveThread extends Thread {
    final CacheTicklerService service;
    final List games;
    
    CacheSaveThread(CacheTicklerService service, List games) {
        super();
        this.service = service;
        this.games = games;
    }
    
    @Override
    public void run() {
        AppVersionStore s = new AppVersionStore(service);
        s.updateRatings(games);            
    }
}
