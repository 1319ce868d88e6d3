/*
 * Estimates local sunrise and sunset for a location on the calendar date of a given time, using a
 * closed-form approximation, and tells whether that time lies between them. Both times come from
 * one shared calculation that finds solar noon and then subtracts or adds half the day length plus
 * a correction.
 */
package info.evravo.android.amedes.common.model.logic;

import android.location.Location;

import java.util.Calendar;

/**
 * 日の出/日の入り時刻を算出する
 *
 */
public class SunrizeSunsetTimeCalcModel {
	static boolean isDaytime(Location location, Calendar time) {
		Calendar sunrize = calcSunrizeTime(location, time);
		Calendar sunset = calcSunsetTime(location, time);
		
		// Strict comparisons, so a time exactly at sunrise or sunset counts as not daytime.
		return time.after(sunrize) && time.before(sunset);
	}
	
	static Calendar calcSunrizeTime(Location location, Calendar time) {
		return calc(location, time, true);
	}
	
	static Calendar calcSunsetTime(Location location, Calendar time) {
		return calc(location, time, false);
	}

	private static Calendar calc(Location location, Calendar time, boolean forSunRize) {
		double dLongitude = location.getLongitude(); // 東経
		double dLatitude = location.getLatitude() * Math.PI / 180; // 北緯, ラジアン値
		
		double day = time.get(Calendar.DAY_OF_YEAR); // 一年における通算日
		double theta = 2 * Math.PI * (day - 81.5) / 365; // 地球の公転各
		
		double eqtTime = 9.86 * Math.sin(2 * theta) - 7.37 * Math.sin(2 * Math.PI * (day - 3) / 365); // 均時差
		double d = 0.4082 * Math.sin(theta); // 視赤緯
		// Where |tan d · tan latitude| exceeds 1 (polar day or night), acos returns NaN and the
		// result is not meaningful.
		double dt = 24 * 60 * (1.0 - Math.acos(Math.tan(d) * Math.tan(dLatitude)) / Math.PI); // 日の出入所要時間 [分]
		double dS = 3.4008 / Math.sqrt(1 - (Math.sin(dLatitude) * Math.sin(dLatitude)) / (Math.cos(d) * Math.cos(d))); // 気象補正項
		
		// Minutes after midnight on the 135° east meridian (UTC+9); each degree of longitude west
		// of it makes noon 4 minutes later.
		double centerTime = 12 * 60 - eqtTime + (135 - dLongitude) * 4; // 南中時刻
		
		double hairoyamaTime;
		if(forSunRize) hairoyamaTime = centerTime - dt / 2 - dS; // 日の出時刻
		else hairoyamaTime = centerTime + dt / 2 + dS; // 日の入り時刻
		
		Calendar result = Calendar.getInstance();
		result.set(Calendar.YEAR, time.get(Calendar.YEAR));
		result.set(Calendar.MONTH, time.get(Calendar.MONTH));
		result.set(Calendar.DAY_OF_MONTH, time.get(Calendar.DAY_OF_MONTH));
		// The cast happens before dividing: 345.7 minutes becomes 345, giving 05:45 with the
		// seconds dropped. A value below 0 or at least 1440 rolls into the neighbouring day
		// because Calendar is lenient.
		result.set(Calendar.HOUR_OF_DAY, (int)hairoyamaTime / 60);
		result.set(Calendar.MINUTE, (int)hairoyamaTime % 60);
		result.set(Calendar.SECOND, 0);
		result.set(Calendar.MILLISECOND, 0);
		
		return result;
	}
}
