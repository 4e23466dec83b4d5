/*
 * Keeps the process-wide list of received push events, capped at MAX_COUNT, plus the last-checked
 * event, and mirrors both to the private file pushData.xml. init stores the context once and loads
 * the file through a SAX handler; after that, each change serializes the whole list with toXml and
 * hands the snapshot to a background writer thread. Only one writer runs at a time, and a newer
 * snapshot replaces one not yet written, so the file ends up with the latest state. addMessage
 * also feeds PushCheckCache and notifies two activities. init must come before any change for
 * writes to reach the file.
 */
package com.zennenor.android.rasmobile.data;

import android.content.Context;

import com.zennenor.android.rasmobile.activity.PushMessageActivity;
import com.zennenor.android.rasmobile.activity.SiteListActivity;
import com.zennenor.android.rasmobile.push.PushManager;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class PushDataStore {
	private static final String TAG = "g";
	public static int MAX_COUNT = 300;
	private static PushDataStore instance = new PushDataStore();
	/**
	 * Number of writer threads running, 0 or 1; read and changed only while holding this.
	 */
	private int writerCount;
	/**
	 * Newest snapshot waiting to be written, or null once the writer has taken it.
	 */
	private String pendingXml;

	private PushManager.PushEvent lastChecked;
	private Context context;
	private ArrayList<PushManager.PushEvent> messages;

	private PushDataStore() {
		this.writerCount = 0;
	
		this.pendingXml = null;
		this.lastChecked = null;
		this.context = null;
		this.messages = new ArrayList<PushManager.PushEvent>();
	}

	public static PushDataStore getInstance() {
		synchronized (instance) {
			return instance;
		}

	}

	private void saveAsync(final Context context ) {

		synchronized (this) {
			// The snapshot is taken at call time, so a later change needs its own saveAsync call
			// to reach the file.
			final String str = toXml();

			// A thread is built on every call but started only when no writer is running;
			// otherwise the running writer picks up the new pendingXml on its next pass.
			Thread r = new Thread(new Runnable() {

				public void run() {

					// Writes the latest pending snapshot until none is left.
					while (true) {
						byte[] result = null;
						synchronized (PushDataStore.this) {
							if (pendingXml == null) {
								// Decrementing under the same lock that sets pendingXml means any
								// snapshot stored after this check finds writerCount at 0 and
								// starts a new writer.
								writerCount--;
								return;
							}
							// getBytes uses the platform default charset.
							result = pendingXml.getBytes();
							pendingXml = null;
						}

						try {
							FileOutputStream ofs = null;
							ofs = context.openFileOutput("pushData.xml", Context.MODE_PRIVATE);
							ofs.write(result);
							ofs.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (Exception e) {
						}
					}
				}
			});

			synchronized (this) {
				pendingXml = str;
				if (writerCount == 0) {
					writerCount++;
					r.start();
				}
			}
		}

	}

	/**
	 * Returns null when the file is missing, after printing the stack trace.
	 */
	private static synchronized DataInputStream openPushDataStream(Context context) {


		try {
			FileInputStream ifs = context.openFileInput("pushData.xml");
			return new DataInputStream(ifs);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	private synchronized void loadFromFile(Context context) {

		SAXParserFactory f = SAXParserFactory.newInstance();
		f.setNamespaceAware(true);
		// Without the file, messages and lastChecked keep their current values.
		if (fileExists(context)) {
			try {
				SAXParser p;
				p = f.newSAXParser();
				XMLReader reader = p.getXMLReader();
				PushDataHandler handler = new PushDataHandler();
				// The handler fills this fresh list, which replaces the old one before parsing
				// begins.
				messages = new ArrayList<PushManager.PushEvent>();
				handler.setMessages(messages);
				reader.setContentHandler(handler);

				// Reads through this.context, which init has just set to the same value as the
				// argument.
				DataInputStream in = openPushDataStream(this.context);
				if (in == null) {
					return;
				}
				InputSource source = new InputSource(in);
				reader.parse(source);

				// Taken only after a full parse; on any exception lastChecked stays as it was.
				lastChecked = handler.getLastChecked();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();

			} catch (SAXException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public PushManager.PushEvent getLastChecked() {
		return this.lastChecked;
	}

	public void init(Context ctx) {
		synchronized (this) {
			if (context == null) {
				context = ctx;
				loadFromFile(this.context);
			}
		}
	}

	public void setLastChecked(PushManager.PushEvent ev) {
		this.lastChecked = ev;
		saveAsync(this.context);
	}

	protected boolean fileExists(Context context) {
		File file = context.getFileStreamPath("pushData.xml");
		return file != null && file.exists();

	}

	/**
	 * An event equal to one already held returns false with no change, notification or save. Past
	 * MAX_COUNT the oldest entries at the front are dropped: with 300 held, adding one removes
	 * index 0.
	 */
	public synchronized boolean addMessage(PushManager.PushEvent ev) {

		for(int i = messages.size() - 1; i >= 0; i--) {
			if(messages.get(i).equals(ev)) return false;
		}
		
		messages.add(ev);
		while (MAX_COUNT < messages.size()) {
			messages.remove(0);
		}

		
		PushCheckCache.getInstance().addEntry(ev);
		
		PushMessageActivity.broadcast(908531225, null);
		SiteListActivity.broadcast(908531225, null);

		saveAsync(this.context);
		return true;
	}

	public synchronized void clearMessages() {
		messages.clear();
		saveAsync(context);

	}

	/**
	 * Returns the live list, not a copy, so a caller's changes skip the cap and the save.
	 */
	public synchronized ArrayList<PushManager.PushEvent> getMessages() {
		return messages;
	}

	public synchronized String toXml() {
		StringBuffer buf = new StringBuffer();
		buf.append("<?xml version=\"1.0\"?>\n");
		buf.append("<PUSH_DATA_LIST>");
		for (int i = 0; i < messages.size(); i++) {
			buf.append("\n\t<PUSH_DATA>");
			buf.append("\n\t\t<MESSAGE>" + escapeXml(messages.get(i).toJson()) + "</MESSAGE>");
			buf.append("\n\t</PUSH_DATA>");
		}
		// With no messages no last-checked element is written; otherwise a null lastChecked falls
		// back to the oldest message.
		if (!messages.isEmpty()) {
			PushManager.PushEvent pe = lastChecked;
			if (lastChecked == null) {
				pe = messages.get(0);
			}

			buf.append("\n\t<PUSH_DATA_LAST_CHECKED>" + escapeXml(pe.toJson())
					+ "</PUSH_DATA_LAST_CHECKED>");
		}

		buf.append("</PUSH_DATA_LIST>");
		return buf.toString();
	}

	/**
	 * A null input passes through, and the concatenation in toXml then writes the text null.
	 */
	private static String escapeXml(String s) {
		if (s == null) {
			return null;
		}
		// JSON escapes, not XML entities: the reader parses each text piece on its own, and an
		// entity would split the text.
		return s.replace("&", "\\u0026").replace("<", "\\u003c").replace(">", "\\u003e");
	}
}
