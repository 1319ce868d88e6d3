package info.evravo.android.chocochip.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import info.evravo.android.chocochip.base.IActivityResultHandler;
import info.evravo.android.chocochip.constant.ChocoChipConstants;
import info.evravo.android.chocochip.ctx.GlobalContextHolder;
import info.evravo.android.chocochip.rsc.StringsEnum;

/** Utility class which helps using intents
 *
 */
public class IntentUtil {

	/**
	 * The map launch intent names this package and activity explicitly, so only that app can
	 * receive it.
	 */
	private static final String GOOGLE_MAP_PACKAGENAME = "com.google.android.apps.maps";
	private static final String GOOGLE_MAP_CLASSNAME = "com.google.android.maps.MapsActivity";

	/** Open GPS settings.
	 *
	 */
	public static void openGPSSetting(){
		// Launches from the activity held by the GlobalContextHolder context.
		openGPSSetting(GlobalContextHolder.getInstance().getChocochipContext().getActivity());
	}

	/** Open GPS settings.
	 *
	 */
	public static void openGPSSetting(Activity moduleView){
		// No try/catch here, so if nothing handles the location settings action, the launch
		// exception reaches the caller.
		moduleView.startActivity(createGpsIntent());
	}

	/**Open GPS settings and get the result
	 * @param handler Handler to receive the result.
	 */
	public static void openGPSSetting(IActivityResultHandler handler){
		// The handler is stored before launching, so it is in place when the
		// result returns.
		GlobalContextHolder.getInstance().getChocochipContext().getActivityResultHandlerMap().put(ChocoChipConstants.GPS_SETTING_ACTIVITY_REQUEST_CODE, handler);
		GlobalContextHolder.getInstance().getChocochipContext().getActivity().startActivityForResult(createGpsIntent(), ChocoChipConstants.GPS_SETTING_ACTIVITY_REQUEST_CODE);
	}
	/**Create GPS Intent
	 *
	 */
	private static Intent createGpsIntent(){
        // Same action string as Settings.ACTION_LOCATION_SOURCE_SETTINGS.
        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
	}
	/**Open Google Map
	 * @param target Google Map-usable id for the place you want to show.
	 * Ex. q="place name here" or q="latitude,longitude"
	 */
	public static void openGoogleMap(String target){
		openGoogleMap(target, GlobalContextHolder.getInstance().getChocochipContext().getActivity());
	}

	/**Open Google Map
	 * @param target Google Map-usable id for the place you want to show.
	 * Ex. q="place name here" or q="latitude,longitude"
	 */
	public static void openGoogleMap(String target, Activity moduleView){
		// Launch failures, such as the maps app being absent, are shown through ErrorHandler and
		// logged instead of thrown.
		try{
			moduleView.startActivity(createMapIntent(target));
		}catch(Exception ex){
			ErrorHandler.handleError(moduleView, StringsEnum.GOOGLE_MAP_LAUNCH_FAILED);
			LogUtil.e(ex);
		}
	}

	/**
	 * @param target Google Map-usable id for the place you want to show.
	 * Ex."place name here" or "latitude,longitude"
	 */
	public static void openGoogleMap(String target, IActivityResultHandler handler){
		// The handler is registered before the try, so it stays registered even if
		// the launch fails.
		GlobalContextHolder.getInstance().getChocochipContext().getActivityResultHandlerMap().put(ChocoChipConstants.MAP_ACTIVITY_REQUEST_CODE, handler);
		Activity moduleView = GlobalContextHolder.getInstance().getChocochipContext().getActivity();
		try{
			moduleView.startActivityForResult(createMapIntent(target), ChocoChipConstants.MAP_ACTIVITY_REQUEST_CODE);
		}catch(Exception ex){
			ErrorHandler.handleError(moduleView, StringsEnum.GOOGLE_MAP_LAUNCH_FAILED);
			LogUtil.e(ex);
		}
	}

	/**Create Map Intent
	 *
	 */
	private static Intent createMapIntent(String target){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// Explicit component, so no chooser is offered and the launch fails when that activity is
		// not installed.
		intent.setClassName(GOOGLE_MAP_PACKAGENAME, GOOGLE_MAP_CLASSNAME);
		// target is parsed as given and is not encoded here.
		intent.setData(Uri.parse(target));
		return intent;
	}

	/**
	 *Open Web Browser
	 */
	public static void openWebBrowser(String url) {
		// The url is used as given, without the scheme that forceUrlIntent adds.
		Uri uri = Uri.parse(url);
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
		GlobalContextHolder.getInstance().getChocochipContext().getActivity().startActivity(i);
	}
	
	/**
	 * Open Web Browser
	 * @param url URL to navigate (http:// is prepended when no scheme is given)
	 * @param moduleView Activity to launch the browser from
	 */
	public static void openWebBrowser(String url, Activity moduleView) {
		moduleView.startActivity(forceUrlIntent(url));
	}

	public static Intent forceUrlIntent(String url) {
		Uri uri;
		if(url.startsWith("http://") || url.startsWith("https://")) {
			uri = Uri.parse(url);
		}else {
			uri = Uri.parse("http://" + url);
		}

        return new Intent(Intent.ACTION_VIEW, uri);
	}

	public static void openWebBrowser(String url, IActivityResultHandler handler) {
		// Registered before launch like the GPS and map variants.
		GlobalContextHolder.getInstance().getChocochipContext().getActivityResultHandlerMap().put(ChocoChipConstants.WEB_BROWSER_ACTIVITY_REQUEST_CODE, handler);
		Uri uri = Uri.parse(url);
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
		GlobalContextHolder.getInstance().getChocochipContext().getActivity().startActivityForResult(i, ChocoChipConstants.WEB_BROWSER_ACTIVITY_REQUEST_CODE);
	}
	
	public static void startActivityForResult(Intent intent, int requestCode, IActivityResultHandler handler) {
		// Codes in RESERVED_REQUEST_CODES are refused: a critical error is raised and neither the
		// handler is stored nor the activity started.
		for(int reserved : ChocoChipConstants.RESERVED_REQUEST_CODES) {
			if(reserved == requestCode) {
				ErrorHandler.handleCriticalError("Request code:" + requestCode + " is reserved for ChocoChip. Use another.");
				return;
			}
		}
		GlobalContextHolder.getInstance().getChocochipContext().getActivityResultHandlerMap().put(requestCode, handler);
		GlobalContextHolder.getInstance().getChocochipContext().getActivity().startActivityForResult(intent, requestCode);
	}
}
