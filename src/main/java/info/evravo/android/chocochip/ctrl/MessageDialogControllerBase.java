/*
 * A dialog controller without a layout (root view id 0) that requires subclasses to implement
 * message handling plus positive and negative handlers, which DialogControllerBase then wires as
 * OK and Cancel buttons.
 */
package info.evravo.android.chocochip.ctrl;

import android.content.DialogInterface;

import info.evravo.android.chocochip.msg.GlobalMessageEnvelope;

public abstract class MessageDialogControllerBase extends DialogControllerBase
{
	@Override
	protected int getRootViewId()
	{
		return 0;
	}

	@Override
	public abstract void receiveMessage(
		GlobalMessageEnvelope message);

	public abstract void onNegativeButtonClick(
		DialogInterface dialog,
		int which);

	public abstract void onPositiveButtonClick(
		DialogInterface dialog,
		int which);
}
