/*
 * Alters UI text for layout testing: strings can be masked to runs of 'X' and stretched by
 * repeating their own leading characters. Both switches are read from ConfigManager into static
 * fields the first time a static entry point runs, and they are never reread after that. The
 * Resources subclass applies this to getString and getText lookups, while applyToViews and inflate
 * rewrite text that already sits in view trees.
 */
package tv.zalvetra.console.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import tv.zalvetra.console.util.ConfigManager;

public class PseudoLocaleResources extends Resources {
    /**
     * Built from the context's assets and the base resources' metrics and configuration, so string
     * ids resolve as they would through the base object before being rewritten.
     */
    public PseudoLocaleResources(Context context, Resources baseResources) {
        super(context.getAssets(), baseResources.getDisplayMetrics(), baseResources
                                                .getConfiguration());
        this.context = context;
        this.baseResources = baseResources;
    }

    @Override
    public String getString(int id) {
        return pseudoLocalize(super.getString(id));
    }

    @Override
    public CharSequence getText(int id, CharSequence def) {
        // getText results are flattened to String before rewriting, so any styling spans in the
        // resource text are lost.
        return pseudoLocalize(super.getText(id, def).toString());
    }

    @Override
    public CharSequence getText(int id) {
        return pseudoLocalize(super.getText(id).toString());
    }

    /**
     * Stays false until initialize has run.
     */
    static boolean enabled;

    private static void initialize() {
        // maskEnabled doubles as the has-run flag: it is null until the first call, after which
        // both config values stay fixed for the process.
        if (null == maskEnabled) {
            maskEnabled = ConfigManager.isLocXxxEnabled();
            expansionFactor = ConfigManager.getLocMultiplier();
            // Enabled when either mode would change text; a multiplier of exactly 1.0 with masking
            // off leaves strings untouched.
            enabled = (maskEnabled || expansionFactor != 1.0f);
        }
    }

    public static boolean isEnabled() {
        initialize();
        return enabled;
    }

    /**
     * Masking runs before expansion, so an expanded masked string is all X's; for example "Play"
     * with masking on and factor 1.5 becomes "XXXX" and then "XXXXXX".
     */
    public static String pseudoLocalize(String s) {
        initialize();
        String value = s;
        if (maskEnabled) {
            value = maskText(value);
        }
        if (expansionFactor != 1.0f) {
            value = expand(value);
        }
        return value;
    }

    private static String expand(String s) {
        // The target length is truncated toward zero. A factor below 1 makes the overflow
        // negative, so the loop is skipped and the string comes back unchanged, never shortened.
        final int overallLen = (int) (s.length() * expansionFactor);
        int remainingOverflowCharsNeeded = overallLen - s.length();

        final StringBuilder sb = new StringBuilder(overallLen);
        sb.append(s);
        // Each pass appends at most one whole copy of the source, so factors above 2 take several
        // passes; "abc" at 2.5 targets 7 chars and appends "abc" then "a", giving "abcabca". An
        // empty string yields zero overflow and never loops.
        while (remainingOverflowCharsNeeded > 0) {
            int howMuch = Math.min(remainingOverflowCharsNeeded, s.length());
            sb.append(s.subSequence(0, howMuch));
            remainingOverflowCharsNeeded -= howMuch;
        }
        return sb.toString();
    }

    /**
     * Emits one 'X' per char, so length is kept; a character outside the basic plane counts as two
     * chars and becomes two X's.
     */
    private static String maskText(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            sb.append('X');
        }
        return sb.toString();
    }

    Context context;
    Resources baseResources;
    static Boolean maskEnabled;
    /**
     * Boxed so that null can mean "not yet read"; expand unboxes expansionFactor and therefore
     * relies on pseudoLocalize having called initialize first.
     */
    static Float expansionFactor;

    /**
     * Walks the tree depth-first, and ViewGroups are only recursed into. EditText is tested before
     * TextView because it is a subclass, and only EditText also has its hint rewritten.
     */
    public static void applyToViews(ViewGroup view) {
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof ViewGroup) {
                applyToViews((ViewGroup) child);
            } else if (child instanceof EditText) {
                ((EditText) child).setText(pseudoLocalize(((EditText) child).getText()
                                                           .toString()));
                // A null hint is skipped because calling toString on it would throw.
                if (((EditText) child).getHint() != null) {
                    ((EditText) child).setHint(pseudoLocalize(((EditText) child).getHint()
                                                               .toString()));
                }
            } else if (child instanceof TextView) {
                ((TextView) child).setText(pseudoLocalize(((TextView) child).getText()
                                                           .toString()));
            }
        }
    }

    /**
     * Inflates with no parent and without attaching.
     */
    public static View inflate(LayoutInflater inflater, int resID) {
        return inflate(inflater, resID, null, false);
    }

    public static View inflate(LayoutInflater inflater, int resID, ViewGroup root,
            boolean attachToRoot) {
        View view = inflater.inflate(resID, root, attachToRoot);
        if (isEnabled()) {
            // The cast requires the layout's root to be a ViewGroup whenever pseudo-localization
            // is enabled; a single-view layout would throw ClassCastException here.
            applyToViews((ViewGroup) view);
        }
        return view;
    }
}
