/*
 * Base activity that sets up the shared ChocoChipContext and passes lifecycle, menu,
 * activity-result and permission events on to controllers. If no permissions are needed, or all of
 * them are already granted, onCreate initialises the message router, stores a new context in the
 * global holder and sends the subclass's start-up message. Otherwise it requests the permissions,
 * optionally after an explanatory dialog, and runs the same start once they are granted. Lifecycle
 * events go to the message handler's active controllers, and menu events go to the top of the
 * context's controller stack. onDestroy tears these down and sets the global context to null, and
 * every handler checks for that null first, so events arriving after teardown are ignored.
 */
package info.evravo.android.chocochip.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import info.evravo.android.chocochip.base.IActivityResultHandler;
import info.evravo.android.chocochip.ctrl.IController;
import info.evravo.android.chocochip.ctrl.ViewControllerBase;
import info.evravo.android.chocochip.ctx.ChocoChipContext;
import info.evravo.android.chocochip.ctx.GlobalContextHolder;
import info.evravo.android.chocochip.msg.GlobalMessageHandler;
import info.evravo.android.chocochip.msg.IGlobalMessageRouter;
import info.evravo.android.chocochip.msg.IGlobalMessageTypeEnum;
import info.evravo.android.chocochip.util.ApplicationTerminateUtil;
import info.evravo.android.chocochip.util.PermissionUtil;
import info.evravo.android.chocochip.view.DialogUtil;

import java.util.Stack;

/**
 * Activityの基底クラス。
 * ライフサイクルに応じたイベントの処理をコントローラに渡す。
 */
public abstract class ChocoChipActivity extends AppCompatActivity {
    /**
     * Request code for the permissions this class asks for; results with any other code are
     * forwarded as an application message.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;
    /**
     * Static, so it is shared by all instances; it serialises the teardown in onDestroy.
     */
    private static final Object LOCK = new Object();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With the default empty permission array, the short-circuit goes straight to init and
        // start.
        if (getRequestedPermissions() == null || getRequestedPermissions().length == 0 || PermissionUtil.checkPermission(this, getRequestedPermissions())) {
            init();
            start();
        } else {
            // 説明用のダイアログが設定されていれば、閉じた後に権限をリクエストする。
            if (getPermissionRequestDialogTitle() != -1 && getPermissionRequestDialogMessage() != -1) {
                DialogUtil
                    .createMessageDialog(
                        getPermissionRequestDialogTitle(),
                        getPermissionRequestDialogMessage(),
                        this
                    )
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // The permission request is sent only after the user dismisses the
                            // explanation.
                            PermissionUtil.requestPermission(ChocoChipActivity.this, PERMISSION_REQUEST_CODE, getRequestedPermissions());
                        }
                    })
                    .show();
            } else {
                PermissionUtil.requestPermission(this, PERMISSION_REQUEST_CODE, getRequestedPermissions());
            }
        }

        // A negative value, such as the default -1, leaves the action bar without an icon.
        final int icon = getAppbarIcon();
        if (icon >= 0) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setIcon(icon);
        }
    }

    /**
     * The router is initialised before the context is built around it. Storing the context
     * globally is what makes the other handlers stop returning early. This runs from onCreate or
     * from the permission result.
     */
    private void init() {
        final IGlobalMessageRouter router = getMessageRouter();
        router.init();
        final ChocoChipContext ctx = new ChocoChipContext(this, router, getRClass(), getAdmobAppId());
        GlobalContextHolder.getInstance().setChocochipContext(ctx);
    }

    private GlobalMessageHandler getGlobalMessageHandler() {
        return GlobalContextHolder.getInstance().getChocochipContext().getGlobalMessageHandler();
    }

    private void start() {
        final IGlobalMessageTypeEnum startUp = getStartUpMessage();
        getGlobalMessageHandler().sendMessage(startUp);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Results that arrive after teardown are dropped.
        if (isChochochipContextDestroyed()) {
            return;
        }
        // リクエストコードに対応するハンドラに結果を渡す。
        final IActivityResultHandler handler = GlobalContextHolder.getInstance().getChocochipContext().getActivityResultHandlerMap().get(requestCode);
        // Request codes that have no registered handler are ignored.
        if (handler != null) {
            handler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isChochochipContextDestroyed()) {
            return;
        }
        for (final IController ctrl : getGlobalMessageHandler().getActiveControllers()) {
            ctrl.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isChochochipContextDestroyed()) {
            return;
        }
        for (final IController ctrl : getGlobalMessageHandler().getActiveControllers()) {
            ctrl.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isChochochipContextDestroyed()) {
            return;
        }
        for (final IController ctrl : getGlobalMessageHandler().getActiveControllers()) {
            ctrl.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isChochochipContextDestroyed()) {
            return;
        }
        // Iterating the controllers and clearing the context happen as one step under the shared
        // lock.
        synchronized (LOCK) {
            for (final IController ctrl : getGlobalMessageHandler().getActiveControllers()) {
                // A controller's view drawables are released before the controller's own onDestroy
                // runs.
                if (cleanUpViewOnDestroy() && ctrl.getRootView() != null) {
                    cleanupView(ctrl.getRootView());
                }
                ctrl.onDestroy();
            }
            // 内部参照をクリアする。
            getGlobalMessageHandler().clearActiveControllers();
            // From here on, isChochochipContextDestroyed returns true and every lifecycle and menu
            // handler returns early.
            GlobalContextHolder.getInstance().setChocochipContext(null);
        }
    }

    private boolean isChochochipContextDestroyed() {
        return GlobalContextHolder.getInstance().getChocochipContext() == null;
    }

    /**
     * Viewツリー内のDrawableへの参照を再帰的に解放する。
     */
    protected static final void cleanupView(final View view) {
        // An error while releasing one view's drawables is swallowed, so the recursion still
        // reaches its children.
        try {
            // ImageButton is tested before ImageView; both branches only clear the image drawable.
            if (view instanceof ImageButton) {
                ((ImageButton) view).setImageDrawable(null);
            } else if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(null);
            } else if (view instanceof SeekBar) {
                ((SeekBar) view).setProgressDrawable(null);
                ((SeekBar) view).setThumb(null);
                // Only SeekBar views also have their background cleared.
                view.setBackgroundDrawable(null);
            }
        } catch (Throwable e) {
            // ignore
        }
        // Recurses depth-first into every child, so the whole tree under the root is visited.
        if (view instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0, count = viewGroup.getChildCount(); i < count; i++) {
                cleanupView(viewGroup.getChildAt(i));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // ダミーのメニューを必ず追加する。
        menu.add("dummy");
        // Returning true keeps the menu enabled; whether it is actually shown is decided in
        // onPrepareOptionsMenu by the top controller.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (isChochochipContextDestroyed()) {
            return false;
        }
        // With an empty controller stack, returning false keeps the menu from being shown.
        if (getControllerStack().size() > 0) {
            return getControllerStack().peek().onPrepareOptionsMenu(menu);
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (isChochochipContextDestroyed()) {
            return false;
        }
        if (getControllerStack().size() > 0) {
            // Only the top controller receives the selection, and its return value becomes this
            // method's result.
            return getControllerStack().peek().onOptionsItemSelected(item);
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Starts false for an empty result array, so a cancelled request counts as a denial.
            boolean granted = grantResults.length > 0;
            for (final int result : grantResults) {
                // A single non-granted entry makes the whole request fail.
                granted = granted && result == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                init();
                start();
            } else if (getPermissionRequestDialogTitle() != -1 && getPermissionRequestDialogMessage() != -1) {
                // 拒否された場合は説明の後にアプリ設定画面を開いて終了する。
                init();
                DialogUtil
                    .createMessageDialog(
                        getPermissionRequestDialogTitle(),
                        getPermissionRequestDialogMessage()
                    )
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Opens this package's application details settings, then terminates
                            // the app.
                            final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivity(intent);
                            ApplicationTerminateUtil.terminate();
                        }
                    })
                    .show();
            }
        } else {
            // その他のリクエストの結果はアプリ固有のメッセージで通知する。
            final IGlobalMessageTypeEnum msg = getOnRequestPermissionResultMessage();
            if (msg != null) {
                getGlobalMessageHandler().sendMessage(msg, new Object[]{Integer.valueOf(requestCode), permissions, grantResults});
            }
        }
    }

    /**
     * Assumes the context exists; both callers check that first.
     */
    private Stack<ViewControllerBase> getControllerStack() {
        return GlobalContextHolder.getInstance().getChocochipContext().getControllerStack();
    }

    /**
     * The returned class is passed into the new context in init.
     */
    protected abstract Class<?> getRClass();

    /**
     * The default null is passed as-is into the context.
     */
    protected String getAdmobAppId() {
        return null;
    }

    /**
     * 起動時に送信するメッセージを返す。
     */
    protected abstract IGlobalMessageTypeEnum getStartUpMessage();

    /**
     * The router returned here is initialised in init before the context is created.
     */
    protected abstract IGlobalMessageRouter getMessageRouter();

    /**
     * onDestroy時にViewのDrawableを解放するかどうか。
     */
    protected boolean cleanUpViewOnDestroy() {
        return true;
    }

    protected IGlobalMessageTypeEnum getOnRequestPermissionResultMessage() {
        return null;
    }

    /**
     * 各アプリケーションが要求する権限を返すメソッド。
     */
    protected String[] getRequestedPermissions() {
        // An empty or null array skips the permission flow entirely.
        return new String[0];
    }

    /**
     * ダイアログで説明が必要な場合はこれのタイトルを返す。
     */
    protected int getPermissionRequestDialogTitle() {
        // Together with getPermissionRequestDialogMessage, this must return something other than
        // -1 for any explanatory dialog to be shown.
        return -1;
    }

    /**
     * ダイアログで説明が必要な場合はこれのメッセージを返す。
     */
    protected int getPermissionRequestDialogMessage() {
        return -1;
    }

    /**
     * ActionBarのアイコン。
     */
    protected int getAppbarIcon() {
        // Any value of 0 or more is used as the action bar icon.
        return -1;
    }
}
