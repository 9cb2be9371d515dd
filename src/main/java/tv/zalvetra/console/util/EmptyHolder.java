/*
 * Declares no fields or methods and is visible only inside this package.
 */
package tv.zalvetra.console.util;

class EmptyHolder
{ }
