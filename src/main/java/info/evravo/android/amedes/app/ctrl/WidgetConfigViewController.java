/*
 * Lets the user reach the configuration screen of one particular home-screen widget. On the kick
 * message it fetches the current widgets. With exactly one it opens that widget's small or large
 * config activity at once. With several it fills a list whose clicks open the config for the
 * clicked entry, and with none it does nothing. The fetched list is kept in a field, so the click
 * handler indexes the same list the adapter shows.
 */
package info.evravo.android.amedes.app.ctrl;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import info.evravo.android.amedes.AmedesLargeWidgetConfigActivity;
import info.evravo.android.amedes.AmedesSmallWidgetConfigActivity;
import info.evravo.android.amedes.R;
import info.evravo.android.amedes.app.ctrl.msg.AmedesGlobalMessageEnum;
import info.evravo.android.amedes.common.model.logic.WidgetInfoModel;
import info.evravo.android.amedes.common.model.logic.WidgetInfoModel.WidgetInfo;
import info.evravo.android.amedes.daemon.widget.base.AmedesWidgetMode;
import info.evravo.android.chocochip.ctrl.ViewControllerBase;
import info.evravo.android.chocochip.msg.GlobalMessageEnvelope;
import info.evravo.android.chocochip.util.LogUtil;
import info.evravo.android.chocochip.util.ReflectionUtil;

import java.util.List;

/**
 * ウィジェットの設定をおこなうためのコントローラーです。
 * ウィジェットの設定は、それぞれのウィジェットに対してのものなので、
 * ウィジェット選択リストを表示し選択を促します。
 *
 */
public class WidgetConfigViewController extends ViewControllerBase {

    /**
     * Set on each kick message and read by the click handler; it stays null until the first kick.
     */
    private List<WidgetInfo> appWidgetInfos;
    
    @Override
    protected int getRootViewId() {
        // The list layout is needed only for two or more widgets; with one or none the root id is
        // 0, matching the branches in receiveMessage.
        if(WidgetInfoModel.getWidgetInfo().size() > 1) {
        	return R.layout.widget_config_view;
        } else {
        	return 0;
        }
    }

    /**
     * A new instance for every kick, since the root view is built once per instance and depends on
     * the number of widgets at that time.
     */
    @Override
    public boolean isSustainable() {
        return false;
    }

    @Override
    public void receiveMessage(GlobalMessageEnvelope envelope) {
        if (envelope.getGlobalMessageType().equals(
                AmedesGlobalMessageEnum.WIDGET_CONFIG_VIEW_KICKED)) {
            // Widget info is fetched again here, separately from the count checked in
            // getRootViewId.
            appWidgetInfos = WidgetInfoModel.getWidgetInfo();
            if(appWidgetInfos.size() == 1) {
                startConfigActivity(appWidgetInfos.get(0));
            } else if(appWidgetInfos.size() > 1) {
                WidgetInfoArrayAdapter adapter = new WidgetInfoArrayAdapter(getContext(), android.R.layout.simple_list_item_1, appWidgetInfos);
                getListView().setAdapter(adapter);
            }
        }
    }
    
    /**
     * Nothing in this code calls it directly, hence the unused suppression; position indexes
     * appWidgetInfos, which holds because the adapter wraps that same list.
     */
    @SuppressWarnings("unused")
    public void onWidgetConfigListViewItemClick(AdapterView<?> parent, View view, int position, long id) {
        startConfigActivity(appWidgetInfos.get(position));
    }
    
    private ListView getListView() {
        return findViewById(R.id.widgetConfigListView, ListView.class);
    }
    
    private void startConfigActivity(WidgetInfoModel.WidgetInfo widgetInfo) {
        Intent intent;
        if(widgetInfo.mode.equals(AmedesWidgetMode.SMALL)) {
             intent = new Intent(getContext(), AmedesSmallWidgetConfigActivity.class);
             // Appending the widget id makes the action differ per widget; for example, id 42 puts
             // 42 after the small-widget action text.
             intent.setAction("info.evravo.amedes.widget.action.clicked.small" + widgetInfo.id);

        } else if(widgetInfo.mode.equals(AmedesWidgetMode.LARGE)) {
             intent = new Intent(getContext(), AmedesLargeWidgetConfigActivity.class);
             intent.setAction("info.evravo.amedes.widget.action.clicked.large" + widgetInfo.id);
        } else {
            // A mode other than SMALL or LARGE is only logged, and no activity starts.
            LogUtil.e("internal error");
            return;
        }
        // The id also goes in the standard AppWidgetManager extra for the started activity to
        // read.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetInfo.id);
        getActivity().startActivity(intent);
    }

    @Override
    protected int getAdViewId() {
        return R.id.adView;
    }
    
    private class WidgetInfoArrayAdapter extends ArrayAdapter<WidgetInfo> {
        
        private LayoutInflater inflater;
        
        public WidgetInfoArrayAdapter(Context context,
                int resource, List<WidgetInfo> items) {
            super(context, resource, items);
            // The inflater is fetched once per adapter and reused for every row.
            inflater = ReflectionUtil.cast(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE), LayoutInflater.class);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View viewToReturn;
            
            // Recycled rows are reused as they are; only their text is replaced below.
            if(convertView != null) {
                viewToReturn = convertView;
            } else {
                viewToReturn = inflater.inflate(android.R.layout.simple_list_item_1, null);
            }
            
            // The root of simple_list_item_1 is a single TextView, so the whole row is cast to
            // one.
            final TextView textView = ReflectionUtil.cast(viewToReturn, TextView.class);
            final WidgetInfo info = getItem(position);
            final Resources resources = getContext().getResources();
            
            if(info.mode.equals(AmedesWidgetMode.SMALL)) {
                // Labels read as the localized size name followed by the widget's index, such as
                // the small-widget name then (2) for index 2.
                textView.setText(resources.getString(R.string.widget_config_view_small_widget) + " (" + info.index + ")");
            } else if(info.mode.equals(AmedesWidgetMode.LARGE)){
                textView.setText(resources.getString(R.string.widget_config_view_large_widget) + " (" + info.index + ")");
            } else {
                textView.setText("Internal Error! unknown widget");
            }
            
            return viewToReturn;
        }
        
    }
}
