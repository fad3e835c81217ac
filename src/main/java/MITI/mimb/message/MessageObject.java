/*
 * Wraps one DOM element so messages can be built and read without using the DOM directly.
 * createRoot or parse gives the document's root; addChild, setAttribute and setText build beneath
 * it, while list, getFirstChild, getAttribute and getText read direct children only. toXml writes
 * the whole owning document, whatever element it is called on. Failures while creating or writing
 * become IllegalStateException, and parse failures become DriverError.
 */
package MITI.mimb.message;

import MITI.mimb.driver.DriverError;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * One XML element of a message.
 */
public class MessageObject {

	private final Element element;

	private MessageObject(Element element) {
		this.element = element;
	}

	/**
	 * A new document whose root element has the given name.
	 */
	static MessageObject createRoot(String name) {
		try {
			// Uses a fresh factory and builder on each call; a name that is not a valid XML
			// element name makes createElement throw, which surfaces as IllegalStateException.
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			document.appendChild(document.createElement(name));
			return new MessageObject(document.getDocumentElement());
		}
		catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * The root element of a document.
	 */
	static MessageObject parse(String xml) throws DriverError {
		try {
			// Any parse failure, malformed XML included, surfaces as a DriverError wrapping the
			// cause.
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
			return new MessageObject(document.getDocumentElement());
		}
		catch (Exception ex) {
			throw new DriverError(ex);
		}
	}

	String getName() {
		return element.getTagName();
	}

	/**
	 * The first child element, whatever its name, or null.
	 */
	MessageObject getFirstChild() {
		// Skips text, comment and other non-element nodes and looks at direct children only, never
		// at deeper descendants.
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				return new MessageObject((Element)node);
			}
		}
		return null;
	}

	public MessageObject getFirstChild(String name) {
		List<MessageObject> children = list(name);
		return children.isEmpty() ? null : children.get(0);
	}

	public List<MessageObject> list(String name) {
		List<MessageObject> children = new ArrayList<>();
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			// Matches the node name exactly, prefix included; for example, children a, b, a with
			// name "a" give two objects in document order.
			if (node instanceof Element && name.equals(node.getNodeName())) {
				children.add(new MessageObject((Element)node));
			}
		}
		return children;
	}

	public MessageObject addChild(String name) {
		Element child = element.getOwnerDocument().createElement(name);
		element.appendChild(child);
		return new MessageObject(child);
	}

	public String getAttribute(String name) {
		// Tells missing from empty: an absent attribute gives null, while attr="" gives the empty
		// string.
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	public void setAttribute(String name, String value) {
		// A null value leaves the element unchanged, so any earlier value of the same attribute
		// stays.
		if (value != null) {
			element.setAttribute(name, value);
		}
	}

	/**
	 * The element's own text, without that of its children, or null when it has none.
	 */
	public String getText() {
		StringBuilder text = new StringBuilder();
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(node.getNodeValue());
			}
		}
		// For example, an element holding "ab", a child with text "x", then "cd" yields "abcd". An
		// element without text yields null, not "".
		return text.length() > 0 ? text.toString() : null;
	}

	public void setText(String text) {
		if (text != null) {
			// Appends rather than replaces, so two calls concatenate their texts.
			element.appendChild(element.getOwnerDocument().createTextNode(text));
		}
	}

	/**
	 * The whole document this element belongs to.
	 */
	String toXml() {
		try {
			StringWriter writer = new StringWriter();
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// The XML declaration names UTF-8, but the result is a Java string, so a caller
			// turning it into bytes must encode it as UTF-8 to match.
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.transform(new DOMSource(element.getOwnerDocument()), new StreamResult(writer));
			return writer.toString();
		}
		catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}
}
