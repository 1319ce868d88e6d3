/*
 * Japanese string table built the same way as the English one: a static block fills a shared map
 * once at class load, and getString returns the mapped text or null for an unmapped key.
 * StringsHolder selects it only when the current locale equals Locale.JAPAN.
 */
package info.evravo.android.chocochip.rsc;

import java.util.HashMap;
import java.util.Map;

public class StringsJP extends StringsBase {
	/**
	 * Shared by every instance; entries are set once in the static block below.
	 */
	private static Map<StringsEnum, String> map = new HashMap<StringsEnum, String>();
	static {
		map.put(StringsEnum.CRITICAL_ERROR, "致命的なエラー");
		map.put(StringsEnum.CRITICAL_ERROR_MESSAGE, "申し訳ありません。致命的なエラーが発生しました。");
		map.put(StringsEnum.FORCE_TERMINATE, "強制終了");
		map.put(StringsEnum.NON_CRITICAL_ERROR, "エラー");
		map.put(StringsEnum.NON_CRITICAL_ERROR_MESSAGE, "申し訳ありません。エラーが発生しました。");
		map.put(StringsEnum.EXIT_APPRICATION, "アプリケーションの終了");
		map.put(StringsEnum.EXIT_APPRICATION_MESSAGE, "アプリケーションを終了します。よろしいですか？(もう一度 Back ボタンを押しても終了します)");
		map.put(StringsEnum.EXIT_BUTTON_OK, "OK");
		map.put(StringsEnum.EXIT_BUTTON_CANCEL, "キャンセル");
		map.put(StringsEnum.CRITICAL_ERROR_IN_CHOCOCHIP, "フレームワーク内で致命的なエラーが発生しました。");
		map.put(StringsEnum.GOOGLE_MAP_LAUNCH_FAILED, "Google Mapの起動に失敗しました。");

		map.put(StringsEnum.CAMERA_SHUTTER, "撮影");
		map.put(StringsEnum.CAMERA_CHANGE_SIZE, "画像サイズ変更");
		map.put(StringsEnum.CAMERA_LAUNCH_FAIL, "カメラの起動に失敗しました。");

		map.put(StringsEnum.OUT_OF_MEMORY, "申し訳ありません。メモリが不足しているため、アプリケーションの実行を継続できません。");

		map.put(StringsEnum.SELECT_A_DIRECTORY, "保存先選択");
		map.put(StringsEnum.SELECT_A_FILE, "ファイル選択");

		map.put(StringsEnum.MOVE_TO_PARENT_DIRECTORY, "1つ上へ");

		map.put(StringsEnum.FILE_NAME_INPUT, "ファイル名入力");

		map.put(StringsEnum.COLOR_PICKER_DIALOG_TITLE, "色選択");
		map.put(StringsEnum.COLOR_ALPHA, "透過度");
}
	@Override
	public String getString(StringsEnum key) {
		// Same lookup rules as the English table: a missing or null key gives null.
		return map.get(key);
	}
}
