/*
 * Geocodes over HTTP with the Google Maps XML geocoding service: each lookup builds a query
 * string, sends a GET request and parses the XML reply with Jsoup. Each result element becomes an
 * Address. It returns null when the status is not OK or no result element exists, and otherwise a
 * list capped at maxResults. The bounding-box lookup is not supported.
 */
package info.evravo.android.chocochip.geo;

import android.location.Address;

import info.evravo.android.chocochip.util.LocaleUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * GoogleMapの APIを呼び出すGeocoder実行クラスです。
 */
class GmapGeocoder implements IGeocoder {

    private static final String BASE_URL = "https://maps.googleapis.com/maps/api/geocode/xml";

    /**
     * Milliseconds, applied only to establishing the connection.
     */
    private static final int TIMEOUT = 30000;

    @Override
    public List<Address> getFromLocation(final double latitude, final double longitude, final int maxResults) throws IOException {
        // Coordinates use Java's default double formatting, so 35.0 and 139.5 give
        // "latlng=35.0,139.5".
        final String params = "latlng=" + latitude + "," + longitude;
        return callGmapApi(params, maxResults);
    }

    @Override
    public List<Address> getFromLocationName(final String locationName, final int maxResults) throws IOException {
        // Encoded as UTF-8 because place names may hold spaces and non-ASCII characters.
        final String params = "address=" + URLEncoder.encode(locationName, "UTF-8");
        return callGmapApi(params, maxResults);
    }

    @Override
    public List<Address> getFromLocationName(final String locationName, final int maxResults, final double lowerLeftLatitude, final double lowerLeftLongitude, final double upperRightLatitude, final double upperRightLongitude)
            throws IOException {
        // Always throws, with a runtime exception rather than IOException; HybridGeocoder does not
        // call it.
        throw new UnsupportedOperationException();
    }

    private List<Address> callGmapApi(final String params, final int maxResults) throws IOException {
        // ロケールによる言語指定
        final Locale locale = LocaleUtil.getCurrentLocale();
        String localizedParams;
        // Only Japan and Japanese locales add language=ja; other locales send no language
        // parameter.
        if (locale.equals(Locale.JAPAN) || locale.equals(Locale.JAPANESE)) {
            localizedParams = addParams(params, "language", "ja");
        } else {
            localizedParams = params;
        }
        // センサー情報の使用を宣言
        final String paramsBase = addParams(localizedParams, "sensor", "true");

        // Connectionを張る。
        final URL url = new URL(BASE_URL + "?" + paramsBase);
        // Connection and read failures propagate as IOException; the nested finally blocks close
        // the stream and then disconnect even when parsing throws.
        final HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setRequestMethod("GET");
        con.setConnectTimeout(TIMEOUT);

        final Document doc;
        try {
            con.connect();
            final InputStream in = con.getInputStream();
            try {
                doc = Jsoup.parse(in, "UTF-8", BASE_URL);
            } finally {
                in.close();
            }
        } finally {
            con.disconnect();
        }

        // ステータス
        final Elements statusElems = doc.select("status");
        // A missing status element counts as failure, so the method returns null rather than an
        // empty list.
        if (statusElems.size() == 0 || !statusElems.get(0).text().equals("OK")) {
            // ステータス異常
            return null;
        }

        final Elements resultElems = doc.select("result");
        if (resultElems.size() == 0) {
            return null; // 0件
        }
        final List<Address> results = new ArrayList<Address>();
        for (final Element result : resultElems) {
            final Elements addressElems = result.select("formatted_address");
            if (addressElems.size() == 0) {
                continue;
            }
            // text() joins all matching elements, then splits on single spaces and strips one
            // trailing comma from each piece, so "1 Main St, Springfield" becomes the lines "1",
            // "Main", "St", "Springfield".
            final String[] splittedAddress = addressElems.text().split(" ");
            final Address addr = new Address(LocaleUtil.getCurrentLocale());
            for (int i = 0; i < splittedAddress.length; i++) {
                addr.setAddressLine(i, splittedAddress[i].replaceAll(",$", ""));
            }

            // 緯度・経度
            final Elements locationElems = result.select("geometry location");
            // Without a geometry location the Address has no coordinates; a non-numeric lat or lng
            // throws NumberFormatException.
            if (locationElems.size() > 0) {
                final Element element = locationElems.get(0);
                addr.setLatitude(Double.parseDouble(element.select("lat").text()));
                addr.setLongitude(Double.parseDouble(element.select("lng").text()));
            }

            results.add(addr);
            // Results with no formatted_address are skipped and not counted. With maxResults of 0
            // or less the size never equals it after an add, so every result is returned.
            if (results.size() == maxResults) {
                break;
            }
        }
        return results;
    }

    /**
     * Appends name=value, adding "&" only when the base is non-empty and treating null as empty,
     * so ("latlng=1,2", "sensor", "true") gives "latlng=1,2&sensor=true"; the value is not
     * encoded.
     */
    private String addParams(final String baseUrl, final String paramName, final String paramValue) {
        String paramsBase = null == baseUrl ? "" : baseUrl;
        paramsBase += (paramsBase.equals("") ? "" : "&");
        paramsBase += paramName + "=" + paramValue;
        return paramsBase;
    }

}
