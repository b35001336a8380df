/*
 * Turns client connection events and incoming messages into Intents for client applications'
 * broadcast receivers. Most sends go through broadcastToReceivers, which looks up matching
 * receivers with PackageManager and addresses each one explicitly. That lookup can be limited to
 * one package and to receivers whose process is running. The connected flag remembers the last
 * connection event, so a newly bound application can be told of a connection that already exists.
 */
package com.evriza.capptain.android.service;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.evriza.capptain.XmppMessage;
import com.evriza.capptain.ConnectionListener;
import com.evriza.capptain.PackageNameExtension;
import com.evriza.capptain.XmppExtensionElement;
import com.evriza.capptain.PushMessage;

import java.util.Iterator;
import java.util.List;

/**
 * Broadcaster for Intents between other applications and Capptain service.
 * <p>
 * Capptain service events are broadcasted as Intents to the applications'
 * <code>BroadcastReceiver</code>s.
 */
public final class ServiceBroadcaster implements ConnectionListener {

    /**
     * Set by onConnected and cleared by onDisconnected, each after its broadcast has been sent.
     */
    private boolean connected;

    private static Intent createConnectedIntent() {
        Context ctx = AppContext.getContext();
        Intent intent = new Intent("com.evriza.capptain.intent.action.CONNECTED");
        intent.putExtra("com.evriza.capptain.intent.extra.SERVICE_PACKAGE", ctx.getPackageName());
        return intent;
    }

    final void sendConnectedTo(String binderId) {
        // Sends nothing while disconnected; the application gets the intent later through
        // onConnected.
        if (connected)
            broadcastToReceivers(ServiceBroadcaster.createConnectedIntent(), binderId, false);
    }

    @Override
    public final void onConnected() {
        // A null authority with anyProcess false targets receivers of every package whose process
        // is running.
        broadcastToReceivers(ServiceBroadcaster.createConnectedIntent(), null, false);
        connected = true;
    }

    @Override
    public final void onDisconnected() {
        Context ctx = AppContext.getContext();
        Intent intent = new Intent("com.evriza.capptain.intent.action.DISCONNECTED");
        intent.putExtra("com.evriza.capptain.intent.extra.SERVICE_PACKAGE", ctx.getPackageName());
        broadcastToReceivers(intent, null, false);
        connected = false;
    }

    @Override
    public final void onPushMessage(String binderId, PushMessage message) {
        // Build bundle with message info
        Bundle bundle = new Bundle();
        bundle.putString("id", message.getId());
        bundle.putString("payload", message.getPayload());
        bundle.putString("signature", message.getSignature());
        bundle.putString("replyto", message.getReplyTo());

        // Fire event to apps
        Intent intent = new Intent("com.evriza.capptain.intent.action.MESSAGE");
        intent.putExtra("com.evriza.capptain.intent.extra.MESSAGE", bundle);

        log.info(binderId + ": Received push message id=" + message.getId());

        // Messages use anyProcess true, so a matching receiver is targeted whether or not its
        // process is running.
        broadcastToReceivers(intent, binderId, true);
    }

    @Override
    public final void onDeviceMessage(String binderId, String senderId, String payload, String id) {
        Intent intent = new Intent("com.evriza.capptain.intent.action.DEVICE_MESSAGE");
        intent.putExtra("payload", payload);
        intent.putExtra("from", senderId);
        intent.putExtra("id", id);

        log.info(binderId + ": Received device message from '" + senderId + "'");

        broadcastToReceivers(intent, binderId, true);
    }

    @Override
    public final void onXmppMessage(XmppMessage message) {

        // Get the package name of the target app from packageName portion of the message, if any
        PackageNameExtension pkgExt = (PackageNameExtension) message.getExtension("packageName", "urn:evriza:ermin:0");
        // The package-name extension is removed after reading, so it is not exported in the
        // extensions Bundle below.
        String pkgName = (pkgExt == null ? null : pkgExt.getPackageName());
        if (pkgExt != null)
            message.removeExtension(pkgExt);

        Intent intent = new Intent("com.evriza.capptain.intent.action.XMPP_MESSAGE");

        // Create intent payload
        intent.putExtra("body", message.getBody());
        intent.putExtra("from", message.getFrom());
        intent.putExtra("id", message.getId());
        intent.putExtra("subject", message.getSubject());
        intent.putExtra("thread", message.getThread());
        intent.putExtra("type", message.getType().toString());

        // Export extensions as a bundle in the intent payload
        Bundle bundle = new Bundle();
        Iterator iterator = message.getExtensions().iterator();
        while (iterator.hasNext()) {
            XmppExtensionElement ext = (XmppExtensionElement) iterator.next();
            // Extensions are keyed by name, so a later extension with the same name overwrites an
            // earlier one.
            bundle.putString(ext.getName(), ext.getValue());
        }
        intent.putExtra("extensions", bundle);

        if (TestLogger.enabled)
            log.info((pkgName == null ? "Connection" : pkgName) + ": Received XMPP message from '"
                    + message.getFrom() + "'");

        // Without a target package, the intent goes out as one implicit broadcast instead of one
        // per receiver component.
        if (pkgName == null)
            // Broadcast to all receivers
            AppContext.getContext().sendBroadcast(intent);
        else
            // Broadcast to the target package specified
            broadcastToReceivers(intent, pkgName, true);
    }

    /**
     * Send the intent to each matching receiver component.
     * 
     * @param requiredAuthority if not null, only receivers of this package are targeted.
     * @param anyProcess if false, only receivers whose process is running are targeted.
     */
    public static void broadcastToReceivers(Intent intent, String requiredAuthority, boolean anyProcess) {
        Context ctx = AppContext.getContext();
        // The running-process list is fetched only when receivers must be filtered by process.
        List processes = (anyProcess ? null : ((ActivityManager) AppContext.getContext()
                .getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses());

        PackageManager packageManager = ctx.getPackageManager();
        List receivers = packageManager.queryBroadcastReceivers(intent, 0);
        Iterator iterator = receivers.iterator();
        while (iterator.hasNext()) {
            ResolveInfo info = (ResolveInfo) iterator.next();
            ActivityInfo receiverInfo = info.activityInfo;

            // Test authority matching
            String authority = receiverInfo.packageName;
            // The receiver's package name acts as its authority, matching the binder keys used by
            // the service.
            if (requiredAuthority != null && !authority.equals(requiredAuthority))
                continue;

            // Test process is running
            if (!anyProcess) {
                boolean match = false;
                Iterator it = processes.iterator();
                while (it.hasNext()) {
                    ActivityManager.RunningAppProcessInfo process = (ActivityManager.RunningAppProcessInfo) it.next();
                    // A receiver counts as running when its declared process name equals the name
                    // of a running process.
                    if (process.processName.equals(receiverInfo.processName)) {
                        match = true;
                        break;
                    }
                }
                if (!match)
                    continue;
            }

            // The same Intent object gets a new component for each receiver and keeps the last one
            // after the loop.
            intent.setComponent(new ComponentName(authority, receiverInfo.name));
            ctx.sendBroadcast(intent);
        }
    }

    @Override
    protected final void finalize() {
    }

    /**
     * Logger used by the message handlers to record received messages.
     */
    private final TestLogger log = new TestLogger("");
}
