/*
 * Builds an AlertDialog with a path label and a list for browsing the filesystem: load mode picks
 * a file by tapping it, and save mode picks a directory, then asks for a file name after OK. The
 * constructor stores the settings and init() builds the views and buttons and resolves the
 * starting directory. updateView() refills the list with the current directory itself as a
 * "parent" row, followed by its directories and then its files, filtered by extension. Item taps
 * and the back key change currentDir and depth and call updateView again; a finished choice sets
 * selectedFile and notifies OnFileSelectListener. show() creates the dialog, so it must run before
 * dismiss().
 */
package info.evravo.android.chocochip.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import info.evravo.android.chocochip.rsc.StringsBase;
import info.evravo.android.chocochip.rsc.StringsEnum;
import info.evravo.android.chocochip.rsc.StringsHolder;
import info.evravo.android.chocochip.util.ReflectionUtil;
import info.evravo.android.chocochip.util.SoftKeyboardUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * ファイルセレクタ・ダイアログを表示する
 */
public class FileSelectorDialog {

	/** ダイアログビルダ */
	private AlertDialog.Builder builder = null;

	/** ベースとなるビュー */
	private LinearLayout base = null;

	/** 現在のディレクトリのパスを表示するビュー */
	private TextView text = null;

	/** リストビュー */
	private ListView list = null;

	/** ダイアログ */
	private AlertDialog dialog = null;

	/**
	 * Notified of a selection or a cancel; may stay null, and every call site checks for that.
	 */
	private OnFileSelectListener onFileSelectListener = null;

	/** root */
	private static final String ROOT = File.separator;
	
	/** 現在のディレクトリ */
	private File currentDir = null;

	/** デフォルトで表示するディレクトリ */
	private String defaultDir = null;

	/** デフォルトで表示するファイル */
	private String defaultFileName = null;

	/** 選択済み */
	private File selectedFile = null;

	/** 階層の深さ */
	private int depth = 0;

	/** コンテキスト */
	private Context context = null;

	/** フィルタ処理対象とする拡張子 */
	private String extension = null;

	/** 保存モードフラグ */
	private boolean isSaveMode = false;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *                  コンテキスト
	 * @param defaultFileName
	 *                  デフォルトファイル名
	 * @param defaultDir
	 *                  デフォルトディレクトリ
	 * @param saveMode
	 *                  保存モード or ロードモード
	 */
	public FileSelectorDialog(Context context, String defaultFileName, String defaultDir, boolean saveMode) {
		// A null extension means no filtering in updateView.
		this(context, null, defaultFileName, defaultDir, saveMode);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *                  コンテキスト
	 * @param extension
	 *                  フィルタ処理対象とする拡張子
	 * @param defaultFileName
	 *                  デフォルトファイル名
	 * @param defaultDir
	 *                  デフォルトディレクトリ
	 * @param saveMode
	 *                  保存モード or ロードモード
	 */
	public FileSelectorDialog(Context context, String extension, String defaultFileName, String defaultDir, boolean saveMode) {
		this.context = context;
		this.extension = extension;
		this.defaultDir = defaultDir;
		// Without a default directory, browsing starts at the filesystem root.
		if (defaultDir == null) {
			this.defaultDir = ROOT;
		}
		this.defaultFileName = defaultFileName;
		this.isSaveMode = saveMode;
		builder = new AlertDialog.Builder(context);
		this.init();
	}

	/**
	 * 初期化処理
	 */
	private void init() {
		StringsBase sb = StringsHolder.getInstance().getStrings();
		// The title tells the user whether a directory (save) or a file (load) is expected.
		if (isSaveMode) {
			builder.setTitle(sb.getString(StringsEnum.SELECT_A_DIRECTORY));
		} else {
			builder.setTitle(sb.getString(StringsEnum.SELECT_A_FILE));
		}
		base = new LinearLayout(context);
		base.setOrientation(LinearLayout.VERTICAL);
		new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		// The same LinearLayout is passed, so views added to it below still appear in the dialog.
		builder.setView(base);

		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		text = new TextView(context);
		base.addView(text, textParams);
		list = new ListView(context);
		list.setOnItemClickListener(new OnFileItemClick());
		LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		list.setBackgroundColor(Color.DKGRAY);
		list.setScrollingCacheEnabled(false);
		base.addView(list, listParams);

		// Only save mode gets OK; in load mode, tapping a file completes the selection.
		if (isSaveMode) {
			builder.setPositiveButton(context.getText(android.R.string.ok),
					new OnOkListener());
		}
		builder.setNegativeButton(context.getText(android.R.string.cancel),
				new OnCancelListener());
		builder.setOnKeyListener(new OnBackKeyListener());

		// A missing path falls back to root, and an existing file is replaced by its parent, e.g.
		// "/sdcard/a.txt" opens "/sdcard". depth starts at 0 here.
		currentDir = new File(defaultDir);
		if (!currentDir.exists()) {
			currentDir = new File(ROOT);
		} else if (!currentDir.isDirectory()) {
			currentDir = currentDir.getParentFile();
		}
		updateView();
	}

	/**
	 * フィルタ処理対象とする拡張子を変更する ※FileSelectorDialog生成後に変更可能です。
	 * 
	 * @param extension
	 *            フィルタ処理対象とする拡張子
	 */
	public void setFilterExtension(String extension) {
		// Takes effect at the next updateView, not on the list already shown.
		this.extension = extension;
	}

	/**
	 * セレクタのリスト・ビューの背景色を変える 元の背景色はDKGRAYとしている。 元の背景色が不適切な場合に変更する
	 * 
	 * @param color
	 *            色
	 */
	public void setListBackgroundColor(int color) {
		list.setBackgroundColor(color);
	}

	/**
	 * @return builder
	 */
	public AlertDialog.Builder getBuilder() {
		return builder;
	}

	/**
	 * ファイルセレクタ・ダイアログを表示する
	 */
	public void show() {
		// A new dialog is created from the builder on each call; dismiss() relies on this field
		// having been set.
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * ダイアログを閉じる
	 */
	public void dismiss() {
		dialog.dismiss();
	}

	/**
	 * @return onFileSelectListener
	 */
	public OnFileSelectListener getOnFileSelectListener() {
		return onFileSelectListener;
	}

	/**
	 * @param onFileSelectListener
	 *            セットする onFileSelectListener
	 */
	public void setOnFileSelectListener(OnFileSelectListener onFileSelectListener) {
		this.onFileSelectListener = onFileSelectListener;
	}

	/**
	 * @return selectedFile
	 */
	public File getSelectedFile() {
		return selectedFile;
	}

	/**
	 * 「OK」ボタン押下
	 */
	private class OnOkListener implements DialogInterface.OnClickListener {
		/**
		 * @see DialogInterface.OnClickListener#onClick(DialogInterface, int)
		 */
		@Override
		public void onClick(final DialogInterface dialogInterface, int which) {
			if (!currentDir.isDirectory()) {
				throw new InternalError();
			}
			// ファイルセレクタ・ダイアログを閉じてファイル名入力ダイアログを開く
			FileSelectorDialog.this.dialog.dismiss();
			TextInputDialogBuilder builder = DialogUtil.createTextInputDialog(
					StringsHolder.getInstance().getStrings().getString(StringsEnum.FILE_NAME_INPUT), context);
			builder.setText(defaultFileName);
			
			// Preselects the base name: "image.png" selects "image"; "data" and ".cfg" (dot at
			// index 0) select the whole name. defaultFileName must be non-null here.
			int selstart = defaultFileName.length();
			int selend = selstart;
			
			// 拡張子の手前までを選択状態にする
			if (defaultFileName.indexOf('.') > 0) {
				selend = defaultFileName.indexOf('.');
			}
			builder.getEditText().setSelection(0, selend);

			builder.getBuilder().setMessage(currentDir.getAbsolutePath());
			builder.setOnTextInputListener(new TextInputDialogBuilder.OnTextInputListener() {
				@Override
				public void onTextInput(String text) { // ＯＫ
					// The typed name is joined to the current directory; the file is not checked
					// for existence.
					selectedFile = new File(currentDir, text);
					if (onFileSelectListener != null) {
						onFileSelectListener.onFileSelect(selectedFile);
					}
				}
				@Override
				public void onCancel() {
					if (onFileSelectListener != null) {
						onFileSelectListener.onCancel();
					}
				}
			});
			AlertDialog dialog = builder.create();

			// ファイル名入力画面を開いたときにソフトキーボードを開く
			SoftKeyboardUtil.showOnDialogOpen(dialog, builder.getEditText(), context);
			dialog.show();
		}
	}

	/**
	 * 「Cancel」ボタン押下
	 */
	private class OnCancelListener implements DialogInterface.OnClickListener {
		/**
		 * @see DialogInterface.OnClickListener#onClick(DialogInterface, int)
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The listener is told before the dialog closes.
			if (onFileSelectListener != null) {
				onFileSelectListener.onCancel();
			}
			dialog.dismiss();
		}
	}

	/**
	 * バックキーを取得するリスナ
	 */
	private class OnBackKeyListener implements DialogInterface.OnKeyListener {
		/**
		 * @see DialogInterface.OnKeyListener#onKey(DialogInterface, int, KeyEvent)
		 */
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& keyCode == KeyEvent.KEYCODE_BACK) {
				// depth counts directories entered from the list, so back climbs only those; at
				// depth 0 it returns false and leaves the key to the dialog's default handling.
				if (depth > 0) {
					decrementDepth();
					currentDir = currentDir.getParentFile();
					updateView();
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * ファイル・クリック時
	 */
	private class OnFileItemClick implements AdapterView.OnItemClickListener {
		/**
		 * @see AdapterView.OnItemClickListener#onItemClick(AdapterView, View, int, long)
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 先頭の項目は親ディレクトリへの移動
			if (position == 0 && currentDir.getParentFile() != null) {
				currentDir = currentDir.getParentFile();
				decrementDepth();
				updateView();
			} else {
				// The parent-directory row at root has nowhere to go.
				if (position == 0) {
					return;
				}
				File file = ReflectionUtil.cast(
						list.getItemAtPosition(position),
						File.class);
				if (file.isDirectory()) {
					currentDir = file;
					// Each directory entered raises depth by one, so back can later climb it.
					depth++;
					updateView();
				} else {
					// In save mode tapping a file does nothing; the name is entered after OK.
					if (!isSaveMode) {
						selectedFile = file;
						if (onFileSelectListener != null) {
							onFileSelectListener.onFileSelect(selectedFile);
						}
						dialog.dismiss();
					}
				}
			}
		}
	}

	/**
	 * リストに返すアダプタ
	 */
	private class FileListAdapter extends ArrayAdapter<File> {
		/**
		 * @param context
		 *            コンテキスト
		 * @param objects
		 *            リスト
		 */
		public FileListAdapter(Context context, List<File> objects) {
			// A platform single-line layout supplies the row view; getView replaces its text.
			super(context, android.R.layout.simple_dropdown_item_1line, objects);
		}

		/**
		 * @see android.widget.ArrayAdapter#getView(int, View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			TextView text = ReflectionUtil.cast(view, TextView.class, getContext());
			String str = null;
			File file = getItem(position);
			view.setEnabled(true);

			// Identity comparison picks out row 0, which holds the currentDir object itself, not
			// an entry from listFiles.
			if (file == currentDir) {
				str = StringsHolder.getInstance().getStrings().getString(
						StringsEnum.MOVE_TO_PARENT_DIRECTORY);
				// At the root the parent row is shown disabled.
				if (currentDir.getParent() == null) {
					view.setEnabled(false);
				}
			} else {
				str = file.getName();
				if (file.isDirectory()) {
					// Directories get a trailing separator, e.g. "Music/", to tell them from
					// files.
					str += File.separator;
				}
			}
			text.setText(str);
			return view;
		}
	}

	/**
	 * Floors at 0: moving up through row 0 past the starting directory leaves depth at 0, so back
	 * then goes to the dialog instead.
	 */
	private void decrementDepth() {
		depth--;
		if (depth < 0) {
			depth = 0;
		}
	}

	/**
	 * ビューを更新する
	 */
	private void updateView() {
		// Every path into this method should leave currentDir as a directory; anything else raises
		// an InternalError.
		if (!currentDir.isDirectory()) {
			throw new InternalError();
		}
		text.setText(currentDir.getAbsolutePath());
		List<File> values = new ArrayList<File>();
		values.add(currentDir);
		// listFiles returns null when the directory cannot be listed; that case is replaced by an
		// empty array below.
		File[] files = currentDir.listFiles();

		if (extension != null && files != null) {
			// フィルタ処理対象の拡張子がセットされていたらフィルタ処理をする。
			List<File> tmpFiles = new ArrayList<File>();

			for (File file : files) {
				// Directories always pass; with extension "txt", "a.txt" is kept and "a.txt.bak"
				// dropped, and the match is case-sensitive.
				if (file.isDirectory() || file.getName().endsWith("." + extension)) {
					tmpFiles.add(file);
				}
			}

			files = tmpFiles.toArray(new File[0]);
		}

		// ファイルがnullの場合、空のFileのコレクションとして処理する。
		if (files == null) {
			files = new File[0];
		}

		// Arrays.asList wraps the array, so sorting reorders the array in place.
		List<File> fileList = Arrays.asList(files);

		Collections.sort(fileList, new Comparator<File>() {

			@Override
			public int compare(File f1, File f2) {
				// Directories come before files, and each group is ordered by name ignoring case.
				if (f1.isDirectory() == f2.isDirectory()) {
					return f1.getName().compareToIgnoreCase(f2.getName());
				} else {
					// ファイルはディレクトリより後ろに来るようにする。
					if (f1.isDirectory()) {
						return -1;
					} else if (f2.isDirectory()) {
						return 1;
					} else {
						return 0;
					}
				}
			}
		});

		if (files != null) {
			values.addAll(fileList);
		}
		// A new adapter is set for each update, replacing the previous rows.
		list.setAdapter(new FileListAdapter(context, values));
	}

	/**
	 * ファイル選択リスナ
	 */
	public abstract static class OnFileSelectListener {
		/**
		 * ファイルが選択された
		 * 
		 * @param selectedFile
		 *            選択されたファイル
		 */
		public abstract void onFileSelect(File selectedFile);

		/**
		 * キャンセル
		 */
		public void onCancel() {
		}
	}
}
