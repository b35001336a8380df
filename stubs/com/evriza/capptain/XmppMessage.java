// Stand-in for the Capptain SDK's XMPP message (no registry serves that SDK): a message received
// on the connection to Capptain's servers, with its extension elements.
package com.evriza.capptain;

import java.util.List;

public class XmppMessage {

	private final String from;
	private final String id;
	private final String type;
	private final String subject;
	private final String thread;
	private final String body;
	private final List<XmppExtensionElement> extensions;

	public XmppMessage(String from, String id, String type, String subject, String thread, String body,
			List<XmppExtensionElement> extensions) {
		this.from = from;
		this.id = id;
		this.type = type;
		this.subject = subject;
		this.thread = thread;
		this.body = body;
		this.extensions = extensions;
	}

	public String getFrom() {
		return from;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getSubject() {
		return subject;
	}

	public String getThread() {
		return thread;
	}

	public String getBody() {
		return body;
	}

	public List<XmppExtensionElement> getExtensions() {
		return extensions;
	}

	/** The first extension with this name and namespace, or null. */
	public XmppExtensionElement getExtension(String name, String namespace) {
		for (XmppExtensionElement extension : extensions) {
			if (extension.getName().equals(name) && extension.getNamespace().equals(namespace)) {
				return extension;
			}
		}
		return null;
	}

	public void removeExtension(XmppExtensionElement extension) {
		extensions.remove(extension);
	}
}
