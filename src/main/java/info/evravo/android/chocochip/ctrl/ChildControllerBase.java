package info.evravo.android.chocochip.ctrl;

import java.lang.reflect.Method;

public abstract class ChildControllerBase extends ActivityControllerBase {

    /**
     * Every method starting with "on", including inherited ones, is parsed as a possible listener.
     */
    @Override
    protected boolean isIgnoredMethod(Method method) {
        // Every method is checked for listeners.
        return false;
    }

    /**
     * A child never sets the activity's content view.
     */
    @Override
    public final void setRootContentView() {
        // DO NOTHING!
    }
}
