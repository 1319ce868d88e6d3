/*
 * Hosts the configuration screen for one app widget. It reads the widget id from the launching
 * intent, inflates the preference XML, and pairs each leaf preference, in depth-first order, with
 * a manager built reflectively from the subclass's class list. Each manager's current value is
 * snapshotted so Cancel can restore it, and preference changes are forwarded to the matching
 * manager by position. OK or the back key runs every manager's onOk and, if all accept, finishes
 * and notifies the widget provider and the global message handler. A delete action is forwarded to
 * every manager instead.
 */
package info.evravo.android.chocochip.appwidget.config;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.view.KeyEvent;
import android.view.View;

import info.evravo.android.chocochip.appwidget.ChocoChipAppWidgetProvider;
import info.evravo.android.chocochip.appwidget.config.view.ConfigFooterView;
import info.evravo.android.chocochip.ctx.GlobalContextHolder;
import info.evravo.android.chocochip.msg.IGlobalMessageTypeEnum;
import info.evravo.android.chocochip.util.AssertUtil;
import info.evravo.android.chocochip.util.CompatUtil;
import info.evravo.android.chocochip.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class WidgetConfigActivityBase extends PreferenceActivity {

	/**
	 * Without extras this keeps Java's default 0, which equals INVALID_APPWIDGET_ID, so the
	 * activity finishes.
	 */
	protected int appWidgetId;
	/**
	 * Activity reference for the inner listener, which passes it to managers as their Context.
	 */
	private Context self;
	/**
	 * True only when the launch used the system configure action; only then does Cancel broadcast
	 * the cancel action to the provider.
	 */
	private boolean isFirstTime = false;

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		self = this;
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		// finish() does not return from onCreate, so the setup below still runs before the
		// activity closes.
		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}
		if (intent.getAction() != null && intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)) {
			isFirstTime = true;
		}
		// A delete request reuses this activity: managers are told about each deleted id, and then
		// the screen closes.
		if (intent.getAction() != null
				&& intent.getAction().equals("info.evravo.android.chocochip.widget.action.deleted")) {
			onAppWidgetDeleted(intent);
			finish();
		}

		show();

		// The result starts as CANCELED with the id attached, so any exit that does not pass onOk
		// reports cancellation to the host.
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		setResult(RESULT_CANCELED, resultValue);
		addPreferencesFromResource(getPreferenceResourceId());

		// Preferences and managers are matched by position, so there must be exactly one manager
		// per leaf preference. For example, a category holding two items plus one top-level item
		// needs three managers.
		int count = getActualPreferenceCount();
		AssertUtil.checkTrue(
				getWidgetConfigPreferenceManagers().size() == count,
				"You must provide " + count + " WidgetConfigPrefernceManagers");

		// Snapshot of each manager's value before editing, indexed like the managers; onCancel
		// writes these values back.
		savedValues = new Object[count];

		List<Preference> flatPreferenceList = serializePreferences();
		for (int i = 0; i < count; i++) {
			Preference pref = flatPreferenceList.get(i);
			IWidgetConfigManager<?> manager = getWidgetConfigPreferenceManagers().get(i);
			// The XML key is replaced with the manager's key for this widget id, so the preference
			// reads and stores under that key.
			pref.setKey(manager.getPreferenceKey(appWidgetId));
			Object savedValue = manager.loadCurrentValue(appWidgetId, this);
			savedValues[i] = savedValue;
			String summary = manager.getSummaryString(appWidgetId, this);
			if (summary != null) {
				pref.setSummary(summary);
			}
			// Only list and checkbox preferences get their UI set from the loaded value, as a
			// String and a Boolean respectively.
			if (pref instanceof ListPreference) {
				((ListPreference) pref).setValue(savedValue.toString());
			} else if (pref instanceof CheckBoxPreference) {
				((CheckBoxPreference) pref).setChecked((Boolean) savedValue);
			}
			// The listener keeps index i so it can find its own manager when the preference
			// changes.
			pref.setOnPreferenceChangeListener(new GenericPreferenceChangeListener(i));
		}

		ConfigFooterView configFooterView = new ConfigFooterView(this);
		configFooterView.setOnOkListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tryCommit();
			}
		});

		configFooterView.setOnCancelListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onCancel();
				finish();
			}
		});
		// The OK and Cancel buttons appear below the preference list.
		getListView().addFooterView(configFooterView);

		// Managers' onCreate runs last, after every preference has its key, value and listener, so
		// managers can look up their preferences by key.
		for (IWidgetConfigManager<?> manager : getWidgetConfigPreferenceManagers()) {
			manager.onCreate(appWidgetId, this);
		}
	}

	@SuppressWarnings("deprecation")
	protected final void show() {
		Resources resource = getResources();
		getWindow().setBackgroundDrawable(resource.getDrawable(android.R.drawable.screen_background_dark));
	}

	/**
	 * Finishes only if onOk accepts; otherwise the screen stays open. After finishing, an optional
	 * global message and an OK broadcast to the provider announce the new configuration.
	 */
	private void tryCommit() {
		if (this.onOk()) {
			finish();
			if (GlobalContextHolder.getInstance() != null
					&& GlobalContextHolder.getInstance().getChocochipContext() != null
					&& getConfigUpdatedMessage() != null) {
				GlobalContextHolder.getInstance().getChocochipContext().getGlobalMessageHandler()
						.sendMessage(getConfigUpdatedMessage());
			}
			Intent intent = getKickAppWidgetProviderIntent();
			if (intent != null) {
				intent.setAction("info.evravo.android.chocochip.widget.action.config.ok");
				sendBroadcast(intent);
			}

		}
	}

	private class GenericPreferenceChangeListener implements Preference.OnPreferenceChangeListener {

		private int index;

		public GenericPreferenceChangeListener(int index) {
			this.index = index;
		}

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			// The manager's answer decides whether the preference stores the new value.
			return getWidgetConfigPreferenceManagers().get(index).onPreferenceChange(appWidgetId, preference, newValue,
					self);
		}
	}

	private Object[] savedValues;

	/**
	 * Every manager's onOk runs even after one returns false. The result is set to OK only when all accept.
	 */
	protected boolean onOk() {
		boolean ans = true;

		for (IWidgetConfigManager<?> manager : getWidgetConfigPreferenceManagers()) {
			boolean ret = manager.onOk(appWidgetId, this);
			if (!ret) {
				ans = false;
			}
		}
		// A rejected OK leaves the earlier CANCELED result in place.
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		if (ans) {
			setResult(RESULT_OK, resultValue);
		}
		return ans;
	}

	protected void onCancel() {
		// Writes back each manager's snapshot from onCreate before calling its onCancel, so edits
		// made during the session are replaced by the values loaded at the start.
		for (int i = 0; i < getWidgetConfigPreferenceManagers().size(); i++) {
			IWidgetConfigManager<?> manager = getWidgetConfigPreferenceManagers().get(i);
			@SuppressWarnings("unchecked")
			IWidgetConfigManager<Object> casted = (IWidgetConfigManager<Object>) manager;
			casted.saveValue(savedValues[i], appWidgetId, this);
			manager.onCancel(appWidgetId, this);
		}
		// Only the first-time configure flow tells the provider about the cancellation.
		if (isFirstTime) {
			Intent intent = getKickAppWidgetProviderIntent();
			if (intent != null) {
				intent.setAction("info.evravo.android.chocochip.widget.action.config.cancel");
				CompatUtil.getPendingIntentBroadcast(this, 0, intent, 0);
				sendBroadcast(intent);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back acts as OK, not cancel, and the key is consumed even when onOk refuses, which keeps
		// the screen open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			tryCommit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean isValidFragment(String fragmentName) {
		// Rejects every fragment name, so no preference fragment can be loaded into this activity.
		return false;
	}

	/**
	 * Built on first access and cached, so later calls return the same instances and the positions
	 * stay aligned with savedValues.
	 */
	private List<IWidgetConfigManager<?>> managers;

	protected List<IWidgetConfigManager<?>> getWidgetConfigPreferenceManagers() {
		if (managers != null) {
			return managers;
		}
		managers = new ArrayList<IWidgetConfigManager<?>>();
		// A null class list yields an empty manager list.
		if (getWidgetConfigPreferenceManagerClasses() == null) {
			return managers;
		}
		List<Class<? extends WidgetConfigManagerBase<?>>> list = getWidgetConfigPreferenceManagerClasses();
		for (int i = 0; i < list.size(); i++) {
			Class<? extends WidgetConfigManagerBase<?>> manger = list.get(i);
			// Each manager is created through its constructor that takes a PreferenceActivity,
			// with this activity as the argument.
			managers.add(i, ReflectionUtil.newInstance(manger, new Class<?>[] { PreferenceActivity.class },
					new Object[] { this }, this));
		}
		return managers;
	}

	/**
	 * Flattens the screen depth-first into leaf preferences. Groups such as categories are
	 * descended into but are not themselves included, by the same rule that
	 * getActualPreferenceCount counts.
	 */
	protected List<Preference> serializePreferences() {
		List<Preference> preferenceList = new ArrayList<Preference>();
		for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
			preferenceList.addAll(serializePreferencesRecursive(getPreferenceScreen().getPreference(i)));
		}
		return preferenceList;
	}

	private List<Preference> serializePreferencesRecursive(Preference pref) {
		List<Preference> preferenceList = new ArrayList<Preference>();
		if (!(pref instanceof PreferenceGroup)) {
			preferenceList.add(pref);
			return preferenceList;
		}
		PreferenceGroup group = (PreferenceGroup) pref;
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			preferenceList.addAll(serializePreferencesRecursive(group.getPreference(i)));
		}
		return preferenceList;
	}

	/**
	 * Counts leaves by the same rule as serializePreferences, so the two agree in size.
	 */
	protected int getActualPreferenceCount() {
		int count = 0;
		for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
			count += getActualPreferenceCountRecursive(getPreferenceScreen().getPreference(i));
		}
		return count;
	}

	private int getActualPreferenceCountRecursive(Preference pref) {
		if (!(pref instanceof PreferenceGroup)) {
			return 1;
		}
		PreferenceGroup group = (PreferenceGroup) pref;
		int count = 0;
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			count += getActualPreferenceCountRecursive(group.getPreference(i));
		}
		return count;
	}

	abstract protected int getPreferenceResourceId();

	abstract protected List<Class<? extends WidgetConfigManagerBase<?>>> getWidgetConfigPreferenceManagerClasses();

	abstract protected Class<? extends ChocoChipAppWidgetProvider> getAppWidgetProviderClass();

	/**
	 * Reads both an id array and a single id; every listed id and a valid single id are each
	 * passed to the managers.
	 */
	private void onAppWidgetDeleted(Intent intent) {
		int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
		if (appWidgetIds != null) {
			for (int id : appWidgetIds) {
				onAppWidgetDeleted(id);
			}
		}
		int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
			onAppWidgetDeleted(appWidgetId);
		}
	}

	private final void onAppWidgetDeleted(int deletedAppWidgetId) {
		for (IWidgetConfigManager<?> manager : getWidgetConfigPreferenceManagers()) {
			manager.onDeleted(deletedAppWidgetId, this);
		}
	}

	/**
	 * Explicit intent to the provider class carrying this widget's id; callers set the action.
	 * Returns null when no provider class is given, and then no broadcast is sent.
	 */
	private Intent getKickAppWidgetProviderIntent() {
		Class<? extends ChocoChipAppWidgetProvider> chocoClass = getAppWidgetProviderClass();
		if (chocoClass != null) {
			Intent intent = new Intent(this, chocoClass);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			return intent;
		}
		return null;
	}

	/**
	 * Subclasses may return a message to send to the global handler after a successful OK; null
	 * sends nothing.
	 */
	protected IGlobalMessageTypeEnum getConfigUpdatedMessage() {
		return null;
	}
}
