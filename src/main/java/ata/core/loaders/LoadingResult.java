package ata.core.loaders;

/**
 * What a loader delivers: the data, or isSuccessful false when the call failed.
 */
public class LoadingResult<T> {

	public final boolean isSuccessful;
	public final T data;

	public LoadingResult(boolean isSuccessful, T data) {
		this.isSuccessful = isSuccessful;
		this.data = data;
	}
}
