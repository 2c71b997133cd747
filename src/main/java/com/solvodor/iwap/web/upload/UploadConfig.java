/*
 * Process-wide upload settings held as public static strings open to any code.
 */
package com.solvodor.iwap.web.upload;

public class UploadConfig {
	
	public static String tempPath;
	
	public static String fileSize;

}
