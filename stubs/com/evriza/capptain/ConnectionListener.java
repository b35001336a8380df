// Stand-in for the Capptain SDK's connection listener (no registry serves that SDK): what the
// connection to Capptain's servers reports.
package com.evriza.capptain;

public interface ConnectionListener {

	void onConnected();

	void onDisconnected();

	void onPushMessage(String binderId, PushMessage message);

	void onDeviceMessage(String binderId, String senderId, String payload, String id);

	void onXmppMessage(XmppMessage message);
}
