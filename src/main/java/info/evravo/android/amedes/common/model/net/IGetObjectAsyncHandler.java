/*
 * Generic callback pair delivering either a result of type T or a failure.
 */
package info.evravo.android.amedes.common.model.net;

public interface IGetObjectAsyncHandler<T> {

	void onSuccess(T result);
	
	void onFailure(Throwable e);

}
