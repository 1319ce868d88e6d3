package info.evravo.android.chocochip.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;

import info.evravo.android.chocochip.ctx.GlobalContextHolder;
import info.evravo.android.chocochip.util.OnMultiChoiceDialogCommit;
import info.evravo.android.chocochip.util.ReflectionUtil;

/**
 * Dialog関係のチップ．
 * 
 */
public class DialogUtil {

	//=========================================
	//ローディングダイアログ
	//=========================================

	/**
	 * ProgressDialogのloadingを作成して表示する
	 * 
	 * @param message
	 */
	public static ProgressDialog showLoading(String message){
		// The dialog is returned after show() so the caller can dismiss it when the work ends.
		ProgressDialog pd = createLoading(message);
		pd.show();
		return pd;
	}

	/**
	 * ProgressDialogのloadingを作成して表示する
	 * 
	 * @param message
	 * @param ctx
	 */
	public static ProgressDialog showLoading(String message, Context ctx){
		ProgressDialog pd = createLoading(message, ctx);
		pd.show();
		return pd;
	}
	/**
	 * ProgressDialogのloadingを作成する
	 * 
	 * @param message
	 */
	public static ProgressDialog createLoading(String message){ 
		ProgressDialog pd = null; 
		// Without an explicit ctx, the dialog is bound to the context GlobalContextHolder holds at
		// the time of this call. Every overload without ctx follows the same rule.
		pd = createLoading(message, GlobalContextHolder.getInstance().getChocochipContext().getContext());
		return pd; 
	} 
	
	/**
	 * ProgressDialogのloadingを作成する．
	 * 
	 * @param message 表示するメッセージ
	 * @param ctx コンテキスト
	 */
	public static ProgressDialog createLoading(String message, Context ctx) { 
		ProgressDialog pd = null; 
		pd = new ProgressDialog(ctx);
		pd.setMessage(message);
		// Not cancelable, so neither the back key nor a touch outside closes it. Whoever holds the
		// returned dialog must call dismiss(), or it stays on screen.
		pd.setCancelable(false);
		return pd; 
	} 
	
	/**
	 * ProgressDialogのloadingを作成して表示する
	 * 
	 * @param messageID
	 */
	public static ProgressDialog showLoading(int messageID){
		ProgressDialog pd = createLoading(messageID);
		pd.show();
		return pd;
	}

	/**
	 * ProgressDialogのloadingを作成して表示する
	 * 
	 * @param messageID
	 * @param ctx
	 */
	public static ProgressDialog showLoading(int messageID, Context ctx){
		ProgressDialog pd = createLoading(messageID, ctx);
		pd.show();
		return pd;
	}
	/**
	 * ProgressDialogのloadingを作成する．
	 * 
	 * @param messageID 表示するメッセージのリソースID
	 */
	public static ProgressDialog createLoading(int messageID){ 
		ProgressDialog pd = null; 
		pd = createLoading(messageID, GlobalContextHolder.getInstance().getChocochipContext().getContext());
		return pd; 
	} 
	
	/**
	 * ProgressDialogのloadingを作成する．
	 * 
	 * @param messageID 表示するメッセージのリソースID
	 * @param ctx コンテキスト
	 */
	public static ProgressDialog createLoading(int messageID, Context ctx) { 
		ProgressDialog pd = null; 
		pd = new ProgressDialog(ctx);
		// getText keeps any styling in the string resource. An unknown ID throws
		// Resources.NotFoundException here, before anything is shown.
		pd.setMessage(ctx.getText(messageID));
		pd.setCancelable(false);
		return pd; 
	} 

	//=========================================
	//メッセージダイアログ
	//=========================================

	/**
	 * アラートダイアログを表示する．
	 * 
	 * @param titleResId タイトルのリソースID
	 * @param messageResId メッセージのリソースID
	 */
	public static void alert(int titleResId, int messageResId) {
		showMessageDialog(titleResId, messageResId);
	} 

	/**
	 * アラートダイアログを表示する
	 * 
	 * @param titleResId タイトルのリソースID
	 * @param messageResId メッセージのリソースID
	 */
	public static void showMessageDialog(int titleResId, int messageResId) {
		// The shown dialog is not returned, so this call gives the caller no handle to close it.
		AlertDialog.Builder alert = createMessageDialog(titleResId, messageResId);
		alert.show(); 
	} 

	/**
	 * アラートダイアログを作成する
	 * 
	 * @param titleResId タイトルのリソースID
	 * @param messageResId メッセージのリソースID
	 */
	public static AlertDialog.Builder createMessageDialog(int titleResId, int messageResId) {
		return createMessageDialog(titleResId, messageResId, GlobalContextHolder.getInstance().getChocochipContext().getContext());
	}

	/**
	 * アラートダイアログを作成する
	 * 
	 * @param titleResId タイトルのリソースID
	 * @param messageResId メッセージのリソースID
	 * @param ctx コンテキスト
	 */
	public static AlertDialog.Builder createMessageDialog(int titleResId, int messageResId, Context ctx) { 
		// The OK button only closes the dialog. The builder is returned unshown, so callers can
		// add more settings before show().
		AlertDialog.Builder alert = new AlertDialog.Builder(ctx) 
		.setTitle(titleResId)
		.setMessage(messageResId).setPositiveButton(android.R.string.ok, 
				new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int whichButton) { 
						dialog.dismiss(); 
					} 
				}) ;
		return alert;
	}

	/**
	 * アラートダイアログを表示する
	 * 
	 * @param title タイトル
	 * @param message メッセージ
	 */
	public static void alert(String title, String message) {
		showMessageDialog(title, message);
	} 

	/**
	 * アラートダイアログを表示する
	 * 
	 * @param title タイトル
	 * @param message メッセージ
	 */
	public static void showMessageDialog(String title, String message) {
		AlertDialog.Builder alert = createMessageDialog(title, message);
		alert.show(); 
	} 

	/**
	 * アラートダイアログを作成する
	 * 
	 * @param title タイトル
	 * @param message メッセージ
	 */
	public static AlertDialog.Builder createMessageDialog(String title, String message) {
		return createMessageDialog(title, message, GlobalContextHolder.getInstance().getChocochipContext().getContext());
	}

	/**
	 * アラートダイアログを作成する
	 * 
	 * @param title タイトル
	 * @param message メッセージ
	 * @param ctx コンテキスト
	 */
	public static AlertDialog.Builder createMessageDialog(String title, String message, Context ctx) { 
		AlertDialog.Builder alert = new AlertDialog.Builder(ctx) 
		.setTitle(title)
		.setMessage(message).setPositiveButton(android.R.string.ok, 
				new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int whichButton) { 
						dialog.dismiss(); 
					} 
				}) ;
		return alert;
	}

	//=========================================
	//確認ダイアログ
	//=========================================

	/**
	 * 確認ダイアログでOK，キャンセルが押されたときに呼ばれるリスナ．
	 */
	public static interface ConfirmDialogListener {
		/**
		 * Both methods get the dialog itself, so an implementation may close it or leave it open.
		 */
		public void onOk(DialogInterface di);
		public void onCancel(DialogInterface di);
	}

	/**
	 * OK時の処理だけを実装するConfirmDialogListener．どちらのボタンでもダイアログを閉じる．
	 */
	public static abstract class ConfirmOkListener implements ConfirmDialogListener {
		/**
		 * The caller's onOk() runs before the dismiss, so it still sees the dialog as shown.
		 */
		@Override
		public void onOk(DialogInterface di) {
			onOk();
			di.dismiss();
		}
		@Override
		public void onCancel(DialogInterface di) {
			// A cancel only closes the dialog; nothing else is notified.
			di.dismiss();
		}
		public abstract void onOk();
	}

	/**
	 * 確認ダイアログを表示する．
	 * 
	 * @param titleResId タイトルのリソースID
	 * @param messageResId メッセージのリソースID
	 * @param listener OKがクリックされたときに実行されるフック
	 */
	public static void showConfirmDialog(int titleResId, int messageResId,
			ConfirmDialogListener listener) {
		createConfirmDialog(titleResId, messageResId, listener).show();
	} 

	/**
	 * 確認ダイアログを表示する．
	 * 
	 * @param titleResId タイトルのリソースID
	 * @param messageResId メッセージのリソースID
	 * @param listener OKがクリックされたときに実行されるフック
	 * @param ctx コンテキスト
	 */
	public static void showConfirmDialog(int titleResId, int messageResId,
			ConfirmDialogListener listener, Context ctx) {
		createConfirmDialog(titleResId, messageResId, listener, ctx).show();
	} 

	/**
	 * 確認ダイアログを作成する
	 * 
	 * @param titleResId タイトルのリソースID
	 * @param messageResId メッセージのリソースID
	 * @param listener OKがクリックされたときに実行されるフック
	 */
	public static AlertDialog.Builder createConfirmDialog(int titleResId, int messageResId,
			final ConfirmDialogListener listener) {
		return createConfirmDialog(titleResId, messageResId, listener, GlobalContextHolder.getInstance().getChocochipContext().getContext());
	}

	/**
	 * 確認ダイアログを作成する
	 * 
	 * @param titleResId タイトルのリソースID
	 * @param messageResId メッセージのリソースID
	 * @param listener OKがクリックされたときに実行されるフック
	 * @param ctx コンテキスト
	 */
	public static AlertDialog.Builder createConfirmDialog(int titleResId, int messageResId,
			final ConfirmDialogListener listener, Context ctx) {
		// The OK and Cancel buttons both forward to the listener, and it receives the dialog so it
		// can decide when to close it. No key listener is set, so the back key cancels the dialog
		// without calling onCancel.
		AlertDialog.Builder alert = new AlertDialog.Builder(ctx) 
		.setTitle(titleResId)
		.setMessage(messageResId).setPositiveButton(android.R.string.ok, 
				new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int whichButton) { 
						// listener is used without a null check, so a listener is required even if
						// only OK matters. ConfirmOkListener covers that case.
						listener.onOk(dialog);
					} 
				}) 
				.setNegativeButton(android.R.string.cancel, 
						new DialogInterface.OnClickListener() { 
							public void onClick(DialogInterface dialog, int whichButton) { 
								listener.onCancel(dialog);
							} 
						});
		return alert;
	}

	/**
	 * 確認ダイアログを表示する
	 * 
	 * @param title タイトル
	 * @param message メッセージ
	 * @param listener OKがクリックされたときに実行されるフック
	 */
	public static void showConfirmDialog(String title, String message,
			ConfirmDialogListener listener) {
		createConfirmDialog(title, message, listener).show();
	} 

	/**
	 * 確認ダイアログを表示する
	 * 
	 * @param title タイトル
	 * @param message メッセージ
	 * @param listener OKがクリックされたときに実行されるフック
	 * @param ctx コンテキスト
	 */
	public static void showConfirmDialog(String title, String message,
			ConfirmDialogListener listener, Context ctx) {
		createConfirmDialog(title, message, listener, ctx).show();
	} 

	/**
	 * 確認ダイアログを作成する
	 * 
	 * @param title タイトル
	 * @param message メッセージ
	 * @param listener OKがクリックされたときに実行されるフック
	 */
	public static AlertDialog.Builder createConfirmDialog(String title, String message,
			final ConfirmDialogListener listener) {
		return createConfirmDialog(title, message, listener, GlobalContextHolder.getInstance().getChocochipContext().getContext());
	}

	/**
	 * 確認ダイアログを作成する
	 * 
	 * @param title タイトル
	 * @param message メッセージ
	 * @param listener OKがクリックされたときに実行されるフック
	 * @param ctx コンテキスト
	 */
	public static AlertDialog.Builder createConfirmDialog(String title, String message,
			final ConfirmDialogListener listener, Context ctx) {
		// Same wiring as the resource-ID variant, with literal title and message text.
		AlertDialog.Builder alert = new AlertDialog.Builder(ctx) 
		.setTitle(title)
		.setMessage(message).setPositiveButton(android.R.string.ok, 
				new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int whichButton) { 
						listener.onOk(dialog);
					} 
				}) 
				.setNegativeButton(android.R.string.cancel, 
						new DialogInterface.OnClickListener() { 
							public void onClick(DialogInterface dialog, int whichButton) { 
								listener.onCancel(dialog);
							} 
						});
		return alert;
	}

	//=========================================
	//シングルチョイスダイアログ
	//=========================================

	/**
	 * シングルチョイスダイアログを表示する
	 * 
	 * @param title タイトル
	 * @param items アイテム名の入った配列
	 * @param checkedItem チェックをつけるアイテム
	 * @param onOk OKがクリックされたときに実行されるフック
	 */
	public static void showSingleChoiceDialog(String title, String[] items, int checkedItem,
			final OnClickListener onOk) {
		createSingleChoiceDialog(title, items, checkedItem, onOk, null).show();
	}

	/**
	 * シングルチョイスダイアログを表示する
	 * 
	 * @param title タイトル
	 * @param items アイテム名の入った配列
	 * @param checkedItem チェックをつけるアイテム
	 * @param onOk OKがクリックされたときに実行されるフック
	 * @param ctx コンテキスト
	 */
	public static void showSingleChoiceDialog(String title, String[] items, int checkedItem,
			final OnClickListener onOk, Context ctx) {
		createSingleChoiceDialog(title, items, checkedItem, onOk, null, ctx).show();
	}

	/**
	 * シングルチョイスダイアログを表示する
	 * 
	 * @param title タイトル
	 * @param items アイテム名の入った配列
	 * @param checkedItem チェックをつけるアイテム
	 * @param onOk OKがクリックされたときに実行されるフック
	 * @param onCancel キャンセルがクリックされたときに実行されるフック
	 */
	public static void showSingleChoiceDialog(String title, String[] items, int checkedItem,
			final OnClickListener onOk, final OnClickListener onCancel) {
		createSingleChoiceDialog(title, items, checkedItem, onOk, onCancel).show();
	}

	/**
	 * シングルチョイスダイアログを表示する
	 * 
	 * @param title タイトル
	 * @param items アイテム名の入った配列
	 * @param checkedItem チェックをつけるアイテム
	 * @param onOk OKがクリックされたときに実行されるフック
	 * @param onCancel キャンセルがクリックされたときに実行されるフック
	 * @param ctx コンテキスト
	 */
	public static void showSingleChoiceDialog(String title, String[] items, int checkedItem,
			final OnClickListener onOk, final OnClickListener onCancel, Context ctx) {
		createSingleChoiceDialog(title, items, checkedItem, onOk, onCancel, ctx).show();
	}

	/**
	 * シングルチョイスダイアログを作成する
	 * 
	 * @param title タイトル
	 * @param items アイテム名の入った配列
	 * @param checkedItem チェックをつけるアイテム
	 * @param onOk OKがクリックされたときに実行されるフック
	 * @param onCancel キャンセルがクリックされたときに実行されるフック
	 */
	public static AlertDialog.Builder createSingleChoiceDialog(final String title, final String[] items, 
			final int checkedItem, final OnClickListener onOk, final OnClickListener onCancel) {
		return createSingleChoiceDialog(title, items, checkedItem, onOk, onCancel, GlobalContextHolder.getInstance().getChocochipContext().getContext());
	}

	/**
	 * シングルチョイスダイアログを作成する
	 * 
	 * @param title タイトル
	 * @param items アイテム名の入った配列
	 * @param checkedItem チェックをつけるアイテム
	 * @param onOk OKがクリックされたときに実行されるフック
	 * @param onCancel キャンセルがクリックされたときに実行されるフック
	 * @param ctx コンテキスト
	 */
	public static AlertDialog.Builder createSingleChoiceDialog(final String title, final String[] items, 
			final int checkedItem, final OnClickListener onOk, final OnClickListener onCancel, Context ctx) {

		// There is no OK button. Tapping an entry is the commit. checkedItem is the entry shown as
		// selected at open; a value outside the list shows no selection.
		AlertDialog.Builder dialog = createSingleChoiceDialogBase(onOk, onCancel, ctx)
		.setTitle(title)
		.setSingleChoiceItems(items, checkedItem,
				new DialogInterface.OnClickListener() {
			// whichButton here is the index of the tapped entry, not a button constant. It is
			// passed to onOk unchanged.
			public void onClick(DialogInterface dialog, int whichButton) { 
				// onOk is called for every tap without a null check, so it must not be null. It
				// runs before the dialog closes, so it can still read the dialog's list state.
				onOk.onClick(dialog, whichButton);
				dialog.dismiss();
			}
		} );
		return dialog;
	}

	// キャンセルボタンとバックキーの処理を共通で設定する
	private static AlertDialog.Builder createSingleChoiceDialogBase(
			final OnClickListener onOk, final OnClickListener onCancel, Context ctx) {
		// Both the cancel button and the back key use the same onCancel. A null onCancel still
		// gives a cancel button that just closes the dialog, and leaves back to the default
		// handling.
		return new AlertDialog.Builder(ctx)
		.setNegativeButton(android.R.string.cancel, onCancel) 
		.setOnKeyListener(new BackKeyListener(onCancel));
	}


	/**
	 * シングルチョイスダイアログを表示する
	 * 
	 * @param title タイトル
	 * @param adapter アダプター
	 * @param checkedItem チェックをつけるアイテム
	 * @param onOk OKがクリックされたときに実行されるフック
	 */
	public static void showSingleChoiceDialog(String title, ListAdapter adapter, int checkedItem,
			final OnClickListener onOk) {
		createSingleChoiceDialog(title, adapter, checkedItem, onOk, null).show();
	}

	/**
	 * シングルチョイスダイアログを表示する
	 * 
	 * @param title タイトル
	 * @param adapter アダプター
	 * @param checkedItem チェックをつけるアイテム
	 * @param onOk OKがクリックされたときに実行されるフック
	 * @param ctx コンテキスト
	 */
	public static void showSingleChoiceDialog(String title, ListAdapter adapter, int checkedItem,
			final OnClickListener onOk, Context ctx) {
		createSingleChoiceDialog(title, adapter, checkedItem, onOk, null, ctx).show();
	}

	/**
	 * シングルチョイスダイアログを表示する
	 * 
	 * @param title タイトル
	 * @param adapter アダプター
	 * @param checkedItem チェックをつけるアイテム
	 * @param onOk OKがクリックされたときに実行されるフック
	 * @param onCancel キャンセルがクリックされたときに実行されるフック
	 */
	public static void showSingleChoiceDialog(String title, ListAdapter adapter, int checkedItem,
			final OnClickListener onOk, final OnClickListener onCancel) {
		createSingleChoiceDialog(title, adapter, checkedItem, onOk, onCancel).show();
	}

	/**
	 * シングルチョイスダイアログを表示する
	 * 
	 * @param title タイトル
	 * @param adapter アダプター
	 * @param checkedItem チェックをつけるアイテム
	 * @param onOk OKがクリックされたときに実行されるフック
	 * @param onCancel キャンセルがクリックされたときに実行されるフック
	 * @param ctx コンテキスト
	 */
	public static void showSingleChoiceDialog(String title, ListAdapter adapter, int checkedItem,
			final OnClickListener onOk, final OnClickListener onCancel, Context ctx) {
		createSingleChoiceDialog(title, adapter, checkedItem, onOk, onCancel, ctx).show();
	}

	/**
	 * シングルチョイスダイアログを作成する
	 * 
	 * @param title タイトル
	 * @param adapter アダプター
	 * @param checkedItem チェックをつけるアイテム
	 * @param onOk OKがクリックされたときに実行されるフック
	 * @param onCancel キャンセルがクリックされたときに実行されるフック
	 */
	public static AlertDialog.Builder createSingleChoiceDialog(final String title, final ListAdapter adapter, 
			final int checkedItem, final OnClickListener onOk, final OnClickListener onCancel) {
		return createSingleChoiceDialog(title, adapter, checkedItem, onOk, onCancel, GlobalContextHolder.getInstance().getChocochipContext().getContext());
	}

	/**
	 * シングルチョイスダイアログを作成する
	 * 
	 * @param title タイトル
	 * @param adapter アダプター
	 * @param checkedItem チェックをつけるアイテム
	 * @param onOk OKがクリックされたときに実行されるフック
	 * @param onCancel キャンセルがクリックされたときに実行されるフック
	 * @param ctx コンテキスト
	 */
	public static AlertDialog.Builder createSingleChoiceDialog(final String title, final ListAdapter adapter, 
			final int checkedItem, final OnClickListener onOk, final OnClickListener onCancel, Context ctx) {

		// Same flow as the String[] variant. The adapter supplies the rows, and whichButton is the
		// adapter position of the tapped row.
		AlertDialog.Builder dialog = createSingleChoiceDialogBase(onOk, onCancel, ctx) 
		.setTitle(title)
		.setSingleChoiceItems(adapter, checkedItem,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) { 
				onOk.onClick(dialog, whichButton);
				dialog.dismiss();
			}
		} );

		return dialog;
	}

	/**
	 * シングルチョイスダイアログを表示する
	 * 
	 * @param titleResId タイトルのリソースID
	 * @param itemResId アイテム名の入った配列のリソースID
	 * @param checkedItem チェックをつけるアイテム
	 * @param onOk OKがクリックされたときに実行されるフック
	 */
	public static void showSingleChoiceDialog(int titleResId, int itemResId, int checkedItem,
			final OnClickListener onOk) {
		createSingleChoiceDialog(titleResId, itemResId, checkedItem, onOk, null).show();
	}

	/**
	 * シングルチョイスダイアログを表示する
	 * 
	 * @param titleResId タイトルのリソースID
	 * @param itemResId アイテム名の入った配列のリソースID
	 * @param checkedItem チェックをつけるアイテム
	 * @param onOk OKがクリックされたときに実行されるフック
	 * @param ctx コンテキスト
	 */
	public static void showSingleChoiceDialog(int titleResId, int itemResId, int checkedItem,
			final OnClickListener onOk, Context ctx) {
		createSingleChoiceDialog(titleResId, itemResId, checkedItem, onOk, null, ctx).show();
	}

	/**
	 * シングルチョイスダイアログを表示する
	 * 
	 * @param titleResId タイトルのリソースID
	 * @param itemResId アイテム名の入った配列のリソースID
	 * @param checkedItem チェックをつけるアイテム
	 * @param onOk OKがクリックされたときに実行されるフック
	 * @param onCancel キャンセルがクリックされたときに実行されるフック
	 */
	public static void showSingleChoiceDialog(int titleResId, int itemResId, int checkedItem,
			final OnClickListener onOk, final OnClickListener onCancel) {
		createSingleChoiceDialog(titleResId, itemResId, checkedItem, onOk, onCancel).show();
	}

	/**
	 * シングルチョイスダイアログを表示する
	 * 
	 * @param titleResId タイトルのリソースID
	 * @param itemResId アイテム名の入った配列のリソースID
	 * @param checkedItem チェックをつけるアイテム
	 * @param onOk OKがクリックされたときに実行されるフック
	 * @param onCancel キャンセルがクリックされたときに実行されるフック
	 * @param ctx コンテキスト
	 */
	public static void showSingleChoiceDialog(int titleResId, int itemResId, int checkedItem,
			final OnClickListener onOk, final OnClickListener onCancel, Context ctx) {
		createSingleChoiceDialog(titleResId, itemResId, checkedItem, onOk, onCancel, ctx).show();
	}

	/**
	 * シングルチョイスダイアログを作成する
	 * 
	 * @param titleResId タイトルのリソースID
	 * @param itemResId アイテム名の入った配列のリソースID
	 * @param checkedItem チェックをつけるアイテム
	 * @param onOk OKがクリックされたときに実行されるフック
	 * @param onCancel キャンセルがクリックされたときに実行されるフック
	 */
	public static AlertDialog.Builder createSingleChoiceDialog(final int titleResId, final int itemResId, 
			final int checkedItem, final OnClickListener onOk, final OnClickListener onCancel) {
		return createSingleChoiceDialog(titleResId, itemResId, checkedItem, onOk, onCancel, GlobalContextHolder.getInstance().getChocochipContext().getContext());
	}

	/**
	 * シングルチョイスダイアログを作成する
	 * 
	 * @param titleResId タイトルのリソースID
	 * @param itemResId アイテム名の入った配列のリソースID
	 * @param checkedItem チェックをつけるアイテム
	 * @param onOk OKがクリックされたときに実行されるフック
	 * @param onCancel キャンセルがクリックされたときに実行されるフック
	 * @param ctx コンテキスト
	 */
	public static AlertDialog.Builder createSingleChoiceDialog(final int titleResId, final int itemResId, 
			final int checkedItem, final OnClickListener onOk, final OnClickListener onCancel, Context ctx) {

		// Same flow as the String[] variant, with the entries read from the array resource
		// itemResId.
		AlertDialog.Builder dialog = createSingleChoiceDialogBase(onOk, onCancel, ctx) 
		.setTitle(titleResId)
		.setSingleChoiceItems(itemResId, checkedItem,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) { 
				onOk.onClick(dialog, whichButton);
				dialog.dismiss();
			}
		} );

		return dialog;
	}

	/**
	 * シングルチョイスダイアログを表示する
	 * 
	 * @param titleResId タイトルのリソースID
	 * @param items アイテム名の入った配列
	 * @param checkedItem チェックをつけるアイテム
	 * @param onOk OKがクリックされたときに実行されるフック
	 */
	public static void showSingleChoiceDialog(int titleResId, String[] items, int checkedItem,
			final OnClickListener onOk) {
		createSingleChoiceDialog(titleResId, items, checkedItem, onOk, null).show();
	}

	/**
	 * シングルチョイスダイアログを表示する
	 * 
	 * @param titleResId タイトルのリソースID
	 * @param items アイテム名の入った配列
	 * @param checkedItem チェックをつけるアイテム
	 * @param onOk OKがクリックされたときに実行されるフック
	 * @param ctx コンテキスト
	 */
	public static void showSingleChoiceDialog(int titleResId, String[] items, int checkedItem,
			final OnClickListener onOk, Context ctx) {
		createSingleChoiceDialog(titleResId, items, checkedItem, onOk, null, ctx).show();
	}

	/**
	 * シングルチョイスダイアログを表示する
	 * 
	 * @param titleResId タイトルのリソースID
	 * @param items アイテム名の入った配列
	 * @param checkedItem チェックをつけるアイテム
	 * @param onOk OKがクリックされたときに実行されるフック
	 * @param onCancel キャンセルがクリックされたときに実行されるフック
	 */
	public static void showSingleChoiceDialog(int titleResId, String[] items, int checkedItem,
			final OnClickListener onOk, final OnClickListener onCancel) {
		createSingleChoiceDialog(titleResId, items, checkedItem, onOk, onCancel).show();
	}

	/**
	 * シングルチョイスダイアログを表示する
	 * 
	 * @param titleResId タイトルのリソースID
	 * @param items アイテム名の入った配列
	 * @param checkedItem チェックをつけるアイテム
	 * @param onOk OKがクリックされたときに実行されるフック
	 * @param onCancel キャンセルがクリックされたときに実行されるフック
	 * @param ctx コンテキスト
	 */
	public static void showSingleChoiceDialog(int titleResId, String[] items, int checkedItem,
			final OnClickListener onOk, final OnClickListener onCancel, Context ctx) {
		createSingleChoiceDialog(titleResId, items, checkedItem, onOk, onCancel, ctx).show();
	}

	/**
	 * シングルチョイスダイアログを作成する
	 * 
	 * @param titleResId タイトルのリソースID
	 * @param items アイテム名の入った配列
	 * @param checkedItem チェックをつけるアイテム
	 * @param onOk OKがクリックされたときに実行されるフック
	 * @param onCancel キャンセルがクリックされたときに実行されるフック
	 */
	public static AlertDialog.Builder createSingleChoiceDialog(final int titleResId, final String[] items, 
			final int checkedItem, final OnClickListener onOk, final OnClickListener onCancel) {
		return createSingleChoiceDialog(titleResId, items, checkedItem, onOk, onCancel, GlobalContextHolder.getInstance().getChocochipContext().getContext());
	}

	/**
	 * シングルチョイスダイアログを作成する
	 * 
	 * @param titleResId タイトルのリソースID
	 * @param items アイテム名の入った配列
	 * @param checkedItem チェックをつけるアイテム
	 * @param onOk OKがクリックされたときに実行されるフック
	 * @param onCancel キャンセルがクリックされたときに実行されるフック
	 * @param ctx コンテキスト
	 */
	public static AlertDialog.Builder createSingleChoiceDialog(final int titleResId, final String[] items, 
			final int checkedItem, final OnClickListener onOk, final OnClickListener onCancel, Context ctx) {

		// Same flow as the String[] variant, with the title taken from a resource ID.
		AlertDialog.Builder dialog = createSingleChoiceDialogBase(onOk, onCancel, ctx)
		.setTitle(titleResId)
		.setSingleChoiceItems(items, checkedItem,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) { 
				onOk.onClick(dialog, whichButton);
				dialog.dismiss();
			}
		} );

		return dialog;
	}

	/**
	 * シングルチョイスダイアログを表示する
	 * 
	 * @param titleResId タイトルのリソースID
	 * @param adapter アダプター
	 * @param checkedItem チェックをつけるアイテム
	 * @param onOk OKがクリックされたときに実行されるフック
	 */
	public static void showSingleChoiceDialog(int titleResId, ListAdapter adapter, int checkedItem,
			final OnClickListener onOk) {
		createSingleChoiceDialog(titleResId, adapter, checkedItem, onOk, null).show();
	}

	/**
	 * シングルチョイスダイアログを表示する
	 * 
	 * @param titleResId タイトルのリソースID
	 * @param adapter アダプター
	 * @param checkedItem チェックをつけるアイテム
	 * @param onOk OKがクリックされたときに実行されるフック
	 * @param ctx コンテキスト
	 */
	public static void showSingleChoiceDialog(int titleResId, ListAdapter adapter, int checkedItem,
			final OnClickListener onOk, Context ctx) {
		createSingleChoiceDialog(titleResId, adapter, checkedItem, onOk, null, ctx).show();
	}

	/**
	 * シングルチョイスダイアログを表示する
	 * 
	 * @param titleResId タイトルのリソースID
	 * @param adapter アダプター
	 * @param checkedItem チェックをつけるアイテム
	 * @param onOk OKがクリックされたときに実行されるフック
	 * @param onCancel キャンセルがクリックされたときに実行されるフック
	 */
	public static void showSingleChoiceDialog(int titleResId, ListAdapter adapter, int checkedItem,
			final OnClickListener onOk, final OnClickListener onCancel) {
		createSingleChoiceDialog(titleResId, adapter, checkedItem, onOk, onCancel).show();
	}

	/**
	 * シングルチョイスダイアログを表示する
	 * 
	 * @param titleResId タイトルのリソースID
	 * @param adapter アダプター
	 * @param checkedItem チェックをつけるアイテム
	 * @param onOk OKがクリックされたときに実行されるフック
	 * @param onCancel キャンセルがクリックされたときに実行されるフック
	 * @param ctx コンテキスト
	 */
	public static void showSingleChoiceDialog(int titleResId, ListAdapter adapter, int checkedItem,
			final OnClickListener onOk, final OnClickListener onCancel, Context ctx) {
		createSingleChoiceDialog(titleResId, adapter, checkedItem, onOk, onCancel, ctx).show();
	}

	/**
	 * シングルチョイスダイアログを作成する
	 * 
	 * @param titleResId タイトルのリソースID
	 * @param adapter アダプター
	 * @param checkedItem チェックをつけるアイテム
	 * @param onOk OKがクリックされたときに実行されるフック
	 * @param onCancel キャンセルがクリックされたときに実行されるフック
	 */
	public static AlertDialog.Builder createSingleChoiceDialog(final int titleResId, final ListAdapter adapter, 
			final int checkedItem, final OnClickListener onOk, final OnClickListener onCancel) {
		return createSingleChoiceDialog(titleResId, adapter, checkedItem, onOk, onCancel, GlobalContextHolder.getInstance().getChocochipContext().getContext());
	}

	/**
	 * シングルチョイスダイアログを作成する
	 * 
	 * @param titleResId タイトルのリソースID
	 * @param adapter アダプター
	 * @param checkedItem チェックをつけるアイテム
	 * @param onOk OKがクリックされたときに実行されるフック
	 * @param onCancel キャンセルがクリックされたときに実行されるフック
	 * @param ctx コンテキスト
	 */
	public static AlertDialog.Builder createSingleChoiceDialog(final int titleResId, final ListAdapter adapter, 
			final int checkedItem, final OnClickListener onOk, final OnClickListener onCancel, Context ctx) {

		// Same flow as the adapter variant, with the title taken from a resource ID.
		AlertDialog.Builder dialog = createSingleChoiceDialogBase(onOk, onCancel, ctx) 
		.setTitle(titleResId)
		.setSingleChoiceItems(adapter, checkedItem,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) { 
				onOk.onClick(dialog, whichButton);
				dialog.dismiss();
			}
		} );

		return dialog;
	}

	//=========================================
	//マルチチョイスダイアログ
	//=========================================

	/**
	 * マルチチョイスダイアログを表示する
	 * 
	 * @param title タイトル
	 * @param items アイテム名の入った配列
	 * @param commit OKがクリックされたときに実行されるフック
	 */
	public static void showMultiChoiceDialog(String title, String[] items,
			final OnMultiChoiceDialogCommit commit) {
		createMultiChoiceDialog(title, items, commit, null).show();
	}
	
	/**
	 * マルチチョイスダイアログを表示する
	 * 
	 * @param title タイトル
	 * @param items アイテム名の入った配列
	 * @param commit OKがクリックされたときに実行されるフック
	 * @param ctx コンテキスト
	 */
	public static void showMultiChoiceDialog(String title, String[] items,
			final OnMultiChoiceDialogCommit commit, Context ctx) {
		createMultiChoiceDialog(title, items, commit, null, ctx).show();
	}

	/**
	 * マルチチョイスダイアログを表示する
	 * 
	 * @param title タイトル
	 * @param items アイテム名の入った配列
	 * @param commit OKがクリックされたときに実行されるフック
	 * @param onCancel キャンセルがクリックされたときに実行されるフック
	 */
	public static void showMultiChoiceDialog(String title, String[] items,
			final OnMultiChoiceDialogCommit commit, final OnClickListener onCancel) {
		createMultiChoiceDialog(title, items, commit, onCancel).show();
	}
	
	/**
	 * マルチチョイスダイアログを表示する
	 * 
	 * @param title タイトル
	 * @param items アイテム名の入った配列
	 * @param commit OKがクリックされたときに実行されるフック
	 * @param onCancel キャンセルがクリックされたときに実行されるフック
	 * @param ctx コンテキスト
	 */
	public static void showMultiChoiceDialog(String title, String[] items,
			final OnMultiChoiceDialogCommit commit, final OnClickListener onCancel, Context ctx) {
		createMultiChoiceDialog(title, items, commit, onCancel, ctx).show();
	}

	/**
	 * マルチチョイスダイアログを作成する
	 * 
	 * @param title タイトル
	 * @param items アイテム名の入った配列
	 * @param commit OKがクリックされたときに実行されるフック
	 * @param onCancel キャンセルがクリックされたときに実行されるフック
	 */
	public static AlertDialog.Builder createMultiChoiceDialog(String title, String[] items,
			final OnMultiChoiceDialogCommit commit, final OnClickListener onCancel) {
		return createMultiChoiceDialog(title, items, commit, onCancel, GlobalContextHolder.getInstance().getChocochipContext().getContext());
	}
	
	/**
	 * マルチチョイスダイアログを作成する
	 * 
	 * @param title タイトル
	 * @param items アイテム名の入った配列
	 * @param commit OKがクリックされたときに実行されるフック
	 * @param onCancel キャンセルがクリックされたときに実行されるフック
	 * @param ctx コンテキスト
	 */
	public static AlertDialog.Builder createMultiChoiceDialog(String title, String[] items,
			final OnMultiChoiceDialogCommit commit, final OnClickListener onCancel, Context ctx) {
		// One flag per entry, sized from items.length, all false at first. This array is both the
		// initial check state given to the dialog and the record of the user's toggles, so index i
		// always matches items[i].
		final boolean[] checkedArray = new boolean[items.length];
		AlertDialog.Builder dialog = new AlertDialog.Builder(ctx)
		.setTitle(title)
		.setMultiChoiceItems(items, checkedArray,
				new DialogInterface.OnMultiChoiceClickListener() {
			public void onClick(DialogInterface dialog,
					int which, boolean isChecked) { 
				// The array is written only here, so it stays equal to the visible checks.
				// Example: with items {"A","B","C"}, checking B, checking C and then unchecking B
				// leaves {false, false, true}.
				if(isChecked) {
					checkedArray[which] = true;
				} else {
					checkedArray[which] = false;//これが必要か要調査
				}
			}}).setPositiveButton(android.R.string.ok, 
					new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface dialog, int whichButton) { 
							// commit gets this same array, not a copy. Changes the hook makes to
							// it stay with this dialog instance. The array is handed over only
							// when OK is pressed; cancel and back never pass it on.
							commit.onCommit(dialog, checkedArray);
						} 
					}) 
		.setNegativeButton(android.R.string.cancel, onCancel)
		.setOnKeyListener(new BackKeyListener(onCancel));
		return dialog;
	}

	/**
	 * マルチチョイスダイアログを表示する
	 * 
	 * @param titleResId タイトルのリソースID
	 * @param itemResId アイテム名が入っているリソースのID
	 * @param itemCount アイテムの個数
	 * @param commit OKがクリックされたときに実行されるフック
	 */
	public static void showMultiChoiceDialog(int titleResId, int itemResId, int itemCount,
			final OnMultiChoiceDialogCommit commit) {
		createMultiChoiceDialog(titleResId, itemResId, itemCount, commit, null).show();
	}
	
	/**
	 * マルチチョイスダイアログを表示する
	 * 
	 * @param titleResId タイトルのリソースID
	 * @param itemResId アイテム名が入っているリソースのID
	 * @param itemCount アイテムの個数
	 * @param commit OKがクリックされたときに実行されるフック
	 * @param ctx コンテキスト
	 */
	public static void showMultiChoiceDialog(int titleResId, int itemResId, int itemCount,
			final OnMultiChoiceDialogCommit commit, Context ctx) {
		createMultiChoiceDialog(titleResId, itemResId, itemCount, commit, null, ctx).show();
	}

	/**
	 * マルチチョイスダイアログを表示する
	 * 
	 * @param titleResId タイトルのリソースID
	 * @param itemResId アイテム名が入っているリソースのID
	 * @param itemCount アイテムの個数
	 * @param commit OKがクリックされたときに実行されるフック
	 * @param onCancel キャンセルがクリックされたときに実行されるフック
	 */
	public static void showMultiChoiceDialog(int titleResId, int itemResId, int itemCount,
			final OnMultiChoiceDialogCommit commit, final OnClickListener onCancel) {
		createMultiChoiceDialog(titleResId, itemResId, itemCount, commit, onCancel).show();
	}

	/**
	 * マルチチョイスダイアログを表示する
	 * 
	 * @param titleResId タイトルのリソースID
	 * @param itemResId アイテム名が入っているリソースのID
	 * @param itemCount アイテムの個数
	 * @param commit OKがクリックされたときに実行されるフック
	 * @param onCancel キャンセルがクリックされたときに実行されるフック
	 * @param ctx コンテキスト
	 */
	public static void showMultiChoiceDialog(int titleResId, int itemResId, int itemCount,
			final OnMultiChoiceDialogCommit commit, final OnClickListener onCancel, Context ctx) {
		createMultiChoiceDialog(titleResId, itemResId, itemCount, commit, onCancel, ctx).show();
	}

	/**
	 * マルチチョイスダイアログを作成する
	 * 
	 * @param titleResId タイトルのリソースID
	 * @param itemResId アイテム名が入っているリソースのID
	 * @param itemCount アイテムの個数
	 * @param commit OKがクリックされたときに実行されるフック
	 * @param onCancel キャンセルがクリックされたときに実行されるフック
	 */
	public static AlertDialog.Builder createMultiChoiceDialog(int titleResId, int itemResId, int itemCount,
			final OnMultiChoiceDialogCommit commit, final OnClickListener onCancel) {
		return createMultiChoiceDialog(titleResId, itemResId, itemCount, commit, onCancel, GlobalContextHolder.getInstance().getChocochipContext().getContext());
	}
	
	/**
	 * マルチチョイスダイアログを作成する
	 * 
	 * @param titleResId タイトルのリソースID
	 * @param itemResId アイテム名が入っているリソースのID
	 * @param itemCount アイテムの個数
	 * @param commit OKがクリックされたときに実行されるフック
	 * @param onCancel キャンセルがクリックされたときに実行されるフック
	 * @param ctx コンテキスト
	 */
	public static AlertDialog.Builder createMultiChoiceDialog(int titleResId, int itemResId, int itemCount,
			final OnMultiChoiceDialogCommit commit, final OnClickListener onCancel, Context ctx) {
		// The size comes from itemCount, not from the resource. itemCount must equal the number of
		// entries in itemResId, because the click listener indexes this array by the entry's
		// position. A smaller count makes a click on a later entry throw
		// ArrayIndexOutOfBoundsException.
		final boolean[] checkedArray = new boolean[itemCount];
		AlertDialog.Builder dialog = new AlertDialog.Builder(ctx)
		.setTitle(titleResId)
		.setMultiChoiceItems(itemResId, checkedArray,
				new DialogInterface.OnMultiChoiceClickListener() {
			public void onClick(DialogInterface dialog,
					int which, boolean isChecked) { 
				if(isChecked) {
					checkedArray[which] = true;
				} else {
					checkedArray[which] = false;//これが必要か要調査
				}
			}}).setPositiveButton(android.R.string.ok, 
					new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface dialog, int whichButton) { 
							commit.onCommit(dialog, checkedArray);
						} 
					}) 
					.setNegativeButton(android.R.string.cancel, onCancel)
					.setOnKeyListener(new BackKeyListener(onCancel));
		return dialog;
	}

	/**
	 * マルチチョイスダイアログを表示する
	 * 
	 * @param titleResId タイトルのリソースID
	 * @param items アイテム名の入った配列
	 * @param itemCount アイテムの個数
	 * @param commit OKがクリックされたときに実行されるフック
	 */
	public static void showMultiChoiceDialog(int titleResId, String[] items, int itemCount,
			final OnMultiChoiceDialogCommit commit) {
		createMultiChoiceDialog(titleResId, items, itemCount, commit, null).show();
	}
	
	/**
	 * マルチチョイスダイアログを表示する
	 * 
	 * @param titleResId タイトルのリソースID
	 * @param items アイテム名の入った配列
	 * @param itemCount アイテムの個数
	 * @param commit OKがクリックされたときに実行されるフック
	 * @param ctx コンテキスト
	 */
	public static void showMultiChoiceDialog(int titleResId, String[] items, int itemCount,
			final OnMultiChoiceDialogCommit commit, Context ctx) {
		createMultiChoiceDialog(titleResId, items, itemCount, commit, null, ctx).show();
	}

	/**
	 * マルチチョイスダイアログを表示する
	 * 
	 * @param titleResId タイトルのリソースID
	 * @param items アイテム名の入った配列
	 * @param itemCount アイテムの個数
	 * @param commit OKがクリックされたときに実行されるフック
	 * @param onCancel キャンセルがクリックされたときに実行されるフック
	 */
	public static void showMultiChoiceDialog(int titleResId, String[] items, int itemCount,
			final OnMultiChoiceDialogCommit commit, final OnClickListener onCancel) {
		createMultiChoiceDialog(titleResId, items, itemCount, commit, onCancel).show();
	}

	/**
	 * マルチチョイスダイアログを表示する
	 * 
	 * @param titleResId タイトルのリソースID
	 * @param items アイテム名の入った配列
	 * @param itemCount アイテムの個数
	 * @param commit OKがクリックされたときに実行されるフック
	 * @param onCancel キャンセルがクリックされたときに実行されるフック
	 * @param ctx コンテキスト
	 */
	public static void showMultiChoiceDialog(int titleResId, String[] items, int itemCount,
			final OnMultiChoiceDialogCommit commit, final OnClickListener onCancel, Context ctx) {
		createMultiChoiceDialog(titleResId, items, itemCount, commit, onCancel, ctx).show();
	}

	/**
	 * マルチチョイスダイアログを作成する
	 * 
	 * @param titleResId タイトルのリソースID
	 * @param items アイテム名の入った配列
	 * @param itemCount アイテムの個数
	 * @param commit OKがクリックされたときに実行されるフック
	 * @param onCancel キャンセルがクリックされたときに実行されるフック
	 */
	public static AlertDialog.Builder createMultiChoiceDialog(int titleResId, String[] items, int itemCount,
			final OnMultiChoiceDialogCommit commit, final OnClickListener onCancel) {
		return createMultiChoiceDialog(titleResId, items, itemCount, commit, onCancel, GlobalContextHolder.getInstance().getChocochipContext().getContext());
	}
	
	/**
	 * マルチチョイスダイアログを作成する
	 * 
	 * @param titleResId タイトルのリソースID
	 * @param items アイテム名の入った配列
	 * @param itemCount アイテムの個数
	 * @param commit OKがクリックされたときに実行されるフック
	 * @param onCancel キャンセルがクリックされたときに実行されるフック
	 * @param ctx コンテキスト
	 */
	public static AlertDialog.Builder createMultiChoiceDialog(int titleResId, String[] items, int itemCount,
			final OnMultiChoiceDialogCommit commit, final OnClickListener onCancel, Context ctx) {
		// The size comes from itemCount, and items.length is ignored. The two must agree, because
		// which indexes this array. Example: 5 items with itemCount 3 fails as soon as entry 3 or
		// 4 is touched.
		final boolean[] checkedArray = new boolean[itemCount];
		AlertDialog.Builder dialog = new AlertDialog.Builder(ctx)
		.setTitle(titleResId)
		.setMultiChoiceItems(items, checkedArray,
				new DialogInterface.OnMultiChoiceClickListener() {
			public void onClick(DialogInterface dialog,
					int which, boolean isChecked) { 
				if(isChecked) {
					checkedArray[which] = true;
				} else {
					checkedArray[which] = false;//これが必要か要調査
				}
			}}).setPositiveButton(android.R.string.ok, 
					new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface dialog, int whichButton) { 
							// Same contract as the String[] variant. Only OK delivers the flags,
							// and the array is the live one shared with the click listener.
							commit.onCommit(dialog, checkedArray);
						} 
					})
					.setNegativeButton(android.R.string.cancel, onCancel)
					.setOnKeyListener(new BackKeyListener(onCancel));
		return dialog;
	}

	//=========================================
	//カスタムダイアログ
	//=========================================

	/**
	 * カスタムダイアログを表示する
	 * 
	 * @param layoutId カスタムさせたいレイアウトのID
	 */
	public static AlertDialog showCustomDialog(int layoutId){
		return showCustomDialog(layoutId, GlobalContextHolder.getInstance().getChocochipContext().getContext());
	}

	/**
	 * カスタムダイアログを表示する
	 * 
	 * @param layoutId カスタムさせたいレイアウトのID
	 * @param ctx コンテキスト
	 */
	public static AlertDialog showCustomDialog(int layoutId, Context ctx){
		// The dialog is returned after show() so the caller can reach the views of layoutId and
		// close it later.
		AlertDialog dialog = createCustomDialog(layoutId, ctx);
		dialog.show();
		return dialog;
	}

	/**
	 * カスタムダイアログを表示する
	 * 
	 * @param layoutId カスタムさせたいレイアウトのID
	 * @param titleId タイトルのresource ID
	 * @param ctx コンテキスト
	 */
	public static AlertDialog showCustomDialog(int layoutId, int titleId, Context ctx){
		AlertDialog dialog = createCustomDialog(layoutId, titleId, ctx);
		dialog.show();
		return dialog;
	}

	/**
	 * カスタムダイアログを表示する
	 * 
	 * @param layoutId カスタムさせたいレイアウトのID
	 * @param title タイトル
	 * @param ctx コンテキスト
	 */
	public static AlertDialog showCustomDialog(int layoutId, String title, Context ctx){
		AlertDialog dialog = createCustomDialog(layoutId, title, ctx);
		dialog.show();
		return dialog;
	}

	/**
	 * カスタムダイアログを作成する
	 * 
	 * @param layoutId カスタムさせたいレイアウトのID
	 */
	public static AlertDialog createCustomDialog(int layoutId){
		return createCustomDialog(layoutId, GlobalContextHolder.getInstance().getChocochipContext().getContext());
	}

	/**
	 * カスタムダイアログを作成する
	 * 
	 * @param layoutId カスタムさせたいレイアウトのID
	 * @param titleId タイトルのresource ID
	 */
	public static AlertDialog createCustomDialog(int layoutId, int titleId){
		return createCustomDialog(layoutId, titleId, GlobalContextHolder.getInstance().getChocochipContext().getContext());
	}

	/**
	 * カスタムダイアログを作成する
	 * 
	 * @param layoutId カスタムさせたいレイアウトのID
	 * @param title タイトル
	 */
	public static AlertDialog createCustomDialog(int layoutId, String title){
		return createCustomDialog(layoutId, title, GlobalContextHolder.getInstance().getChocochipContext().getContext());
	}

	/**
	 * カスタムダイアログを作成する
	 * 
	 * @param layoutId カスタムさせたいレイアウトのID
	 * @param titleId タイトルのresource ID
	 * @param ctx コンテキスト
	 */
	public static AlertDialog createCustomDialog(int layoutId, int titleId, Context ctx){
		AlertDialog.Builder builder = createCustomBuilder(layoutId, ctx);
		builder.setTitle(titleId);
		// The title is set before create(), because the AlertDialog built from this builder does
		// not see later builder calls.
		return builder.create();
	}
	
	/**
	 * カスタムダイアログを作成する
	 * 
	 * @param layoutId カスタムさせたいレイアウトのID
	 * @param title タイトル
	 * @param ctx コンテキスト
	 */
	public static AlertDialog createCustomDialog(int layoutId, String title, Context ctx){
		AlertDialog.Builder builder = createCustomBuilder(layoutId, ctx);
		builder.setTitle(title);
		return builder.create();
	}

	/**
	 * カスタムダイアログを作成する
	 * 
	 * @param layoutId カスタムさせたいレイアウトのID
	 * @param ctx コンテキスト
	 */
	public static AlertDialog createCustomDialog(int layoutId, Context ctx){
		return createCustomBuilder(layoutId, ctx).create();
	}

	/**
	 * Shared by every custom dialog overload. It adds only the inflated view and no buttons or
	 * title, so callers set those on the result.
	 */
	private static AlertDialog.Builder createCustomBuilder(int layoutId, Context ctx){
		LayoutInflater inflater = ReflectionUtil.cast(ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE), LayoutInflater.class, ctx);
		// Inflated with a null parent. Layout attributes on the root element of layoutId therefore
		// have no parent to apply to.
		View layout = inflater.inflate(layoutId, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setView(layout);
		return builder;
	}

	//=========================================
	//テキスト入力ダイアログ
	//=========================================

	/**
	 * テキスト入力ダイアログを作成する
	 */
	public static TextInputDialogBuilder createTextInputDialog(){
		return createTextInputDialog(GlobalContextHolder.getInstance().getChocochipContext().getContext());
	}

	/**
	 * テキスト入力ダイアログを表示する
	 */
	public static TextInputDialogBuilder showTextInputDialog(){
		TextInputDialogBuilder dialog = createTextInputDialog();
		dialog.show();
		return dialog;
	}

	/**
	 * テキスト入力ダイアログを作成する
	 * 
	 * @param ctx コンテキスト
	 */
	public static TextInputDialogBuilder createTextInputDialog(Context ctx){
		// The builder is returned unshown; the show variants call show() on it themselves.
		return new TextInputDialogBuilder(ctx);
	}

	/**
	 * テキスト入力ダイアログを表示する
	 * 
	 * @param ctx コンテキスト
	 */
	public static TextInputDialogBuilder showTextInputDialog(Context ctx){
		TextInputDialogBuilder dialog = createTextInputDialog(ctx);
		dialog.show();
		return dialog;
	}

	/**
	 * テキスト入力ダイアログを作成する
	 * 
	 * @param title ダイアログに表示するタイトル
	 */
	public static TextInputDialogBuilder createTextInputDialog(String title){
		return createTextInputDialog(title, GlobalContextHolder.getInstance().getChocochipContext().getContext());
	}

	/**
	 * テキスト入力ダイアログを表示する
	 * 
	 * @param title ダイアログに表示するタイトル
	 */
	public static TextInputDialogBuilder showTextInputDialog(String title){
		TextInputDialogBuilder dialog = createTextInputDialog(title);
		dialog.show();
		return dialog;
	}

	/**
	 * テキスト入力ダイアログを作成する
	 * 
	 * @param title ダイアログに表示するタイトル
	 * @param ctx コンテキスト
	 */
	public static TextInputDialogBuilder createTextInputDialog(String title, Context ctx){
		TextInputDialogBuilder dialog = new TextInputDialogBuilder(ctx);
		dialog.setTitle(title);
		return dialog;
	}

	/**
	 * テキスト入力ダイアログを表示する
	 * 
	 * @param title ダイアログに表示するタイトル
	 * @param ctx コンテキスト
	 */
	public static TextInputDialogBuilder showTextInputDialog(String title, Context ctx){
		TextInputDialogBuilder dialog = createTextInputDialog(title, ctx);
		dialog.show();
		return dialog;
	}

	/**
	 * テキスト入力ダイアログを作成する
	 * 
	 * @param titleId ダイアログに表示するタイトルのresource ID
	 */
	public static TextInputDialogBuilder createTextInputDialog(int titleId){
		return createTextInputDialog(titleId, GlobalContextHolder.getInstance().getChocochipContext().getContext());
	}

	/**
	 * テキスト入力ダイアログを表示する
	 * 
	 * @param titleId ダイアログに表示するタイトルのresource ID
	 */
	public static TextInputDialogBuilder showTextInputDialog(int titleId){
		TextInputDialogBuilder dialog = createTextInputDialog(titleId);
		dialog.show();
		return dialog;
	}

	/**
	 * テキスト入力ダイアログを作成する
	 * 
	 * @param titleId ダイアログに表示するタイトルのresource ID
	 * @param ctx コンテキスト
	 */
	public static TextInputDialogBuilder createTextInputDialog(int titleId, Context ctx){
		TextInputDialogBuilder dialog = new TextInputDialogBuilder(ctx);
		// The title is set on the builder before it is returned or shown.
		dialog.setTitle(titleId);
		return dialog;
	}

	/**
	 * テキスト入力ダイアログを表示する
	 * 
	 * @param titleId ダイアログに表示するタイトルのresource ID
	 * @param ctx コンテキスト
	 */
	public static TextInputDialogBuilder showTextInputDialog(int titleId, Context ctx){
		TextInputDialogBuilder dialog = createTextInputDialog(titleId, ctx);
		dialog.show();
		return dialog;
	}

	//============================================
	//BackKeyListener
	//============================================

	private static class BackKeyListener implements DialogInterface.OnKeyListener {
		/**
		 * Hook shared with the cancel button of the same dialog. It may be null, and onKey checks
		 * that before each use.
		 */
		private OnClickListener onCancel;

		public BackKeyListener(OnClickListener onCancel){
			this.onCancel = onCancel;
		}
		
		@Override
		public boolean onKey(DialogInterface di, int keyCode, KeyEvent event) {
			// Only the key-down half of a back press is handled, so one press runs onCancel once
			// and not again on key-up. If onCancel is null, or the key is anything else, this
			// returns false and the dialog's default key handling runs. With a null onCancel, back
			// then closes the dialog as an ordinary cancel and no hook is called.
			if(onCancel != null && event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK){
				// The dialog is dismissed before onCancel runs, so the hook always sees an already
				// closed dialog. Returning true then stops the default back handling, so the
				// dialog is not also cancelled a second time.
				di.dismiss();
				// The second argument is the key code, not a button constant. A hook shared with
				// the cancel button gets DialogInterface.BUTTON_NEGATIVE (-2) from a tap but
				// KeyEvent.KEYCODE_BACK (4) from the back key. It must not use that value to tell
				// the two apart by button identity.
				onCancel.onClick(di, keyCode);
				return true;
			} else {
				return false;
			}
		}

	}
}
