/*
 * Formats and filters android Address objects for display in Japan, and tests for, extracts or
 * strips Japanese prefecture names in plain strings using a fixed table. The list-based formatters
 * first pick an address through getValidAddress and return an empty string when none passes.
 * convertToLocale reverse-geocodes any address whose locale differs from the requested one through
 * the chocochip geocoder, and keeps the original address when the lookup throws IOException.
 */
package info.evravo.android.amedes.common.util;

import android.content.Context;
import android.location.Address;

import info.evravo.android.amedes.base.constants.AmedesConstants;
import info.evravo.android.chocochip.geo.GeocoderFactory;
import info.evravo.android.chocochip.geo.IGeocoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 住所関連。
 */
public class AddressUtil {

    /**
     * The 47 prefecture names, searched in array order; in every lookup below the first name that
     * matches wins.
     */
    private static final String[] PREFECTURES = {
            "北海道", "青森県", "岩手県", "宮城県", "秋田県", "山形県", "福島県", "茨城県", "栃木県", "群馬県",
            "埼玉県", "千葉県", "東京都", "神奈川県", "新潟県", "富山県", "石川県", "福井県", "山梨県", "長野県",
            "岐阜県", "静岡県", "愛知県", "三重県", "滋賀県", "京都府", "大阪府", "兵庫県", "奈良県", "和歌山県",
            "鳥取県", "島根県", "岡山県", "広島県", "山口県", "徳島県", "香川県", "愛媛県", "高知県", "福岡県",
            "佐賀県", "長崎県", "熊本県", "大分県", "宮崎県", "鹿児島県", "沖縄県"
    };

    /**
     * Matches a prefecture name anywhere in str, not only at its start; a null str throws
     * NullPointerException.
     */
    public static boolean containsPrefecture(String str) {
        for (String pref: PREFECTURES) {
            if (str.contains(pref)) {
                return true;
            }
        }
        return false;
    }

    public static String toStringInJapan(List<Address> addresses) {
        Address address = getValidAddress(addresses);
        if (address == null) {
            return "";
        }

        return toStringInJapan(address);
    }

    public static String toShortenedAddressString(List<Address> addresses) {
        Address address = getValidAddress(addresses);
        if (address == null) {
            return "";
        }

        return toShortenedAddressString(address);
    }

    /**
     * Returns the first address in which no line that doesn't start with "〒" contains "号線".
     * Returns null for an empty list or when every address is rejected.
     */
    private static Address getValidAddress(List<Address> addresses) {
        nextAddress:
        for (Address address: addresses) {
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                String line = address.getAddressLine(i);
                if (!line.startsWith("〒") &&
                        line.contains("号線")) {
                    // The labelled continue drops the whole address as soon as one line matches,
                    // instead of only skipping that line.
                    continue nextAddress;
                }
            }

            return address;
        }

        return null;
    }

    public static String toStringInJapan(Address address) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            String line = address.getAddressLine(i);
            // Only a line exactly equal to "日本" is dropped. A line such as "日本、〒100-0001東京都千代田区"
            // is kept and trimmed by the patterns below.
            if (!line.equals("日本")) {
                sb.append(line);
            }
        }
        String result = sb.toString();
        // The order matters: removing "日本、" first puts the postal code at the start, so
        // "^〒[0-9\\-]+" can match. Example: "日本、〒100-0001東京都千代田区" becomes "〒100-0001東京都千代田区" and
        // then "東京都千代田区".
        result = result.replaceAll("^日本、", "").replaceAll("^〒[0-9\\-]+", "");
        return result;
    }

    public static String toShortenedAddressString(Address address) {
        // Joins the admin area and the locality with no separator between them.
        return address.getAdminArea() + address.getLocality();
    }

    public static String stripPrefecture(String str) {
        for (String prefecture: PREFECTURES) {
            if (str.startsWith(prefecture)) {
                // The string is only checked for a leading name, but replace then removes every
                // occurrence of that name in str.
                return str.replace(prefecture, "");
            }
        }

        return str;
    }

    /**
     * Unlike stripPrefecture, this matches a name anywhere in str; it returns null when no name
     * occurs.
     */
    public static String extractPrefecture(String str) {
        for (String prefecture: PREFECTURES) {
            if (str.contains(prefecture)) {
                return prefecture;
            }
        }

        return null;
    }

    /**
     * Flattens the per-address results, so one input address can contribute zero, one or several
     * entries.
     */
    public static List<Address> convertToLocale(List<Address> addresses, Locale locale, Context context) {
        List<Address> result = new ArrayList<>();
        for (Address address: addresses) {
            result.addAll(convertToLocale(address, locale, context));
        }
        return result;
    }

    public static List<Address> convertToLocale(final Address address, Locale locale, Context context) {
        // When the locale already matches, the input is wrapped in a one-element list without any
        // geocoder call.
        if (address.getLocale().equals(locale)) {
            return new ArrayList<Address>() {{add(address);}};
        }

        IGeocoder geocoder = GeocoderFactory.create(context, locale);
        try {
            // Reverse-geocodes by latitude and longitude, so up to
            // REVERSE_GEOCODING_MAX_ADDRESS_NUM addresses may replace the one given.
            return geocoder.getFromLocation(address.getLatitude(), address.getLongitude(), AmedesConstants.REVERSE_GEOCODING_MAX_ADDRESS_NUM);
        } catch (IOException e) {
            return new ArrayList<Address>() {{add(address);}};
        }
    }
}
