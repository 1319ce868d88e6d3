/*
 * Turns a rainfall amount band into a display bitmap or a pair of notification icon IDs.
 * getImageId maps a band's lower and upper limits to a drawable, choosing day or night art when
 * there is no band. getImageFor then either loads that drawable through the SkinManager, scaled to
 * the requested width and shared through a static cache, or, for an unrecognised band, draws the
 * range as text onto a generic image. getImageIdForNotify applies the same band table to
 * notification icons. An OutOfMemoryError while loading gets one retry after requesting garbage
 * collection and is then reported as a critical error.
 */
package info.evravo.android.amedes.common.model.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;

import info.evravo.amedes.common.model.entity.RainfallAmountColor;
import info.evravo.android.amedes.R;
import info.evravo.android.chocochip.model.ChocoChipModelBase;
import info.evravo.android.chocochip.util.ErrorHandler;
import info.evravo.android.chocochip.util.LogUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Gets rainfall amount images which are 0mm, 0~1mm, 1~5 mm, etc.
 *
 */
public class GetRainfallAmountImageModel extends ChocoChipModelBase {

    /**
     * Static, so it is shared by all callers for the life of the process. Keys are drawable
     * resource IDs and each value is the last bitmap stored for that ID, at whatever width it was
     * scaled to. It has no size bound; only clearCache empties it.
     */
    private static Map<Integer, Bitmap> bitmapCache
    = new HashMap<Integer, Bitmap>();

    /**
     * Position and size, in bitmap pixels, of the range label drawn by createAnyAmount.
     */
    private static final float TEXT_DRAW_START_X = 100;
    private static final float TEXT_DRAW_START_Y = 250;
    private static final float TEXT_SIZE = 60;

    /**
     * Same as the Context overload, but errors are reported with the model base's getContext(). An
     * unrecognised band yields a freshly drawn labelled bitmap; any other band goes through the
     * cache.
     */
    public static Bitmap getImageFor(RainfallAmountColor color,
                                     Location location,
                                     Calendar dateTime,
                                     int desiredWidth,
                                     boolean enableCache,
                                     SkinManager skinManager) {
        int imageResourceId = getImageId(color, location, dateTime);
        if (imageResourceId == R.drawable.rainfall_amount_unknown) {
            return createAnyAmount(color.getLowerLimit(), color.getUpperLimit(),
                                   desiredWidth, skinManager, getContext());
        } else {
            return getBitmap(imageResourceId, desiredWidth, enableCache,
                             skinManager, getContext());
        }
    }

    /**
     * Convenience overload with caching enabled.
     */
    public static Bitmap getImageFor(RainfallAmountColor color,
                                     Location location,
                                     Calendar dateTime,
                                     int desiredWidth,
                                     SkinManager skinManager) {
        return getImageFor(color, location, dateTime, desiredWidth, true,
                           skinManager);
    }

    /**
     * A band is detected as unrecognised when getImageId returns rainfall_amount_unknown. That ID
     * is never loaded itself; the generic image is labelled instead.
     */
    public static Bitmap getImageFor(RainfallAmountColor color,
                                     Location location,
                                     Calendar dateTime,
                                     int desiredWidth,
                                     boolean enableCache,
                                     SkinManager skinManager,
                                     Context context) {
        int imageResourceId = getImageId(color, location, dateTime);
        if (imageResourceId == R.drawable.rainfall_amount_unknown) {
            return createAnyAmount(color.getLowerLimit(), color.getUpperLimit(),
                                   desiredWidth, skinManager, context);
        } else {
            return getBitmap(imageResourceId, desiredWidth, enableCache,
                             skinManager, context);
        }
    }

    /**
     * Convenience overload with caching enabled and a caller-supplied Context.
     */
    public static Bitmap getImageFor(RainfallAmountColor color,
                                     Location location,
                                     Calendar dateTime,
                                     int desiredWidth,
                                     SkinManager skinManager,
                                     Context context) {
        return getImageFor(color, location, dateTime, desiredWidth, true,
                           skinManager, context);
    }

    public static void clearCache() {
        GetRainfallAmountImageModel.bitmapCache.clear();
    }

    /**
     * Matches exact limit pairs; an upper limit of -1 marks the open-ended top band. For example,
     * lower 5 and upper 10 give rainfall_amount_5_10mm, while lower 2 and upper 4 match nothing
     * and give rainfall_amount_unknown. A null color means no rain, and
     * SunrizeSunsetTimeCalcModel.isDaytime picks the day or night variant.
     */
    public static int getImageId(RainfallAmountColor color,
                                 Location location,
                                 Calendar dateTime) {
        int imageResourceId;
        if (color == null) {
            if (SunrizeSunsetTimeCalcModel.isDaytime(location, dateTime)) {
                imageResourceId = R.drawable.rainfall_amount_0mm;
            } else {
                imageResourceId = R.drawable.rainfall_amount_0mm_night;
            }
        } else if (color.getLowerLimit() == 0 && color.getUpperLimit() == 1) {
            imageResourceId = R.drawable.rainfall_amount_0_1mm;
        } else if (color.getLowerLimit() == 1 && color.getUpperLimit() == 5) {
            imageResourceId = R.drawable.rainfall_amount_1_5mm;
        } else if (color.getLowerLimit() == 5 && color.getUpperLimit() == 10) {
            imageResourceId = R.drawable.rainfall_amount_5_10mm;
        } else if (color.getLowerLimit() == 10 && color.getUpperLimit() == 20) {
            imageResourceId = R.drawable.rainfall_amount_10_20mm;
        } else if (color.getLowerLimit() == 20 && color.getUpperLimit() == 30) {
            imageResourceId = R.drawable.rainfall_amount_20_30mm;
        } else if (color.getLowerLimit() == 30 && color.getUpperLimit() == 50) {
            imageResourceId = R.drawable.rainfall_amount_30_50mm;
        } else if (color.getLowerLimit() == 50 && color.getUpperLimit() == 80) {
            imageResourceId = R.drawable.rainfall_amount_50_80mm;
        } else if (color.getLowerLimit() == 80 && color.getUpperLimit() == -1) {
            imageResourceId = R.drawable.rainfall_amount_80_infinite_mm;
        } else {
            imageResourceId = R.drawable.rainfall_amount_unknown;
        }
        return imageResourceId;
    }
    
    /**
     * Pair of drawable IDs returned by getImageIdForNotify, the small and large icon.
     */
    public static class ImageIdSetForNotify {
        public int smallIcon;
        public int largeIcon;
        
        public ImageIdSetForNotify(int smallIcon, int largeIcon) {
            this.smallIcon = smallIcon;
            this.largeIcon = largeIcon;
        }
    }

    /**
     * Uses the same band table as getImageId, but null maps to the zero-amount icons with no
     * day/night split. An unmatched pair uses notification_default for both icons.
     */
    public static ImageIdSetForNotify getImageIdForNotify(RainfallAmountColor color) {
        int smallIcon;
        int largeIcon;
        
        if (color == null) {
            smallIcon = R.drawable.notification_amount_0_small;
            largeIcon = R.drawable.notification_amount_0;
        } else if (color.getLowerLimit() == 0 && color.getUpperLimit() == 1) {
            smallIcon = R.drawable.notification_amount_0_1_small;
            largeIcon = R.drawable.notification_amount_0_1;
        } else if (color.getLowerLimit() == 1 && color.getUpperLimit() == 5) {
            smallIcon = R.drawable.notification_amount_1_5_small;
            largeIcon = R.drawable.notification_amount_1_5;
        } else if (color.getLowerLimit() == 5 && color.getUpperLimit() == 10) {
            smallIcon = R.drawable.notification_amount_5_10_small;
            largeIcon = R.drawable.notification_amount_5_10;
        } else if (color.getLowerLimit() == 10 && color.getUpperLimit() == 20) {
            smallIcon = R.drawable.notification_amount_10_20_small;
            largeIcon = R.drawable.notification_amount_10_20;
        } else if (color.getLowerLimit() == 20 && color.getUpperLimit() == 30) {
            smallIcon = R.drawable.notification_amount_20_30_small;
            largeIcon = R.drawable.notification_amount_20_30;
        } else if (color.getLowerLimit() == 30 && color.getUpperLimit() == 50) {
            smallIcon = R.drawable.notification_amount_30_50_small;
            largeIcon = R.drawable.notification_amount_30_50;
        } else if (color.getLowerLimit() == 50 && color.getUpperLimit() == 80) {
            smallIcon = R.drawable.notification_amount_50_80_small;
            largeIcon = R.drawable.notification_amount_50_80;
        } else if (color.getLowerLimit() == 80 && color.getUpperLimit() == -1) {
            smallIcon = R.drawable.notification_amount_80_infinite_small;
            largeIcon = R.drawable.notification_amount_80_infinite;
        } else {
            smallIcon = R.drawable.notification_default;
            largeIcon = R.drawable.notification_default;
        }
        return new ImageIdSetForNotify(smallIcon, largeIcon);
    }

    /**
     * Labels the generic image with the band's limits. Lower 3 and upper 7 draw "3～7mm", using a
     * fullwidth tilde.
     */
    private static Bitmap createAnyAmount(int lowerLimit, int upperLimit,
                                          int desiredWidth,
                                          SkinManager skinManager,
                                          Context context) {
        Bitmap anyAmount = getBitmap(R.drawable.rainfall_amount_any,
                                     desiredWidth, false, skinManager, context);
        // Canvas can only draw into a mutable bitmap, and copying also leaves the loaded bitmap,
        // which the cache also holds, unmodified.
        Bitmap dest = anyAmount.copy(anyAmount.getConfig(), true);
        Canvas c = new Canvas(dest);
        Paint paint = new Paint();
        paint.setTextSize(TEXT_SIZE);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        c.drawText(lowerLimit + "\uff5e" + upperLimit + "mm",
                   TEXT_DRAW_START_X, TEXT_DRAW_START_Y, paint);
        return dest;
    }

    /**
     * Returns a cached bitmap, or loads and scales one from the SkinManager. It returns null if
     * loading still runs out of memory after one retry.
     */
    private static Bitmap getBitmap(int imageResourceId, int desiredWidth,
                                    boolean enableCache,
                                    SkinManager skinManager,
                                    Context context) {
        // enableCache only controls this lookup; a successful first load below is stored in the
        // cache either way.
        if (enableCache) {
            Bitmap cached = bitmapCache.get(imageResourceId);
            // A hit needs a cached width of at least desiredWidth, so a wider image is returned
            // unscaled. With a cached 400-wide bitmap, a request for 200 gets the 400-wide one,
            // while a request for 600 reloads and replaces the entry. A desiredWidth of 0 accepts
            // any cached width.
            if (cached != null && cached.getWidth() >= desiredWidth) {
                return cached;
            }
        }

        Bitmap bitmap = null;
        try {
            bitmap = getBitmapImpl(imageResourceId, desiredWidth, skinManager);
            // Overwrites any entry for this ID, including a wider one skipped because caching was
            // off.
            bitmapCache.put(imageResourceId, bitmap);
        } catch (OutOfMemoryError e) {
            System.gc();
            try {
                // The retried result is returned but not stored in the cache.
                bitmap = getBitmapImpl(imageResourceId,
                                       desiredWidth, skinManager);
            } catch (OutOfMemoryError e2) {
                LogUtil.e(e2);
                ErrorHandler.handleCriticalError(context, R.string.error_out_of_memory);
            }
        }
        return bitmap;
    }

    /**
     * Scales proportionally so the width equals desiredWidth; 0 keeps the natural size. For
     * example, a 400x300 image with desiredWidth 200 gets scale 0.5 and becomes 200x150. The int
     * casts truncate any fractional size.
     */
    private static Bitmap getBitmapImpl(int imageResourceId,
                                        int desiredWidth,
                                        SkinManager skinManager) {
        Bitmap bitmap = skinManager.getImage(imageResourceId);
        if (bitmap.getWidth() != desiredWidth && desiredWidth != 0) {
            double scale = ((double) desiredWidth) / ((double) bitmap.getWidth());
            bitmap = Bitmap.createScaledBitmap(
                bitmap,
                (int) (bitmap.getWidth() * scale),
                (int) (bitmap.getHeight() * scale),
                true);
        }
        return bitmap;
    }

}
