/*
 * Turns an XML string into a list of DmsMedia, one per "item" element, using a pull parser. An
 * item's start tag opens a new object from its attributes, nested class, title and res elements
 * fill it in, and its end tag adds it to the list.
 */
package com.quavitia.dlna.tools;

import android.util.Xml;

import com.quavitia.dlna.bean.DmsMedia;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PullParseService {

	public static List<DmsMedia> parseDmsMedia(String xml) throws IOException, XmlPullParserException {
		List<DmsMedia> dmsMedias = new ArrayList<DmsMedia>();
		DmsMedia dmsMedia = null;
		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例

		// The string is encoded to bytes and read back by the parser as UTF-8.
		parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8"); // 设置输入流 并指明编码方式

		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if ("item".equals(parser.getName())) {
					dmsMedia = new DmsMedia();
					dmsMedia.id = parser.getAttributeValue(null, "id");
					dmsMedia.parentID = parser.getAttributeValue(null, "parentID");
					dmsMedia.restricted = parser.getAttributeValue(null, "restricted");
				}
				// Elements outside an item are ignored, since no object is open.
				if (dmsMedia == null)
					break;
				if ("class".equals(parser.getName())) {
					dmsMedia.upnp_class = parser.nextText();
				} else if ("title".equals(parser.getName())) {
					dmsMedia.dc_title = parser.nextText();
				} else if ("res".equals(parser.getName())) {
					DmsMedia.Res res = new DmsMedia.Res();
					// Must come before nextText, which moves the parser past the start tag and its
					// attributes.
					res.duration = parser.getAttributeValue(null, "duration");
					res.res = parser.nextText();
					// Only the last res of an item is kept.
					dmsMedia.res = res; 
				}
				break;
			case XmlPullParser.END_TAG:
				if ("item".equals(parser.getName())) {
					dmsMedias.add(dmsMedia);
					dmsMedia = null;
				}
				break;
			}
			eventType = parser.next();
		}
		return dmsMedias;
	}

}
