/*
 * Loads JSON raw resources into typed objects with Gson. The one-argument-pair overload takes its
 * Context from the global holder and hands off to the three-argument overload, which reads the
 * resource into a string and deserializes it into the given class.
 */
package info.evravo.android.chocochip.util;

import android.content.Context;
import android.util.Log;

import com.google.gson.GsonBuilder;

import info.evravo.android.chocochip.ctx.GlobalContextHolder;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;

public class JsonUtil {

	public static <T> T load(int resId, Class<T> cls) {
		return load(resId, cls, GlobalContextHolder.getInstance().getChocochipContext().getContext());
	}
	
	/**
	 * The resource is read line by line and the lines are joined with no separators, so line
	 * breaks are dropped. A read failure is only logged, and whatever text was collected is still
	 * parsed.
	 */
	public static <T> T load(int resId, Class<T> cls, Context context) {
		InputStream is = context.getResources().openRawResource(resId);
		Writer w = new StringWriter();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line = reader.readLine();
			while(line != null) {
				w.write(line);
				line = reader.readLine();
			}
		}catch(Exception ex) {
			Log.e("Chocochip", "Unhandled exception while using JsonUtil", ex);
		}finally {
			// The stream is closed on every path, and a failure to close is logged and swallowed.
			try {
				is.close();
			}catch(Exception ex) {
				Log.e("Chocochip", "Unhandled exception while JsonUtil");
			}
		}
		return new GsonBuilder().create().fromJson(w.toString(), cls);
		
	}


	
}
