/*
 * Checked exception built either from a wrapped cause or from a plain message.
 */
package info.evravo.amedes.ported.model.logic;

public class GetImageUrlException extends Exception {

	public GetImageUrlException(Throwable e) {
		super(e);
	}

	public GetImageUrlException(final String msg) {
		super(msg);
	}

}
