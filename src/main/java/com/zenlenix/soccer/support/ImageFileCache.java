/*
 * Picks one directory for cached image files and maps each URL to a file path inside it.
 */
package com.zenlenix.soccer.support;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.net.URLEncoder;

/**
 * This is a class that relates to image file caching
 *
 */
public class ImageFileCache{
    
	private File cacheDir;
	
	public ImageFileCache(Context context){
	    // A LazyList folder on mounted external storage is used, otherwise the app's internal
	    // cache directory.
	    if (android.os.Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
	        cacheDir=new File(android.os.Environment.getExternalStorageDirectory(),"LazyList");
	    else
	        cacheDir=context.getCacheDir();
	    
	    if(!cacheDir.exists()){
	        cacheDir.mkdirs();
	    }
    }
    
    public File cacheFileFor(String url){
        // Encoding the whole URL gives one flat filename, with slashes becoming %2F, so each URL
        // maps to one file that may not exist yet.
        String filename=URLEncoder.encode(url);
        File f=new File(cacheDir, filename);
        return f;
    }
}
