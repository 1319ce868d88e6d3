package info.evravo.android.amedes;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher's and the system's part for home-screen widgets: binds a widget and opens its configure
 * activity as the provider info in the manifest says, sends platform broadcasts to the addressed provider
 * alone and on a new instance (as a device does; Robolectric's own delivery also reaches every provider whose
 * filter lists the action, and keeps one instance), taps the widget and starts the activities it asks for.
 */
final class WidgetHost {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    private WidgetHost() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static AppWidgetManager manager() {
        return AppWidgetManager.getInstance(app());
    }

    /** The provider info's attribute (configure, initialLayout), read from the receiver's meta-data. */
    static String providerInfo(Class<? extends AppWidgetProvider> provider, String attribute) throws Exception {
        final int xml = app().getPackageManager().getReceiverInfo(new ComponentName(app(), provider),
                PackageManager.GET_META_DATA).metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        final XmlResourceParser parser = app().getResources().getXml(xml);
        while (parser.next() != XmlResourceParser.START_TAG) {
            continue;
        }
        final int resource = parser.getAttributeResourceValue(ANDROID, attribute, 0);
        return resource != 0 ? String.valueOf(resource) : parser.getAttributeValue(ANDROID, attribute);
    }

    /** Binds a new widget of the provider; the shadow sends the provider APPWIDGET_UPDATE, as the system does. */
    static int place(Class<? extends AppWidgetProvider> provider) throws Exception {
        final int id = shadowOf(manager()).createWidget(provider,
                Integer.parseInt(providerInfo(provider, "initialLayout")));
        AppHost.settle();
        return id;
    }

    /** The configure activity named by the provider info, started for the widget as the launcher does. */
    @SuppressWarnings("unchecked")
    static PreferenceActivity configure(Class<? extends AppWidgetProvider> provider, int id) throws Exception {
        final Class<? extends Activity> config =
                (Class<? extends Activity>) Class.forName(providerInfo(provider, "configure"));
        return (PreferenceActivity) Robolectric.buildActivity(config,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                        .setComponent(new ComponentName(app(), config))
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
    }

    /** A platform broadcast, delivered to the addressed provider only, on a new instance. */
    static void system(Class<? extends AppWidgetProvider> provider, Intent intent) throws Exception {
        intent.setComponent(new ComponentName(app(), provider));
        provider.getDeclaredConstructor().newInstance().onReceive(app(), intent);
        AppHost.settle();
    }

    /** Taps the settings screen's OK (or Cancel) button in its list footer. */
    static void footer(PreferenceActivity activity, boolean ok) {
        final ListView list = activity.getListView();
        final ListAdapter adapter = list.getAdapter();
        final View footer = adapter.getView(adapter.getCount() - 1, null, list);
        final List<Button> buttons = new ArrayList<>();
        collect(footer, Button.class, buttons);
        buttons.get(ok ? 0 : 1).performClick();
        AppHost.settle();
    }

    /** Opens the preference with the key as a user taps it, and picks the list entry with the value. */
    static void choose(PreferenceActivity activity, String key, String value) {
        final Preference preference = tap(activity, key);
        final CharSequence[] values = ((ListPreference) preference).getEntryValues();
        int index = 0;
        while (!values[index].toString().equals(value)) {
            index++;
        }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        AppHost.settle();
    }

    /** Taps the preference with the key in the settings list. */
    static Preference tap(PreferenceActivity activity, String key) {
        final ListView list = activity.getListView();
        final ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                activity.getPreferenceScreen().onItemClick(list, null, i, i);
                AppHost.settle();
                return (Preference) item;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    /** Installs another app on the phone, with a launcher activity under the label. */
    static ComponentName installApp(String packageName, String label) {
        final ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main).nonLocalizedLabel = label;
        final IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, launcher);
        return main;
    }

    /** The texts of the rows in the lists of the dialog on top. */
    static List<String> rows() {
        final List<String> out = new ArrayList<>();
        for (ListView list : dialogLists()) {
            final ListAdapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                out.add(String.join(" ", AppHost.texts(adapter.getView(i, null, list))));
            }
        }
        return out;
    }

    /** Taps the row showing the label in the list of the dialog on top. */
    static void pick(String label) {
        for (ListView list : dialogLists()) {
            final ListAdapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                final View row = adapter.getView(i, null, list);
                if (AppHost.texts(row).contains(label)) {
                    list.performItemClick(row, i, adapter.getItemId(i));
                    AppHost.settle();
                    return;
                }
            }
        }
        throw new AssertionError("no row " + label);
    }

    private static List<ListView> dialogLists() {
        final List<ListView> lists = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, lists);
        return lists;
    }

    /** The views of the type under the view, in layout order. */
    static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }

    /** What the widget shows now. */
    static View view(int id) {
        return shadowOf(manager()).getViewFor(id);
    }

    /** Taps the widget's view with the id, then starts the activity the tap asked for, if any. */
    static Activity tapWidget(int widgetId, int viewId) {
        view(widgetId).findViewById(viewId).performClick();
        AppHost.settle();
        return startNext();
    }

    /** The picture handed to a bitmap activity, read from the file behind its FileProvider address. */
    static Bitmap picture(Intent bitmapActivity) {
        final Uri uri = bitmapActivity.getParcelableExtra("info.evravo.amedes.extra.bitmap_tmp_file_uri");
        return BitmapFactory.decodeFile(new File(app().getExternalCacheDir(),
                "info.evravo.android.amedes/tmp/" + uri.getLastPathSegment()).getPath());
    }

    /** Starts the activity the app last asked for (the system's part), or returns null if none. */
    @SuppressWarnings("unchecked")
    static Activity startNext() {
        final Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            final Class<? extends Activity> cls =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            final Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            AppHost.settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The alarms set for the widget (their broadcasts carry its id). */
    static List<ShadowAlarmManager.ScheduledAlarm> alarmsOf(int id) {
        final List<ShadowAlarmManager.ScheduledAlarm> out = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0) == id) {
                out.add(alarm);
            }
        }
        return out;
    }

    /** Fires the widget's alarm, as the alarm manager does when its time comes. */
    static void fireAlarm(int id) {
        alarms().fireAlarm(alarmsOf(id).get(0));
        AppHost.settle();
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }
}
