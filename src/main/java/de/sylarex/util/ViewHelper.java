package de.sylarex.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

// ############################################################################################################

/**
 * Helper methods for views such as inflating a view from a layout.
 */
public class ViewHelper {
    // private variables to create instance
    private static final String logTag = "ViewHelper";
    /**
     * Shared by every caller, so changing width or height on one of these instances affects every
     * view using it.
     */
    private static final ViewGroup.LayoutParams wrapContentParams;
    private static final ViewGroup.LayoutParams matchParentParams;

    // ##################################
    // Initializers

    // init static parameters
    static {
        wrapContentParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Width follows the parent, while height wraps the content.
        matchParentParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    // #################################
    // Public methods

    /**
     * Inflates a view from a layout without attaching it to the parent. If it fails, {@code null} is returned.
     *
     * @param context  Context of the inflater to decide what attributes are present such as colors and layouts.
     * @param resource The id integer of the xml file to inflate to the view.
     * @param parent   The parent view group whose layout parameters are used for the inflated view.
     * @return The inflated view with the loaded view layout of requested resource id.
     */
    public final static View inflateView(final Context context, final int resource, final ViewGroup parent) {
        // create view
        View view;

        // get inflater
        try {
            // inflate view
            view = LayoutInflater.from(context).inflate(resource, parent, false);
        } catch (Exception e) {
            // print
            CrashLogger.error(logTag, "AndLib inflateView() Error: " + e.getMessage());
            // Any inflation failure, for example an unknown layout id, ends in null, which callers
            // must expect. Because inflate gets attachToRoot false, parent only supplies layout
            // parameters and the returned view is not added to it.
            view = null;
        }

        // return the view
        return view;
    }
}
