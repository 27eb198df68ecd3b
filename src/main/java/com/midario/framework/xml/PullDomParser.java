/*
 * Builds a Node tree from an XML pull parser by recursive descent. parse creates the pull parser
 * and returns the first meaningful node, normally the root element. Each parseNode call consumes
 * events until it has one node: an element with all its children linked, a non-blank text node, or
 * an END_TAG-type marker that tells the enclosing element its child list is finished. parse must
 * run first, since parseNode reads the parser it sets.
 */
package com.midario.framework.xml;

import com.midario.framework.HpLogger;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;

public class PullDomParser {
	private XmlPullParser pullParser;

	public PullDomParser() {
		pullParser = null;
	}

	private Node parseNode() throws IOException, XmlPullParserException {
		Node node = null;
		Node prevChild = null;
		Node firstChild = null;
		boolean notDone = true;

		while (notDone) {
			// Events other than the four handled, such as the document start, fall through and the
			// loop reads on; whitespace-only text does the same.
			int eventType = pullParser.next();
			HpLogger.logDebug("DomLiteParser", "event=" + eventType);

			switch (eventType) {
			case XmlPullParser.START_TAG: {
				Node child;
				node = parseElement();
				child = parseNode();
				// Example for <a><b/>hi</a>: after element a, the recursive call returns b, whose
				// own recursion meets </b> at once. The next call returns text "hi", linked as b's
				// next sibling, and then the END_TAG marker for </a>, which stops the loop. Any
				// END_TAG-type node stops it, including the end-of-document marker, and its name
				// is not checked.
				while (child.getType() != Node.END_TAG) {
					if (firstChild == null) {
						// first child
						firstChild = child;
					} else {
						// link to the previous child as its next sibling
						prevChild.setNextSibling(child);
						HpLogger.logDebug("DomLiteParser", "<" + firstChild.getName() + ">'s sibling is " + child.getName());
					}
					// go on parsing other children
					prevChild = child;
					child = parseNode();
				}

				// set the first child as current node's firstChild
				node.setFirstChild(firstChild);
				if (firstChild != null) {
					HpLogger.logDebug("DomLiteParser", "<" + node.getName() + ">'s child is " + firstChild.getName());
				} else {
					HpLogger.logDebug("DomLiteParser", "<" + node.getName() + ">'s child is null");
				}

				notDone = false;
			}
				break;
			case XmlPullParser.END_TAG: {
				String tag = pullParser.getName();
				HpLogger.logDebug("DomLiteParser", "end tag = " + tag);
				node = new Node(tag, Node.END_TAG);
				notDone = false;
			}
				break;
			case XmlPullParser.TEXT: {
				String trimmed = pullParser.getText().trim();
				HpLogger.logDebug("DomLiteParser", "text=" + trimmed);
				if (trimmed.length() > 0) {
					node = new Node(trimmed, Node.TEXT);
					notDone = false;
				}
			}
				break;
			case XmlPullParser.END_DOCUMENT:
				// Document end is reported as an END_TAG-type node, so an enclosing child loop
				// treats it like a closing tag.
				node = new Node("END DOCUMENT", Node.END_TAG);
				notDone = false;
				break;
			}
		}

		return node;
	}

	private Node parseElement() {
		// <key att="value" ...>
		String tag = pullParser.getName();
		Node node = new Node(tag, Node.START_TAG);
		HpLogger.logDebug("DomLiteParser", "tag name=" + tag);
		int count = pullParser.getAttributeCount();
		Hashtable<String, String> attrs = new Hashtable<String, String>();
		for (int i = 0; i < count; i++) {
			String key = pullParser.getAttributeName(i);
			String value = pullParser.getAttributeValue(i);
			HpLogger.logDebug("DomLiteParser", key + "=" + value);
			attrs.put(key, value);
		}
		node.setAttributes(attrs);

		return node;
	}

	public Node parse(InputStreamReader reader) throws IOException, XmlPullParserException {
		pullParser = Xml.newPullParser();
		pullParser.setInput(reader);

		return parseNode();
	}
}
