// Stand-in for the Capptain SDK's XMPP extension element (no registry serves that SDK): a named,
// namespaced value carried by an XMPP message.
package com.evriza.capptain;

public class XmppExtensionElement {

	private final String name;
	private final String namespace;
	private final String value;

	public XmppExtensionElement(String name, String namespace, String value) {
		this.name = name;
		this.namespace = namespace;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	String getNamespace() {
		return namespace;
	}

	public String getValue() {
		return value;
	}
}
