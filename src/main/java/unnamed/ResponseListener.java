/*
 * Callbacks for task responses, task failures and an overall success flag.
 */
package unnamed;

import com.tencent.mbox.cp.ResponseInfo;

public interface ResponseListener {

	void onComplete(boolean success);

	void onFailure(int taskType, boolean isError, String msg);

	void onResponse(int taskType, ResponseInfo ri);

}
