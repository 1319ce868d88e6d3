/*
 * Keeps the bookmarked places and a "select every time" flag in preferences, with slot 0 of the
 * stored array always reserved for the current-place entry, which save checks. load supplies a
 * one-entry default holding only the current place when nothing is stored yet. add appends to that
 * array, and switches the flag on when the first real bookmark joins the current place. save
 * switches it off once only the current place is left, and updateDefault marks a single index as
 * default and also clears the flag.
 */
package info.evravo.android.amedes.app.model.pref;

import android.content.res.Resources;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

import info.evravo.android.amedes.R;
import info.evravo.android.amedes.app.model.entity.BookmarkPlaceEntity;
import info.evravo.android.amedes.common.util.AddressUtil;
import info.evravo.android.chocochip.model.pref.PreferenceModelBase;
import info.evravo.android.chocochip.util.AssertUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

public class BookmarkPlacePreferenceModel extends PreferenceModelBase {
    public static final String BOOKMARKS_KEY = "info.evravo.android.amedes.app.model.pref.BookmarkPlacePreferenceModel.bookmarks";
    public static final String IS_SELECT_EVERY_TIME_KEY = "info.evravo.android.amedes.app.model.pref.BookmarkPlacePreferenceModel.isSelectEveryTime";

    /**
     * Returns null only when loadObjectArray throws JSONException. A missing key yields a fresh
     * default that is returned but not written back.
     */
    public static BookmarkPlaceEntity[] load() {
        try {
            BookmarkPlaceEntity[] result = loadObjectArray(BOOKMARKS_KEY,
                                                           BookmarkPlaceEntity.class);
            if (result == null) {
                result = new BookmarkPlaceEntity[1];
                BookmarkPlaceEntity bookmark = new BookmarkPlaceEntity();
                bookmark.setCurrentPlace(true);
                bookmark.setDefault(true);
                // Needs the context from PreferenceModelBase to resolve the localized name of the
                // current-place entry.
                Resources resources = getContext().getResources();
                bookmark.setName(resources.getString(R.string.bookmark_config_current_place));
                result[0] = bookmark;
            }

            return result;
        } catch (JSONException je) {
            return null;
        }
    }

    public static BookmarkPlaceEntity getDefaultPlace() {
        BookmarkPlaceEntity[] bookmarks = load();
        for (int i = 1; i < bookmarks.length; i++) { // Skip 0 because it is current place.
            if (bookmarks[i].isDefault()) {
                return bookmarks[i];
            }
        }

        // Null whenever no entry after slot 0 is default, for example right after updateDefault(0)
        // picks the current place.
        return null;
    }

    /**
     * Sets the flag on index selected and clears it on all others, so with 3 entries
     * updateDefault(2) leaves only [2] default. Any out-of-range index clears every entry.
     */
    public static void updateDefault(int selected) {
        BookmarkPlaceEntity[] bookmarks = load();
        for (int i = 0; i < bookmarks.length; i++) {
            if (i == selected) {
                bookmarks[i].setDefault(true);
            } else {
                bookmarks[i].setDefault(false);
            }
        }

        save(bookmarks);
        // Picking a default turns off asking for the place each time.
        saveIsSelectEveryTime(false);
    }

    /**
     * The name comes from AddressUtil and the coordinates from the Address. The new entry is never
     * the current place and never the default.
     */
    public static void add(Address address) {
        BookmarkPlaceEntity bookmark = new BookmarkPlaceEntity();
        bookmark.setName(AddressUtil.toStringInJapan(address));
        bookmark.setCurrentPlace(false);
        bookmark.setDefault(false);
        bookmark.setLatitude(address.getLatitude());
        bookmark.setLongitude(address.getLongitude());
        add(bookmark);
    }

    public static void add(BookmarkPlaceEntity bookmark) {
        if (load().length == 1) {
            // Only the current place is stored so far: ask for the place every time.
            saveIsSelectEveryTime(true);
        }

        BookmarkPlaceEntity[] current = load();
        // Copied into an ArrayList because the list from Arrays.asList has a fixed size and
        // rejects add.
        List<BookmarkPlaceEntity> bookmarks = new ArrayList<BookmarkPlaceEntity>(Arrays.asList(current));
        bookmarks.add(bookmark);
        save(bookmarks.toArray(new BookmarkPlaceEntity[0]));
    }

    /**
     * Precondition: a non-empty array whose element 0 is the current place; otherwise
     * AssertUtil.fail is called before writing.
     */
    public static void save(BookmarkPlaceEntity[] bookmarks) {
        if (bookmarks == null || bookmarks.length == 0 || bookmarks[0].isCurrentPlace() == false) {
            AssertUtil.fail("invalid use");
        }

        saveObectArray(BOOKMARKS_KEY, bookmarks);
        if (load().length == 1) {
            // Only the current place is left: nothing to select.
            saveIsSelectEveryTime(false);
        }
    }

    public static boolean loadIsSelectEveryTime() {
        return loadBoolean(IS_SELECT_EVERY_TIME_KEY, false);
    }

    public static void saveIsSelectEveryTime(boolean value) {
        saveBoolean(IS_SELECT_EVERY_TIME_KEY, value);
    }

    /**
     * Builds a Location tagged with the GPS provider that carries only latitude and longitude;
     * time, accuracy and the other fields are left unset.
     */
    public static Location convert(BookmarkPlaceEntity bookmark) {
        Location result = new Location(LocationManager.GPS_PROVIDER);
        result.setLatitude(bookmark.getLatitude());
        result.setLongitude(bookmark.getLongitude());

        return result;
    }
}
