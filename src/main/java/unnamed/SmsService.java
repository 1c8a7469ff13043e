/*
 * Contract for sending SMS text, building coded requests, and reporting status and mode.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public interface SmsService {
	public abstract int getStatus(MIDlet midlet);
	public abstract void sendSms(String address, String msg);
	public abstract void onMessage(int code, String address, String text);
	public abstract int getMode();
}
