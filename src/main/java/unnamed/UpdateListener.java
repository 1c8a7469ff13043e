/*
 * Callback that receives an update's result, status, progress, speed and three-part version.
 */
package unnamed;

public interface UpdateListener {

	void onUpdate(int result, int status, int progress, int speed, int verMajor, int verMinor, int verFix);
}
