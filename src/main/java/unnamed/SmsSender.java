package unnamed;

import javax.microedition.io.Connector;

import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SmsSender implements Runnable, SmsService {

	private String port;
	protected String address;
	protected String message;

	protected ResultListener listener;

	/**
	 * The fixed number and empty text set here are never read by sendSms.
	 */
	public SmsSender(ResultListener resultListener) {

		this.listener = resultListener;
		port = "50000";

		address = "10086";
		message = "";
	}
	private SmsSender(ResultListener listener2, String address2,
			String message2) {
		this.listener = listener2;
		port = "50000";

		address = address2;
		message = message2;
	}
	public void run() {
		try {

			MessageConnection mc = (MessageConnection) Connector
					.open(address);

			TextMessage msg;

			(msg = (TextMessage) mc.newMessage(MessageConnection.TEXT_MESSAGE))
					.setAddress(address);
			msg.setPayloadText(message);
			mc.send(msg);

			if (mc != null)

				mc.close();

			listener.onResult(1);
		} catch (Exception e) {
			listener.onResult(-1);
		}
	}
	public int getStatus(MIDlet m) {
		return 0;
	}

	public int getMode() {
		return 0;
	}

	public final void sendSms(String address, String msg) {

		// numbers starting with "10" are used as they are, others get a leading '+'
		String endPoint = "";
		char[] cs;
		if ((cs = address.toCharArray())[0] == '1' && cs[1] == '0') {
			endPoint = (new StringBuffer("sms://").append(address)).toString();
		} else {
			if (cs[0] != '+') {
				endPoint = (new StringBuffer("sms://+").append(address))
						.toString();
			}
			if (cs[0] == '+') {
				endPoint = (new StringBuffer("sms://").append(address))
						.toString();
			}
		}
		SmsSender service = new SmsSender(this.listener, endPoint, msg);
		new Thread(service).start();
	}
	/**
	 * Sends a coded request for count messages: item and point codes follow each other in the
	 * text, then the count; it goes to the service number.
	 */
	public void onMessage(int count, String item, String point) {
		String[] request = splitRequest(count, item, point);
		sendSms(request[0], request[1]);
	}

	public static String[] splitRequest(int count, String item, String point) {
		// Element 0 is the target number and element 1 the text. For example, count 2, item "A"
		// and point "B" give "AB2".
		return new String[] { "10086", new StringBuffer(item).append(point).append(count).toString() };
	}
}
