/*
 * Holds one process-wide ChocoChipContext in an eagerly created singleton, so code without a
 * context reference can reach it; the slot stays null until setChocochipContext is called.
 */
package info.evravo.android.chocochip.ctx;

/**
 * ChocoChipのグローバルコンテキストを保持するクラスです。
 */
public class GlobalContextHolder {
    
    private static final GlobalContextHolder instance = new GlobalContextHolder();

    private ChocoChipContext chocochipContext;
    
    private GlobalContextHolder() {
    }
    
    /**
     * @return the chocochipContext
     */
    public ChocoChipContext getChocochipContext() {
        return chocochipContext;
    }

    /**
     * @param chocochipContext
     *            the chocochipContext to set
     */
    public void setChocochipContext(final ChocoChipContext chocochipContext) {
        this.chocochipContext = chocochipContext;
    }

    public static GlobalContextHolder getInstance() {
        return instance;
    }
    
    /**
     * True while no context is set, both before the first setChocochipContext and after it is set
     * back to null.
     */
    public static boolean hasFinished() {
        return getInstance() == null || getInstance().chocochipContext == null;
    }

}
