/*
 * Declares what every controller offers: lifecycle callbacks, moves between foreground and
 * background, its root view and child controllers, and sending or receiving global messages tagged
 * with a message type.
 */
package info.evravo.android.chocochip.ctrl;

import android.view.View;

import info.evravo.android.chocochip.msg.GlobalMessageEnvelope;
import info.evravo.android.chocochip.msg.IGlobalMessageTypeEnum;

import java.util.List;

public interface IController
{
	public abstract List<ChildControllerBase> getChildren();

	public abstract void onDestroy();

	public abstract void onResume();

	public abstract void onPause();

	public abstract void onStop();

	public abstract void onRegister();

	public abstract void onMoveToForeground();

	public abstract void onMoveToBackground();

	public abstract void setRootContentView();

	public abstract View getRootView();

	public abstract boolean isSustainable();

	public abstract void receiveMessage(
		GlobalMessageEnvelope message);

	public abstract void sendMessage(
		IGlobalMessageTypeEnum messageType);

	public abstract void sendMessage(
		IGlobalMessageTypeEnum messageType,
		Object data);

	/**
	 * A call with exactly one data argument binds to the single-Object overload, because Java
	 * picks a non-varargs overload before a varargs one.
	 */
	public abstract void sendMessage(
		IGlobalMessageTypeEnum messageType,
		Object... data);
}
