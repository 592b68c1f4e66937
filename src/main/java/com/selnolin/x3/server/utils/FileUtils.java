/*
 * Provides two helpers for text files. A strict UTF-8 check decodes the whole file in 64 KB chunks
 * and stops at the first malformed or unmappable sequence. A reader loads a file as windows-1252
 * text and strips a leading UTF-8 byte-order mark.
 */
package com.selnolin.x3.server.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

public class FileUtils {

	// UTF-8 BOM bytes (EF BB BF) as they appear when decoded as windows-1252
	public static final String UTF8_BOM = "\u00ef\u00bb\u00bf";

	public static boolean isUtf8(File file) throws IOException {
		CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder()
				.onMalformedInput(CodingErrorAction.REPORT)
				.onUnmappableCharacter(CodingErrorAction.REPORT);
		ByteBuffer in = ByteBuffer.allocate(64 * 1024);
		CharBuffer out = CharBuffer.allocate(64 * 1024);
		try (FileInputStream stream = new FileInputStream(file); FileChannel channel = stream.getChannel()) {
			while (channel.read(in) != -1) {
				in.flip();
				CoderResult result = decoder.decode(in, out, false);
				if (result.isError()) {
					return false;
				}
				// The decoded characters are discarded because only errors matter. compact then
				// keeps any bytes of a multi-byte sequence cut off at the end of a read for the
				// next pass.
				out.clear();
				in.compact();
			}
			return true;
		}
	}

	public static String readWindows1252File(String inputFileName) {
		String fileContents = "";
		try {
			FileInputStream fis = new FileInputStream(inputFileName);
			BufferedReader r = new BufferedReader(new InputStreamReader(fis, "windows-1252"));
			String s = "";
			boolean firstLine = true;
			while ((s = r.readLine()) != null) {
				if (firstLine && s.startsWith(UTF8_BOM)) {
					System.out.println("BOM found");
					s = s.substring(UTF8_BOM.length());
					firstLine = false;
				}
				// Every line, including the last, gets the platform separator, so line endings
				// follow the running system rather than the file.
				fileContents = fileContents + s + System.getProperty("line.separator");
			}
			r.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return fileContents;
	}
}
