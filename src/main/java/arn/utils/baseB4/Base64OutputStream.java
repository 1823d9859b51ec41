/*
 * Encodes bytes written to it as Base64 text on the wrapped stream. write packs up to three bytes
 * into a 24-bit buffer and hands each full group to commit, which emits four characters from the
 * alphabet in Shared and starts a new CRLF line once the line counter reaches the line length.
 * close commits any partial group with '=' padding before closing the wrapped stream.
 */
package arn.utils.baseB4;

import arn.utils.NotProguard;

import java.io.IOException;
import java.io.OutputStream;

@NotProguard
public class Base64OutputStream extends OutputStream {
	private OutputStream outputStream = null;
	private int buffer = 0x00;
	private int bytecounter = 0;
	private int linecounter = 0;
	private int linelength = 0;
	
	public Base64OutputStream(OutputStream outputStream) {
		this(outputStream, 76); // use RFC 2045 standard line length
	}
	
	public Base64OutputStream(OutputStream outputStream, int linelength) {
		this.outputStream = outputStream;
		this.linelength = linelength;
	}
	
	@Override
	public void close() throws IOException {
		commit();
		this.outputStream.close();
	}

	protected void commit() throws IOException {
		if (bytecounter > 0) {
			//
			// Use RFC 2045 standard padding and line length.
			//
			if (linelength > 0 && linecounter == linelength) {
				outputStream.write("\r\n".getBytes());
				linecounter = 0;
			}
			//
			// Commmit data as bytes to the stream.
			//
			char b1 = Shared.chars.charAt(buffer << 8 >>> 26);
			char b2 = Shared.chars.charAt(buffer << 14 >>> 26);
			// With only one byte buffered, the third and fourth characters are padding; with two,
			// only the fourth is.
			char b3 = (bytecounter < 2) ? Shared.pad : Shared.chars.charAt(buffer << 20 >>> 26);
			char b4 = (bytecounter < 3) ? Shared.pad : Shared.chars.charAt(buffer << 26 >>> 26);
			
			outputStream.write(b1);
			outputStream.write(b2);
			outputStream.write(b3);
			outputStream.write(b4);
			
			linecounter += 4;
			bytecounter = 0;
			buffer = 0x00;
		}
	}
	
	@Override
	public void write(int b) throws IOException {
		// Byte n of a group lands at bit 16 - 8n, so a second byte 0x61 becomes 0x6100 ORed into
		// the buffer.
		this.buffer = (((b & 0xFF) << (16 - bytecounter * 8)) | buffer);
		bytecounter++;
		
		if (bytecounter == 3) {
			commit();
		}
	}
	
}
