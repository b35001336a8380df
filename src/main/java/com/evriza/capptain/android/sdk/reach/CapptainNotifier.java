package com.evriza.capptain.android.sdk.reach;

/**
 * Notifier interface to implement to receive notifications.
 * 
 */
public interface CapptainNotifier {

    /**
     * Return the resource ID of the overlay view for the given name.
     */
    Integer getOverlayViewId(String name);

    /**
     * Return the resource ID of the in-app area for the given name.
     */
    Integer getInAppAreaId(String name);

    /**
     * Notification handler implemented by the user.
     */
    boolean handleNotification(CapptainReachContent reachContent);
}
