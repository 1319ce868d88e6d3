package info.evravo.android.amedes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import info.evravo.android.amedes.app.model.entity.BookmarkPlaceEntity;
import info.evravo.android.amedes.app.model.pref.BookmarkPlacePreferenceModel;
import info.evravo.android.amedes.common.model.pref.ManualInputLocationPreferenceModel;
import info.evravo.android.amedes.common.view.parts.ManualLocationInput;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Place by name, bookmarks, the start-up choice and exit, each from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.PlatformGeocoderFindsNothing.class)
public class PlaceAndBookmarkTest {
    private static final String GINZA = "4-chōme-6-16";

    @Test
    public void placeByNameThroughTheDialogAndTheMainBox() throws Exception {
        AppHost.server();
        AppHost.grantPermissions();
        AppHost.setGpsFix(null, null);
        ActivityController<AmedesActivity> app = AppHost.launch();

        // No provider: start-up asks for a place. An empty entry is not sent.
        final Dialog input = ShadowDialog.getLatestDialog();
        assertTrue(input.isShowing());
        search(input.findViewById(R.id.manualLocationInput), "  ");
        assertSame(input, ShadowDialog.getLatestDialog());
        assertTrue(input.isShowing());

        // No match: the dialog comes back with its error text.
        search(input.findViewById(R.id.manualLocationInput), "Osaka");
        final Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(input, again);
        assertEquals(View.VISIBLE, again.findViewById(R.id.manualLocationInputDialogErrorMessage).getVisibility());

        // One match: the main screen for that place, the text kept in the history and the main box.
        search(again.findViewById(R.id.manualLocationInput), "銀座");
        final AmedesActivity activity = app.get();
        assertTrue(screenHas(activity, GINZA));
        assertEquals("銀座", ((ManualLocationInput) activity.findViewById(R.id.mainManualLocationInput))
                .getEditText().getText().toString());
        assertEquals(Arrays.asList("銀座"), ManualInputLocationPreferenceModel.get(activity));

        // Several matches from the main box: a choice list; the pick is kept under its address.
        search(activity.findViewById(R.id.mainManualLocationInput), "Station");
        final AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(3, choice.getListView().getAdapter().getCount());
        shadowOf(choice).clickOnItem(1);
        AppHost.settle();
        assertTrue(screenHas(activity, "3-chōme-38-1"));
        final List<String> history = ManualInputLocationPreferenceModel.get(activity);
        assertEquals(2, history.size());
        assertTrue(history.get(0).contains("Shinjuku"));

        // The next start offers the history back in the input dialog.
        app.pause().stop().destroy();
        AppHost.launch();
        final ManualLocationInput box = ShadowDialog.getLatestDialog().findViewById(R.id.manualLocationInput);
        final AutoCompleteTextView field = (AutoCompleteTextView) box.getEditText();
        assertTrue(field.isPopupShowing());
        assertEquals(history.get(0), field.getAdapter().getItem(0));
        assertEquals("銀座", field.getAdapter().getItem(1));
    }

    @Test
    public void bookmarksAddPickEditDefaultAndChoiceAtStart() throws Exception {
        AppHost.server();
        AppHost.grantPermissions();
        AppHost.setGpsFixAtDevice();
        ActivityController<AmedesActivity> app = AppHost.launch();
        AmedesActivity activity = app.get();

        // With no address for the current place, its waiting dialog closes and nothing is added.
        AppHost.server().fail("/maps/api/geocode/xml", 500);
        activity.findViewById(R.id.mainBookmarkButton).performClick();
        idle();
        clickButton(AlertDialog.BUTTON_POSITIVE);
        final Dialog waiting = ShadowDialog.getLatestDialog();
        AppHost.settle();
        assertFalse(waiting.isShowing());
        AppHost.server().clearFailures();

        // No bookmark yet: the button adds the current place, named from its address.
        activity.findViewById(R.id.mainBookmarkButton).performClick();
        idle();
        clickButton(AlertDialog.BUTTON_POSITIVE);
        AppHost.settle();
        final EditText name = AppHost.firstOf(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
        assertTrue(name.getText().toString().contains("Marunouchi"));
        name.setText("Office");
        clickButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(getString(R.string.bookmark_config_current_place), "Office"), names());

        // The config screen adds by name, sets the default, renames and deletes with confirmation.
        shadowOf(activity).clickMenuItem(R.id.main_view_bookmark_config);
        idle();
        activity.findViewById(R.id.addBookmarkButton).performClick();
        idle();
        search(ShadowDialog.getLatestDialog().findViewById(R.id.manualLocationInput), "銀座");
        clickButton(AlertDialog.BUTTON_POSITIVE);
        final ListView rows = activity.findViewById(R.id.bookmarkConfigListView);
        assertEquals(3, rows.getAdapter().getCount());
        rowAction(rows, 2, 0);
        assertEquals(2, defaultIndex());
        assertFalse(BookmarkPlacePreferenceModel.loadIsSelectEveryTime());
        rowAction(rows, 1, 1);
        AppHost.firstOf(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("Work");
        clickButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Work", names().get(1));
        rowAction(rows, 1, 2);
        assertEquals(3, names().size());
        clickButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, names().size());
        assertEquals(1, defaultIndex());

        // Back on the main screen, the list's bookmark shows the rain there.
        press(activity, KeyEvent.KEYCODE_BACK);
        activity.findViewById(R.id.mainBookmarkButton).performClick();
        idle();
        final AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, list.getListView().getAdapter().getCount());
        assertFalse(screenHas(activity, GINZA));
        shadowOf(list).clickOnItem(1);
        AppHost.settle();
        assertTrue(screenHas(activity, GINZA));

        // The next start uses the default bookmark without asking for a fix.
        app.pause().stop().destroy();
        app = AppHost.launch();
        activity = app.get();
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(screenHas(activity, GINZA));

        // The config screen's check box turns the start-up choice on.
        shadowOf(activity).clickMenuItem(R.id.main_view_bookmark_config);
        idle();
        activity.findViewById(R.id.bookmarkSelectEveryTimeCheckBox).performClick();
        assertTrue(BookmarkPlacePreferenceModel.loadIsSelectEveryTime());

        // Back on the last screen asks, then finishes.
        press(activity, KeyEvent.KEYCODE_BACK);
        press(activity, KeyEvent.KEYCODE_BACK);
        assertFalse(activity.isFinishing());
        clickButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());

        // The next start asks for the place; cancelling that quits.
        app.pause().stop().destroy();
        app = AppHost.launch();
        final AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(getString(R.string.bookmark_list_title), AppHost.texts(choice.getWindow().getDecorView()).get(0));
        assertEquals(3, choice.getListView().getAdapter().getCount());
        clickButton(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(app.get().isFinishing());
    }

    @Test
    public void bookmarkStoreAndInputHistoryRules() throws Exception {
        AppHost.grantPermissions();
        AppHost.setGpsFix(null, null);
        AppHost.launch();

        // The first load has only the current place, as the default.
        BookmarkPlaceEntity[] stored = BookmarkPlacePreferenceModel.load();
        assertEquals(1, stored.length);
        assertTrue(stored[0].isCurrentPlace() && stored[0].isDefault());
        assertNull(BookmarkPlacePreferenceModel.getDefaultPlace());

        // The first real bookmark turns "select every time" on; the current place stays first.
        for (String place : new String[]{"A", "B"}) {
            final BookmarkPlaceEntity e = new BookmarkPlaceEntity();
            e.setName(place);
            BookmarkPlacePreferenceModel.add(e);
        }
        assertEquals(Arrays.asList(getString(R.string.bookmark_config_current_place), "A", "B"), names());
        assertTrue(BookmarkPlacePreferenceModel.loadIsSelectEveryTime());

        // One default at a time; a fixed default ends "select every time"; the current place is
        // never returned as the default place.
        BookmarkPlacePreferenceModel.updateDefault(2);
        assertEquals(2, defaultIndex());
        assertEquals("B", BookmarkPlacePreferenceModel.getDefaultPlace().getName());
        assertFalse(BookmarkPlacePreferenceModel.loadIsSelectEveryTime());
        BookmarkPlacePreferenceModel.updateDefault(0);
        assertEquals(0, defaultIndex());
        assertNull(BookmarkPlacePreferenceModel.getDefaultPlace());

        // Saving back only the current place turns "select every time" off.
        BookmarkPlacePreferenceModel.saveIsSelectEveryTime(true);
        BookmarkPlacePreferenceModel.save(new BookmarkPlaceEntity[]{BookmarkPlacePreferenceModel.load()[0]});
        assertFalse(BookmarkPlacePreferenceModel.loadIsSelectEveryTime());

        // The input history: newest first, a repeat moves to the front, ten at most.
        final android.content.Context context = RuntimeEnvironment.getApplication();
        for (int i = 1; i <= 12; i++) {
            ManualInputLocationPreferenceModel.save("place " + i, context);
        }
        ManualInputLocationPreferenceModel.save("place 5", context);
        final List<String> history = ManualInputLocationPreferenceModel.get(context);
        assertEquals(10, history.size());
        assertEquals(Arrays.asList("place 5", "place 12", "place 11"), history.subList(0, 3));
        assertEquals("place 3", history.get(9));
        assertEquals(1, history.stream().filter("place 5"::equals).count());
    }

    /** Types the text into the place box and presses its search key, then lets the app run. */
    private static void search(View manualLocationInput, String text) {
        final EditText field = ((ManualLocationInput) manualLocationInput).getEditText();
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.settle();
    }

    private static void clickButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /** Taps the bookmark config row, then the action at that index (default, rename, delete). */
    private static void rowAction(ListView rows, int row, int action) {
        rows.performItemClick(rows.getChildAt(row), row, row);
        idle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(action);
        idle();
    }

    /** Runs the main looper's due work, for steps that start nothing in the background. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void press(AmedesActivity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    private static boolean screenHas(AmedesActivity activity, String part) {
        for (String text : AppHost.texts(activity.getWindow().getDecorView())) {
            if (text.contains(part)) {
                return true;
            }
        }
        return false;
    }

    private static List<String> names() {
        final List<String> out = new ArrayList<>();
        for (BookmarkPlaceEntity e : BookmarkPlacePreferenceModel.load()) {
            out.add(e.getName());
        }
        return out;
    }

    private static int defaultIndex() {
        final BookmarkPlaceEntity[] stored = BookmarkPlacePreferenceModel.load();
        int found = -1;
        for (int i = 0; i < stored.length; i++) {
            if (stored[i].isDefault()) {
                assertEquals(-1, found);
                found = i;
            }
        }
        return found;
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
