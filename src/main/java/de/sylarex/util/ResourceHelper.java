package de.sylarex.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

// ############################################################################################################

/**
 * {@link de.sylarex.util.ResourceHelper ResourceHelper} contains methods to load resources like bitmap images.
 *
 */

public class ResourceHelper {
    // private constants
    private static final String logTag = "ResourceHelper";

    // #########################################################################################################

    /**
     * Gets a resource color using the official Android method of the running API level.
     *
     * @return The color value or {@link Color#WHITE} if the color could not be read.
     */

    @SuppressLint("NewApi")
    public static final int getColorValue(final Context context, int resourceColorId) {
        try {
            // check for newer api level
            if (VersionUtil.isMarshmallowOrLater()) {
                // The two-argument getColor also resolves theme-dependent colors and exists only
                // from API 23 on, which is why the NewApi lint warning is suppressed for this
                // method.
                return context.getResources().getColor(resourceColorId, context.getTheme());
            }

            // older api level
            return context.getResources().getColor(resourceColorId);
        } catch (Exception e) {
            CrashLogger.error(logTag, "AndLib getIntColorValue() Error:" + e.getMessage(), e);
            // Any failure, for example an unknown resource id, is logged and turns into white, so
            // callers cannot tell a failed lookup from a color that really is white.
            return Color.WHITE;
        }
    }


    // #########################################################################################################

    /**
     * Loads a bitmap resource, scales it with the given parameters and wraps it in a {@link BitmapDrawable} whose
     * target density is the density of the scaled bitmap.
     * <p>
     * <b>Be aware! Every call to this method allocates new heap space!</b>
     * </p>
     *
     * @param context           Activity or Application context to retrieve resources.
     * @param resourceId        The drawable resource id in format R.drawable.*.
     * @param width             The width of the scaled bitmap.
     * @param height            The height of the scaled bitmap.
     * @param filter            A boolean flag passed on to the bitmap scaling.
     * @return The drawable of the scaled bitmap.
     */
    public static final Drawable loadBitmapDrawableAndScale(Context context, int resourceId, int width, int
            height, boolean filter) {
        // print
        CrashLogger.debug(logTag, "AndLib loadBitmapDrawableAndScale(...)");

        // load bitmap
        Bitmap scaledBitmap = BitmapUtil.scaleBitmap(loadBitmapResource(context, resourceId), width,
                height, filter, true);

        // get this bitmap but set the target density here
        BitmapDrawable scaledDrawable = new BitmapDrawable(context.getResources(), scaledBitmap);
        // With the target density equal to the bitmap's own density, the drawable draws the bitmap
        // at its pixel size instead of rescaling it to the density of the resources.
        scaledDrawable.setTargetDensity(scaledBitmap.getDensity());

        // return this target density bitmap
        return scaledDrawable;
    }

    // #########################################################################################################

    /**
     * Loads a bitmap from the drawable directories without density scaling. You should take care of the
     * memory resources! If you do not need the bitmap anymore, for example after adding it to the layout area
     * then <b>call</b> the {@link Bitmap#recycle() Bitmap.recycle()} method to free up memory.
     *
     * @param context    The Activity or Applications context to retrieve resources.
     * @param drawableId The {@code resource} id integer in format R.drawable.*.
     * @return A Bitmap object of the requested drawable resource.
     */
    public static final Bitmap loadBitmapResource(final Context context, final int drawableId) {
        // print
        CrashLogger.debug(logTag, "AndLib loadBitmapResource(...)");

        // loaded bitmap
        Bitmap bitmap = null;

        // create bitmap options that disable density scaling
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Without this, decodeResource scales from the density of the drawable folder to the
        // screen density. For example, a 100 px image in an mdpi folder would come back as 300 px
        // on an xxhdpi screen. The result is null if the resource cannot be decoded.
        options.inScaled = false;

        // load bitmap
        bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId, options);

        // return bitmap
        return bitmap;
    }
}
