/*
 * Lets the user pick a skin XML file, or return to the default, and stores the choice only when it
 * is committed. When the dialog is kicked, it loads the saved path, shows it and opens the dialog;
 * if no path is saved, it also opens the file selector in commit-after-select mode. Committing
 * saves or flushes the preference, then sends SKIN_CONFIG_COMMITTED and an update broadcast to
 * each small or large widget. Opening the selector without storage access requests the permission
 * first and records the pending mode; a matching permission result retries the selector only when
 * access is granted.
 */
package info.evravo.android.amedes.app.ctrl;

import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import info.evravo.android.amedes.AmedesLargeAppWidgetProvider;
import info.evravo.android.amedes.AmedesSmallAppWidgetProvider;
import info.evravo.android.amedes.R;
import info.evravo.android.amedes.app.ctrl.msg.AmedesGlobalMessageEnum;
import info.evravo.android.amedes.common.model.logic.WidgetInfoModel;
import info.evravo.android.amedes.common.model.pref.SkinPreferenceModel;
import info.evravo.android.amedes.daemon.widget.base.AmedesWidgetMode;
import info.evravo.android.chocochip.ctrl.DialogControllerBase;
import info.evravo.android.chocochip.msg.GlobalMessageEnvelope;
import info.evravo.android.chocochip.util.ErrorHandler;
import info.evravo.android.chocochip.util.PermissionUtil;
import info.evravo.android.chocochip.view.FileSelectorDialog;

import java.io.File;

public class SkinConfigDialogController  extends DialogControllerBase {

    /**
     * Path of the chosen skin file; null means the default skin.
     */
    private String currentSkinPath;
    /**
     * Matched against the request code carried in ON_REQUEST_PERMISSION_RESULT, so results for
     * other requests are ignored.
     */
    private static final int STORAGE_PERMISSION_REQUEST_CODE = 102;
    /**
     * Set while the storage permission request is outstanding, so that its result reaches this
     * instance and the selection can close this dialog.
     */
    private boolean isPermissionPending = false;
    /**
     * Keeps the commitAfterSelect argument across the permission request, so the retry opens the
     * selector in the same mode.
     */
    private boolean pendingCommitAfterSelect = false;

    @Override
    protected int getRootViewId() {
        return R.layout.skin_config_dialog;
    }

    @Override
    public void receiveMessage(GlobalMessageEnvelope envelope) {
        if (envelope.getGlobalMessageType().equals(AmedesGlobalMessageEnum.SKIN_CONFIG_DIALOG_KICKED)) {
            currentSkinPath = SkinPreferenceModel.load();
            setCurrentSkin(currentSkinPath);
            initDialog();
            if (currentSkinPath == null)
                openFileSelector(true);
        } else if (envelope.getGlobalMessageType().equals(AmedesGlobalMessageEnum.ON_REQUEST_PERMISSION_RESULT)) {
            // The request code is body index 0. If access is still denied, the pending flag is
            // cleared and no selector opens.
            int requestCode = getMessageBodyAt(0, envelope, Integer.class);
            if (requestCode == STORAGE_PERMISSION_REQUEST_CODE) {
                isPermissionPending = false;
                if (PermissionUtil.canAccessExternalSd(getContext())) {
                    // Permission granted, retry
                    openFileSelector(pendingCommitAfterSelect);
                }
            }
        }
    }

    @Override
    public boolean isSustainable() {
        return isPermissionPending;
    }

    public void onRestoreDefaultButtonClick(View view) {
        // Only the field and the label change; nothing is saved until the positive button commits.
        currentSkinPath = null;
        setCurrentSkin(null);
    }

    public void onSelectAnotherButtonClick(View view) {
        openFileSelector(false);
    }

    public void onPositiveButtonClick(DialogInterface dialog, int button) {
        commit();
    }

    private void commit() {
        // With no path, SkinPreferenceModel.flush runs and listeners are notified.
        if (currentSkinPath == null) {
            SkinPreferenceModel.flush();
            broadcast();
            return;
        }

        File skinFile = new File(currentSkinPath);

        // A missing path or a directory shows an error and resets the dialog to the default. No
        // broadcast is sent, and the saved preference is left as it was.
        if (!skinFile.exists() || skinFile.isDirectory()) {
            ErrorHandler.handleError(R.string.skin_config_dialog_error_file_not_found);
            currentSkinPath = null;
            setCurrentSkin(null);
            return;
        }

        SkinPreferenceModel.save(currentSkinPath);
        broadcast();
    }

    private void broadcast() {
        // The app is told first through SKIN_CONFIG_COMMITTED, then each widget is asked to
        // update.
        sendMessage(AmedesGlobalMessageEnum.SKIN_CONFIG_COMMITTED);
        sendWidgetUpdateBroadcast();
    }

    private void sendWidgetUpdateBroadcast() {
        // Each widget gets an explicit intent to the provider for its mode, with the widget id in
        // both the action and the extra; for example, id 7 gives an action ending in "update7".
        // Widgets of any other mode get nothing.
        for (WidgetInfoModel.WidgetInfo info : WidgetInfoModel.getWidgetInfo()) {
            if (info.mode.equals(AmedesWidgetMode.SMALL)) {
                Intent intent = new Intent(getContext(), AmedesSmallAppWidgetProvider.class);
                intent.setAction("info.evravo.amedes.widtet.action.update" + info.id);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, info.id);
                getContext().sendBroadcast(intent);
            } else if (info.mode.equals(AmedesWidgetMode.LARGE)) {
                Intent intent = new Intent(getContext(), AmedesLargeAppWidgetProvider.class);
                intent.setAction("info.evravo.amedes.widtet.action.update" + info.id);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, info.id);
                getContext().sendBroadcast(intent);
            }
        }
    }


    private void initDialog() {
        setTitle(R.string.skin_config);
        setPositiveButtonLabel(android.R.string.ok);
        setNegativeButtonLabel(android.R.string.cancel);
        show();
    }

    private void setCurrentSkin(String currentSkinPath) {
        TextView textView = findViewById(R.id.currentSkinText, TextView.class);
        String currentSkin = currentSkinPath;
        // A null path is shown as the default-skin label string.
        if (currentSkin == null)
            currentSkin = getString(R.string.skin_config_dialog_default);
        textView.setText(currentSkin);
    }

    private void openFileSelector(final boolean commitAfterSelect) {
        if (!PermissionUtil.canAccessExternalSd(getContext())) {
            isPermissionPending = true;
            pendingCommitAfterSelect = commitAfterSelect;
            PermissionUtil.requestStoragePermission(getActivity(), STORAGE_PERMISSION_REQUEST_CODE);
            return;
        }

        FileSelectorDialog dialog;
        // The folder passed to the selector is the current skin's parent when it exists, otherwise
        // the external storage root.
        File currentDir = null;
        if (currentSkinPath != null)
            currentDir = new File(currentSkinPath).getParentFile();

        dialog = new FileSelectorDialog(
                getContext()
                , "xml"
                , null
                , (currentDir == null || !currentDir.exists())
                        ? Environment.getExternalStorageDirectory().getAbsolutePath()
                        : currentDir.getAbsolutePath()
                , false
        );
        dialog.setListBackgroundColor(android.graphics.Color.DKGRAY);
        dialog.setOnFileSelectListener(new FileSelectorDialog.OnFileSelectListener() {
            @Override
            public void onFileSelect(File file)
            {
                // A selection only updates the field and label, unless this selector was opened to
                // commit, in which case it commits and closes the dialog.
                currentSkinPath = file.getAbsolutePath();
                setCurrentSkin(currentSkinPath);
                if (commitAfterSelect) {
                    commit();
                    close();
                }
            }
        });
        dialog.show();
    }
}
