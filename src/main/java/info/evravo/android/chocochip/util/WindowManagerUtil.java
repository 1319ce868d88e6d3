/*
 * Reads the default display's width and height through the window manager of the globally held
 * context, looking up the service again on every call.
 */
package info.evravo.android.chocochip.util;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import info.evravo.android.chocochip.ctx.GlobalContextHolder;

public class WindowManagerUtil {

	public static Display getDisplay(){
		return ReflectionUtil.cast(GlobalContextHolder.getInstance().getChocochipContext().getContext().getSystemService(Context.WINDOW_SERVICE),
				WindowManager.class).getDefaultDisplay();
	}
	
	public static int getWindowWidth(){
		return getDisplay().getWidth();
	}
	
	public static int getWindowHeight(){
		return getDisplay().getHeight();
	}
	
}
