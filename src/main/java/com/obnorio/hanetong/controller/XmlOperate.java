/*
 * Reads a whole asset file as UTF-8 text in 1024-character chunks and returns it; an empty file
 * gives "" and an open or read failure reaches the caller as IOException.
 */
package com.obnorio.hanetong.controller;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class XmlOperate {

	/**
	 * 读取assets中的文件  例如：activity.xml
	 */
	public static  String  OpenFile(String FileName,Context context) throws IOException{
		   
		InputStream inputStream = context.getResources().getAssets().open(FileName);
		
		String mString = "";
		StringBuilder nBuilder = new StringBuilder();
	    char[] buf = new char[1024];
	    int len;
	    InputStreamReader isr = new InputStreamReader(inputStream, "utf-8");
	    while ((len = isr.read(buf)) != -1)
	    {
	        nBuilder.append(new String(buf, 0, len));
	        // Refreshed after each chunk, so it holds the full text once read returns -1.
	        mString = nBuilder.toString();
	    }
	    
	    inputStream.close();
	    isr.close();
		
        return mString;       
}
	
}
