/*
 * Projects a geographic location onto a rainfall map bitmap, using the metadata's pivot as the
 * image centre and its latitude and longitude gaps as degrees per pixel. The projected pixel
 * serves two paths. getRainfallAmaountAt samples its colour and matches it against the response's
 * rainfall colour bands within a small per-channel tolerance. createMarkeredImage draws the marker
 * drawable onto a copy of the map with the marker's bottom centre at that pixel.
 */
package info.evravo.android.amedes.common.model.logic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.location.Location;
import android.util.DisplayMetrics;

import info.evravo.amedes.common.model.entity.RainfallAmountColor;
import info.evravo.amedes.common.model.entity.RainfallAreaImageUrlMetadata;
import info.evravo.amedes.common.model.entity.RainfallAreaImageUrlsResponseObjectBase;
import info.evravo.android.amedes.R;
import info.evravo.android.chocochip.model.ChocoChipModelBase;
import info.evravo.android.chocochip.util.DisplayMetricsUtil;
import info.evravo.android.chocochip.util.ErrorHandler;

import java.util.List;

public class LocationInBitmapModel extends ChocoChipModelBase {

  /**
   * Colours match only when each of red, green and blue differs by less than 5, i.e. by at most 4.
   */
  private static final int COLOR_GAP = 5;
  /**
   * Marker width as a fraction of the map width; see the scale calculation in createMarkeredImage.
   */
  private static final float MARKER_WIDTH_SCALE = (float) 0.12;
  
  /**
   * Bounds are inclusive, so x equal to the width counts as inside; getColorAt(Bitmap, PointF)
   * clamps such points to the last pixel.
   */
  private static boolean isInBitmap(Bitmap bitmap, PointF pointIn) {
    if (pointIn.x >= 0 && pointIn.y >= 0
        && pointIn.x <= bitmap.getWidth()
        && pointIn.y <= bitmap.getHeight()) {
      return true;
    } else {
      return false;
    }
  }
  
  public static PointF getPointIn(Bitmap mapImage, RainfallAreaImageUrlMetadata metadata,
      Location desiredLocation) {
    return getPointIn(mapImage, metadata, desiredLocation, false);
  }

  /**
   * Starts at the centre and offsets by degrees divided by degrees-per-pixel. Latitude is
   * subtracted because it grows northward while pixel y grows downward. Example: a 500x400 map, a
   * location 0.1 degrees east of the pivot and a longitude gap of 0.01 give x = 250 + 10 = 260.
   * With the flag false the point is clamped into the bitmap; with true it is left unclamped.
   */
  private static PointF getPointIn(Bitmap mapImage, RainfallAreaImageUrlMetadata metadata,
      Location desiredLocation, boolean setRangeRestriction) {
    PointF pointIn = new PointF(mapImage.getWidth() / 2, mapImage.getHeight() / 2);
    pointIn.x += (desiredLocation.getLongitude() - metadata.getPivot().getLongitude())
      / metadata.getLongitudeGap();
    pointIn.y -= (desiredLocation.getLatitude() - metadata.getPivot().getLatitude())
      / metadata.getLatitudeGap();

    if (!setRangeRestriction) {
      if (pointIn.x < 0) {
        pointIn.x = 0;
      }
      if (mapImage.getWidth() < pointIn.x) {
        pointIn.x = mapImage.getWidth();
      }

      if (pointIn.y < 0) {
        pointIn.y = 0;
      }
      if (mapImage.getHeight() < pointIn.y) {
        pointIn.y = mapImage.getHeight();
      }
    }
    return pointIn;
  }

  /**
   * Returns -1 when the point is outside the bitmap.
   */
  public static int getColorAt(Bitmap mapImage, RainfallAreaImageUrlMetadata metadata, Location desiredLocation) {
    PointF pointIn = getPointIn(mapImage, metadata, desiredLocation);
    if (isInBitmap(mapImage, pointIn)) {
      return getColorAt(mapImage, pointIn);
    }
    return -1;
  }

  /**
   * Rounds to the nearest pixel by adding 0.5 and truncating, so 12.6 becomes 13.
   */
  private static int getColorAt(Bitmap bitmap, PointF pointIn) {
    // Rounded coordinates on the right or bottom edge would fall outside the pixel range
    int x = Math.min((int) (pointIn.x + 0.5), bitmap.getWidth() - 1);
    int y = Math.min((int) (pointIn.y + 0.5), bitmap.getHeight() - 1);
    return bitmap.getPixel(x, y);
  }

  public static RainfallAmountColor getRainfallAmaountAt(Bitmap bitmap,
      RainfallAreaImageUrlsResponseObjectBase entity, Location desiredLocation) {
    return getRainfallAmaountAt(bitmap, entity.getMetadata(),
        entity.getRainfallAmountColors(), desiredLocation);
  }

  /**
   * Linear scan where the first band within tolerance wins. Returns null when no band matches,
   * which getImageId treats as no rain.
   */
  public static RainfallAmountColor getRainfallAmaountAt(Bitmap bitmap,
      RainfallAreaImageUrlMetadata metadata, List<RainfallAmountColor> rainfallColors,
      Location desiredLocation) {
    int desiredLocationColor = getColorAt(bitmap, metadata, desiredLocation);

    for (RainfallAmountColor c : rainfallColors) {
      // The alpha of 1 does not affect matching, because isSameColor compares only the RGB
      // channels.
      if (isSameColor(
          desiredLocationColor,
          Color.argb(1, c.getDisplayColor().getRed(), c.getDisplayColor().getGreen(), c
              .getDisplayColor().getBlue()))) {
        return c;
      }
    }

    return null;
  }

  /**
   * The masks drop the alpha byte and compare each RGB channel separately.
   */
  private static boolean isSameColor(int a, int b) {
    if (Math.abs(((a & 0xFF0000) >> 16) - ((b & 0xFF0000) >> 16)) < COLOR_GAP
        && Math.abs(((a & 0xFF00) >> 8) - ((b & 0xFF00) >> 8)) < COLOR_GAP
        && Math.abs((a & 0xFF) - (b & 0xFF)) < COLOR_GAP) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Returns mapImage unchanged when location or metadata is null, or when loading the marker or
   * copying the map still runs out of memory after one retry. Otherwise it draws on a new mutable
   * ARGB_8888 copy, leaving the input untouched. The point is projected without clamping.
   */
  public static Bitmap createMarkeredImage(Bitmap mapImage,
      RainfallAreaImageUrlMetadata metadata,
      SkinManager skinManager, Location desiredLocation) {

    if (desiredLocation == null || metadata == null) {
      return mapImage;
    }

    PointF pointIn = getPointIn(mapImage, metadata, desiredLocation, true);

    Bitmap marker = null;
    try {
      marker = skinManager.getImage(R.drawable.marker);
    } catch (OutOfMemoryError e) {
      System.gc();
      try {
        marker = skinManager.getImage(R.drawable.marker);
      } catch (OutOfMemoryError e2) {
        ErrorHandler.handleCriticalError(R.string.error_out_of_memory);
        return mapImage;
      }
    }
    Bitmap mapImageWithMarker = null;
    try {
      mapImageWithMarker = mapImage.copy(Bitmap.Config.ARGB_8888, true);
    } catch (OutOfMemoryError e) {
      System.gc();
      try {
        mapImageWithMarker = mapImage.copy(Bitmap.Config.ARGB_8888, true);
      } catch (OutOfMemoryError e2) {
        ErrorHandler.handleCriticalError(R.string.error_out_of_memory);
        return mapImage;
      }
    }
    Canvas c = new Canvas(mapImageWithMarker);

    Matrix m = new Matrix();

    DisplayMetrics dm = DisplayMetricsUtil.getDisplayMetrics();

    // The screen width cancels out: the drawn marker width is markerWidth * rate = 0.12 *
    // mapWidth. A 600-pixel-wide map therefore gets a 72-pixel marker whatever the marker's own
    // size or the display width.
    float markerScaleRate = ((MARKER_WIDTH_SCALE / ((float) marker.getWidth() / dm.widthPixels)) * ((float) mapImageWithMarker
        .getWidth() / dm.widthPixels));

    m.preScale(markerScaleRate, markerScaleRate);

    // The scale is applied first, then the translation. Shifting left by half the scaled width and
    // up by the full scaled height puts the marker's bottom centre on the point.
    m.postTranslate(pointIn.x - (marker.getWidth() * markerScaleRate) / 2,
        pointIn.y - (marker.getHeight() * markerScaleRate));

    Paint paint = new Paint();
    paint.setAntiAlias(true);

    c.drawBitmap(marker, m, paint);

    return mapImageWithMarker;
  }

}
