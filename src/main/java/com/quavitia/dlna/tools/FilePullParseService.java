/*
 * Parses a DIDL-style XML listing into NasMedia records, one per container or item element, in
 * document order. A record is opened at the container or item start tag and filled from the child
 * elements that follow. It is appended when a closing container or item tag is reached, and the
 * current record is reset to null.
 */
package com.quavitia.dlna.tools;

import android.util.Xml;

import com.quavitia.dlna.bean.NasMedia;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 解析媒体文件列表
 */
public class FilePullParseService {


    /**
     * Returns an empty list for a document with no container or item; malformed XML surfaces as
     * XmlPullParserException.
     */
    public static List<NasMedia> parseFile(String xml) throws IOException,
            XmlPullParserException {
        List<NasMedia> medias = new ArrayList<>();

        XmlPullParser pull = Xml.newPullParser();
        // The string is turned into bytes and read back as UTF-8.
        pull.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
        int eventType = pull.getEventType();
        NasMedia media = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    // Containers carry a childCount attribute; items do not, so an item's
                    // childCount stays unset.
                    if ("container".equals(pull.getName())) {
                        media = new NasMedia();
                        media.id = pull.getAttributeValue(null, "id");
                        media.parentID = pull.getAttributeValue(null, "parentID");
                        media.restricted = pull.getAttributeValue(null, "restricted");
                        media.childCount = pull.getAttributeValue(null, "childCount");
                        media.fileType = "container";
                    }
                    if ("item".equals(pull.getName())) {
                        media = new NasMedia();
                        media.id = pull.getAttributeValue(null, "id");
                        media.parentID = pull.getAttributeValue(null, "parentID");
                        media.restricted = pull.getAttributeValue(null, "restricted");
                        media.fileType = "item";
                    }

                    // Child fields are read only inside an open record, so title or res tags
                    // outside any container or item are ignored.
                    if (media != null) {
                        if ("class".equals(pull.getName())) {
                            media.upnp_class = pull.nextText();
                        } else if ("title".equals(pull.getName())) {
                            media.dc_title = pull.nextText();
                        } else if ("artist".equals(pull.getName())) {
                            media.artist = pull.nextText();
                        } else if ("genre".equals(pull.getName())) {
                            media.genre = pull.nextText();
                        } else if ("album".equals(pull.getName())) {
                            media.album = pull.nextText();
                        } else if ("creator".equals(pull.getName())) {
                            media.creator = pull.nextText();
                        } else if ("albumArtURI".equals(pull.getName())) {
                            media.albumArtURI = pull.nextText();
                        } else if ("res".equals(pull.getName())) {
                            NasMedia.Res res = new NasMedia.Res();
                            // The duration attribute must be read before nextText, which moves the
                            // parser past the start tag.
                            res.duration = pull.getAttributeValue(null, "duration");
                            res.res = pull.nextText();
                            media.res = res;
                        }
                    }

                    break;
                case XmlPullParser.END_TAG:
                    // A closing tag adds the open record; a closing tag with no open record adds
                    // null.
                    if ("container".equals(pull.getName()) ||
                            "item".equals(pull.getName())) {
                        medias.add(media);
                        media = null;
                    }
                    break;

                default:
                    break;
            }
            // nextText above already consumed the text and end tag of a child element, so this
            // advance continues from after it.
            eventType = pull.next();
        }
        return medias;
    }
}
