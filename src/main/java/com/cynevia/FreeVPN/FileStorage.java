/*
 * Process-wide singleton for reading and writing text files in app-private storage; init must
 * supply a Context before either method is used, which FreeVPNApplication does at startup.
 */
package com.cynevia.FreeVPN;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileStorage {
    private static FileStorage INSTANCE = new FileStorage();
 	private Context context;
	private FileStorage() {
		
	}
	public static FileStorage getInstance(){
		return INSTANCE;
	}
	public void init(Context context){
		this.context = context;
	}
	/**
	 * Returns an empty string when the file is missing or any read fails, so callers cannot tell
	 * an absent file from an empty one.
	 */
	public String readFile(String fileName){
		FileInputStream in = null;
		String text = "";
		try {
			in = context.openFileInput(fileName);
			byte[] buffer = new byte[in.available()];
			in.read(buffer);
			text = new String(buffer,"UTF-8");
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text;
	}
	public void writeFile(String fileName,String content){
		// MODE_PRIVATE replaces any existing file with the new content.
		try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
			out.write(content.getBytes());	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
