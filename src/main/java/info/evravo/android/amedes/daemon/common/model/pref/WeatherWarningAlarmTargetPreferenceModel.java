/*
 * Keeps a catalogue of weather warning kinds and a per-spot stored subset of it that says which
 * kinds should raise an alarm. A kind is a name plus a severity: 1 for an advisory and 2 for a
 * warning. convert also builds severity 3 entries for special warnings. convert turns a
 * WeatherWarningEntity's name lists into catalogue entries, and filter keeps only those matching
 * the spot's stored selection. When nothing is stored, the whole catalogue counts as selected.
 */
package info.evravo.android.amedes.daemon.common.model.pref;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import info.evravo.amedes.common.model.entity.WeatherWarningEntity;
import info.evravo.android.chocochip.model.pref.PreferenceModelBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class WeatherWarningAlarmTargetPreferenceModel extends PreferenceModelBase {

	public static final String KEY = "info.evravo.android.amedes.daemon.common.model.pref.WeatherWarningAlarmTargetPreferenceModel";

	/**
	 * Parcelable so that selections can travel in a Parcel; the same fields are also stored as an
	 * object array under the spot key.
	 */
	public static class WeatherWarning implements Parcelable {
		public int severity;
		public String name;
		public String enName;

		public WeatherWarning() {
		}

		public WeatherWarning(int severity, String name, String enName) {
			this.severity = severity;
			this.name = name;
			this.enName = enName;
		}

		/**
		 * Only ja_JP and plain ja match the first branch, and every other locale uses enName. For
		 * example, severity 2 with enName "Flood" gives "Flood Alarm", and any severity other than
		 * 1 or 2 gives an empty string.
		 */
		public String getDisplayString() {
			Locale locale = Locale.getDefault();

			if (locale.equals(Locale.JAPAN) || locale.equals(Locale.JAPANESE)) {
				if (this.severity == 1) {
					return this.name + "注意報";
				} else if (this.severity == 2) {
					return this.name + "警報";
				}

			} else {
				if (this.severity == 1) {
					return this.enName + " Advisory";
				} else if (this.severity == 2) {
					return this.enName + " Alarm";
				}
			}

			return "";
		}

		@Override
		public boolean equals(Object another) {
			// Two kinds are equal when their name and severity match; enName is ignored. This is
			// what List.contains relies on in filter. Equality is false whenever this.name is
			// null.
			if (another instanceof WeatherWarning && this.name != null
					&& another != null) {
				WeatherWarning comparee = (WeatherWarning) another;
				if (this.name.equals(comparee.name)
						&& this.severity == comparee.severity) {
					return true;
				}
			}
			return false;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The write order must match the read order in the private Parcel constructor, or the
			// fields would be read into the wrong slots.
			dest.writeInt(this.severity);
			dest.writeString(this.name);
			dest.writeString(this.enName);
		}

		public static final Creator<WeatherWarning> CREATOR = new Creator<WeatherWarning>() {

			@Override
			public WeatherWarning createFromParcel(Parcel source) {
				return new WeatherWarning(source);
			}

			@Override
			public WeatherWarning[] newArray(int size) {
				return new WeatherWarning[size];
			}

		};

		private WeatherWarning(Parcel in) {
			this.severity = in.readInt();
			this.name = in.readString();
			this.enName = in.readString();
		}
	}

	/**
	 * Several names appear at both severities, and equals tells them apart by severity. load
	 * returns this same list instance when nothing is stored, so changes made to that returned
	 * list alter the catalogue for every caller.
	 */
	public static List<WeatherWarning> WARNINGS_LIST = new ArrayList<WeatherWarning>() {
		{
			this.add(new WeatherWarning(2, "大雨", "Heavy Rain"));
			this.add(new WeatherWarning(2, "洪水", "Flood"));
			this.add(new WeatherWarning(2, "暴風", "Storm"));
			this.add(new WeatherWarning(2, "暴風雪", "Blizzard"));
			this.add(new WeatherWarning(2, "大雪", "Heavy Snow"));
			this.add(new WeatherWarning(2, "波浪", "Ocean Waves"));
			this.add(new WeatherWarning(2, "高潮", "Tidal Wave"));

			this.add(new WeatherWarning(1, "大雨", "Heavy Rain"));
			this.add(new WeatherWarning(1, "洪水", "Flood"));
			this.add(new WeatherWarning(1, "強風", "Big Wind"));
			this.add(new WeatherWarning(1, "風雪", "Wind and Snow"));
			this.add(new WeatherWarning(1, "大雪", "Heavy Snow"));
			this.add(new WeatherWarning(1, "波浪", "Ocean Waves"));
			this.add(new WeatherWarning(1, "高潮", "Tidal Wave"));
			this.add(new WeatherWarning(1, "雷", "Thunder"));
			this.add(new WeatherWarning(1, "融雪", "Snow Melting"));
			this.add(new WeatherWarning(1, "濃霧", "Heavy Fog"));
			this.add(new WeatherWarning(1, "乾燥", "Drying"));
			this.add(new WeatherWarning(1, "なだれ", "Avalanche"));
			this.add(new WeatherWarning(1, "低温", "Low Temperature"));
			this.add(new WeatherWarning(1, "霜", "Frost"));
			this.add(new WeatherWarning(1, "着氷", "Ice Accretion"));
			this.add(new WeatherWarning(1, "着雪", "Snow Accretion"));
		}
	};

	public static List<WeatherWarning> load(int spotId, Context context) {
		try {
			WeatherWarning[] array = loadObjectArray(KEY + spotId,
					WeatherWarning.class, context);
			// A missing array or a JSONException both give the full catalogue, meaning every kind
			// is selected.
			if (array == null) {
				return WARNINGS_LIST;
			} else {
				List<WeatherWarning> warnings = new ArrayList<WeatherWarning>();
				for (WeatherWarning warning : array) {
					warnings.add(warning);
				}
				return warnings;
			}
		} catch (JSONException e) {
			return WARNINGS_LIST;
		}
	}

	public static void remove(int spotId, Context context) {
		remove(KEY + spotId, context);
	}

	public static void save(List<WeatherWarning> warnings, int spotId,
			Context context) {
		saveObjectArray(KEY + spotId,
				warnings.toArray(new WeatherWarning[] {}), context);
	}

	public static List<WeatherWarning> filter(WeatherWarningEntity entity,
			int spotId, Context context) {
		List<WeatherWarning> filterWarnings = WeatherWarningAlarmTargetPreferenceModel
				.load(spotId, context);
		List<WeatherWarning> warnings = WeatherWarningAlarmTargetPreferenceModel
				.convert(entity);
		List<WeatherWarning> retWarnings = new ArrayList<WeatherWarning>();
		for (WeatherWarning warning : warnings) {
			// A special warning passes if a severity 2 kind with the same name is selected, so it
			// needs no catalogue entry of its own. For example, with (2, heavy rain) selected but
			// not (1, heavy rain), a heavy rain special warning is kept while a heavy rain
			// advisory is dropped.
			if (warning.severity == 3) {
				for (WeatherWarning filterWarning : filterWarnings) {
					if (filterWarning.severity == 2) {
						// 特別警報は同じ種類の警報が選択されていれば通知する
						if (filterWarning.name.equals(warning.name)) {
							retWarnings.add(warning);
							break;
						}
					}
				}
			} else {
				if (filterWarnings.contains(warning)) {
					retWarnings.add(warning);
				}
			}
		}

		return retWarnings;
	}

	/**
	 * Output order is special warnings, then warnings, then advisories. Names missing from
	 * WARNINGS_LIST are dropped. A special warning takes its name from the warning kind.
	 */
	public static List<WeatherWarning> convert(WeatherWarningEntity entity) {
		List<WeatherWarning> warnings = new ArrayList<WeatherWarning>();
		// Special warning names are matched only against severity 2 entries, so a name that exists
		// only as an advisory is dropped here.
		for (String name : entity.getSpecialWarnings()) {
			for (info.evravo.android.amedes.daemon.common.model.pref.WeatherWarningAlarmTargetPreferenceModel.WeatherWarning weatherWarning : WARNINGS_LIST) {
				if (weatherWarning.severity == 2
						&& weatherWarning.name.equals(name)) {
					// A new object is built so that the shared catalogue entry keeps its severity
					// 2. Warnings and advisories below add the catalogue instances themselves.
					WeatherWarning warning = new WeatherWarning();
					warning.enName = weatherWarning.enName;
					warning.name = weatherWarning.name;
					warning.severity = 3;
					warnings.add(warning);
				}
			}
		}
		// Each occurrence of a name in the entity adds one entry, so repeated names give repeated
		// entries.
		for (String name : entity.getWarnings()) {
			for (info.evravo.android.amedes.daemon.common.model.pref.WeatherWarningAlarmTargetPreferenceModel.WeatherWarning weatherWarning : WARNINGS_LIST) {
				if (weatherWarning.severity == 2
						&& weatherWarning.name.equals(name)) {
					warnings.add(weatherWarning);
				}
			}
		}
		for (String name : entity.getAdvisories()) {
			for (info.evravo.android.amedes.daemon.common.model.pref.WeatherWarningAlarmTargetPreferenceModel.WeatherWarning weatherWarning : WARNINGS_LIST) {
				if (weatherWarning.severity == 1
						&& weatherWarning.name.equals(name)) {
					warnings.add(weatherWarning);
				}
			}
		}
		return warnings;
	}
}
