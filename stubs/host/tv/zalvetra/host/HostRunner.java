// Stand-in for the console device's class path: Robolectric's runner, with org.apache.http taken whole from the app's HTTP client library.
package tv.zalvetra.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The Android jar that Robolectric runs carries a few org.apache.http classes of its own; mixed with
 * the library's (httpclient 4.5), an HTTPS client fails with IncompatibleClassChangeError. This runner
 * leaves the whole package to the test class path, where the library must come before the Android jar.
 */
public class HostRunner extends RobolectricTestRunner {
    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Classes that are not acquired come from the parent class loader without Robolectric's
        // instrumentation, so no shadow applies to them.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http")
                .build();
    }
}
