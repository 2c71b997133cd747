/*
 * Parses a multipart request in streaming mode during construction. Each form field's text goes
 * into the parameter map, and each named file is copied to disk and described by a Document. A
 * listener is told of progress as the bytes arrive. Both maps are complete once the constructor
 * returns.
 */
package com.solvodor.iwap.web.upload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.ProgressListener;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.util.Streams;
import org.apache.commons.lang.StringUtils;

/**
 * multipart/form-data 请求的包装：表单域放入参数表，文件存入UploadConfig.tempPath并生成Document
 */
public class MultiPartRequestWrapper {

	private Map<String, String> parameters = new HashMap<String, String>();

	private Map<String, Document> documents = new HashMap<String, Document>();

	public MultiPartRequestWrapper(HttpServletRequest request) throws Exception {
		final MultiPartRequestListener listener = new MultiPartRequestListener(request);
		listener.init();
		ServletFileUpload upload = new ServletFileUpload();
		// A blank or unset size leaves no per-file limit; a non-numeric value throws
		// NumberFormatException.
		if (StringUtils.isNotBlank(UploadConfig.fileSize)) {
			upload.setFileSizeMax(Long.parseLong(UploadConfig.fileSize.trim()));
		}
		upload.setProgressListener(new ProgressListener() {
			private long lastRead = 0;

			public void update(long bytesRead, long contentLength, int items) {
				// The library reports cumulative bytes, so only the difference from the previous
				// call is passed on; reads of 100 and then 250 report 100 and then 150.
				listener.updateStatus(bytesRead - lastRead);
				lastRead = bytesRead;
			}
		});
		FileItemIterator it = upload.getItemIterator(request);
		while (it.hasNext()) {
			FileItemStream item = it.next();
			InputStream in = item.openStream();
			if (item.isFormField()) {
				// A repeated field name keeps only its last value.
				parameters.put(item.getFieldName(), Streams.asString(in, "UTF-8"));
				continue;
			}
			// Keeps only the last path segment of the name the client sent; an item with no file
			// name is closed and skipped.
			String name = new File(StringUtils.defaultString(item.getName())).getName();
			if (name.length() == 0) {
				in.close();
				continue;
			}
			listener.setCurrentUploadFileName(name);
			// Files of the same name land on the same path in the temp folder, and the later one
			// overwrites the earlier.
			File file = new File(UploadConfig.tempPath, name);
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			try {
				// The true argument closes the output stream; if the copy fails, the partial file
				// is deleted before the error propagates.
				Streams.copy(in, out, true);
			} catch (Exception e) {
				file.delete();
				throw e;
			}
			Document doc = new Document();
			doc.setAtomName(item.getFieldName());
			// Splits at the last dot, so report.tar.gz gives the name report.tar and the extension
			// gz; a name with no dot gets an empty extension.
			int dot = name.lastIndexOf('.');
			doc.setFileName(dot < 0 ? name : name.substring(0, dot));
			doc.setExtension(dot < 0 ? "" : name.substring(dot + 1));
			doc.setType(item.getContentType());
			doc.setFile(file);
			// Keyed by field name, so a second file under the same field replaces the first.
			documents.put(item.getFieldName(), doc);
		}
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	public Map<String, Document> getDocuments() {
		return documents;
	}
}
