/*
 * Contract for objects called once per second by TickScheduler.
 */
package tv.zalvetra.console.launcher;

interface Tickable {
    void tick();
}
