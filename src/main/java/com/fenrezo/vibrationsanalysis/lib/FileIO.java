/*
 * Static wrappers around the app's private internal storage that write a string to a named file,
 * read it back and delete it. Errors are not thrown to the caller. If the file can't be opened for
 * writing the method returns without writing, and write errors are ignored. A read returns an
 * empty string when the file is missing or reading fails.
 */
package com.fenrezo.vibrationsanalysis.lib;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileIO {
	
	public static void writeToInternalFile(Context context, String filename, String data) {
		FileOutputStream fOut;
		
        try {
            // MODE_PRIVATE replaces any existing contents of the file rather than appending to
            // them.
            fOut = context.openFileOutput(filename, Context.MODE_PRIVATE);
            if(fOut == null)
            	return;
        } catch (FileNotFoundException e) {
            return;
        }
        
        try {
            // Encodes with the platform default charset; the reader below decodes with its own
            // default charset.
            fOut.write(data.getBytes());
            fOut.close();
        } catch (IOException e) {
            // write errors are ignored
        }
	}
	
	public static String readFromInternalFile(Context context, String filename) {
		InputStreamReader fin;
		int ch;
        String temp = "";
        
        try {
            fin = new InputStreamReader(context.openFileInput(filename));
        } catch (FileNotFoundException e) {
            return temp;
        }
        
        try {
            // Builds the result one char at a time until read() returns -1 at end of stream.
            while ( (ch = fin.read()) != -1)
                temp = temp + Character.toString((char)ch);
            fin.close();
        } catch (IOException e) {
        	temp = "";
        }
        
        return temp;
	}
	
	public static void deleteInternalFile(Context context, String filename) {
		context.deleteFile(filename);
	}
	
}
