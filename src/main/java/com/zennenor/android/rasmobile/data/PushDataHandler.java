package com.zennenor.android.rasmobile.data;

import java.util.ArrayList;

import com.zennenor.android.rasmobile.push.PushManager.PushEvent;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML handler that is used to handle push broadcast xml file.<br>
 * The XML format of push broadcast document is following :
 * 
 * <pre>
 * &lt;PUSH_DATA>
 *    &lt;MESSAGE>$MESSAGE_VALUE&lt;/MESSAGE>
 * &lt;/PUSH_DATA>
 * </pre>
 * 
 * Received messages are added to the list set by {@link #setMessages(ArrayList)}.
 * 
 */
public class PushDataHandler extends DefaultHandler {
    /** logcat tag for this class. */
    private static final String TAG = "h";

    /** contains received messages that are parsed from XML. */
    private ArrayList<PushEvent> messages = new ArrayList<PushEvent>();

    /** current element that parser is processing. */
    private String currentElement = null;

    /** currently processed message value. */
    private PushEvent currentMessage = null;

    /** last checked. */
    private PushEvent lastChecked = null;

    /** @return last checked message. */
    public PushEvent getLastChecked() {
        return lastChecked;
    }

    /** @param messages2 list that receives parsed messages. */
    public void setMessages(ArrayList<PushEvent> messages2) {
        messages = messages2;
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // Whitespace-only text between tags is skipped, so only element content with visible
        // characters is parsed.
        String value = new String(ch, start, length);
        if (!value.trim().equals("")) {
            // currentElement is only set by startElement, so text arriving before any
            // non-PUSH_DATA element would make this a null dereference.
            if (currentElement.equals("MESSAGE")) {
                // A MESSAGE element appearing twice within one PUSH_DATA keeps only the last
                // parsed value.
                currentMessage = PushEvent.parse(value);
            }
        }

        if (!value.trim().equals("")) {
            if (currentElement.equals("PUSH_DATA_LAST_CHECKED")) {
                // Only the most recent PUSH_DATA_LAST_CHECKED value is kept; it is never added to
                // the message list.
                lastChecked = PushEvent.parse(value);
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        super.endElement(uri, localName, name);

        // The message is committed on the closing PUSH_DATA tag, not on the closing MESSAGE tag,
        // so each PUSH_DATA yields at most one entry.
        if (localName.equalsIgnoreCase("PUSH_DATA")) {
            if (currentMessage != null) {
                messages.add(currentMessage);
            }
            // Reset so a PUSH_DATA block without a MESSAGE does not re-add the previous block's
            // message.
            currentMessage = null;
        }
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes)
            throws SAXException {
        super.startElement(uri, localName, name, attributes);

        // PUSH_DATA is left out of currentElement so the last child tag name stays in effect for
        // trailing text.
        if (localName.equalsIgnoreCase("PUSH_DATA")) {
            // not to do
        } else {
            currentElement = localName;
        }
    }
}
