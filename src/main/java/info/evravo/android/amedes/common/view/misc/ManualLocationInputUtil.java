/*
 * Opens a location input's suggestion dropdown after a fixed delay, posted on the calling thread.
 */
package info.evravo.android.amedes.common.view.misc;

import android.os.Handler;

import info.evravo.android.amedes.base.constants.AmedesClientConstants;
import info.evravo.android.amedes.common.view.parts.ManualLocationInput;

public class ManualLocationInputUtil
{

    public static void showContentAssist(final ManualLocationInput input)
    {
        // A Handler built this way binds to the calling thread's Looper, so the method must be
        // called from a thread that has one, normally the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                input.showContentsAssist();
            }
        }, AmedesClientConstants.DIALOG_EDITTEXT_SHOWDROPDOWN_DELAY);
    }
}
