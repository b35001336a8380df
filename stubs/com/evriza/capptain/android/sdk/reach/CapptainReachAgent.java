// Stand-in for the Capptain SDK's reach agent (no registry serves that SDK): it marks the intents
// contents open, opens a content when its notification is actioned, and keeps the contents
// processed.
package com.evriza.capptain.android.sdk.reach;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class CapptainReachAgent {

	private static CapptainReachAgent instance;

	private final Context context;
	/** The contents whose feedback was sent, oldest first. */
	public final List<CapptainReachContent> processed = new ArrayList<CapptainReachContent>();

	private CapptainReachAgent(Context context) {
		this.context = context;
	}

	public static synchronized CapptainReachAgent getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new CapptainReachAgent(context.getApplicationContext());
		}
		return instance;
	}

	/** The activity the intent opens finds its content by this reach id. */
	static void attachContentToIntent(Intent intent, CapptainReachContent content) {
		intent.putExtra("com.evriza.capptain.reach.intent.extra.CONTENT_ID", content.getReachId());
	}

	void onNotificationActioned(CapptainReachContent content) {
		Intent intent = content.getIntent();
		if (intent != null) {
			context.startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	void onContentProcessed(CapptainReachContent content) {
		processed.add(content);
	}
}
