/*
 * Wraps a single OuyaMod reference; each OuyaMod's constructor creates one pointing at itself.
 */
package tv.zalvetra.console.api.content;

public final class ModHolder {
    final OuyaMod mod;

    ModHolder(OuyaMod mod) {
        this.mod = mod;
    }
}
