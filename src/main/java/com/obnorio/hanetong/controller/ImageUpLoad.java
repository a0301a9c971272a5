/*
 * Builds a multipart/form-data POST by hand over HttpURLConnection: text fields first, then the
 * bytes of each picture's file, then the closing boundary. It returns the response body decoded as
 * UTF-8. A random UUID serves as the boundary, so it is very unlikely to appear inside the
 * content. Failures while connecting, reading a file or receiving an error status reach the caller
 * as exceptions.
 */
package com.obnorio.hanetong.controller;

import com.obnorio.hanetong.bean.Picture;
import com.obnorio.hanetong.model.ParameterConfig;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ImageUpLoad {

	/**
	 * Posts the fields and the pictures as multipart/form-data (one part per picture, named
	 * "file0", "file1", ...) and returns the server's reply.
	 */
	public static String uploadFile(String url, Map<String, String> params, List<Picture> files) throws Exception {
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Six seconds each for connecting and for each read; a slower server raises a timeout
		// exception.
		conn.setConnectTimeout(6000);
		conn.setReadTimeout(6000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// The stored cookie is sent only when it is not the empty string.
		if (!ParameterConfig.temp_cookie.equals("")) {
			conn.addRequestProperty("Cookie", ParameterConfig.temp_cookie);
		}
		// Opening the output stream commits the request, so every header must be set before this
		// line.
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Example: for key PhoneNo the part is --boundary, then Content-Disposition:
			// form-data; name="PhoneNo", then a blank line, the value and CRLF.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
		}
		for (int i = 0; i < files.size(); i++) {
			File file = new File(files.get(i).getFile());
			// Parts are numbered by list index, so three pictures become file0, file1 and file2.
			// The filename sent is the last segment of the path.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file" + i + "\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			// Copies in 4096-byte chunks, so a large picture is never held in memory all at once.
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// CRLF ends this part's data before the next boundary line.
			out.write("\r\n".getBytes("UTF-8"));
		}
		// The trailing -- after the boundary marks the end of the body.
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
		// Blocks until the server answers. The whole body is buffered before decoding, so a
		// multibyte UTF-8 character split across two reads still decodes correctly.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			reply.write(buffer, 0, len);
		}
		in.close();
		return reply.toString("UTF-8");
	}
}
