/*
 * Holds a notification announcement's action URL, which is read from the reach element and then
 * rewritten with the given placeholder replacements.
 */
package com.evriza.capptain.android.sdk.reach;

import android.content.Intent;

import java.util.Map;

import org.w3c.dom.Element;

public class CapptainNotifAnnouncement extends CapptainReachContent {

    private String actionUrl;

    CapptainNotifAnnouncement(String pushId, String pushType,
            Element reachElement, Map<String, String> replacements) {
        super(pushId, pushType, reachElement);
        this.actionUrl = ReachElementUtils.getChildAttribute(reachElement, "url", "action");
        /* Replace each key of the map by its value in the action URL */
        for (Map.Entry<String, String> entry : replacements.entrySet() ) {
            // Each key is replaced literally at every occurrence. For example, key {id} with value
            // 42 turns a URL ending in /{id} into /42. A null URL stays null, and the replacements
            // map itself must not be null.
            if (actionUrl != null) {
                actionUrl = actionUrl.replace(entry.getKey(), entry.getValue());
            }
        }
    }

    @Override
    String getFeedbackType() {
        return "notifAnnouncement";
    }
    
    @Override
    Intent createIntent() {
        return null;
    }
    
    public String getActionURL() {
        return actionUrl;
    }
    
}
