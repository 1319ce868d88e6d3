/*
 * Runs a daemon's life cycle as an app widget provider, driven by two broadcast actions whose
 * names subclasses supply. The start-up action takes a new id from DaemonIdPreferenceModel and
 * opens the configuration activity through the global context's activity. It also registers itself
 * to get the result, and onActivityResult stores the id and sends the added message on OK. The
 * finalize action reads the id from the intent, notifies deletion, runs the subclass hook, removes
 * the id and sends the deleted message. Both paths keep the id, context and intent in instance
 * fields, and onActivityResult reads them back.
 */
package info.evravo.android.chocochip.daemon;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import info.evravo.android.chocochip.appwidget.ChocoChipAppWidgetProvider;
import info.evravo.android.chocochip.base.IActivityResultHandler;
import info.evravo.android.chocochip.ctrl.AppWidgetControllerMessageBody;
import info.evravo.android.chocochip.ctx.ChocoChipContext;
import info.evravo.android.chocochip.ctx.GlobalContextHolder;
import info.evravo.android.chocochip.model.pref.DaemonIdPreferenceModel;
import info.evravo.android.chocochip.msg.IGlobalMessageTypeEnum;

import java.util.List;

/**
 * ChocoChipのデーモンプロバイダです。
 */
public abstract class ChocoChipDaemonProvider extends ChocoChipAppWidgetProvider implements IActivityResultHandler {

    /** 設定アクティビティのリクエストコード */
    private static final int REQUEST_CODE_CONFIG_ACTIVITY = 6;

    /**
     * Written by either action branch of onReceive; onActivityResult and getDaemonId read it.
     */
    private int daemonId;

    /**
     * Broadcast intent kept from the start-up action; onActivityResult adds the daemon id to it as
     * an extra.
     */
    private Intent intent;

    private Context context;

    /**
     * Context built for the current daemon id; sendMessage uses it before the global one.
     */
    private ChocoChipContext chocochipContext;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        super.onReceive(context, intent);
        // Either action name may be null, and a null name turns that branch off; an intent could
        // match both branches if the two names are equal.
        if (getStartUpActionName() != null && getStartUpActionName().equals(intent.getAction())) {
            // With no configuration activity class, the start-up action does nothing here and no
            // id is taken.
            if (getConfigActivityClass() != null) {
                // 設定アクティビティを立ち上げる
                daemonId = getModel(context).nextId();
                // The id comes from nextId now but is added to the model only when the result is
                // OK, so a cancelled configuration never registers it.
                this.intent = intent;
                this.context = context;
                this.chocochipContext = createChocochipContext(context, daemonId, intent);

                final Intent configActivityIntent = new Intent(context, getConfigActivityClass());
                configActivityIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, daemonId);
                // Reads the global context, so it must already hold an activity when this action
                // arrives. The handler is put before startActivityForResult so the result for code
                // 6 can be routed back to this object.
                GlobalContextHolder.getInstance().getChocochipContext().getActivityResultHandlerMap().put(REQUEST_CODE_CONFIG_ACTIVITY, this);
                GlobalContextHolder.getInstance().getChocochipContext().getActivity()
                        .startActivityForResult(configActivityIntent, REQUEST_CODE_CONFIG_ACTIVITY);
            }
        }
        if (getFinalizeActionName() != null && getFinalizeActionName().equals(intent.getAction())) {
            // A missing extra yields INVALID_APPWIDGET_ID, which skips the clean-up steps but
            // still reaches initDeviceMonitorService.
            daemonId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            this.context = context;
            chocochipContext = createChocochipContext(context, daemonId, intent);

            if (daemonId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                // 当のウィジェットに終了を通知
                onDeleted(context, new int[] { daemonId });
                // Notices and the subclass hook run before the id is removed from the model, so
                // they still see the daemon as registered.
                notifyDeletedToConfigActivity(context, daemonId);
                // 派生クラスの独自処理を実行
                finalize(context, daemonId);
                // 登録を削除
                getModel(context).remove(daemonId);
                // 登録を削除したことを通知
                if (getDaemonDeletedMessage() != null) {
                    sendMessage(getDaemonDeletedMessage());
                }
            }
            // Runs for valid and invalid ids alike.
            initDeviceMonitorService(context);
        }
    }

    /**
     * デーモンIDを取得します。
     * 
     * @return デーモンID
     */
    protected int getDaemonId() {
        return daemonId;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Other request codes are ignored, and so are result codes other than OK and CANCELED.
        if (requestCode == REQUEST_CODE_CONFIG_ACTIVITY) {
            if (resultCode == Activity.RESULT_OK) {
                // 設定アクティビティでOKを選択
                getModel(context).add(daemonId);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, daemonId);
                // デーモン作成完了メッセージを送信
                if (getDaemonAddedMessage() != null) {
                    sendMessage(getDaemonAddedMessage());
                }
                // Reached only on OK; a cancel only sends the deletion notice.
                initDeviceMonitorService(context);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // 設定アクティビティでキャンセルを選択
                notifyDeletedToConfigActivity(context, daemonId);
            }
        }
    }

    private void sendMessage(final IGlobalMessageTypeEnum message) {
        // Sends each message twice: once with a body built from this daemon's context, then
        // without a body to the global context's handler if one is set.
        chocochipContext.getGlobalMessageHandler().sendMessage(message, new AppWidgetControllerMessageBody(chocochipContext, null));
        if (GlobalContextHolder.getInstance() != null && GlobalContextHolder.getInstance().getChocochipContext() != null) {
            GlobalContextHolder.getInstance().getChocochipContext().getGlobalMessageHandler().sendMessage(message);
        }
    }

    /**
     * 実行終了アクションのアクション名を取得します。
     * 
     * @return 実行終了アクションのアクション名
     */
    public abstract String getFinalizeActionName();

    /**
     * 実行開始アクションのアクション名を取得します。
     * 
     * @return 実行開始アクションのアクション名
     */
    public abstract String getStartUpActionName();

    /**
     * デーモンを登録したことを通知するメッセージを取得します。
     * 
     * @return デーモン登録通知のメッセージ
     */
    public IGlobalMessageTypeEnum getDaemonAddedMessage() {
        return null; // 処理なし
    }

    /**
     * デーモンを登録削除したことを通知するメッセージを取得します。
     * 
     * @return デーモン登録削除通知のメッセージ
     */
    public IGlobalMessageTypeEnum getDaemonDeletedMessage() {
        return null; // 処理なし
    }

    /**
     * デーモンIDのリストを取得します。
     * 
     * @param coreContext
     *            Android coreのコンテキスト
     * @return デーモンIDのリスト
     */
    public int[] getDaemonIds(final Context coreContext) {
        // Keys on the runtime class, so each subclass reads its own id list.
        return getDaemonIds(getClass(), coreContext);
    }

    /**
     * デーモンIDのリストを取得します。
     * 
     * @param clazz
     *            デーモンプロバイダクラス
     * @param coreContext
     *            Android coreのコンテキスト
     * @return デーモンIDのリスト
     */
    public static int[] getDaemonIds(final Class<? extends ChocoChipDaemonProvider> clazz, final Context coreContext) {
        // Passes null for the related providers, while getModel(Context) passes
        // getOtherAppWidgetProviders; only the class name keys the stored ids.
        return getModel(clazz, null, coreContext).load();
    }

    public DaemonIdPreferenceModel getModel(final Context coreContext) {
        return getModel(getClass(), getOtherAppWidgetProviders(), coreContext);
    }

    private static DaemonIdPreferenceModel getModel(final Class<? extends ChocoChipDaemonProvider> clazz, final List<Class<? extends AppWidgetProvider>> others, final Context coreContext) {
        // Builds a new model on every call, keyed by the provider's class name; nothing is cached
        // here.
        return new DaemonIdPreferenceModel(clazz.getName(), others, coreContext);
    }

    /**
     * 関連するAppWidgetProviderのリストを取得します。
     * 
     * @return 関連するAppWidgetProviderのリスト
     */
    public abstract List<Class<? extends AppWidgetProvider>> getOtherAppWidgetProviders();

}
