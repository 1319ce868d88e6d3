/*
 * English string table: a static initializer fills one shared map from StringsEnum keys to English
 * text when the class loads, and getString only reads that map. StringsHolder picks this class for
 * an English locale and falls back to it for any locale without its own table.
 */
package info.evravo.android.chocochip.rsc;

import java.util.HashMap;
import java.util.Map;

public class StringsEN extends StringsBase {
	/**
	 * Static, so all instances share the same entries; nothing in this class writes the map after
	 * the static block.
	 */
	private static Map<StringsEnum, String> map = new HashMap<StringsEnum, String>();
	static {
		map.put(StringsEnum.CRITICAL_ERROR, "Critical Error");
		map.put(StringsEnum.CRITICAL_ERROR_MESSAGE, "Sorry. A critical error occurred.");
		map.put(StringsEnum.FORCE_TERMINATE, "Terminate");
		map.put(StringsEnum.NON_CRITICAL_ERROR, "Error");
		map.put(StringsEnum.NON_CRITICAL_ERROR_MESSAGE, "Sorry. An error occurred.");
		map.put(StringsEnum.EXIT_APPRICATION, "Exit application");
		map.put(StringsEnum.EXIT_APPRICATION_MESSAGE, "Are you sure to exit? (Tap OK or push the back button.)");
		map.put(StringsEnum.EXIT_BUTTON_OK, "OK");
		map.put(StringsEnum.EXIT_BUTTON_CANCEL, "Cancel");
		map.put(StringsEnum.CRITICAL_ERROR_IN_CHOCOCHIP, "An critical error occured in framework.");

		map.put(StringsEnum.GOOGLE_MAP_LAUNCH_FAILED, "Failed to launch Google Map.");

		map.put(StringsEnum.CAMERA_SHUTTER, "Shoot!");
		map.put(StringsEnum.CAMERA_CHANGE_SIZE, "Change photo size.");
		map.put(StringsEnum.CAMERA_LAUNCH_FAIL, "Failed to launch the camera.");

		map.put(StringsEnum.OUT_OF_MEMORY, "Sorry, cannot continue because the application is running short of memory.");

		map.put(StringsEnum.SELECT_A_DIRECTORY, "Select a directory.");
		map.put(StringsEnum.SELECT_A_FILE, "Select a file");

		map.put(StringsEnum.MOVE_TO_PARENT_DIRECTORY, "move up");

		map.put(StringsEnum.FILE_NAME_INPUT, "File Name");

		map.put(StringsEnum.COLOR_PICKER_DIALOG_TITLE, "Select Color");
		map.put(StringsEnum.COLOR_ALPHA, "Transparency");

	}
	@Override
	public String getString(StringsEnum key) {
		// A key with no entry, or a null key, yields null from HashMap.get.
		return map.get(key);
	}
}
