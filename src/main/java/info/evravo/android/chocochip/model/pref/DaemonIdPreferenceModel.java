/*
 * Keeps a set of integer IDs as a JSON-formatted array in preferences under one key, and hands out
 * new IDs. load, add and remove pass to the base-class array helpers. When the stored JSON cannot
 * be parsed, load returns an empty array, while add and remove throw InternalError. nextId takes
 * one past the largest stored ID, then checks it against the IDs of the widgets the given
 * AppWidgetProvider classes currently have.
 */
package info.evravo.android.chocochip.model.pref;

import android.appwidget.AppWidgetProvider;
import android.content.Context;

import info.evravo.android.chocochip.util.AppWidgetProviderUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class DaemonIdPreferenceModel extends PreferenceModelBase {

    /* プライベート定数定義 */
    private static final int DEFAULT_VALUE = 1;

    /* プライベート変数定義 */
    private String key;
    /**
     * May be null, in which case existentAppWidgetIds yields no IDs.
     */
    private List<Class<? extends AppWidgetProvider>> existentAppWidgetProviders;
    private Context context;

    /**
     * コンストラクタ
     * @param key Preferenceのキー
     * @param existentAppWidgetProviders 新しいIDを取得する際に重複がないことを保証するために渡す、ウィジェットを管理しているAppWidgetProviderの一覧
     * @param context Context
     */
    public DaemonIdPreferenceModel(String key, List<Class<? extends AppWidgetProvider>> existentAppWidgetProviders, Context context) {
        this.key = key;
        this.existentAppWidgetProviders = existentAppWidgetProviders;
        this.context = context;
    }

    /**
     * 既存のIDを全て返す
     * @return 既存のID配列
     */
    public int[] load() {
        try {
            return loadIntegerArray(key, context);
        } catch (JSONException e) {
            return new int[0];
        }
    }

    /**
     * IDを追加する
     * @param id 追加するID
     */
    public void add(int id) {
        try {
            addToIntegerArray(key, id, context);
        } catch (JSONException e) {
            // JSONの形式が変だと追加不可能
            throw new InternalError();
        }
    }

    /**
     * IDを削除する
     * @param id 削除するID
     */
    public void remove(int id) {
        try {
            removeFromIntegerArray(key, id, context);
        } catch (JSONException e) {
            // JSONの形式が変だと削除不可能
            throw new InternalError();
        }
    }

    /**
     * 次の使用可能なIDを返す<br>
     * プリファレンス対 AppWidgetProvider の双方から重複しているIDでないことを保証する
     * @return 次の使用可能なID（存在しない場合はDEFAULT_VALUE）
     */
    public int nextId() {
        int[] ids = load();
        int maxId = 0;
        for(int id : ids) {
            if(maxId < id) {
                maxId = id;
            }
        }
        // With no stored IDs, or none above zero, maxId stays 0 and the first ID becomes
        // DEFAULT_VALUE (1); stored {3, 7} gives 8.
        if(maxId == 0) {
            maxId = DEFAULT_VALUE;
        } else {
            maxId += 1;
        }
        boolean hasDuplicated = false;
        // Starts at MIN_VALUE so the first widget ID always replaces it; it is read only after a
        // match, when the list is non-empty.
        int absoluteMaxId = Integer.MIN_VALUE;
        for(int id : existentAppWidgetIds()) {
            if(id == maxId) {
                hasDuplicated = true;
            }
            if(absoluteMaxId < id) {
                absoluteMaxId = id;
            }
        }
        // On a clash the candidate jumps past every live widget ID: candidate 8 with widgets {5,
        // 8, 12} gives 13.
        if(hasDuplicated) {
            maxId = absoluteMaxId + 1;
        }

        return maxId;
    }

    private List<Integer> existentAppWidgetIds() {
        // 既存のウィジェットIDを取得して返す
        List<Integer> ret = new ArrayList<Integer>();
        if(existentAppWidgetProviders == null) {
            return ret;
        }
        for(Class<? extends AppWidgetProvider> clazz : existentAppWidgetProviders) {
            // IDs from all provider classes go into one flat list, keeping repeats.
            int[] ids = AppWidgetProviderUtil.getAppWidgetIds(clazz, context);
            for(int id : ids) {
                ret.add(id);
            }
        }

        return ret;
    }
}
