/*
 * Collects the ids of all placed home-screen widgets of the three provider classes into one list,
 * tagging each with a size mode and a sequence number per size. Widgets are only listed; nothing
 * about them is changed.
 */
package info.evravo.android.amedes.common.model.logic;

import info.evravo.android.amedes.AmedesLargeAppWidgetProvider;
import info.evravo.android.amedes.AmedesSmallAppWidgetProvider;
import info.evravo.android.amedes.AmedesXLargeAppWidgetProvider;
import info.evravo.android.amedes.daemon.widget.base.AmedesWidgetMode;
import info.evravo.android.chocochip.util.AppWidgetProviderUtil;

import java.util.ArrayList;
import java.util.List;

public class WidgetInfoModel {
	/**
	 * Small widgets are listed first, then large ones, then extra-large ones, which count as large.
	 * index starts at 1 and is counted separately per size, so both sizes can have an index of 1.
	 */
	public static List<WidgetInfo> getWidgetInfo() {
		List<WidgetInfo> results = new ArrayList<WidgetInfo>();
		
		// Post-incremented from 1, so for example 2 large and 1 extra-large widget get indexes 1,
		// 2 and 3.
		int createdSmallWidgetCount = 1;
		int createdLargeWidgetCount = 1;
		int[] smallWIds = AppWidgetProviderUtil.getAppWidgetIds(AmedesSmallAppWidgetProvider.class);
		int[] largeWIds = AppWidgetProviderUtil.getAppWidgetIds(AmedesLargeAppWidgetProvider.class);
		int[] xlargeWIds = AppWidgetProviderUtil.getAppWidgetIds(AmedesXLargeAppWidgetProvider.class);
		// A null id array is treated as no widgets of that size.
		if(smallWIds != null) {
			for(int id : smallWIds) {
				results.add(new WidgetInfo(id, AmedesWidgetMode.SMALL, createdSmallWidgetCount++));
			}
		}
		
		if(largeWIds != null) {
			for(int id : largeWIds) {
				results.add(new WidgetInfo(id, AmedesWidgetMode.LARGE, createdLargeWidgetCount++));
			}
		}
		
		if(xlargeWIds != null) {
			for(int id : xlargeWIds) {
				results.add(new WidgetInfo(id, AmedesWidgetMode.LARGE, createdLargeWidgetCount++));
			}
		}
		
		return results;
	}
	
	public static class WidgetInfo {
		public int id;
		public AmedesWidgetMode mode;
		public int index;
		
		public WidgetInfo(int id, AmedesWidgetMode mode, int index) {
			this.id = id;
			this.mode = mode;
			this.index = index;
		}
		
		@Override
		public String toString(){
			// The string form is just the widget id.
			return Integer.toString(id);
		}
	}
}
