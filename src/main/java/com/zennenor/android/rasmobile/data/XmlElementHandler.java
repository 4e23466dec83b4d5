/*
 * Turns SAX callbacks into typed records. A start tag matching getElementName() creates a new
 * record, and any other start tag is treated as a field of the current record. Character text is
 * collected per tag, and each field's end tag hands that text to onFieldValue(). When the record's
 * end tag arrives, the finished record goes to the listener if one is set. The static append
 * helpers build the matching XML text for writing records out, with booleans written as 1 or 0.
 */
package com.zennenor.android.rasmobile.data;

import android.content.Context;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

// A SAX handler which reads a sequence of elements of the same type, each made of field elements.
public abstract class XmlElementHandler<E> extends DefaultHandler {
    private ElementListener<E> listener = null;
    private E current = null;
    private String currentTag = null;
    private Context context = null;
    /**
     * Reset at every start tag, so a field's value is only the text since the most recent start
     * tag.
     */
    private StringBuffer text = null;

    public interface ElementListener<E> {
        void accept(E e);
    }

    // Methods to be implemented for specific elements.
    protected abstract E createElement();
    protected abstract String getElementName();
    /**
     * Called once per characters() chunk, so text the parser splits arrives over several calls;
     * between fields the name passed is null.
     */
    protected abstract void onField(E elem, final String fieldName);
    protected abstract void onFieldStart(E elem, final String fieldName);
    protected abstract void onFieldValue(E elem, final String fieldName, final String value);

    private static String openTag(String t) {
        return "<" + t + ">\n";
    }

    private static String element(String tag, String value) {
        return "<" + tag + ">" + value + "</" + tag + ">";
    }

    public static void appendOpenTag(StringBuffer sb, String tag) {
        sb.append(openTag(tag));
    }

    public static void appendElement(StringBuffer sb, String tag, int value) {
        sb.append(element(tag, Integer.toString(value)));
    }

    public static void appendElementLong(StringBuffer sb, String tag, long value) {
        sb.append(element(tag, Long.toString(value)));
    }

    public static void appendStringElement(StringBuffer sb, String tag, String value) {
        sb.append(element(tag, value));
    }

    public static void appendBooleanElement(StringBuffer sb, String tag, boolean value) {
        sb.append(element(tag, Integer.toString(value ? 1 : 0)));
    }

    private static String closeTag(String t) {
        return "</" + t + ">\n";
    }

    public static void appendCloseTag(StringBuffer sb, String tag) {
        sb.append(closeTag(tag));
    }

    protected Context getContext() {
        return context;
    }

    // Call setContext(), if needed, before creating any elements.
    public void setContext(Context context) {
        this.context = context;
    }

    public void setListener(ElementListener<E> listener) {
        this.listener = listener;
    }

    @Override
    public void characters(char[] ch, int start, int length)throws SAXException {
        super.characters(ch, start, 0);
        text.append(ch, start, length);

        // NOTE: onField() is called for each chunk of text inside an element.
        onField(current, currentTag);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        // Record names match case-insensitively. Every other end tag, including an enclosing list
        // element, goes to onFieldValue(), where the record may be null.
        if (localName.equalsIgnoreCase(getElementName())) {
            if (listener != null)
                listener.accept(current);

            // Cleared so that text and tags after this record have no record attached.
            current = null;
        } else {
            currentTag = localName;
            onFieldValue(current, currentTag, text.toString());
            currentTag = null;
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        text = new StringBuffer();

        if (localName.equalsIgnoreCase(getElementName())) {
            current = createElement();
        } else {
            currentTag = localName;
            onFieldStart(current, currentTag);
        }
    }

}
