/*
 * Callback that receives a manual location input as a string.
 */
package info.evravo.android.amedes.common.view.misc;

public interface OnManualLocationInputListener
{
    void onInput(String input);
}
