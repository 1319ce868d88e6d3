/*
 * Keeps, per widget, a list of external application entries, each holding an id, an activity's
 * package and class names, and a selected flag. Entries are persisted as
 * ExternalApplicationInfoLocal objects in an object array under KEY plus the widget id. Loading
 * resolves each stored name pair back to a ResolveInfo through ApplicationInfoModel, and saving
 * flattens a ResolveInfo into its activity names. A JSON failure deletes the widget's whole list
 * and reports an error through ErrorHandler, so later loads see an empty list. setSelected
 * rewrites the list so that at most the matching entry is selected.
 */
package info.evravo.android.amedes.daemon.common.model.pref;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import info.evravo.android.amedes.R;
import info.evravo.android.chocochip.model.logic.ApplicationInfoModel;
import info.evravo.android.chocochip.model.pref.PreferenceModelBase;
import info.evravo.android.chocochip.util.ErrorHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ExternalApplicationsPreferenceModel extends PreferenceModelBase {
    /**
     * In-memory form used by callers; resolveInfo and its activityInfo must be non-null whenever
     * the entry is converted to the stored form.
     */
    public static class ExternalApplicationInfo {
        public ExternalApplicationInfo(ResolveInfo resolveInfo, boolean selected) {
            this(generateId(), resolveInfo, selected);
        }
        
        public ExternalApplicationInfo(String id, ResolveInfo resolveInfo, boolean selected) {
            this.id = id;
            this.resolveInfo = resolveInfo;
            this.selected = selected;
        }
        
        public String id;
        public ResolveInfo resolveInfo;
        public boolean selected;
    }
    
    /**
     * Stored form, holding only strings and the flag, with a no-argument constructor and
     * accessors; this is the class passed to and read back from the object array calls.
     */
    public static class ExternalApplicationInfoLocal {
        public String getId() {
            return id;
        }
        public void setId(String id) {
            this.id = id;
        }
        public String getPackageName() {
            return packageName;
        }
        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }
        public String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
        }
        public boolean isSelected() {
            return selected;
        }
        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public String id;
        public String packageName;
        public String name;
        public boolean selected;
        
        public ExternalApplicationInfoLocal () {}
        
        public ExternalApplicationInfoLocal (String id, String packageName, String name, boolean selected) {
            this.id = id;
            this.packageName = packageName;
            this.name = name;
            this.selected = selected;
        }
    }
    
    public static final String KEY = "info.evravo.android.amedes.daemon.common.model.pref.ExternalApplicationsPreferenceModel";
  
    public static void add (int widgetId, final ExternalApplicationInfo info, final Context context) {
        // If id is not set, assign one.
        if (info.id == null || info.id.equals(""))
            info.id = generateId();
        // Add to array
        try {
            // An empty id counts as missing, just like null, and the generated id is written into
            // the caller's object, so that object carries the same id as the stored entry.
            addToObjectArray (KEY + Integer.toString(widgetId), convert(info), context);
        } catch (JSONException e) {
            // Something must have gone wrong, so revert the setting.
            remove(KEY + Integer.toString(widgetId));
            ErrorHandler.handleError(context, R.string.error_preference_json_decode_fail);
        }
    }
    
    /**
     * Reloads the whole list and saves it back as a new array. The entry whose id matches
     * selectedInfo is stored from selectedInfo's own fields with selected true, and every other
     * entry is stored with selected false. A null selectedInfo, or an id that matches nothing,
     * leaves nothing selected. For example, stored ids a, b and c with selectedInfo id b are saved
     * as false, true, false.
     */
    public static void setSelected (int widgetId, final ExternalApplicationInfo selectedInfo, final Context context) {
        final List<ExternalApplicationInfo> applications = ExternalApplicationsPreferenceModel.load(widgetId, context);
        final ExternalApplicationInfoLocal[] applicationsArray = new ExternalApplicationInfoLocal[applications.size()];
        for (int i = 0; i < applications.size(); i++) {
            ExternalApplicationInfoLocal application;
            if (selectedInfo != null && applications.get(i).id.equals(selectedInfo.id)) {
                application = convert(selectedInfo);
                application.selected = true;
            } else {
                application = convert(applications.get(i));
                application.selected = false;
            }
            applicationsArray[i] = application;
        }
        // The array replaces the stored list wholesale; after a decode error in load the list has
        // already been cleared, so an empty array is saved.
        saveObjectArray(KEY + Integer.toString(widgetId), applicationsArray, context);
    }
    public static void remove(int widgetId, final ExternalApplicationInfo info, final Context context) {
        try {
            // The entry is converted to its stored form first, so it needs a non-null resolveInfo.
            removeFromObjectArray(KEY + Integer.toString(widgetId), convert(info), context);
        } catch (JSONException e) {
            // Something must have gone wrong, so revert the setting.
            remove(KEY + Integer.toString(widgetId));
            ErrorHandler.handleError(context, R.string.error_preference_json_decode_fail);
        }
    }
    
    /**
     * Returns an empty list, never null, both when nothing is stored and after a decode error.
     */
    public static List<ExternalApplicationInfo> load (int widgetId, final Context context) {
        final List<ExternalApplicationInfo> retVal = new ArrayList<ExternalApplicationInfo> ();
        ExternalApplicationInfoLocal[] array;
        try {
            array = loadObjectArray (KEY + Integer.toString(widgetId), ExternalApplicationInfoLocal.class, context);
        } catch (JSONException e) {
            // Something must have gone wrong, so revert the setting.
            remove(KEY + Integer.toString(widgetId));
            ErrorHandler.handleError(context, R.string.error_preference_json_decode_fail);
            return retVal;
        }
        if (array == null)
            return retVal;
        
        // Resolve each stored entry against the applications installed in the current environment.
        final ApplicationInfoModel ainModel = new ApplicationInfoModel(context);
        // One ApplicationInfoModel serves all entries, and the result keeps the stored order.
        for (int i = 0; i < array.length; ++i)
            retVal.add(convert(array[i], ainModel));
        return retVal;
    }
    
    /**
     * Returns the first entry with selected set, or null when none is selected or the list is
     * empty.
     */
    public static ExternalApplicationInfo loadSelected (int widgetId, final Context context) {
        for (ExternalApplicationInfo info : load (widgetId, context)) {
            if (info.selected)
                return info;
        }
        return null;
    }
    
    private static ExternalApplicationInfoLocal convert (final ExternalApplicationInfo info) {
        return new ExternalApplicationInfoLocal(
                    info.id,
                    info.resolveInfo.activityInfo.packageName,
                    info.resolveInfo.activityInfo.name,
                    info.selected);
    }
    
    /**
     * When the named activity cannot be resolved, a bare ResolveInfo holding only the stored
     * package and class names is built, so the entry survives with its id and flag and can be
     * saved again.
     */
    private static ExternalApplicationInfo convert (final ExternalApplicationInfoLocal info, final ApplicationInfoModel ainModel) {
        ResolveInfo ri = ainModel.getResolveInfo(info.getPackageName(), info.getName());
        if (ri == null) {
            ri = new ResolveInfo();
            ri.activityInfo = new ActivityInfo ();
            ri.activityInfo.packageName = info.getPackageName();
            ri.activityInfo.name = info.getName();
        }
        return new ExternalApplicationInfo (info.id, ri, info.selected);
    }
}
