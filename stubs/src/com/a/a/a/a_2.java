// Stand-in for the debug view-hierarchy server (debug builds only): keeps the registered windows and the focused one.
package com.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

public class a_2 {
    private static a_2 instance;
    private final Map<View, String> windows = new LinkedHashMap<View, String>();
    private View focused;

    /** The one server of the process. */
    public static synchronized a_2 a(Context context) {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    /** Adds the activity's window. */
    public synchronized void a(Activity activity) {
        windows.put(activity.getWindow().getDecorView(), activity.getTitle() + "/" + activity.getClass().getName());
    }

    /** Removes the activity's window. */
    public synchronized void b(Activity activity) {
        View view = activity.getWindow().getDecorView();
        windows.remove(view);
        if (focused == view) {
            focused = null;
        }
    }

    /** Marks the activity's window as the focused one. */
    public synchronized void c(Activity activity) {
        focused = activity.getWindow().getDecorView();
    }

    /** The windows and the focused one, one a line, as the server lists them. */
    public synchronized String list() {
        StringBuilder out = new StringBuilder();
        for (Map.Entry<View, String> e : windows.entrySet()) {
            out.append(Integer.toHexString(System.identityHashCode(e.getKey()))).append(' ').append(e.getValue())
                    .append(e.getKey() == focused ? " (focused)" : "").append('\n');
        }
        return out.toString();
    }
}
