/*
 * Empty package-private class with no members.
 */
package tv.zalvetra.console.util;

class Placeholder
{

}
