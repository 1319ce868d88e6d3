/*
 * Keeps, per spot, a list of web links stored as an object array under a base key with the spot id
 * appended. Each link has an id, generated when missing, and a selected flag. setSelected rewrites
 * the whole list so that at most the matching link is selected. On a JSON decode failure, the
 * methods call the one-argument base remove on the spot's key and report the error through
 * ErrorHandler.
 */
package info.evravo.android.amedes.daemon.common.model.pref;

import android.content.Context;

import info.evravo.android.amedes.R;
import info.evravo.android.chocochip.model.pref.PreferenceModelBase;
import info.evravo.android.chocochip.util.ErrorHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class WebLinkPreferenceModel extends PreferenceModelBase {

	/**
	 * Stored data lives under this exact string, so changing it would leave earlier saved links
	 * unread.
	 */
	private static final String KEY = "info.evravo.android.amedes.daemon.common.model.pref.UrlPreferenceModel";

	public static class WebLink {
		public String id;
		public String label;
		public String url;
		public boolean selected;

		public String getId() {
			return this.id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getLabel() {
			return this.label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public String getUrl() {
			return this.url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public boolean isSelected() {
			return this.selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		public WebLink() {
		}

		public WebLink(String label, String url, boolean selected) {
			this.id = generateId();
			this.label = label;
			this.url = url;
			this.selected = selected;
		}
	}

	public static void add(int spotId, final WebLink webLink, Context context) {
		// Both null and "" ids are replaced, so every added link carries a generated id for
		// setSelected to match on.
		if (webLink.id == null || webLink.id.equals("")) {
			webLink.id = generateId();
		}
		try {
			addToObjectArray(KEY + spotId, webLink, context);
		} catch (JSONException e) {
			remove(KEY + spotId);
			ErrorHandler
					.handleError(context,
							R.string.error_preference_json_decode_fail);
		}
	}

	public static void setSelected(int spotId, WebLink webLink, Context context) {
		List<WebLink> webLinks = load(spotId, context);
		for (WebLink l : webLinks) {
			// The link whose id matches becomes selected and every other link is cleared. Passing
			// null clears them all. Matching goes by id alone, so a copy of a stored link works
			// too.
			if (webLink != null && l.id.equals(webLink.id)) {
				l.selected = true;
			} else {
				l.selected = false;
			}
		}
		saveObjectArray(KEY + spotId, webLinks.toArray(new WebLink[] {}),
				context);
	}

	public static void remove(int spotId, final WebLink webLink, Context context) {
		try {
			removeFromObjectArray(KEY + spotId, webLink, context);
		} catch (JSONException e) {
			remove(KEY + spotId);
			ErrorHandler
					.handleError(context,
							R.string.error_preference_json_decode_fail);
		}
	}

	public static List<WebLink> load(int spotId, Context context) {
		WebLink[] objects = null;
		// load never returns null: a decode failure or an absent array both yield this empty list.
		List<WebLink> webLinks = new ArrayList<WebLink>();
		try {
			objects = loadObjectArray(KEY + spotId, WebLink.class, context);
		} catch (JSONException e) {
			remove(KEY + spotId);
			ErrorHandler
					.handleError(context,
							R.string.error_preference_json_decode_fail);
			return webLinks;
		}
		if (objects == null) {
			return webLinks;
		}

		for (int i = 0; i < objects.length; i++) {
			webLinks.add(objects[i]);
		}

		return webLinks;
	}

	public static WebLink loadSelected(int spotId, Context context) {
		// The first selected link in stored order is returned, or null when none is selected.
		for (WebLink webLink : load(spotId, context)) {
			if (webLink.selected) {
				return webLink;
			}
		}
		return null;
	}

}
