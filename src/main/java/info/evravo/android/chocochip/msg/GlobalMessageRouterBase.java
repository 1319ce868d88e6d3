/*
 * Holds a table from message type to controller classes that subclasses fill through addRoute and
 * router lookups read.
 */
package info.evravo.android.chocochip.msg;

import info.evravo.android.chocochip.ctrl.IController;

import java.util.HashMap;
import java.util.Map;

public abstract class GlobalMessageRouterBase implements IGlobalMessageRouter {
	private Map<IGlobalMessageTypeEnum, Class<? extends IController>[]> map = new HashMap<IGlobalMessageTypeEnum, Class<? extends IController>[]>();

	/**
	 * メッセージタイプとコントローラーのルーティングを定義する
	 * @param gmt メッセージタイプ（enumeration）
	 * @param clazz 処理コントローラーのクラス
	 */
	protected final void addRoute(IGlobalMessageTypeEnum gmt, Class<? extends IController>... clazz) {
		// A second route for the same type replaces the first; the varargs array itself is stored.
		map.put(gmt, clazz);
	}

	/**
	 * 指定のメッセージタイプに対応するコントローラーを返す。
	 * 登録されていない場合はnullを返す。
	 */
	public final Class<? extends IController>[] getControllersFor(IGlobalMessageTypeEnum type) {
		return map.get(type);
	}


}
