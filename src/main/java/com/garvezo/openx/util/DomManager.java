package com.garvezo.openx.util;

import android.text.TextUtils;
import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * @description  the utility for dom.
 */

public final class DomManager {
    private static final String TAG = "DomManager";

    private DomManager() {
        // can not construct an instance from a class.
    }

    /**
     * serialize a dom.
     * @param dom
     *            a dom.
     * @param containsXmlHead
     *            whether containing xml head(with this,character encoding of
     *            string is utf-8)
     * @return a string to represent a narrow dom.
     */
    public static String serializeDom(Element dom, boolean containsXmlHead) {

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The same encoding drives both the serializer and the byte-to-string decode, so the two
        // always match.
        String encoding = "utf-8";
        try {
            List<Element> doms = new ArrayList<Element>();
            doms.add(dom);
            serializeDom(doms, containsXmlHead, output, encoding);
            return new String(output.toByteArray(), encoding);
        } catch (IOException shouldNotHappen) {
            shouldNotHappen.printStackTrace();
        }
        return "";
    }

    /**
     * serialize a dom.
     * @param dom
     *            a dom.
     * @param containsXmlHead
     *            whether containing xml head
     * @param output
     *            where to output serialized dom.
     * @param encoding
     *            character encoding.
     * @throws IOException 
     */
    public static void serializeDom(List<Element> dom, boolean containsXmlHead,
            OutputStream output, String encoding) throws IOException {
        // Null arguments are ignored and nothing is written.
        if (dom == null || output == null || encoding == null) {
            return;
        }

        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(output, encoding);
        if (containsXmlHead) {
            // Declares the document standalone.
            serializer.startDocument(encoding, true);
        }
        serializeDomImpl(serializer, dom);
        // Called even without startDocument, so buffered output gets flushed.
        serializer.endDocument();
    }

    // the implement of serializing a dom recursively.
    private static void serializeDomImpl(XmlSerializer serializer,
            List<Element> dom) throws IOException {
        for (Element element : dom) {
            String key = element.getTag();
            // Only tags and text are written. Values held through setAttr are not output as XML
            // attributes.
            serializer.startTag(null, key);

            if (element.isLeaf()) { // leaf element: write its text only.
                serializer.text(element.getText());
            } else {
                serializeDomImpl(serializer, element.getChildren());
            }
            serializer.endTag(null, key);
        }
    }

    /**
     * parse data as a dom.
     * @param data
     *            xml data to parse.
     * @return a dom.
     */
    public static Element parseData(String data) {

        // Returns the first top-level element, or null for empty input or a parse or IO error.
        Element elementTmp = null;
        if (!TextUtils.isEmpty(data)) {
            XmlPullParser parser = Xml.newPullParser();
            try {
                parser.setInput(new StringReader(data));
                List<Element> domTmp = new ArrayList<Element>();
                parseDataImpl(parser, domTmp);
                if (!domTmp.isEmpty()) {
                  elementTmp = domTmp.get(0);
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return elementTmp;
    }

    // the implement of parsing data as a dom.
    private static void parseDataImpl(XmlPullParser parser, List<Element> element)
    throws XmlPullParserException, IOException {
        // curElement is the element open at this level. A START_TAG while it is open is its first
        // child. The nested call then reads all of its children and returns at its END_TAG, which
        // is why curElement is reset afterwards.
        Element curElement = null;
        int type = parser.getEventType();
        while (type != XmlPullParser.END_DOCUMENT) {
            switch (type) {
            case XmlPullParser.START_TAG:
                if (curElement == null) { // new element
                    curElement = new Element(parser.getName());
                    int attrCount = parser.getAttributeCount();
                    for (int i = 0; i < attrCount; i++) {
                        curElement.setAttr(parser.getAttributeName(i), parser.getAttributeValue(i));
                        // Each attribute is stored twice: in the attribute list, and as a child
                        // element so get(name) finds it. That child makes the element a non-leaf.
                        curElement.set(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                    element.add(curElement);
                } else {
                    parseDataImpl(parser, curElement.getChildren());
                    curElement = null;
                }
                break;
            case XmlPullParser.TEXT:
                if (curElement != null) {
                    // Only text before the first child is kept, since curElement is null once the
                    // children have been read. Whitespace between tags counts as text.
                    curElement.setText(parser.getText());
                }
                break;
            case XmlPullParser.END_TAG:
                if (curElement == null) {
                    return; // the outer block's ending tag.
                }
                curElement = null;
                break;
            default:
                break;
            }
            type = parser.next();
        }
    }
}
