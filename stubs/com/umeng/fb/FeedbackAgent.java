// Stand-in for the outside user-feedback SDK (FeedbackAgent); it has no feedback page and only logs the request.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {
	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void startFeedbackActivity() {
		Log.d("FeedbackAgent", "feedback page asked for by " + context);
	}
}
