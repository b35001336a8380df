// Stand-in for the Capptain SDK's package name extension (no registry serves that SDK): the
// "packageName" element that names the application an XMPP message is for.
package com.evriza.capptain;

public class PackageNameExtension extends XmppExtensionElement {

	public PackageNameExtension(String packageName) {
		super("packageName", "urn:evriza:ermin:0", packageName);
	}

	public String getPackageName() {
		return getValue();
	}
}
