/*
 * Declares the two outcomes a picture request reports: a PictureResult when a picture is taken, or
 * a cancellation.
 */
package info.evravo.android.chocochip.util.camera;

public interface IPictureCallback {

	void onPictureTaken(PictureResult pictureResult);
	void onCanceled();
	
}
