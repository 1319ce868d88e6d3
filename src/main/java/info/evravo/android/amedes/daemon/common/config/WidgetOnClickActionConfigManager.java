/*
 * Binds a widget's tap action to an OnClickActionDialogPreference. onCreate loads the saved action
 * into the preference, along with the first selected external application and the first selected
 * web link. The preference then collects pending edits: additions, deletions and selections. onOk
 * persists them: the action first, then added and deleted apps and links, then which app and which
 * link are selected. Nothing is written before onOk.
 */
package info.evravo.android.amedes.daemon.common.config;

import android.content.Context;
import android.preference.PreferenceActivity;

import info.evravo.android.amedes.daemon.common.model.pref.ExternalApplicationsPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.OnClickActionPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.WebLinkPreferenceModel;
import info.evravo.android.amedes.daemon.common.view.pref.OnClickActionDialogPreference;
import info.evravo.android.chocochip.appwidget.config.SelfManagedWidgetConfigManager;

public class WidgetOnClickActionConfigManager extends SelfManagedWidgetConfigManager {
    /**
     * 親のPreferenceActivity
     *
     * @param parentActivity
     */
    public WidgetOnClickActionConfigManager(PreferenceActivity parentActivity) {
        super(parentActivity);
    }

    /**
     * Looked up by a fixed key without the widget id, unlike the list-based managers.
     * getPreferenceKey returns the same string.
     */
    private OnClickActionDialogPreference getPreference() {
        return findPreference(
                "info.evravo.android.amedes.widget.model.pref.widgetOnClickAction",
                OnClickActionDialogPreference.class
        );
    }

    @Override
    public void onCreate(int appWidgetId, Context context) {

        OnClickActionDialogPreference pref = getPreference();
        pref.setAppWidgetId(appWidgetId);

        pref.setSelectedAction(
                OnClickActionPreferenceModel.load(appWidgetId, context)
        );

        // Only the first entry flagged selected is passed on. If none is flagged, the preference's
        // selected app is left as it was.
        for (ExternalApplicationsPreferenceModel.ExternalApplicationInfo app
                : ExternalApplicationsPreferenceModel.load(appWidgetId, context)) {
            if (app.selected) {
                pref.setSelectedAppliction(app);
                break;
            }
        }

        for (WebLinkPreferenceModel.WebLink link
                : WebLinkPreferenceModel.load(appWidgetId, context)) {
            if (link.selected) {
                pref.setSelectedWebLink(link);
                break;
            }
        }

        pref.updateSummary();
    }

    @Override
    public boolean onOk(int appWidgetId, Context context) {

        OnClickActionDialogPreference pref = getPreference();
        OnClickActionPreferenceModel.save(
                appWidgetId, pref.getSelectedAction(), context
        );

        // Additions are applied before deletions, and both come before setSelected. This way the
        // selections are recorded against the updated lists.
        for (ExternalApplicationsPreferenceModel.ExternalApplicationInfo app :
                pref.getAddedApplications()) {
            ExternalApplicationsPreferenceModel.add(appWidgetId, app, context);
        }
        for (ExternalApplicationsPreferenceModel.ExternalApplicationInfo app :
                pref.getDeletedApplications()) {
            ExternalApplicationsPreferenceModel.remove(appWidgetId, app, context);
        }

        for (WebLinkPreferenceModel.WebLink webLink : pref.getAddedWebLinks()) {
            WebLinkPreferenceModel.add(appWidgetId, webLink, context);
        }
        for (WebLinkPreferenceModel.WebLink webLink : pref.getDeletedWebLinks()) {
            WebLinkPreferenceModel.remove(appWidgetId, webLink, context);
        }

        ExternalApplicationsPreferenceModel.setSelected(appWidgetId, pref.getSelectedAppliction(), context);
        WebLinkPreferenceModel.setSelected(appWidgetId, pref.getSelectedWebLink(), context);

        // OK is always accepted, because there is nothing to check here.
        return true;
    }

    @Override
    public String getPreferenceKey(int appWidgetId) {
        return "info.evravo.android.amedes.widget.model.pref.widgetOnClickAction";
    }
}
