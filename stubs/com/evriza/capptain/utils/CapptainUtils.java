// Stand-in for the Capptain SDK's utilities (no registry serves that SDK).
package com.evriza.capptain.utils;

import android.content.Context;
import android.content.Intent;

import com.evriza.capptain.android.service.CapptainService;

public class CapptainUtils {

	/** An intent for the CapptainService the application declares, or null when it declares none. */
	public static Intent resolveCapptainService(Context context) {
		Intent intent = new Intent(context, CapptainService.class);
		return context.getPackageManager().resolveService(intent, 0) == null ? null : intent;
	}
}
