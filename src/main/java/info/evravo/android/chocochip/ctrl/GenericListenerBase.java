/*
 * Binds one reflected Method to the controller it runs on. Subclasses implement listener
 * interfaces and forward each callback's arguments here, using genericHandlerWithReturnVal when
 * the callback must return a value.
 */
package info.evravo.android.chocochip.ctrl;

import info.evravo.android.chocochip.util.ReflectionUtil;

import java.lang.reflect.Method;

public class GenericListenerBase
{
    private Method m;
    private ActivityControllerBase controller;

    public GenericListenerBase(Method m, ActivityControllerBase controller)
    {
        this.m = m;
        this.controller = controller;
    }

    protected void genericHandler(Object... args)
    {
        ReflectionUtil.invokeMethod(m, controller, args);
    }

    protected Object genericHandlerWithReturnVal(Object... args)
    {
        return ReflectionUtil.invokeMethod(m, controller, args);
    }
}
