package info.evravo.android.chocochip.util.camera;

/**
 * The picture CameraActivity returns. Either array may be null and the sizes 0 when the activity
 * did not supply them.
 */
public class PictureResult {
	private final byte[] rawData;
	private final byte[] jpegData;
	private final int width;
	private final int height;

	public PictureResult(byte[] rawData, byte[] jpegData, int width, int height) {
		this.rawData = rawData;
		this.jpegData = jpegData;
		this.width = width;
		this.height = height;
	}

}
