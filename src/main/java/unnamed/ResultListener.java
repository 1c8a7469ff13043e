/*
 * Receives an integer outcome code from an asynchronous operation.
 */
package unnamed;

public interface ResultListener {
	public abstract void onResult(int code);
}
