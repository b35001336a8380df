/*
 * Defines public string constants and nothing else; each value is its constant's name in lower
 * case, and all share the capptain_notification_ prefix.
 */
package com.evriza.capptain.android.sdk.reach;

/**
 * The class has no methods or state, and these literal static final strings are compile-time
 * constants, so callers inline them and must be recompiled if a value changes.
 */
public class CapptainReachNotifications {
	public static final String CAPPTAIN_NOTIFICATION_AREA = "capptain_notification_area";
	public static final String CAPPTAIN_NOTIFICATION_ICON = "capptain_notification_icon";
	public static final String CAPPTAIN_NOTIFICATION_TITLE = "capptain_notification_title";
	public static final String CAPPTAIN_NOTIFICATION_TEXT = "capptain_notification_text";
	public static final String CAPPTAIN_NOTIFICATION_MESSAGE = "capptain_notification_message";
	public static final String CAPPTAIN_NOTIFICATION_IMAGE = "capptain_notification_image";
	public static final String CAPPTAIN_NOTIFICATION_SYSTEM = "capptain_notification_system";
	public static final String CAPPTAIN_NOTIFICATION_CLOSE_AREA = "capptain_notification_close_area";
	public static final String CAPPTAIN_NOTIFICATION_CLOSE = "capptain_notification_close";
	public static final String CAPPTAIN_NOTIFICATION_OVERLAY = "capptain_notification_overlay";
}
