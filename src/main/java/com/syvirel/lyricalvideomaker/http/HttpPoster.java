/*
 * Sends a string as a UTF-8 POST body, either plain or encrypted with Encryptor, and returns the
 * response stream only when the server answers 200. Both methods catch every exception, print its
 * stack trace and return null. So null covers a connection failure, a non-200 status and an
 * encoding error alike, and the caller owns the returned stream.
 */
package com.syvirel.lyricalvideomaker.http;

import cipher.codec.util.base.Encryptor;
import cipher.codec.util.base.StringCodec;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpPoster {
	private static byte[] EMPTY_BYTES = new byte[0];	
	public static InputStream post(String url, String content) {
		try {
			byte[] data = content.getBytes("UTF-8");
			
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Length", String.valueOf(data.length));
			conn.setRequestProperty("Content-Type", "application/octet-stream");			
			
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			dos.write(data);
			dos.flush();
			dos.close();
			
			// Any status other than 200, including other 2xx codes and redirects, falls through to
			// the null return.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return conn.getInputStream();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static InputStream postEncrypted(String url, String content) {
		try {
			// The key is derived on each call by running a fixed string through
			// StringCodec.transform and UTF-8 encoding the result. Changing the string, the
			// transform argument or the charset changes the key used for every encrypted body.
			byte[] keyBytes = StringCodec.transform("532311sdf", 3, "UTF-8").getBytes("UTF-8");
			byte[] originalData = content.getBytes("UTF-8");
			byte[] data = Encryptor.encrypt(keyBytes, originalData);
			
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");	
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			// Content-Length is the length of the encrypted bytes, which can differ from the byte
			// count of the plain content.
			conn.setRequestProperty("Content-Length", String.valueOf(data.length));
			conn.setRequestProperty("Content-Type", "application/octet-stream");
						 
			conn.connect();
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			dos.write(data);
			dos.flush();
			dos.close();
			
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return conn.getInputStream();				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
