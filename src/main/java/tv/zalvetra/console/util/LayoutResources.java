/*
 * Declares int constants under descriptive names, with no methods or state. As static final ints
 * set from literals they are inlined by the compiler into each user, so changed values need those
 * users recompiled.
 */
package tv.zalvetra.console.util;

public final class LayoutResources {
    public static final int alert_dialog = 2130903079;
    public static final int controller_buttons = 2130903081;
    public static final int view_controller_button_legend_button = 2130903134;

    public static final int dialog_storage_notification = 2130903097;
    public static final int dialog_web_view = 2130903102;
    public static final int dialog_wifi_password = 2130903103;

    public static final int list_item_wifi = 2130903128;

    public static final int fragment_network_settings = 2130903111;
    public static final int fragment_wifi_setup = 2130903114;
    public static final int fragment_connection_test = 2130903104;
}
