package unnamed;

import com.tencent.mbox.cp.ResponseInfo;

public interface ResponseListener {

	void onComplete(boolean isRegEx);

	void onFailure(int statusCode, boolean retry, String msg);

	void onResponse(int type, ResponseInfo ri);

}
