// Stand-in for the Capptain SDK's utilities (no registry serves that SDK).
package com.evriza.capptain.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.evriza.capptain.android.service.CapptainService;

public class CapptainUtils {

	/** An intent for the CapptainService the application declares, or null when it declares none. */
	public static Intent resolveCapptainService(Context context) {
		Intent intent = new Intent(context, CapptainService.class);
		return context.getPackageManager().resolveService(intent, 0) == null ? null : intent;
	}

	/** The application's meta-data, empty when it has none. */
	public static Bundle getMetaData(Context context) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			if (metaData != null) {
				return metaData;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return new Bundle();
	}
}
