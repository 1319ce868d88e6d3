/*
 * Gives model subclasses a static getContext that reads the shared Context from the
 * GlobalContextHolder singleton on every call.
 */
package info.evravo.android.chocochip.model;

import android.content.Context;

import info.evravo.android.chocochip.ctx.GlobalContextHolder;

/**
 * ChocoChip Model用基底クラス
 */

public abstract class ChocoChipModelBase {
    /**  コンテキスト */
    protected static final Context getContext() {
        return GlobalContextHolder.getInstance().getChocochipContext().getContext();
    }
}
