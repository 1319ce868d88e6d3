/*
 * Builds the choices of a widget's alarm-condition list setting from the rainfall amount bands in
 * RainfallAmountList. Each band gives a label showing its range and a stored value equal to its
 * lower limit. Subclasses supply the preference key and the stored value, and getSummaryString
 * maps that value back to the label of the band with the same lower limit.
 */
package info.evravo.android.amedes.daemon.common.config;

import android.content.Context;
import android.content.res.Resources;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import info.evravo.amedes.common.model.entity.RainfallAmountColor;
import info.evravo.amedes.ported.cnst.RainfallAmountList;
import info.evravo.android.amedes.R;
import info.evravo.android.chocochip.appwidget.config.ListWidgetConfigManagerBase;

/** アラーム条件設定画面 */
public abstract class AlarmConditionConfigManagerBase extends ListWidgetConfigManagerBase {

	public AlarmConditionConfigManagerBase(PreferenceActivity configActivity) {
		super(configActivity);
	}

	@Override
	public void onCreate(int widgetId, Context context) {
		super.onCreate(widgetId, context);
		// The two arrays are filled index by index so that entries[i] and entryValues[i] describe
		// the same band, because ListPreference pairs labels and values by position.
		String[] entries = new String[RainfallAmountList.list.length];
    	String[] entryValues = new String[RainfallAmountList.list.length];
    	for (int i = 0; i < RainfallAmountList.list.length; i++) {
    		RainfallAmountColor color = RainfallAmountList.list[i];
    		entries[i] = formatLabel(color, context);
    		entryValues[i] = Integer.toString(color.getLowerLimit());
    	}
    	ListPreference listPref = findListPreference(getPreferenceKey(widgetId));
    	listPref.setEntries(entries);
    	listPref.setEntryValues(entryValues);
	}

	@Override
	public String getSummaryString(int widgetId, Context context) {
		// loadCurrentValue must return a decimal integer string or parseInt throws; if no band's
		// lower limit equals the value, the summary is empty.
		int value = Integer.parseInt(loadCurrentValue(widgetId, context));
		for (int i = 0; i < RainfallAmountList.list.length; i++) {
    		RainfallAmountColor color = RainfallAmountList.list[i];
    		if (color.getLowerLimit() == value) {
    			return formatLabel(color, context);
    		}
    	}
		return "";
	}

    /** 画面表示用の文字列を作る */
    private String formatLabel(RainfallAmountColor color, Context context) {
    	Resources res = context.getResources();
    	// A negative upper limit marks the top band with no upper bound, so a band with lower
    	// limit 80 and upper limit -1 uses the no-upper format with 80 alone.
    	if (color.getUpperLimit() >= 0) {
    		return res.getString(R.string.widget_config_alarm_condition_format,
        			color.getLowerLimit(), color.getUpperLimit());
    	} else { // 上限指定なし
    		return res.getString(R.string.widget_config_alarm_condition_format_noupper,
    				color.getLowerLimit());
    	}
    }

}
