/*
 * One listener object that implements nine Android view and adapter listener interfaces and
 * forwards every callback, arguments unchanged, to one reflected controller method.
 * EVENT_LISTENER_MAP names each event by its callback name without the on prefix and pairs it with
 * the interface that declares it. It is exposed through getEvents and getListenerInterfaceFor.
 * Callbacks that must return a boolean turn a null result into false.
 */
package info.evravo.android.chocochip.ctrl;

import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import info.evravo.android.chocochip.util.ReflectionUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ViewGenericListener extends GenericListenerBase
	implements OnCreateContextMenuListener
		, OnClickListener
		, OnFocusChangeListener
		, OnLongClickListener
		, OnTouchListener
		, OnKeyListener
		, OnItemSelectedListener
		, OnItemClickListener
		, OnCheckedChangeListener
{
	/**
	 * ItemSelected and NothingSelected share OnItemSelectedListener because that interface
	 * declares both callbacks, so a listener set for either one receives the other too, with a
	 * different argument list.
	 */
	public static Map<String, Class<?>> EVENT_LISTENER_MAP = new HashMap<String, Class<?>>();
	static
	{
		EVENT_LISTENER_MAP.put("CreateContextMenu", OnCreateContextMenuListener.class);
		EVENT_LISTENER_MAP.put("Click", OnClickListener.class);
		EVENT_LISTENER_MAP.put("FocusChange", OnFocusChangeListener.class);
		EVENT_LISTENER_MAP.put("LongClick", OnLongClickListener.class);
		EVENT_LISTENER_MAP.put("Touch", OnTouchListener.class);
		EVENT_LISTENER_MAP.put("Key", OnKeyListener.class);
		EVENT_LISTENER_MAP.put("ItemSelected", OnItemSelectedListener.class);
		EVENT_LISTENER_MAP.put("NothingSelected", OnItemSelectedListener.class);
		EVENT_LISTENER_MAP.put("ItemClick", OnItemClickListener.class);
		EVENT_LISTENER_MAP.put("CheckedChanged", OnCheckedChangeListener.class);
	}

	public ViewGenericListener(Method m, ActivityControllerBase controller)
	{
		super(m, controller);
	}

	/**
	 * Returns the map's live key set, so removing from it also removes entries from the map.
	 */
	public static Set<String> getEvents()
	{
		return EVENT_LISTENER_MAP.keySet();
	}

	/**
	 * Returns null for a name not in the map.
	 */
	public static Class<?> getListenerInterfaceFor(String name)
	{
		return EVENT_LISTENER_MAP.get(name);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo)
	{
		genericHandler(menu, v, menuInfo);
	}

	@Override
	public void onClick(View v)
	{
		genericHandler(v);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		genericHandler(v, hasFocus);
	}

	@Override
	public boolean onLongClick(View v)
	{
		Object retval = genericHandlerWithReturnVal(v);
		Boolean result = ReflectionUtil.cast(retval, Boolean.class);
		// A null result becomes false, so the long click is reported as not consumed.
		return (result == null) ? false : result;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		Object retval = genericHandlerWithReturnVal(v, event);
		Boolean result = ReflectionUtil.cast(retval, Boolean.class);
		// Same null-to-false rule as onLongClick, applied to touch events.
		return (result == null) ? false : result;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		Object retval = genericHandlerWithReturnVal(v, keyCode, event);
		Boolean result = ReflectionUtil.cast(retval, Boolean.class);
		// Same null-to-false rule for key events.
		return (result == null) ? false : result;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		// position and id are boxed into the varargs array, so the handler must take parameters
		// that Method.invoke can unbox, such as int and long.
		genericHandler(parent, view, position, id);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
		// Passes only the adapter view, so the same method as onItemSelected would receive one
		// argument instead of four.
		genericHandler(parent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		genericHandler(parent, view, position, id);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		genericHandler(buttonView, isChecked);
	}
}
