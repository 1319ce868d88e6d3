/*
 * Keys for user-facing text; each StringsBase subclass maps them to its language's wording.
 */
package info.evravo.android.chocochip.rsc;

/**
 * 文字列リソースの定数
 *
 */
public enum StringsEnum {
	/**
	 * 致命的なエラー
	 */
	CRITICAL_ERROR,
	/**
	 * 致命的なエラーが発生したというメッセージ
	 */
	CRITICAL_ERROR_MESSAGE,
	/**
	 * アプリケーションを強制的に終了する
	 */
	FORCE_TERMINATE,
	/**
	 * 軽度のエラー（動作継続可能）
	 */
	NON_CRITICAL_ERROR,
	/**
	 *	軽度のエラー発生のメッセージ（動作継続可能）
	 */
	NON_CRITICAL_ERROR_MESSAGE,

	/**
	 * アプリケーションを終了する
	 */
	EXIT_APPRICATION,
	/**
	 * アプリケーションを終了することを確認するダイアログのメッセージ
	 */
	EXIT_APPRICATION_MESSAGE,
	/**
	 * 終了Yesボタン
	 */
	EXIT_BUTTON_OK,
	/**
	 * 終了Noボタン
	 */
	EXIT_BUTTON_CANCEL,

	/**
	 * 内部エラーが発生した
	 */
	CRITICAL_ERROR_IN_CHOCOCHIP,

	/**
	 * Constants from here on carry no doc comments; their meaning comes from the text each table
	 * assigns them.
	 */
	GOOGLE_MAP_LAUNCH_FAILED,

	CAMERA_SHUTTER,
	CAMERA_CHANGE_SIZE,
	CAMERA_LAUNCH_FAIL,

	OUT_OF_MEMORY,

	SELECT_A_FILE,
	SELECT_A_DIRECTORY,

	MOVE_TO_PARENT_DIRECTORY,

	FILE_NAME_INPUT,

	COLOR_PICKER_DIALOG_TITLE,
	COLOR_ALPHA,


	/**
	 * The lone semicolon closes the constant list; the enum declares no further members.
	 */
	;
}
