/*
 * Gzips a string into an ISO-8859-1 string and reverses it, so that compressed bytes can travel as
 * text. Each byte maps to exactly one ISO-8859-1 character, so uncompress gets back the exact gzip
 * bytes. Null or empty input is returned unchanged by both methods.
 */
package com.jalridor.pos.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class StrZipUtil {

	/**
	 * 压缩
	 * 
	 * @param str
	 * @return
	 * @throws IOException
	 */
	public static String compress(String str) throws IOException {
		if (str == null || str.length() == 0) {
			return str;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		// Uses the platform default charset, as does out.toString() in uncompress, so the round
		// trip relies on both sides sharing it.
		gzip.write(str.getBytes());
		gzip.close();
		return out.toString("ISO-8859-1");
	}

	/**
	 * 解压缩
	 * 
	 * @param str
	 * @return
	 * @throws IOException
	 */
	public static String uncompress(String str) throws IOException {
		if (str == null || str.length() == 0) {
			return str;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayInputStream in = new ByteArrayInputStream(str.getBytes("ISO-8859-1"));
		GZIPInputStream gunzip = new GZIPInputStream(in);
		try {
			byte[] buffer = new byte[1024];
			int offset = -1;
			// read returns -1 at the end of the stream; the loop copies up to 1024 bytes per pass.
			while ((offset = gunzip.read(buffer)) >= 0) {
				out.write(buffer, 0, offset);
			}
		} finally {
			gunzip.close();
		}
		str = out.toString();
		return str;
	}
}
