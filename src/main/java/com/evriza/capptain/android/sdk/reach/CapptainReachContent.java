package com.evriza.capptain.android.sdk.reach;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.evriza.capptain.android.sdk.CapptainAgent;
import com.evriza.capptain.android.sdk.reach.util.Base64;

import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base class for a content pushed by the Reach module.
 */
public abstract class CapptainReachContent {
	// Pushed ID.
	private final String pushId;
	// Type.
	private final String pushType;
	// Content ID, read from XML.
	private final String contentId;
	// Category, read from XML.
	private final String category;
	private long reachId;
	private Intent intent;
	private boolean feedbackSent;

	// Display mode.
	private enum ShowMode {
		ANYTIME, SESSION, ACTIVITY
	}

	private ShowMode showMode;

	// Title.
	private final String title;

	// Text.
	protected String mBody;

	// Labels.
	private final String actionLabel;
	private final String exitLabel;

	// Notification.
	private boolean systemNotification;
	private boolean notificationCloseable;
	private boolean tickerIcon;
	private boolean notificationIcon;
	private boolean notificationSound;
	private boolean notificationVibrate;
	private String notificationTitle;
	private String notificationMessage;
	private String notificationImageData;
	private Bitmap bitmap;

	// Behavior.
	private Set<String> activities;

	/**
	 * Subclasses build their own fields from the same element. Without a notification element
	 * every notification flag stays false, so the content is never shown as a system notification.
	 */
	CapptainReachContent(String pushId, String pushType, Element contentElement) {
		this.pushId = pushId;
		this.pushType = pushType;
		this.contentId = ReachElementUtils.getValue(contentElement, "id");

		this.category = ReachElementUtils.getValue(contentElement, "category");

		this.showMode = ShowMode.ANYTIME;

		// The title falls back to the element's local name when there is no title child.
		this.title = ReachElementUtils.getChildText(contentElement, "title", contentElement.getLocalName());

		this.mBody = ReachElementUtils.getChildText(contentElement, "body", null);

		// Both labels come from "label" children, told apart by the second argument.
		this.actionLabel = ReachElementUtils.getChildText(contentElement, "label", "action");
		this.exitLabel = ReachElementUtils.getChildText(contentElement, "label", "exit");

		Element notificationElement = ReachElementUtils.getChildElement(contentElement, "notification", null);
		if (notificationElement != null) {
			String notificationType = notificationElement.getAttribute("type");
			// Any type other than "activity", including a missing attribute, makes this a system
			// notification.
			this.systemNotification = !"activity".equals(notificationType);
			this.notificationCloseable = ReachElementUtils.getBoolean(notificationElement, "closeable", true);

			this.tickerIcon = ReachElementUtils.getBoolean(notificationElement, "tickerIcon", true);
			this.notificationIcon = ReachElementUtils.getBoolean(notificationElement, "icon", true);
			this.notificationSound = ReachElementUtils.getBoolean(notificationElement, "sound", false);
			this.notificationVibrate = ReachElementUtils.getBoolean(notificationElement, "vibrate", false);
			this.notificationTitle = ReachElementUtils.getChildText(notificationElement, "title", null);
			this.notificationMessage = ReachElementUtils.getChildText(notificationElement, "message", null);
			this.notificationImageData = ReachElementUtils.getChildText(notificationElement, "image", null);
		}

		// A session child takes precedence: its activity list is then never read and activities
		// stays null.
		Element behaviorElement = ReachElementUtils.getChildElement(contentElement, "behavior", null);
		if (behaviorElement != null) {
			Element sessionElement = ReachElementUtils.getChildElement(behaviorElement, "session", null);
			if (sessionElement != null) {
				this.showMode = ShowMode.SESSION;
			} else {
				this.activities = new HashSet<String>();
				NodeList activityElements = behaviorElement.getElementsByTagNameNS("urn:evriza:ermin:reach:0",
						"activity");
				// An empty behavior element leaves the mode at ANYTIME but still allocates an
				// empty activity set.
				if (activityElements.getLength() > 0) {
					this.showMode = ShowMode.ACTIVITY;
					for (int i = 0; i < activityElements.getLength(); i++) {
						Node activityElement = activityElements.item(i);
						String activity = ReachElementUtils.getText(activityElement);
						this.activities.add(activity);
					}
				}
			}
		}
	}

	final long getReachId() {
		return reachId;
	}

	/**
	 * The intent is rebuilt on each call, so the content attached to it carries the current reach
	 * ID. Subclasses may return null from createIntent, and then nothing is attached.
	 */
	final void setReachId(long reachId) {
		this.reachId = reachId;
		this.intent = createIntent();
		if (this.intent != null) {
			CapptainReachAgent.attachContentToIntent(intent, this);
		}
	}

	final String getPushId() {
		return pushId;
	}

	final String getPushType() {
		return pushType;
	}

	/**
	 * Get the category.
	 * 
	 * @return category.
	 */
	public String getCategory() {
		return category;
	}

	/**
	 * Get the title.
	 * 
	 * @return title.
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Get the body.
	 * 
	 * @return text.
	 */
	public String getBody() {
		return mBody;
	}

	/**
	 * Get the action label.
	 * 
	 * @return action label.
	 */
	public String getActionLabel() {
		return actionLabel;
	}

	/**
	 * Get the exit label.
	 * 
	 * @return exit label.
	 */
	public String getExitLabel() {
		return exitLabel;
	}

	/**
	 * Is a system notification?
	 * 
	 * @return true if a system notification.
	 */
	public boolean isSystemNotification() {
		return systemNotification;
	}

	/**
	 * Is notification closeable?
	 * 
	 * @return true if closeable.
	 */
	public boolean isNotificationCloseable() {
		return notificationCloseable;
	}

	/**
	 * Has ticker icon?
	 * 
	 * @return true if notification should have ticker icon.
	 */
	public boolean hasTickerIcon() {
		return tickerIcon;
	}

	/**
	 * Has notification icon?
	 * 
	 * @return true if notification should have an icon.
	 */
	public boolean hasNotificationIcon() {
		return notificationIcon;
	}

	/**
	 * Has notification sound?
	 * 
	 * @return true if a sound should be played when the notification is displayed.
	 */
	public boolean isNotificationSound() {
		return notificationSound;
	}

	/**
	 * Has notification vibrate?
	 * 
	 * @return true if a vibration should occur when the notification is displayed.
	 */
	public boolean isNotificationVibrate() {
		return notificationVibrate;
	}

	/**
	 * Get the notification title.
	 * 
	 * @return notification title.
	 */
	public String getNotificationTitle() {
		return notificationTitle;
	}

	/**
	 * Get the notification message.
	 * 
	 * @return notification message.
	 */
	public String getNotificationMessage() {
		return notificationMessage;
	}

	/**
	 * Get the notification image.
	 * 
	 * @return notification image.
	 */
	public Bitmap getNotificationImage() {
		// The decoded bitmap is cached, so later calls skip decoding.
		if (notificationImageData != null && bitmap == null) {
			byte[] data = Base64.decode(notificationImageData);
			if (data != null) {
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (systemNotification && bitmap != null) {
					// Only system notification images are scaled down. For example, a 200x128
					// image gives a ratio of 2.0 and becomes 100x64. Images 64 pixels high or less
					// are left unchanged.
					int maxHeight = 64;// pixels
					if (bitmap.getHeight() > maxHeight) {
						double ratio = bitmap.getHeight() / (double) maxHeight;
						int width = (int) Math.round(bitmap.getWidth() / ratio);
						bitmap = Bitmap.createScaledBitmap(bitmap, width, maxHeight, true);
					}
				}
			}
			// Clearing the source data after a failed decode stops every later call from decoding
			// it again, so this returns null from then on.
			if (bitmap == null) {
				notificationImageData = null;
			}
		}
		return bitmap;
	}

	/**
	 * A null activity means there is no foreground activity. In that case only ANYTIME content
	 * with a system notification qualifies.
	 */
	final boolean isDisplayable(String activity) {
		switch (showMode) {
		case ANYTIME:
			// Any activity or system notification.
			return systemNotification || activity != null;
		case SESSION:
			// Any activity.
			return activity != null;
		case ACTIVITY:
			// If the activity is one of the listed activities.
			return activities.contains(activity);
		default:
			break;
		}
		return false;
	}

	final Intent getIntent() {
		return intent;
	}

	/**
	 * Call when notification is actioned by user.
	 * 
	 * @param context
	 *            {@link Context}.
	 */
	public void actionNotification(Context context) {
		CapptainReachAgent.getInstance(context).onNotificationActioned(this);
	}

	/**
	 * Call when notification is exited by user.
	 * 
	 * @param context
	 *            {@link Context}.
	 */
	public void exitNotification(Context context) {
		// Exiting a notification counts as exiting the content itself.
		exitContent(context);
	}

	/**
	 * Call when a content is actioned by user.
	 * 
	 * @param context
	 *            {@link Context}.
	 */
	public void actionContent(Context context) {
		sendFeedback(context, "content-actioned", null);
	}

	/**
	 * Call when a content is exited by user.
	 * 
	 * @param context
	 *            {@link Context}.
	 */
	public void exitContent(Context context) {
		sendFeedback(context, "content-exited", null);
	}

	/**
	 * Feedback is one-shot: the first event wins and later calls do nothing. Content with no push
	 * ID is still marked processed, but nothing is reported to the agent.
	 */
	final void sendFeedback(Context context, String event, Bundle data) {
		if (!feedbackSent) {
			if (pushId != null) {
				CapptainAgent.getInstance(context).sendReachFeedback(getFeedbackType(), contentId, event, data);
			}
			// The flag is set before onContentProcessed, so any nested call back into this method
			// returns immediately.
			feedbackSent = true;
			CapptainReachAgent.getInstance(context).onContentProcessed(this);
		}
	}

	abstract String getFeedbackType();

	abstract Intent createIntent();
}
