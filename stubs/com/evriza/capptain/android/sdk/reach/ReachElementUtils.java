// Stand-in for the Capptain SDK's reach XML helpers (no registry serves that SDK): they read the
// DOM element of a reach content, whose elements are in the urn:evriza:ermin:reach:0 namespace.
package com.evriza.capptain.android.sdk.reach;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class ReachElementUtils {

	private static final String NAMESPACE = "urn:evriza:ermin:reach:0";

	/**
	 * The first child element of that name whose "type" attribute is type, or that has no type;
	 * any child of that name when type is null. Null when there is none.
	 */
	static Element getChildElement(Element parent, String name, String type) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && NAMESPACE.equals(child.getNamespaceURI())
					&& name.equals(child.getLocalName())) {
				String childType = ((Element) child).getAttribute("type");
				if (type == null || childType.length() == 0 || type.equals(childType)) {
					return (Element) child;
				}
			}
		}
		return null;
	}

	/** The text of that child element; type itself when there is none. */
	static String getChildText(Element parent, String name, String type) {
		Element child = getChildElement(parent, name, type);
		return child == null ? type : getText(child);
	}

	/** An attribute of the first child element of that name, or null. */
	static String getChildAttribute(Element parent, String attribute, String name) {
		Element child = getChildElement(parent, name, null);
		return child == null ? null : getValue(child, attribute);
	}

	/** An attribute of the element, or null. */
	static String getValue(Element element, String attribute) {
		return element.hasAttribute(attribute) ? element.getAttribute(attribute) : null;
	}

	/** A "true" or "false" attribute of the element, or the default when it has none. */
	static boolean getBoolean(Element element, String attribute, boolean defaultValue) {
		return element.hasAttribute(attribute) ? Boolean.parseBoolean(element.getAttribute(attribute)) : defaultValue;
	}

	static String getText(Node node) {
		return node.getTextContent();
	}
}
