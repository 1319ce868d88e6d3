/*
 * Contract for mapping a message type to the controller classes that should receive it.
 */
package info.evravo.android.chocochip.msg;

import info.evravo.android.chocochip.ctrl.IController;

public interface IGlobalMessageRouter {
	public void init();
	public Class<? extends IController>[] getControllersFor(IGlobalMessageTypeEnum type);

}
