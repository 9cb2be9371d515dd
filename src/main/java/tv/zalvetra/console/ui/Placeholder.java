/*
 * An empty class with no fields or methods.
 */
package tv.zalvetra.console.ui;

class Placeholder {
}
