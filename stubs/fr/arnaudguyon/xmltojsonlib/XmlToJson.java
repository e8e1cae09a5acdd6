/*
 * Stand-in for the XML-to-JSON library (XmlToJson with its Builder), written from its caller
 * (app/hearing/ui/graph/WxPrepayCallback): no registry serves that library.
 */
package fr.arnaudguyon.xmltojsonlib;

import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * XML turned into JSON: each element becomes a key of its parent holding its text, or an object
 * when it has attributes or child elements (its own text then goes under "content"). Elements of
 * one name under one parent become an array. Values stay strings.
 */
public class XmlToJson {
    private static final String CONTENT = "content";

    /** null when the XML could not be read. */
    private final JSONObject json;

    private XmlToJson(Builder builder) {
        json = convert(builder.xml);
    }

    private static JSONObject convert(String xml) {
        JSONObject root = new JSONObject();
        Deque<JSONObject> objects = new ArrayDeque<>();
        Deque<String> names = new ArrayDeque<>();
        Deque<StringBuilder> texts = new ArrayDeque<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    JSONObject element = new JSONObject();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        element.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                    objects.push(element);
                    names.push(parser.getName());
                    texts.push(new StringBuilder());
                } else if (event == XmlPullParser.TEXT && !texts.isEmpty()) {
                    texts.peek().append(parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    JSONObject element = objects.pop();
                    String name = names.pop();
                    String text = texts.pop().toString().trim();
                    Object value;
                    if (element.length() == 0) {
                        value = text;
                    } else {
                        if (!text.isEmpty()) {
                            element.put(CONTENT, text);
                        }
                        value = element;
                    }
                    add(objects.isEmpty() ? root : objects.peek(), name, value);
                }
            }
            return root;
        } catch (XmlPullParserException | IOException | JSONException e) {
            return null;
        }
    }

    /** Puts value under name, turning a repeated name into an array. */
    private static void add(JSONObject parent, String name, Object value) throws JSONException {
        Object existing = parent.opt(name);
        if (existing == null) {
            parent.put(name, value);
        } else if (existing instanceof JSONArray) {
            ((JSONArray) existing).put(value);
        } else {
            JSONArray array = new JSONArray();
            array.put(existing);
            array.put(value);
            parent.put(name, array);
        }
    }

    /** The JSON text, or null when the XML could not be read. */
    @Override
    public String toString() {
        return json != null ? json.toString() : null;
    }

    /**
     * Holds the XML to convert.
     */
    public static class Builder {
        private final String xml;

        public Builder(String xml) {
            this.xml = xml;
        }

        public XmlToJson build() {
            return new XmlToJson(this);
        }
    }
}
