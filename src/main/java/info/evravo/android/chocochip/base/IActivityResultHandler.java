package info.evravo.android.chocochip.base;

import android.content.Intent;

/**
 * Interface class that wraps onActivityResult() of activity.
 */
public interface IActivityResultHandler {

    /**
     * The same signature of onActivityResult() method.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
