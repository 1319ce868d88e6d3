/*
 * Describes a message type by its Message what code and foreground request.
 */
package info.evravo.android.chocochip.msg;

public interface IGlobalMessageTypeEnum {
	public int getWhat();
	/**
	 * イベントを処理するコントローラーを前面に表示するか
	 * @return 前面表示するときにtrue
	 */
	public boolean requestForeground();
}
