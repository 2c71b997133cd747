/*
 * Holds one uploaded file with its name, extension and type label, and gives its size and a read
 * stream. The File must be set before getLength, getStream or delete; delete closes the stream
 * that getStream recorded, then removes the file.
 */
package com.solvodor.iwap.web.upload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang.StringUtils;

public class Document {
	
	private String atomName;
	
	private String fileName;
	
	private String extension;
	
	private String type;
	
	private File file;
	
	private FileInputStream inputStream;
	
	Document(){
		
	}

	public void setAtomName(String name){
		atomName = name;
	}
	
	public String getAtomName(){
		return atomName;
	}
	
	public void setFileName(String name){
		fileName = name;
	}
	
	public String getFileName(){
		return fileName;
	}
	
	/**
	 * Joins name and extension with a dot, so "report" and "pdf" give "report.pdf"; a null or
	 * empty extension yields the bare name.
	 */
	public String getFileNameWithExtension(){
		if(StringUtils.isEmpty(extension))
			return fileName;
		return fileName + "." + extension;
	}
	
	public void setType(String type){
		this.type = type;
	}
	
	public String getType(){
		return type;
	}
	
	public void setFile(File in){
		file = in;
	}
	
	public void setExtension(String ext){
		extension = ext;
	}
	
	public String getExtension(){
		return extension;
	}
	
	public long getLength(){
		return file.length();
	}
	
	public InputStream getStream(){
		try{
			inputStream = new FileInputStream(file);
			return inputStream;
		}catch(FileNotFoundException e){
			// A missing file yields null instead of an exception.
			return null;
		}
	}
	
	public File getFile(){
		return file;
	}
	
	public void delete(){
		if(inputStream != null){
			try{
				inputStream.close();
			}
			catch(IOException ex){
			}
		}
		file.delete();
	}
	

}
