/*
 * Links the widget's notification content-type setting to a list preference screen. The key is
 * built from the widget id, and the current choice is read and written through
 * ContentTypePreferenceModel as the enum's integer value in string form. Deleting the widget also
 * drops that stored choice.
 */
package info.evravo.android.amedes.daemon.notify.config;

import android.content.Context;
import android.preference.PreferenceActivity;

import info.evravo.android.amedes.daemon.common.model.pref.ContentTypePreferenceModel;
import info.evravo.android.chocochip.appwidget.config.ListWidgetConfigManagerBase;

/**
 * Manager class for the behavior of notify type widget configuration.
 * <p/>
 * このクラスは、通知スタイルの設定時のウィジェットの挙動を管理するクラスである。
 *
 */
public class NotifyTypeConfigManager extends ListWidgetConfigManagerBase {
    public NotifyTypeConfigManager(PreferenceActivity preferenceActivity) {
        super(preferenceActivity);
    }

    /* (非 Javadoc)
     * @see info.evravo.android.chocochip.appwidget.config.ListWidgetConfigManagerBase#onDeleted(int, android.content.Context)
     */
    @Override
    public void onDeleted(int appWidgetId, Context context) {
        // The base class cleanup runs first, then the content type stored for this widget id is
        // removed too.
        super.onDeleted(appWidgetId, context);

        // preferenceからもコンテンツ種別の設定を削除する
        ContentTypePreferenceModel.remove(appWidgetId, context);
    }

    @Override
    public String getPreferenceKey(int appWidgetId) {
        // No separator is put between prefix and id, so widget 12 gets the literal prefix followed
        // directly by 12.
        return "info.evravo.android.amedes.common.model.pref.ContentTypePreferenceModel" + appWidgetId;
    }

    @Override
    public String loadCurrentValue(int appWidgetId, Context context) {
        return Integer.toString(ContentTypePreferenceModel.load(appWidgetId, context).getValue());
    }

    @Override
    public void saveValue(String value, int appWidgetId, Context context) {
        // This is the inverse of loadCurrentValue: a value such as "3" is parsed to 3 and mapped
        // back to a ContentType, and a non-numeric string makes parseInt throw
        // NumberFormatException.
        ContentTypePreferenceModel.save(appWidgetId, ContentTypePreferenceModel.ContentType
                .valueOf((Integer.parseInt(value))), context);
    }

    @Override
    public String getSummaryString(int appWidgetId, Context context) {
        return ContentTypePreferenceModel.load(appWidgetId, context).getDisplayString(context);
    }

}
