/*
 * Loads a skin definition from an XML file whose path comes from SkinPreferenceModel, and serves
 * replacement images, widget backgrounds, text colors and a font, falling back to built-in
 * resources or defaults when the skin has nothing. The constructor parses the file once, and every
 * later getter only reads the filled maps and paths. Image paths in the XML are relative to the
 * XML file's own directory, kept in confDir. Text colors are resolved in three layers: the skin's
 * value, then a built-in default for the key, then a plain default that depends on whether this
 * manager serves a widget or the app.
 */
package info.evravo.android.amedes.common.model.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Xml;
import android.widget.TextView;

import info.evravo.android.amedes.R;
import info.evravo.android.amedes.common.model.pref.SkinPreferenceModel;
import info.evravo.android.amedes.daemon.widget.base.AmedesWidgetMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SkinManager {
	private static final String CHARSET = "UTF-8";
	
	/**
	 * Maps a drawable field name from R.drawable to an image path relative to confDir.
	 */
	private Map<String, String> imageMap = new HashMap<String, String>();
	private Map<String, Integer> textColorMap = new HashMap<String, Integer>();
	/**
	 * Built-in colors for six keys only; any other key with no skin value falls through to the
	 * widget or app default.
	 */
	private Map<String, Integer> defaultTextColorMap = new HashMap<String, Integer>() {
		private static final long serialVersionUID = 1L;
		{
			put(TextColorKeys.MAX_TEMPERATURE, 0xFFFF7F50);
			put(TextColorKeys.MIN_TEMPERATURE, 0xFF00BFFF);
			put(TextColorKeys.ADVISORY, Color.YELLOW);
			put(TextColorKeys.WARNING, Color.RED);
			put(TextColorKeys.SPECIAL_WARNING, 0xFFC800FF);
			put(TextColorKeys.ERROR, Color.RED);
		}
	};
	private int defaultTextColorForWidget;
	private int defaultTextColorForApp;
	private String largeWidgetBackgroundPath;
	private String smallWidgetBackgroundPath;
	private String fontPath;
	private File confDir;
	private boolean isWidged;
	private Context context;
	
	public SkinManager(Context context, boolean isWidget) {
		this.context = context;
		this.isWidged = isWidget;
		init();
	}
	
	private void init() {
		// Widgets fall back to white text.
		defaultTextColorForWidget = context.getResources().getColor(android.R.color.white);
		// A throwaway TextView gives the theme's default text color for in-app screens.
		defaultTextColorForApp = (new TextView(context)).getTextColors().getDefaultColor();
		
		String confPath = SkinPreferenceModel.load(context);
		// With no preference or no file, all maps stay empty and confDir stays null, so every
		// getter returns its fallback.
		if(confPath == null) return;
		File confFile = new File(confPath);
		if(!confFile.exists()) return;
		// Entries are only added after confDir is set, so tryGetImage never sees a non-null path
		// while confDir is null.
		confDir = confFile.getParentFile();
		
		InputStream is = null;
		try{
			XmlPullParser parser = Xml.newPullParser();
			is = new FileInputStream(confFile);
			parser.setInput(is, CHARSET);
			
			int eventType = parser.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT) {
				if(eventType == XmlPullParser.START_TAG) {
					if(parser.getName().equals("image")) {
						String key = parser.getAttributeValue(null, "key");
						String path = parser.getAttributeValue(null, "path");
						// Elements with a missing key or an empty path are skipped; a later
						// element with the same key overwrites an earlier one.
						if(key != null && path != null && !path.equals("")) {
							imageMap.put(key, path);
						}
					}
					
					if(parser.getName().equals("background")) {
						String key = parser.getAttributeValue(null, "key");
						// Only the keys "widget_small" and "widget_large" are recognised; other
						// background keys are ignored.
						if(key != null && key.equals("widget_small")) {
							String imagePath = parser.getAttributeValue(null, "imagePath");
							if(imagePath != null && !imagePath.equals("")){
								smallWidgetBackgroundPath = imagePath;
							}
						} else if(key != null && key.equals("widget_large")) {
							String imagePath = parser.getAttributeValue(null, "imagePath");
							if(imagePath != null && !imagePath.equals("")){
								largeWidgetBackgroundPath = imagePath;
							}
						}
					}

					if(parser.getName().equals("textColor")) {
						String key = parser.getAttributeValue(null, "key");
						String color = parser.getAttributeValue(null, "color");
						if(key != null && color != null && !color.equals("")) {
							try {
								// Parsed through Long so that 8-digit ARGB values above 0x7FFFFFFF
								// are accepted; the int cast keeps the bits, e.g. "FF00BFFF" gives
								// 0xFF00BFFF. A 6-digit value such as "00BFFF" gets alpha 0. Bad
								// hex skips only this entry.
								textColorMap.put(key, (int)Long.parseLong(color, 16));
							} catch(NumberFormatException e){
								// 無視
							}
						}
					}
					
				}
				
				// A parse or IO error ends the loop, but entries read before it stay in the maps.
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			// 握りつぶし
		} catch (IOException e) {
			// 握りつぶし
		} finally {
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// 握りつぶし
				}
			}
		}
	}

	public Bitmap getImage(int originalResourceId) {
		String keyBuff = null;

		// Finds the R.drawable field whose value equals the id and uses its name as the imageMap
		// key; if several fields match, the last one scanned wins.
		for(Field f : R.drawable.class.getDeclaredFields()){
			try {
				if(f.getInt(null) == originalResourceId) keyBuff = f.getName(); // 動的にHashKeyを取得
			} catch(Throwable t) {}
		}
		// Ids that are not drawables go straight to the bundled resource.
		if(keyBuff == null) return getImageFromResource(originalResourceId);

		// A missing key gives a null path, so tryGetImage returns null and the bundled resource is
		// used.
		Bitmap bitmap = tryGetImage(imageMap.get(keyBuff));
		if(bitmap != null) return bitmap;
		else return getImageFromResource(originalResourceId);
	}
	
	/**
	 * 
	 * @param mode S or L
	 */
	public Bitmap getWidgetBackgroundImage(AmedesWidgetMode mode) {
		if(mode.equals(AmedesWidgetMode.LARGE)) {
			return tryGetImage(largeWidgetBackgroundPath);
		}
		
		if(mode.equals(AmedesWidgetMode.SMALL)) {
			return tryGetImage(smallWidgetBackgroundPath);
		}
		
		// Modes other than LARGE and SMALL have no skin background.
		return null;
	}
	
	/**
	 * Example: "advisory" with no skin entry gives Color.YELLOW; "time" with no skin entry gives
	 * white in a widget and the theme color in the app.
	 */
	public int getTextColor(String key){
		Integer c = textColorMap.get(key);
		if(c == null) {
			c = defaultTextColorMap.get(key);
			if(c == null) {
				if(isWidged){
					c = defaultTextColorForWidget;
				} else {
					c = defaultTextColorForApp;
				}
			}
		}
		
		return c;
	}
	
	public Typeface getFont(){
		if(fontPath == null) return Typeface.DEFAULT;
		// A path to a file that does not exist also falls back to the default typeface.
		if(!(new File(fontPath)).exists()) return Typeface.DEFAULT;
		return Typeface.createFromFile(fontPath);
	}
	
	private Bitmap getImageFromResource(int resourceId) {
		return BitmapFactory.decodeResource(context.getResources(), resourceId);
	}
	
	private Bitmap tryGetImage(String path){
		if(path != null) {
			File f = new File(confDir.getAbsolutePath() + File.separator + path);
			// A missing file or a file that cannot be decoded yields null, so callers can choose
			// their own fallback.
			if(!f.exists()) return null;
			else {
				try{
					return BitmapFactory.decodeFile(f.getAbsolutePath());
				} catch(Throwable t){}
			}
		}
		
		return null;
	}
}
