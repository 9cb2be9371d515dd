/*
 * Package-private empty type with only a no-argument constructor and no state.
 */
package tv.zalvetra.console.api.content;

class EmptyHolder {
    EmptyHolder() {

    }
}
