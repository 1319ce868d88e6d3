/*
 * Builds rain and thunder tile image URLs centred on a latitude and longitude. Each public method
 * fetches one target-times list through getTargetTimes, filters and sorts the entries by their UTC
 * validtime, and turns each kept entry into a RainfallAreaImageUrl with createUrl. createUrl pairs
 * one zoom-10 tile URL with a 3×3 grid of map, data and mask tiles at the requested zoom.
 * calcCoord places both. All methods are static and share no mutable state, and each one builds
 * its own date formatter.
 */
package info.evravo.amedes.ported.model.logic;

import com.google.gson.reflect.TypeToken;

import info.evravo.amedes.common.model.entity.ForecastIntervalEnum;
import info.evravo.amedes.common.model.entity.ImageTileDef;
import info.evravo.amedes.common.model.entity.Location;
import info.evravo.amedes.common.model.entity.RainfallAreaImageUrl;
import info.evravo.amedes.common.model.entity.RainfallAreaImageUrlMetadata;
import info.evravo.android.chocochip.util.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The public methods differ only in which target-times list they read, which entries they keep and
 * which URL format they fill.
 */
public class GetImageUrlModel extends HttpModelBase {

	/**
	 * Data URL formats take basetime, member, validtime, zoom, x and y in that order, matching the
	 * String.format calls in createUrl and setTileDefs.
	 */
	private static final String RAINFALL_IMAGE_URL_FORMAT = "https://www.jma.go.jp/bosai/jmatile/data/nowc/%s/%s/%s/surf/hrpns/%d/%d/%d.png";
	private static final String IMMEDIATE_RAINFALL_IMAGE_URL_FORMAT = "https://www.jma.go.jp/bosai/jmatile/data/nowc/%s/%s/%s/surf/hrpns/%d/%d/%d.png";
	private static final String IMMEDIATE_THUNDER_IMAGE_URL_FORMAT = "https://www.jma.go.jp/bosai/jmatile/data/nowc/%s/%s/%s/surf/thns/%d/%d/%d.png";
	private static final String RAINFALL_FUTURE_PREDICT_IMAGE_URL_FORMAT = "https://www.jma.go.jp/bosai/jmatile/data/rasrf/%s/%s/%s/surf/rasrf/%d/%d/%d.png";
	/**
	 * Filled with dataset path, file suffix and the current time in milliseconds, so every request
	 * URL differs.
	 */
	private static final String TARGET_TIMES_URL_FORMAT = "https://www.jma.go.jp/bosai/jmatile/data/%s/targetTimes%s.json?_=%s";
	/**
	 * Base map and mask tile formats take only zoom, x and y.
	 */
	private static final String TILE_MAP_URL_FORMAT = "https://www.jma.go.jp/tile/gsi/pale/%d/%d/%d.png";
	private static final String TILE_MASK_URL_FORMAT = "https://www.jma.go.jp/bosai/jmatile/data/map/none/none/none/surf/mask/%d/%d/%d.png";

	/**
	 * 指定した緯度経度を中心とした「現在の」雨雲タイル画像のURLを返します
	 *
	 * @param latitude 緯度
	 * @param longitude 経度
	 * @param zoom タイルのズームレベル
	 * @return 雨雲タイル画像URL
	 * @throws GetImageUrlException 何か例外が起きた
	 */
	public static RainfallAreaImageUrl getCurrentUrl(double latitude, double longitude, int zoom) throws GetImageUrlException {

		final Location center = new Location(latitude, longitude);

		// Reads the _N1 nowcast list; the basetime and validtime of its newest entry go into the
		// URL.
		final List<TargetTime> targets = getTargetTimes(TargetTimesType.NOW);

		final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

		// Keeps the entry with the greatest validtime. Entries whose validtime fails to parse are
		// skipped silently, and a later entry with an equal time does not replace an earlier one.
		TargetTime latest = null;
		long latestTime = -1;
		for (final TargetTime one: targets) {
			try {
				long time = sdf.parse(one.validtime).getTime();
				if (latestTime < time) {
					latest = one;
					latestTime = time;
				}
			} catch (ParseException e) { }
		}

		// Member is fixed to none for the current nowcast URL.
		return createUrl(center, RAINFALL_IMAGE_URL_FORMAT, latest.basetime, "none", latest.validtime, zoom);

	}

	/**
	 * 指定した緯度経度を中心とした「未来の」降雨タイル画像のURL一覧を返します
	 *
	 * @param latitude 緯度
	 * @param longitude 経度
	 * @param zoom タイルのズームレベル
	 * @param interval 予想の時間間隔
	 * @return 降雨タイル画像URL一覧
	 * @throws GetImageUrlException 何か例外が起きた
	 */
	public static List<RainfallAreaImageUrl> getFutureUrls(double latitude, double longitude, int zoom, ForecastIntervalEnum interval) throws GetImageUrlException {

		final Location center = new Location(latitude, longitude);

		// The same rasrf list serves both the forecast and the past methods.
		List<TargetTime> targets = getTargetTimes(TargetTimesType.FUTURE_PAST);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

		// フィルタリング
		targets = filterByFuture(targets);

		// ソート
		sortTargetTimes(targets);

		final List<RainfallAreaImageUrl> urls = new ArrayList<RainfallAreaImageUrl>();
		// Index i counts positions in the sorted future list, so the filters below keep entries by
		// position, not by clock time.
		for (int i = 0; i < targets.size(); i++) {
			// Any interval value without a case here keeps every entry.
			switch (interval) {
			// Kept indices are 0, 2, 5, 8 and 11, plus 13 only when exactly 14 entries exist; with
			// 14 entries this yields six URLs.
			case EVERY_3_HOUR:
				// 0, 2 と 3 で割って 2 余るもの（と 14 件中の最後）だけ残す
				if ((i == 0) || (i == 2) || (2 == i % 3) || ((i == 13) && (targets.size() == 14))) { /* OK */ } else {
					continue;
				}
				break;
			// Kept indices are 0, 2, 4, 6, 8 and 10.
			case EVERY_2_HOUR:
				// 10 までの偶数だけ残す
				if ((10 < i) || (i % 2 != 0)) { continue; }
				break;
			// Kept indices are 0 through 5.
			case EVERY_1_HOUR:
				// 5 まで以外ドスコイ
				if (5 < i) { continue; }
				break;
			}
			final TargetTime one = targets.get(i);
			// Forecast URLs carry each entry's own member value.
			final RainfallAreaImageUrl url = createUrl(center, RAINFALL_FUTURE_PREDICT_IMAGE_URL_FORMAT, one.basetime, one.member, one.validtime, zoom);
			urls.add(url);
		}

		return urls;
	}

	/**
	 * 指定した緯度経度を中心とした「過去の」降雨タイル画像のURL一覧を返します
	 *
	 * @param latitude 緯度
	 * @param longitude 経度
	 * @param zoom タイルのズームレベル
	 * @return 降雨タイル画像URL一覧
	 * @throws GetImageUrlException 何か例外が起きた
	 */
	public static List<RainfallAreaImageUrl> getPastUrls(double latitude, double longitude, int zoom) throws GetImageUrlException {

		final Location center = new Location(latitude, longitude);

		List<TargetTime> targets = getTargetTimes(TargetTimesType.FUTURE_PAST);

		final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

		// フィルタリング（今より前だけ残す）
		long now = System.currentTimeMillis();
		List<TargetTime> pastOnly = new ArrayList<TargetTime>();
		for (TargetTime one: targets) {
			try {
				if (sdf.parse(one.validtime).getTime() < now) {
					pastOnly.add(one);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// ソート
		sortTargetTimes(pastOnly);

		// 最古より前を 30 分刻みで 144 個補完
		Calendar tmpCalendar = Calendar.getInstance();
		try {
			// Walks back from the oldest real entry. Each pass moves the calendar 30 minutes
			// earlier; lenient Calendar arithmetic turns minute 0 into minute 30 of the previous
			// hour. Each new entry is inserted at the front, so the list stays oldest first, and
			// 144 passes cover 72 hours.
			tmpCalendar.setTime(sdf.parse(pastOnly.get(0).validtime));
			for (int i = 0; i < 24 * 6; i++) {
				tmpCalendar.set(Calendar.MINUTE, tmpCalendar.get(Calendar.MINUTE) - 30);
				// Synthetic entries use the shifted time as both basetime and validtime, and copy
				// member and elements from the current head of the list.
				pastOnly.add(0, new TargetTime(sdf.format(tmpCalendar.getTime()), sdf.format(tmpCalendar.getTime()), pastOnly.get(0).member, pastOnly.get(0).elements));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		final List<RainfallAreaImageUrl> urls = new ArrayList<RainfallAreaImageUrl>();
		// The result holds the 144 synthetic URLs first, then one URL per real past entry.
		for (int i = 0; i < pastOnly.size(); i++) {
			final TargetTime one = pastOnly.get(i);
			final RainfallAreaImageUrl url = createUrl(center, RAINFALL_FUTURE_PREDICT_IMAGE_URL_FORMAT, one.basetime, one.member, one.validtime, zoom);
			urls.add(url);
		}

		return urls;
	}

	/**
	 * 指定した緯度経度を中心とした直近1時間分の雨雲情報URL一覧を返します
	 *
	 * @param latitude 緯度
	 * @param longitude 経度
	 * @param zoom ズーム
	 * @return URLリスト
	 * @throws GetImageUrlException 何か例外が起きた
	 */
	public static List<RainfallAreaImageUrl> getImmediateUrls(double latitude, double longitude, int zoom)
			throws GetImageUrlException {
		// Immediate rain reads the _N2 nowcast list.
		return futureUrlsOf(TargetTimesType.FUTURE_ONE_HOUR, IMMEDIATE_RAINFALL_IMAGE_URL_FORMAT, latitude, longitude, zoom);
	}

	/**
	 * 指定した緯度経度を中心とした直近1時間分の雷雲情報URL一覧を返します
	 *
	 * @param latitude 緯度
	 * @param longitude 経度
	 * @param zoom ズーム
	 * @return URLリスト
	 * @throws GetImageUrlException 何か例外が起きた
	 */
	public static List<RainfallAreaImageUrl> getThunderUrls(double latitude, double longitude, int zoom)
			throws GetImageUrlException {
		// Thunder reads the _N3 nowcast list.
		return futureUrlsOf(TargetTimesType.THUNDER, IMMEDIATE_THUNDER_IMAGE_URL_FORMAT, latitude, longitude, zoom);
	}

	private static List<RainfallAreaImageUrl> futureUrlsOf(
			TargetTimesType targetTimesType,
			String urlFormat,
			double latitude,
			double longitude,
			int zoom) throws GetImageUrlException {
		final Location center = new Location(latitude, longitude);
		// Keeps only times after now, in ascending order; member is always none for these formats.
		List<TargetTime> targets = filterByFuture(getTargetTimes(targetTimesType));
		sortTargetTimes(targets);
		final List<RainfallAreaImageUrl> urls = new ArrayList<RainfallAreaImageUrl>();
		for (int i = 0; i < targets.size(); i++) {
			final TargetTime one = targets.get(i);
			final RainfallAreaImageUrl url = createUrl(center, urlFormat, one.basetime, "none", one.validtime, zoom);
			urls.add(url);
		}
		return urls;
	}

	/**
	 * TargetTime へのフィルタ：未来時間だけ
	 *
	 * @param targetTimes 元となる TargetTime リスト
	 * @return フィルタリング後のリスト
	 */
	private static List<TargetTime> filterByFuture(List<TargetTime> targetTimes) {
		// Returns a new list and leaves the input untouched. An entry exactly at now is kept
		// neither here nor by the past filter in getPastUrls.
		final List<TargetTime> result = new ArrayList<TargetTime>();
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		final long now = System.currentTimeMillis();
		for (TargetTime one: targetTimes) {
			try {
				if (now < sdf.parse(one.validtime).getTime()) {
					result.add(one);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * TargetTime へのソート：時系列順
	 *
	 * @param targets ソート対象
	 */
	private static void sortTargetTimes(List<TargetTime> targets) {
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Sorts the caller's list in place, ascending by validtime; an entry whose validtime fails
		// to parse compares equal to everything.
		Collections.sort(targets, new Comparator<TargetTime>() {
			@Override
			public int compare(TargetTime t1, TargetTime t2) {
				try {
					long v1 = sdf.parse(t1.validtime).getTime();
					long v2 = sdf.parse(t2.validtime).getTime();
					return (int)(v1 - v2);
				} catch (ParseException e) {
					return 0;
				}
			}
		});
	}

	private static RainfallAreaImageUrl createUrl(Location center, String urlFormat, String basetime, String member, String validtime, int zoom) {
		final RainfallAreaImageUrl url = new RainfallAreaImageUrl();
		{
			// The single URL is always built at zoom 10 whatever the zoom argument is, and its
			// metadata describes that zoom-10 tile.
			final Coord rain = calcCoord(center, 10);
			url.setUrl(String.format(urlFormat, basetime, member, validtime, 10, rain.x, rain.y));
			url.setMetadata(new RainfallAreaImageUrlMetadata(rain.pivot, rain.latitudeGap, rain.longitudeGap));
		}

		final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		// If validtime fails to parse, the calendar keeps the current time from
		// Calendar.getInstance.
		final Calendar tmpCalendar = Calendar.getInstance();
		try {
			tmpCalendar.setTime(new Date(sdf.parse(validtime).getTime()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		url.setCalendar(tmpCalendar);

		{
			// The tile grid and the tile metadata use the caller's zoom.
			final Coord info = calcCoord(center, zoom);
			setTileDefs(url, zoom, info, urlFormat, basetime, member, validtime);
			url.setTileMetadata(new RainfallAreaImageUrlMetadata(info.pivot, info.latitudeGap, info.longitudeGap));
		}
		return url;
	}

	/**
	 * @param center 画像中心緯度経度
	 * @param zoom ズーム
	 * @return 中心情報
	 */
	private static Coord calcCoord(Location center, int zoom) {
		// Converts the centre to Web Mercator tile indices at the given zoom, assuming 256-pixel
		// tiles. Example at zoom 1: longitude 0 gives cellDegree 180 and x = 180 / 180 = 1;
		// latitude 0 gives tan(π/4) = 1 and ln 1 = 0, so y = 1 × (1 − 0) = 1.
		final double COEFFICIENT_ROTATE = Math.PI;
		{ // 緯度経度から計算
			// 経度から
			double cellDegree = 360.0d / (int) Math.pow(2, zoom);
			int x = (int) ((center.getLongitude() - -180.0d) / cellDegree);
			// 緯度から
			double y = (int) ((Math.pow(2, zoom) / 2.0d) * (1.0d - Math.log(Math.tan((center.getLatitude() + 90.0d) * Math.PI / 360.0d)) / Math.PI));

			// 緯度から各種幅を計算
			double latitudeTop    = Math.atan(Math.pow(Math.E, COEFFICIENT_ROTATE * (1d - (2d * (y    ) / Math.pow(2, zoom))))) * (360d / Math.PI) + -90.0;
			// The top and bottom edges come from inverting the y formula at y and at y + 1; their
			// difference is the tile's latitude span.
			double latitudeBottom = Math.atan(Math.pow(Math.E, COEFFICIENT_ROTATE * (1d - (2d * (y + 1) / Math.pow(2, zoom))))) * (360d / Math.PI) + -90.0;
			double latitudeDelta = latitudeTop - latitudeBottom;

			// Degrees per pixel across 256 pixels; latitude spacing is treated as linear inside
			// one tile.
			double latitudeGap = (latitudeDelta / 256.0f);
			double lonGap = cellDegree / 256.0f;

			// センター取得
			Location pivot = new Location(
					latitudeBottom + (latitudeGap * 128),
					cellDegree * x + -180.0 + (256.0f / 2) * lonGap);

			// The pivot is the tile centre, half the latitude span above the bottom edge and half
			// the tile width east of the west edge.
			return new Coord(x, (int) y, pivot, latitudeGap, lonGap);
		}
	}

	/**
	 * 指定種別の対象時刻一覧を取得します
	 *
	 * @param types 降雨雷雨の情報種別
	 * @return 対象時刻一覧
	 * @throws GetImageUrlException 何か例外が起きた
	 */
	private static List<TargetTime> getTargetTimes(TargetTimesType types) throws GetImageUrlException {
		try {
			String url = null;
			String timestamp = String.valueOf(System.currentTimeMillis());
			// Type picks the dataset and suffix: NOW uses _N1, FUTURE_ONE_HOUR uses _N2 and
			// THUNDER uses _N3 under nowc, while FUTURE_PAST uses rasrf with no suffix.
			switch (types) {
			case NOW:
				url = String.format(TARGET_TIMES_URL_FORMAT, "nowc", "_N1", timestamp);
				break;
			case FUTURE_ONE_HOUR:
				url = String.format(TARGET_TIMES_URL_FORMAT, "nowc", "_N2", timestamp);
				break;
			case THUNDER:
				url = String.format(TARGET_TIMES_URL_FORMAT, "nowc", "_N3", timestamp);
				break;
			case FUTURE_PAST:
				url = String.format(TARGET_TIMES_URL_FORMAT, "rasrf", "", timestamp);
				break;
			}
			// The TypeToken hands requestJson the generic list type to decode.
			return requestJson(url, new TypeToken<List<TargetTime>>(){});
		} catch (Exception e) {
			LogUtil.e(e);
			throw new GetImageUrlException(e);
		}
	}

	/**
	 * @param url 雨雲情報保存クラス
	 * @param zoom ズーム
	 * @param info 中心情報
	 * @param urlFormat タイルに埋め込む URL フォーマット
	 * @param basetime 気象庁インデックスデータ：basetime
	 * @param member 気象庁インデックスデータ：member
	 * @param validtime 気象庁インデックスデータ：validtime
	 */
	private static void setTileDefs(RainfallAreaImageUrl url, int zoom, Coord info, String urlFormat, String basetime, String member, String validtime) {
		// Replaces any grid already set on url.
		url.setImageTileDefs(new ArrayList<List<ImageTileDef>>());

		// Builds three rows from y−1 to y+1, each with columns x−1 to x+1, so the centre tile sits
		// at row 1, column 1. Each cell pairs base map, data and mask tile URLs for the same zoom,
		// x and y.
		for (int y = info.y - 1; y <= info.y + 1; y++) {
			List<ImageTileDef> row = new ArrayList<ImageTileDef>();
			url.getImageTileDefs().add(row);
			for (int x = info.x - 1; x <= info.x + 1; x++) {
				row.add(new ImageTileDef(
						String.format(TILE_MAP_URL_FORMAT, zoom, x, y),
						String.format(urlFormat, basetime, member, validtime, zoom, x, y),
						String.format(TILE_MASK_URL_FORMAT, zoom, x, y)
						));
			}
		}
	}

	/**
	 * Each constant selects one target-times file in getTargetTimes.
	 */
	private enum TargetTimesType {
		/** 現在の雨雲情報 */
		NOW,
		/** 将来の雨雲情報 */
		FUTURE_ONE_HOUR,
		/** 雷雲情報 */
		THUNDER,
		/** 将来＋過去の降雨情報 */
		FUTURE_PAST;
	}

	/**
	 * Entry from a target-times list. Every method here parses validtime as a 14-digit
	 * yyyyMMddHHmmss UTC timestamp.
	 */
	@SuppressWarnings("unused")
	private static class TargetTime {
		public String basetime;
		public String validtime;
		public String member;
		public List<String> elements;

		public TargetTime(
				String basetime,
				String validtime,
				String member,
				List<String> elements
				) {
			this.basetime = basetime;
			this.validtime = validtime;
			this.member = member;
			this.elements = elements;
		}
	}

	/**
	 * Holds tile indices plus the tile centre and per-pixel degree spans, as produced by
	 * calcCoord.
	 */
	private static class Coord {
		public int x;
		public int y;
		public Location pivot;
		public double latitudeGap;
		public double longitudeGap;

		public Coord(
				int x, int y,
				Location pivot, double latitudeGap, double longitudeGap) {
			this.x = x;
			this.y = y;
			this.pivot = pivot;
			this.latitudeGap = latitudeGap;
			this.longitudeGap = longitudeGap;
		}
	}

}
