/*
 * Service kinds with distinct bit flags, ORed together into ServiceBinder masks.
 */
package tv.zalvetra.console.launcher;

public enum ServiceType {
    CACHETICKLER(1), ACCOUNTS(2);

    int flag;

    private ServiceType(int _flag) {
        flag = _flag;
    }
}
