/*
 * Adapts the dialog click, cancel and key callbacks to one reflected controller method, passing
 * each callback's arguments through unchanged, so the handler's parameters must match that
 * callback.
 */
package info.evravo.android.chocochip.ctrl;

import android.content.DialogInterface;
import android.view.KeyEvent;

import info.evravo.android.chocochip.util.ReflectionUtil;

import java.lang.reflect.Method;

public class DialogInterfaceGenericListener extends GenericListenerBase implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener, DialogInterface.OnKeyListener
{
    public DialogInterfaceGenericListener(Method m, ActivityControllerBase controller)
    {
        super(m, controller);
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        genericHandler(dialog, which);
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        genericHandler(dialog);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        Object ret = genericHandlerWithReturnVal(dialog, keyCode, event);
        // The handler's result is unboxed directly, with no null-to-false default as in
        // ViewGenericListener.
        return ReflectionUtil.cast(ret, Boolean.class).booleanValue();
    }
}
