// Stand-in for a system service of the console firmware: registered under its name, so every context's getSystemService(name) finds it.
package android.app;

/** Host.addSystemService registers one; Robolectric's reset between tests knows this (anonymous) kind of fetcher. */
public final class ConsoleSystemService {
    private ConsoleSystemService() {
    }

    public static <T> Object fetcher(final T service) {
        return new SystemServiceRegistry.StaticServiceFetcher<T>() {
            @Override
            public T createService() {
                return service;
            }
        };
    }
}
