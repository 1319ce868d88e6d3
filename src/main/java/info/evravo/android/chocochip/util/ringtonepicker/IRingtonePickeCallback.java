/*
 * Receives the ringtone picker outcome: a picked ringtone URI, or cancellation.
 */
package info.evravo.android.chocochip.util.ringtonepicker;

import android.net.Uri;

public interface IRingtonePickeCallback {

	public void onRingtonePickCancel();

	public void onRingtonePicked(Uri ringtone);

}
