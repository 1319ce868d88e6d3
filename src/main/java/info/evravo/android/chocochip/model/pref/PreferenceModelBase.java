/*
 * Stores values in the app's default SharedPreferences, both single values and lists, with every
 * list and every object turned into JSON text under one string key. Objects go through reflection:
 * their boolean, int, long, float, double and String fields become a JSON object, and on load a
 * fresh instance gets back the fields found in that JSON. Each list kind has save, load, add and
 * remove; add and remove read the whole stored list, rebuild it in a new JSONArray and write it
 * back with a commit. Most operations come in pairs, one taking a Context and one using the
 * context supplied through GlobalContextHolder.
 */
package info.evravo.android.chocochip.model.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import info.evravo.android.chocochip.ctx.GlobalContextHolder;
import info.evravo.android.chocochip.util.ErrorHandler;
import info.evravo.android.chocochip.util.LogUtil;
import info.evravo.android.chocochip.util.ReflectionUtil;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own; every method is static and works on the default preferences of the
 * Context it is given or fetches.
 */
public class PreferenceModelBase {
	/**
	 * Serializes the instance to a JSON object and stores its text under name. If serializing
	 * throws, for example for a float or double field holding NaN or an infinity, which org.json
	 * rejects, the error is logged, passed to ErrorHandler and nothing is written, so any earlier
	 * value under name stays.
	 */
	public static void save(String name, Object instance) {
		JSONObject jsonObj = null;
		try {
			jsonObj = toJSONObject(instance, getContext());
		} catch (JSONException e) {
			LogUtil.e(e);
			ErrorHandler.handleCriticalError(getContext(), e.getLocalizedMessage() + e.getStackTrace());
			return;
		}
		saveString(name, jsonObj.toString());
	}
	
	/**
	 * Same steps as the overload above, but every lookup and write goes through the given context.
	 */
	public static void save(String name, Object instance, Context context) {
		JSONObject jsonObj = null;
		try {
			jsonObj = toJSONObject(instance, context);
		} catch (JSONException e) {
			LogUtil.e(e);
			ErrorHandler.handleCriticalError(context, e.getLocalizedMessage() + e.getStackTrace());
			return;
		}
		saveString(name, jsonObj.toString());
	}
	
	
	/**
	 * Stores a JSON array whose elements are each object's JSON text as a string, not nested
	 * objects, which is why loadStringArray can read the same key. Two objects give
	 * ["{...}","{...}"]. A null array stores "[]". One element that fails to serialize aborts the
	 * whole save and keeps the old value.
	 */
	public static void saveObectArray(String name, Object[] instances) {
		JSONArray jsonArray = new JSONArray();
		if (instances != null) {
			try {
				// Elements must be non-null, because toJSONObject calls getClass on each one.
				for (Object instance : instances) {
					jsonArray.put(toJSONObject(instance, getContext()).toString());
				}
			} catch (JSONException e) {
				LogUtil.e(e);
				ErrorHandler.handleCriticalError(getContext(), e.getLocalizedMessage() + e.getStackTrace());
				return;
			}
		}
		saveString(name, jsonArray.toString());
	}

	/**
	 * Same as the global-context version above, with both serialization and the write using the
	 * given context.
	 */
	public static void saveObjectArray(String name, Object[] instances, Context context) {
		JSONArray jsonArray = new JSONArray();
		if (instances != null) {
			try {
				for (Object instance : instances) {
					jsonArray.put(toJSONObject(instance, context).toString());
				}
			} catch (JSONException e) {
				LogUtil.e(e);
				ErrorHandler.handleCriticalError(context, e.getLocalizedMessage() + e.getStackTrace());
				return;
			}
		}
		saveString(name, jsonArray.toString(), context);
	}
	
	
	/**
	 * Walks the fields from ReflectionUtil.getFields and copies only those typed boolean, int,
	 * long, float, double, their wrapper classes, or String. Fields of any other type are left out
	 * of the JSON and are not restored on load. Primitive types are matched by type name, because
	 * a field declared int has type int.class, which is not Integer.class.
	 */
	private static JSONObject toJSONObject(Object instance, Context context) throws JSONException {
		JSONObject jsonObj = new JSONObject();
		for (Field field : ReflectionUtil.getFields(instance.getClass(), context)) {
			Class<?> type = field.getType();
			if (type.equals(Boolean.class) || type.getName().equals("boolean")) {
				Boolean val = ReflectionUtil.getVal(field, Boolean.class, instance, context);
				jsonObj.put(field.getName(), val);
			} else if (type.equals(Integer.class) || type.getName().equals("int")) {
				Integer val = ReflectionUtil.getVal(field, Integer.class, instance, context);
				jsonObj.put(field.getName(), val);
			} else if (type.equals(Long.class) || type.getName().equals("long")) {
				Long val = ReflectionUtil.getVal(field, Long.class, instance, context);
				jsonObj.put(field.getName(), val);
			} else if (type.equals(Float.class) || type.getName().equals("float")) {
				// For a Float or Double value that is NaN or infinite, put throws JSONException,
				// and the exception goes up to the caller.
				Float val = ReflectionUtil.getVal(field, Float.class, instance, context);
				jsonObj.put(field.getName(), val);
			} else if (type.equals(Double.class) || type.getName().equals("double")) {
				Double val = ReflectionUtil.getVal(field, Double.class, instance, context);
				jsonObj.put(field.getName(), val);
			} else if (type.equals(String.class)) {
				// Passing a null value to JSONObject.put removes the key, so a null String or
				// wrapper field gives no entry and keeps the new instance's starting value on
				// load.
				String val = ReflectionUtil.getVal(field, String.class, instance, context);
				jsonObj.put(field.getName(), val);
			}
		}
		return jsonObj;
	}
	
	public static <T> T load(String name, Class<T> classType) throws JSONException {
		return load(name, classType, getContext());
	}
	
	/**
	 * Returns null when nothing is stored under name. Text that is not a JSON object makes the
	 * JSONObject constructor throw JSONException. A key stored with a non-string type makes
	 * getString throw ClassCastException.
	 */
	public static <T> T load(String name, Class<T> classType, Context context) throws JSONException {
		String str = PreferenceManager.getDefaultSharedPreferences(context).getString(name, null);
		if (str == null) {
			return null;
		}
		return toObject(str, classType, context);
	}
	
	/**
	 * Creates the instance with ReflectionUtil.newInstance, then sets each field whose name
	 * appears in the JSON. Example: JSON {"a":1} applied to a class with fields a and b sets only
	 * a, and b keeps the value the new instance started with.
	 */
	private static <T> T toObject(String jsonStr, Class<T> classType, Context context) throws JSONException {
		JSONObject jsonObj = new JSONObject(jsonStr);
		T instance = ReflectionUtil.newInstance(classType, context);
		for (Field field : ReflectionUtil.getFields(classType, context)) {
			Object objVal = null;
			try {
				// get throws for a key missing from the JSON; catching it and continuing makes
				// absent fields optional instead of failing the whole load.
				objVal = jsonObj.get(field.getName());
			} catch (Throwable e) {
				continue;
			}
			
			// The value is passed as org.json parsed it, so its Java type follows the JSON text
			// and not the field's declared type; a small whole number, for instance, arrives as an
			// Integer.
			ReflectionUtil.setFieldVal(instance, field.getName(), objVal, context);
		}
		return instance;
	}
	
	
	public static <T> T[] loadObjectArray(String name, Class<T> classType) throws JSONException {
		return loadObjectArray(name, classType, getContext());
	}
	
	/**
	 * Reads a list written by saveObjectArray or addToObjectArray, and returns null, not an empty
	 * array, when the key is absent.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] loadObjectArray(String name, Class<T> classType, Context context) throws JSONException {
		String saved = PreferenceManager.getDefaultSharedPreferences(context).getString(name, null);
		if (saved == null) {
			return null;
		}
		JSONArray jsonArray = new JSONArray(saved);
		// Array.newInstance creates an array whose runtime component type is classType, so the
		// unchecked cast to T[] holds at run time.
		T[] instances = (T[]) Array.newInstance(classType, jsonArray.length());
		for (int i = 0; i < jsonArray.length(); i++) {
			// getString expects each element to be a JSON string holding an object's text, which
			// is the form the save and add methods write.
			instances[i] = toObject(jsonArray.getString(i), classType, context);
		}
		return instances;
	}
	
	public final static void addToObjectArray(String key, Object instance) throws JSONException {
		doAddToObjectArray(key, instance, getContext());
	}
	
	public final static void addToObjectArray(String key, Object instance, Context context) throws JSONException {
		doAddToObjectArray(key, instance, context);
	}
	
	/**
	 * Appends one object. It reads the current list as plain strings, copies them into a new
	 * JSONArray, adds the instance's JSON text and commits. With nothing stored yet, the result is
	 * a one-element list.
	 */
	private static void doAddToObjectArray(String key, Object instance, Context context) throws JSONException {
		SharedPreferences.Editor editor = getEditor(context);
		JSONArray jsonArray = new JSONArray();
		String[] added = loadStringArray(key, context);
		if (added != null) {
			for (String elem : added) {
				jsonArray.put(elem);
			}
		}
		// If serialization throws here, the exception leaves before putString, so the stored list
		// is unchanged.
		jsonArray.put(toJSONObject(instance, context).toString());
		editor.putString(key, jsonArray.toString());
		editor.commit();
	}
	
	public final static void removeFromObjectArray(String key, Object instance) throws JSONException {
		doRemoveFromObjectArray(key, instance, getContext());
	}
	
	public final static void removeFromObjectArray(String key, Object instance, Context context) throws JSONException {
		doRemoveFromObjectArray(key, instance, context);
	}
	
	/**
	 * Removes every stored element whose text equals the instance's serialized text exactly, so
	 * only an element with the same field values in the same serialized form matches. Example: [A,
	 * B, A] with instance A becomes [B]. An absent key ends up stored as "[]".
	 */
	private static void doRemoveFromObjectArray(String key, Object instance, Context context) throws JSONException {
		SharedPreferences.Editor editor = getEditor(context);
		JSONArray jsonArray = new JSONArray();
		String json = toJSONObject(instance, context).toString();
		String[] added = loadStringArray(key, context);
		if (added != null) {
			for (String elem : added) {
				if (elem == null || !elem.equals(json)) {
					jsonArray.put(elem);
				}
			}
		}
		editor.putString(key, jsonArray.toString());
		editor.commit();
	}
	
	
	/**
	 * Returns a random UUID in its 36-character text form, which has hyphens between five groups
	 * of hex digits.
	 */
	protected static String generateId() {
		return UUID.randomUUID().toString();
	}

	
	
	public static SharedPreferences getPreference() {
		return PreferenceManager.getDefaultSharedPreferences(getContext());
	}
	
	public static SharedPreferences getPreference(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	/**
	 * Each call creates a new editor, and its changes take effect only through that editor's own
	 * commit.
	 */
	private static SharedPreferences.Editor getEditor() {
		return getPreference().edit();
	}
	
	private static SharedPreferences.Editor getEditor(Context context) {
		return getPreference(context).edit();
	}
	

	/**
	 * commit writes to storage synchronously before returning.
	 */
	public static void saveString(String name, String val) {
		Editor editor = getEditor();
		editor.putString(name, val);
		editor.commit();
	}
	
	
	public static void saveString(String name, String val, Context context) {
		Editor editor = getEditor(context);
		editor.putString(name, val);
		editor.commit();
	}
	
	
	/**
	 * Returns null when the key is absent; loadString(name, defVal) is the overload that lets the
	 * caller choose that value.
	 */
	public static String loadString(String name) {
		return getPreference().getString(name, null);
	}
	
	
	public static String loadString(String name, Context context) {
		return getPreference(context).getString(name, null);
	}
	
	
	public static String loadString(String name, String defVal) {
		return getPreference().getString(name, defVal);
	}
	
	
	public static String loadString(String name, String defVal, Context context) {
		return getPreference(context).getString(name, defVal);
	}
	
	
	public static void saveStringArray(String name, String[] vals) {
		doSaveStringArray(name, vals, getEditor());
	}
	
	public static void saveStringArray(String name, String[] vals, Context context) {
		doSaveStringArray(name, vals, getEditor(context));
	}
	
	// Stringの配列をJSONArrayとしてStringエンコードして保存
	private static void doSaveStringArray(String name, String[] vals, SharedPreferences.Editor editor) {
		// vals must not be null, since the for-each loop below would throw NullPointerException.
		JSONArray jsonArray = new JSONArray();
		for (String val : vals) {
			jsonArray.put(val);
		}
		editor.putString(name, jsonArray.toString());
		editor.commit();
	}
	
	
	public final static void addToStringArray(String key, String val) throws JSONException {
		doAddToStringArray(key, val, getContext());
	}
	
	public final static void addToStringArray(String key, String val, Context context) throws JSONException {
		doAddToStringArray(key, val, context);
	}
	
	/**
	 * Same read-copy-append-commit pattern as doAddToObjectArray, but it appends the plain string.
	 * Duplicates are kept, so adding "x" twice stores ["x","x"].
	 */
	private static void doAddToStringArray(String key, String val, Context context) throws JSONException {
		SharedPreferences.Editor editor = getEditor(context);
		JSONArray jsonArray = new JSONArray();
		String[] saved = loadStringArray(key, context);
		if (saved != null) {
			for (String elem : saved) {
				jsonArray.put(elem);
			}
		}
		jsonArray.put(val);
		editor.putString(key, jsonArray.toString());
		editor.commit();
	}
	
	public final static void removeFromStringArray(String key, String val) throws JSONException {
		doRemoveFromStringArray(key, val, getContext());
	}
	
	public final static void removeFromStringArray(String key, String val, Context context) throws JSONException {
		doRemoveFromStringArray(key, val, context);
	}
	
	/**
	 * Drops every element equal to val: ["a","b","a"] minus "a" leaves ["b"]. An absent key is
	 * stored afterwards as "[]".
	 */
	private static void doRemoveFromStringArray(String key, String val, Context context) throws JSONException {
		SharedPreferences.Editor editor = getEditor(context);
		JSONArray jsonArray = new JSONArray();
		String[] saved = loadStringArray(key, context);
		if (saved != null) {
			for (String elem : saved) {
				if (elem == null || !elem.equals(val)) {
					jsonArray.put(elem);
				}
			}
		}
		editor.putString(key, jsonArray.toString());
		editor.commit();
	}
	
	
	/**
	 * Array loaders read the key with getString, so a key written with saveInteger, saveLong or
	 * another typed put makes this throw ClassCastException. Array keys and scalar keys must not
	 * share a name.
	 */
	public static String[] loadStringArray(String name) throws JSONException {
		return doLoadStringArray(getPreference().getString(name, null));
	}
	
	
	public static String[] loadStringArray(String name, Context context) throws JSONException {
		return doLoadStringArray(getPreference(context).getString(name, null));
	}
	
	
	/**
	 * Returns null when no text is stored, unlike the boolean, double, int and long loaders, which
	 * return empty arrays. optString turns a non-string element into its text, so 3 becomes "3".
	 */
	private static String[] doLoadStringArray(String jsonArrayStr) throws JSONException {
		if (jsonArrayStr == null) {
			return null;
		}
		JSONArray jsonArray = new JSONArray(jsonArrayStr);
		String[] vals = new String[jsonArray.length()];
		for (int i = 0; i < jsonArray.length(); i++) {
			vals[i] = jsonArray.optString(i);
		}
		return vals;
	}
	
	
	/**
	 * Stored natively with putBoolean, so this key can only be read back with loadBoolean.
	 */
	public static void saveBoolean(String name, boolean val) {
		Editor editor = getEditor();
		editor.putBoolean(name, val);
		editor.commit();
	}
	
	
	public static void saveBoolean(String name, boolean val, Context context) {
		Editor editor = getEditor(context);
		editor.putBoolean(name, val);
		editor.commit();
	}
	
	
	/**
	 * Returns false when the key is absent.
	 */
	public static boolean loadBoolean(String name) {
		return getPreference().getBoolean(name, false);
	}
	
	
	public static boolean loadBoolean(String name, Context context) {
		return getPreference(context).getBoolean(name, false);
	}
	
	
	public static boolean loadBoolean(String name, boolean defVal) {
		return getPreference().getBoolean(name, defVal);
	}
	
	
	public static boolean loadBoolean(String name, boolean defVal, Context context) {
		return getPreference(context).getBoolean(name, defVal);
	}
	
	
	public static void saveBooleanArray(String name, boolean[] vals) {
		doSaveBooleanArray(name, vals, getEditor());
	}
	
	public static void saveBooleanArray(String name, boolean[] vals, Context context) {
		doSaveBooleanArray(name, vals, getEditor(context));
	}
	
	// Booleanの配列をJSONArrayとしてStringエンコードして保存
	private static void doSaveBooleanArray(String name, boolean[] vals, SharedPreferences.Editor editor) {
		// vals must not be null, since the for-each loop below would throw NullPointerException.
		JSONArray jsonArray = new JSONArray();
		for (boolean val : vals) {
			jsonArray.put(val);
		}
		editor.putString(name, jsonArray.toString());
		editor.commit();
	}
	
	
	public final static void addToBooleanArray(String key, boolean val) throws JSONException {
		doAddToBooleanArray(key, val, getContext());
	}
	
	public final static void addToBooleanArray(String key, boolean val, Context context) throws JSONException {
		doAddToBooleanArray(key, val, context);
	}
	
	/**
	 * No null check is needed, because loadBooleanArray returns an empty array, never null, for an
	 * absent key.
	 */
	private static void doAddToBooleanArray(String key, boolean val, Context context) throws JSONException {
		SharedPreferences.Editor editor = getEditor(context);
		JSONArray jsonArray = new JSONArray();
		boolean[] saved = loadBooleanArray(key, context);
		for (boolean elem : saved) {
			jsonArray.put(elem);
		}
		jsonArray.put(val);
		editor.putString(key, jsonArray.toString());
		editor.commit();
	}
	
	
	public final static void removeFromBooleanArray(String key, boolean val) throws JSONException {
		doRemoveFromBooleanArray(key, val, getContext());
	}
	
	public final static void removeFromBooleanArray(String key, boolean val, Context context) throws JSONException {
		doRemoveFromBooleanArray(key, val, context);
	}
	
	/**
	 * Removes every element equal to val: removing true from [true,false,true] leaves [false].
	 */
	private static void doRemoveFromBooleanArray(String key, boolean val, Context context) throws JSONException {
		SharedPreferences.Editor editor = getEditor(context);
		JSONArray jsonArray = new JSONArray();
		for (boolean elem : loadBooleanArray(key, context)) {
			if (elem != val) {
				jsonArray.put(elem);
			}
		}
		editor.putString(key, jsonArray.toString());
		editor.commit();
	}
	
	
	public static boolean[] loadBooleanArray(String name) throws JSONException {
		return doLoadBooleanArray(getPreference().getString(name, null));
	}
	
	
	public static boolean[] loadBooleanArray(String name, Context context) throws JSONException {
		return doLoadBooleanArray(getPreference(context).getString(name, null));
	}
	
	
	/**
	 * An absent key gives an empty array. optBoolean gives false for any element it cannot read as
	 * a boolean.
	 */
	private static boolean[] doLoadBooleanArray(String jsonArrayStr) throws JSONException {
		if (jsonArrayStr == null) {
			return new boolean[0];
		}
		JSONArray jsonArray = new JSONArray(jsonArrayStr);
		boolean[] vals = new boolean[jsonArray.length()];
		for (int i = 0; i < jsonArray.length(); i++) {
			vals[i] = jsonArray.optBoolean(i);
		}
		return vals;
	}
	

	/**
	 * Stored natively with putFloat, unlike doubles, which go through text below.
	 */
	public static void saveFloat(String name, float val) {
		Editor editor = getEditor();
		editor.putFloat(name, val);
		editor.commit();
	}
	
	
	public static void saveFloat(String name, float val, Context context) {
		Editor editor = getEditor(context);
		editor.putFloat(name, val);
		editor.commit();
	}
	
	
	/**
	 * Returns 0 when the key is absent.
	 */
	public static float loadFloat(String name) {
		return getPreference().getFloat(name, 0);
	}
	

	public static float loadFloat(String name, Context context) {
		return getPreference(context).getFloat(name, 0);
	}
	
	
	public static float loadFloat(String name, float defVal) {
		return getPreference().getFloat(name, defVal);
	}

	
	public static float loadFloat(String name, float defVal, Context context) {
		return getPreference(context).getFloat(name, defVal);
	}
	
	
	/**
	 * double型の値をSharedPreferences保存。
	 * Androidの仕様で直接doubleの保存は出来ないのでStringエンコードして保存する。
	 * @param name
	 * @param val
	 */
	public static void saveDouble(String name, double val) {
		Editor editor = getEditor();
		// Double.toString keeps full precision, so 0.1 is stored as "0.1", and parseDouble in
		// doLoadDouble reads it back as the same double.
		editor.putString(name, Double.toString(val));
		editor.commit();
	}
	
	
	/**
	 * double型の値をSharedPreferences保存。
	 * Androidの仕様で直接doubleの保存は出来ないのでStringエンコードして保存する。
	 * @param name
	 * @param val
	 */
	public static void saveDouble(String name, double val, Context context) {
		Editor editor = getEditor(context);
		editor.putString(name, Double.toString(val));
		editor.commit();
	}
	
	
	/**
	 * SharedPreferencesに保存してあるdouble型の値をロード。0もしくは値が保存されていない場合はこのメソッドは0を返す。
	 * Androidの仕様で直接doubleの保存は出来ないのでStringエンコードして保存してある。
	 * 値のパースに失敗した場合、エラーログに例外の内容が記録され0が返る。
	 * @param name 
	 * @return
	 */
	public static double loadDouble(String name, Context context) {
		String doubleStr = getPreference(context).getString(name, null);
		return doLoadDouble(doubleStr, 0D);
	}
	
	
	/**
	 * SharedPreferencesに保存してあるdouble型の値をロード。値が保存されていない場合はこのメソッドはdefValを返す。
	 * Androidの仕様で直接doubleの保存は出来ないのでStringエンコードして保存してある。
	 * 値のパースに失敗した場合、エラーログに例外の内容が記録されdefValが返る。
	 * @param name 
	 * @return
	 */
	public static double loadDouble(String name, double defVal, Context context) {
		String doubleStr = getPreference(context).getString(name, null);
		return doLoadDouble(doubleStr, defVal);
	}

	
	/**
	 * SharedPreferencesに保存してあるdouble型の値をロード。
	 * 保存された値がnullの場合は0が返る。
	 * @param name
	 * @return
	 */
	public static double loadDouble(String name) {
		String doubleStr = getPreference().getString(name, null);
		return doLoadDouble(doubleStr, 0D);
	}
	
	
	/**
	 * SharedPreferencesに保存してあるdouble型の値をロード。
	 * 保存された値がnullの場合はdefValに指定した値が返る。
	 * @param name
	 * @param defVal 保存された値がnullだった場合にこの値が返る
	 * @return
	 */
	public static double loadDouble(String name, double defVal) {
		String doubleStr = getPreference().getString(name, null);
		return doLoadDouble(doubleStr, defVal);
	}
	
	/**
	 * An absent key gives defVal. Text that is not a number, such as a value written with
	 * saveString, is logged and also gives defVal, so the result alone does not show which case
	 * happened.
	 */
	private static double doLoadDouble(String str, double defVal) {
		if (str == null) {
			return defVal;
		} else {
			try {
				return Double.parseDouble(str);
			} catch (NumberFormatException e) {
				LogUtil.e(e);
				return defVal;
			}
		}
	}
	
	
	/**
	 * Declared to throw JSONException because JSONArray.put(double) rejects NaN and infinite
	 * values.
	 */
	public static void saveDoubleArray(String name, double[] vals) throws JSONException {
		doSaveDoubleArray(name, vals, getEditor());
		
	}
	
	public static void saveDoubleArray(String name, double[] vals, Context context) throws JSONException {
		doSaveDoubleArray(name, vals, getEditor(context));
	}
	
	// doubleの配列をJSONArrayとしてStringエンコードして保存
	private static void doSaveDoubleArray(String name, double[] vals, SharedPreferences.Editor editor) throws JSONException {
		JSONArray jsonArray = new JSONArray();
		for (double val : vals) {
			// Throws JSONException on the first NaN or infinite value, before anything is written.
			jsonArray.put(val);
		}
		editor.putString(name, jsonArray.toString());
		editor.commit();
	}

	
	public final static void addToDoubleArray(String key, double val) throws JSONException {
		doAddToDoubleArray(key, val, getContext());
	}
	
	public final static void addToDoubleArray(String key, double val, Context context) throws JSONException {
		doAddToDoubleArray(key, val, context);
	}
	
	/**
	 * loadDoubleArray returns an empty array for an absent key, so the first add stores a
	 * one-element list.
	 */
	private static void doAddToDoubleArray(String key, double val, Context context) throws JSONException {
		SharedPreferences.Editor editor = getEditor(context);
		JSONArray jsonArray = new JSONArray();
		double[] saved = loadDoubleArray(key, context);
		for (double elem : saved) {
			jsonArray.put(elem);
		}
		jsonArray.put(val);
		editor.putString(key, jsonArray.toString());
		editor.commit();
	}
	
	
	public final static void removeFromDoubleArray(String key, double val) throws JSONException {
		doRemoveFromDoubleArray(key, val, getContext());
	}
	
	public final static void removeFromDoubleArray(String key, double val, Context context) throws JSONException {
		doRemoveFromDoubleArray(key, val, context);
	}
	
	/**
	 * Removes every element equal to val: [1.5, 2.0, 1.5] minus 1.5 leaves [2.0]. Comparison uses
	 * exact double equality, so 0.1 + 0.2 does not match a stored 0.3.
	 */
	private static void doRemoveFromDoubleArray(String key, double val, Context context) throws JSONException {
		SharedPreferences.Editor editor = getEditor(context);
		JSONArray jsonArray = new JSONArray();
		for (double elem : loadDoubleArray(key, context)) {
			if (elem != val) {
				jsonArray.put(elem);
			}
		}
		editor.putString(key, jsonArray.toString());
		editor.commit();
	}
	
	
	public static double[] loadDoubleArray(String name) throws JSONException {
		return doLoadDoubleArray(getPreference().getString(name, null));
	}
	
	
	public static double[] loadDoubleArray(String name, Context context) throws JSONException {
		return doLoadDoubleArray(getPreference(context).getString(name, null));
	}
	
	/**
	 * An absent key gives an empty array. optDouble gives NaN for any element it cannot read as a
	 * number.
	 */
	private static double[] doLoadDoubleArray(String jsonArrayStr) throws JSONException {
		if (jsonArrayStr == null) {
			return new double[0];
		}
		JSONArray jsonArray = new JSONArray(jsonArrayStr);
		double[] vals = new double[jsonArray.length()];
		for (int i = 0; i < jsonArray.length(); i++) {
			vals[i] = jsonArray.optDouble(i);
		}
		return vals;
	}
	

	/**
	 * Stored natively with putInt, so loadIntegerArray cannot read this key.
	 */
	public static void saveInteger(String name, int val) {
		Editor editor = getEditor();
		editor.putInt(name, val);
		editor.commit();
	}
	
	
	public static void saveInteger(String name, int val, Context context) {
		Editor editor = getEditor(context);
		editor.putInt(name, val);
		editor.commit();
	}
	
	
	/**
	 * Returns 0 when the key is absent.
	 */
	public static int loadInteger(String name) {
		return getPreference().getInt(name, 0);
	}
	
	
	public static int loadInt(String name, Context context) {
		return getPreference(context).getInt(name, 0);
	}
	
	
	public static int loadInteger(String name, int defVal) {
		return getPreference().getInt(name, defVal);
	}
	
	
	public static int loadInteger(String name, int defVal, Context context) {
		return getPreference(context).getInt(name, defVal);
	}

	
	public static void saveIntegerArray(String name, int[] vals) {
		doSaveIntegerArray(name, vals, getEditor());
	}
	
	public static void saveIntegerArray(String name, int[] vals, Context context) {
		doSaveIntegerArray(name, vals, getEditor(context));
	}
	
	// intの配列をJSONArrayとしてStringエンコードして保存
	private static void doSaveIntegerArray(String name, int[] vals, SharedPreferences.Editor editor) {
		// vals must not be null, since the for-each loop below would throw NullPointerException.
		JSONArray jsonArray = new JSONArray();
		for (int val : vals) {
			jsonArray.put(val);
		}
		editor.putString(name, jsonArray.toString());
		editor.commit();
	}
	

	public final static void addToIntegerArray(String key, int val) throws JSONException {
		doAddToIntegerArray(key, val, getContext());
	}
	
	public final static void addToIntegerArray(String key, int val, Context context) throws JSONException {
		doAddToIntegerArray(key, val, context);
	}
	
	/**
	 * Starts from the stored list, or from an empty one when the key is absent, then appends val.
	 * Duplicates are kept.
	 */
	private static void doAddToIntegerArray(String key, int val, Context context) throws JSONException {
		SharedPreferences.Editor editor = getEditor(context);
		JSONArray jsonArray = new JSONArray();
		int[] saved = loadIntegerArray(key, context);
		for (int elem : saved) {
			jsonArray.put(elem);
		}
		jsonArray.put(val);
		editor.putString(key, jsonArray.toString());
		editor.commit();
	}
	
	
	public final static void removeFromIntegerArray(String key, int val) throws JSONException {
		doRemoveFromIntegerArray(key, val, getContext());
	}
	
	public final static void removeFromIntegerArray(String key, int val, Context context) throws JSONException {
		doRemoveFromIntegerArray(key, val, context);
	}
	
	/**
	 * Removes every element equal to val: [3, 5, 3] minus 3 leaves [5].
	 */
	private static void doRemoveFromIntegerArray(String key, int val, Context context) throws JSONException {
		SharedPreferences.Editor editor = getEditor(context);
		JSONArray jsonArray = new JSONArray();
		for (int elem : loadIntegerArray(key, context)) {
			if (elem != val) {
				jsonArray.put(elem);
			}
		}
		editor.putString(key, jsonArray.toString());
		editor.commit();
	}
	
	public static int[] loadIntegerArray(String name) throws JSONException {
		return doLoadIntegerArray(getPreference().getString(name, null));
	}
	
	
	public static int[] loadIntegerArray(String name, Context context) throws JSONException {
		return doLoadIntegerArray(getPreference(context).getString(name, null));
	}
	
	
	/**
	 * An absent key gives an empty array. optInt gives 0 for an element it cannot read as a number
	 * and truncates a decimal, so 2.9 becomes 2.
	 */
	private static int[] doLoadIntegerArray(String jsonArrayStr) throws JSONException {
		if (jsonArrayStr == null) {
			return new int[0];
		}
		JSONArray jsonArray = new JSONArray(jsonArrayStr);
		int[] vals = new int[jsonArray.length()];
		for (int i = 0; i < jsonArray.length(); i++) {
			vals[i] = jsonArray.optInt(i);
		}
		return vals;
	}
	

	/**
	 * Stored natively with putLong, so loadLongArray cannot read this key.
	 */
	public static void saveLong(String name, long val) {
		Editor editor = getEditor();
		editor.putLong(name, val);
		editor.commit();
	}
	
	
	public static void saveLong(String name, long val, Context context) {
		Editor editor = getEditor(context);
		editor.putLong(name, val);
		editor.commit();
	}
	
	
	/**
	 * Returns 0 when the key is absent.
	 */
	public static long loadLong(String name) {
		return getPreference().getLong(name, 0);
	}
	
	
	public static long loadLong(String name, Context context) {
		return getPreference(context).getLong(name, 0);
	}
	
	
	public static long loadLong(String name, long defVal) {
		return getPreference().getLong(name, defVal);
	}
	
	public static long loadLong(String name, long defVal, Context context) {
		return getPreference(context).getLong(name, defVal);
	}
	
	
	public static void saveLongArray(String name, long[] vals) {
		doSaveLongArray(name, vals, getEditor());
	}
	
	public static void saveLongArray(String name, long[] vals, Context context) {
		doSaveLongArray(name, vals, getEditor(context));
	}
	
	// longの配列をJSONArrayとしてStringエンコードして保存
	private static void doSaveLongArray(String name, long[] vals, Editor editor) {
		// vals must not be null, since the for-each loop below would throw NullPointerException.
		JSONArray jsonArray = new JSONArray();
		for (long val : vals) {
			jsonArray.put(val);
		}
		editor.putString(name, jsonArray.toString());
		editor.commit();
	}
	

	public final static void addToLongArray(String key, long val) throws JSONException {
		doAddToLongArray(key, val, getContext());
	}
	
	public final static void addToLongArray(String key, long val, Context context) throws JSONException {
		doAddToLongArray(key, val, context);
	}
	
	/**
	 * Starts from the stored list, or from an empty one when the key is absent, then appends val.
	 * Duplicates are kept.
	 */
	private static void doAddToLongArray(String key, long val, Context context) throws JSONException {
		SharedPreferences.Editor editor = getEditor(context);
		JSONArray jsonArray = new JSONArray();
		long[] saved = loadLongArray(key, context);
		for (long elem : saved) {
			jsonArray.put(elem);
		}
		jsonArray.put(val);
		editor.putString(key, jsonArray.toString());
		editor.commit();
	}
	
	
	public final static void removeFromLongArray(String key, long val) throws JSONException {
		doRemoveFromLongArray(key, val, getContext());
	}
	
	public final static void removeFromLongArray(String key, long val, Context context) throws JSONException {
		doRemoveFromLongArray(key, val, context);
	}
	
	/**
	 * Removes every element equal to val: [7, 8, 7] minus 7 leaves [8].
	 */
	private static void doRemoveFromLongArray(String key, long val, Context context) throws JSONException {
		SharedPreferences.Editor editor = getEditor(context);
		JSONArray jsonArray = new JSONArray();
		for (long elem : loadLongArray(key, context)) {
			if (elem != val) {
				jsonArray.put(elem);
			}
		}
		editor.putString(key, jsonArray.toString());
		editor.commit();
	}
	
	
	public static long[] loadLongArray(String name) throws JSONException {
		return doLoadLongArray(getPreference().getString(name, null));
	}
	
	public static long[] loadLongArray(String name, Context context) throws JSONException {
		return doLoadLongArray(getPreference(context).getString(name, null));
	}
	
	/**
	 * An absent key gives an empty array. optLong gives 0 for any element it cannot read as a
	 * number.
	 */
	private static long[] doLoadLongArray(String jsonArrayStr) throws JSONException {
		if (jsonArrayStr == null) {
			return new long[0];
		}
		JSONArray jsonArray = new JSONArray(jsonArrayStr);
		long[] vals = new long[jsonArray.length()];
		for (int i = 0; i < jsonArray.length(); i++) {
			vals[i] = jsonArray.optLong(i);
		}
		return vals;
	}
	

	/**
	 * Deletes the key whatever type it holds, including lists and objects stored as JSON text.
	 * Removing an absent key changes nothing.
	 */
	public static void remove(String name) {
		Editor editor = getEditor();
		editor.remove(name);
		editor.commit();
	}
	
	public static void remove(String name, Context context) {
		Editor editor = getEditor(context);
		editor.remove(name);
		editor.commit();
	}
	
	
	/**
	 * Fetches the context from the GlobalContextHolder singleton on every call. Every overload
	 * without a Context parameter goes through here, so those calls depend on the holder being
	 * able to supply a context at that moment.
	 */
	protected final static Context getContext() {
		return GlobalContextHolder.getInstance().getChocochipContext().getContext();
	}
}
