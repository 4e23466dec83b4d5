package com.zennenor.android.rasmobile.data;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

// A utility class for storing and retrieving an XML document in a file.

public class XmlFileStore {
	@SuppressWarnings("unused")
	private static final String TAG = "r";
	
	/**
	 * Returns false when the file is missing, without trying the backup. If the main file fails to
	 * parse, the "_"-prefixed backup is parsed with the same handler. The main file is checked
	 * as a whole before any of its elements are delivered.
	 */
	public static boolean parseFile(Context context, XmlElementHandler<?> reader, String fileName) {
        boolean result = false;
        final boolean fileExists = fileExists(context, fileName);
                
        DataInputStream input = null;
        if (fileExists) {
            // Parse the XML
        	SAXParserFactory spf = SAXParserFactory.newInstance();
        	// The handlers match on local names, which a parser reports only when namespace aware.
        	spf.setNamespaceAware(true);
            
            try {
            	input = openInput(context, fileName);
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();
                // Check that the whole file parses before any element reaches the handler.
                xr.setContentHandler(new DefaultHandler());
                xr.parse(new InputSource(input));
                input.close();
                input = openInput(context, fileName);
                xr.setContentHandler(reader);
                xr.parse(new InputSource(input));    
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            if (!result) {   
                try {    
                	
                    // Close the previous input stream and parse the backup file.
                	if ( input != null)
                		input.close();
                	
                	SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();   
                    xr.setContentHandler(reader);

                	// A missing backup gives a null stream, so the parse throws and result stays
                	// false.
                	input = openBackupInput(context, fileName);
                	xr.parse(new InputSource(input));
                    result = true;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }        
        
        try {
            if (input != null)
            	input.close();
        } catch (IOException e) { e.printStackTrace(); }            
        
        return result;
    }

    protected static boolean fileExists(Context context, String fileName) {
        File file = context.getFileStreamPath(fileName);
        return (file != null && file.exists());
    }

    /**
     * The existing file is copied to "_" + name before it is overwritten. The method returns true
     * even when the write throws.
     */
    @SuppressWarnings("resource")
	public static boolean writeFile(Context context, String data, String fileName) {
        	if (fileExists(context, fileName)) {        		
                copyFile(context, fileName, "_" + fileName);
        	}
        
        try {
            FileOutputStream outputStream;
            
            outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            outputStream.write(data.getBytes());
            outputStream.close();
        } catch (FileNotFoundException e) { e.printStackTrace();
        } catch (IOException e) { e.printStackTrace(); }
        
        return true;
    }

    private static DataInputStream openInput(Context context, String fileName) {
        DataInputStream inputStream = null;
        
        try {
            FileInputStream fileInputStream = context.openFileInput(fileName);
            inputStream = new DataInputStream(fileInputStream);
        } catch (FileNotFoundException e) { e.printStackTrace(); }
        
        return inputStream;
    }

    /**
     * Returns false on any I/O error. If an exception is thrown, the streams are left open.
     */
    private static boolean copyFile(Context context, String from, String to) {
        try {
            FileInputStream input = context.openFileInput(from);
            FileOutputStream output = context.openFileOutput(to, Context.MODE_PRIVATE);
            byte[] buffer = new byte[1024];
            int length;
            
            while ((length = input.read(buffer, 0, 1024)) != -1) {
                output.write(buffer, 0, length);
            }
            
            // Close the streams
            output.close();
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private static DataInputStream openBackupInput(Context context, String fName) {
        DataInputStream fileStream = null;
        
        try {
            FileInputStream fs = context.openFileInput("_" + fName);
            fileStream =  new DataInputStream(fs);
        } catch (FileNotFoundException e) { e.printStackTrace(); }
        
        return fileStream;
    }
}
