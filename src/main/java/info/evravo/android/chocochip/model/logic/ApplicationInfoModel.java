/*
 * Uses a Context's PackageManager to list launcher activities and to look up one of them, its icon
 * and its label. Each lookup by package and activity name runs a fresh query through
 * getApplicationInfoList. When loading fails, the icon method falls back to a system default icon
 * and the label methods fall back to the package name.
 */
package info.evravo.android.chocochip.model.logic;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import java.util.List;

public class ApplicationInfoModel {
    /** コンテキスト */
    private Context context = null;

    /**
     * コンストラクタ
     *
     * @param context
     */
    public ApplicationInfoModel(Context context) {
        this.context = context;
    }

    /**
     * アプリケーション一覧の取得
     *
     * @return
     */
    public List<ResolveInfo> getApplicationInfoList() {
        // Matches activities that declare ACTION_MAIN with CATEGORY_LAUNCHER, which are the ones a
        // launcher shows; flag 0 adds no extra filtering.
        PackageManager packageManager = this.context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return packageManager.queryIntentActivities(intent, 0);
    }

    /**
     * パッケージ名とActivity名から解決情報を取得します。
     *
     * @param packageName
     * @param activityName
     * @return
     */
    public ResolveInfo getResolveInfo(String packageName, String activityName) {
        // Each call runs a new query and a linear scan. Both the package name and the activity
        // class name must match exactly, otherwise null is returned.
        for (ResolveInfo rit : getApplicationInfoList()) {
            if (rit.activityInfo.packageName.equals(packageName)
                    && rit.activityInfo.name.equals(activityName)) {
                return rit;
            }
        }
        return null;
    }

    /**
     * 解決情報からパッケージ名を取得します。
     *
     * @param ri
     * @return
     */
    public String getPackageName(ResolveInfo ri) {
        return ri.activityInfo.packageName;
    }

    /**
     * アイコンの取得
     *
     * @param ri
     * @return
     */
    public Drawable getIcon(ResolveInfo ri) {
        Drawable dr = null;
        try {
            dr = ri.loadIcon(this.context.getPackageManager());
        } catch (Throwable e) {
            // Any failure while loading, Errors included, yields the platform's default app icon
            // instead.
            dr = this.context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
        }
        return dr;
    }

    /**
     * アプリケーション名の取得
     *
     * @param ri
     * @return
     */
    public String getDisplayName(ResolveInfo ri) {
        String displayName = "";
        try {
            PackageManager pm = this.context.getPackageManager();
            displayName = ri.loadLabel(pm).toString();
        } catch (Throwable e) {
            displayName = getPackageName(ri);
        }
        return displayName;
    }

    /**
     * アプリ名の取得
     * @param packageName
     * @param activity
     * @return 取得できない場合はパッケージ名
     */
    public String getDisplayName(String packageName, String activity) {
        // If no launcher activity matches, getResolveInfo returns null and the inner call throws
        // on it. The empty catch then leaves the package name as the result.
        String displayName = packageName;
        try {
            displayName = getDisplayName(getResolveInfo(packageName, activity));
        } catch (Throwable e) {
        }
        return displayName;
    }
}
