/*
 * Reads a vCard file through shared static fields, either counting "BEGIN:VCARD" markers or
 * returning it line by line with folded PHOTO data joined into one string. Every method shares the
 * stream, a 100 KB byte buffer and the positions disPos and bufferTop, so only one file can be
 * read at a time. openVcf must run before readVcfLine, and closeVcf drops the buffers afterward.
 * countVcfItems opens and closes the file itself, so it leaves nothing open for readVcfLine.
 */
package com.taltevio.mobilepstn.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class VcfFileReader {

	static InputStream vcfStream;
	static File vcfFile;

	/**
	 * Bytes from disPos up to bufferTop are read but not yet consumed; readPending 1 makes
	 * readVcfLine append more from the stream before scanning.
	 */
	static byte[] buffer = null;
	static int bufferTop = 0;
	static int disPos = 0;
	static int readPending = 1;

	/**
	 * photoState is 0 outside photo data, 1 while collecting into photoBuffer, and 2 after an
	 * overflow, which reports the photo as null.
	 */
	static byte[] photoBuffer = null;
	static int photoBytes = 0;
	static int photoState = 0;

	/**
	 * Returns -1 only when closing throws; every path drops the file reference and both buffers,
	 * so openVcf must run again before reading.
	 */
	public static int closeVcf() {
		int nRet = 0;

		if (vcfStream == null) {
			nRet = 0;
			Log.i("VcfReadTestThread", "vcf_InputStream is null,when clise it ");
			vcfFile = null;
			photoBuffer = null;
			buffer = null;
		} else {
			try {
				vcfStream.close();
			} catch (IOException e) {
				e.printStackTrace();
				nRet = -1;

				vcfFile = null;
				photoBuffer = null;
				buffer = null;
				return nRet;
			}
			nRet = 0;
			vcfFile = null;
			photoBuffer = null;
			buffer = null;
			Log.i("VcfReadTestThread", "vcf_InputStream close ok ");
		}
		return nRet;
	}

	/**
	 * Returns 0 with the first chunk at the buffer start, -1 if the file cannot be opened, -2 if
	 * the first read throws, -3 if the file is empty.
	 */
	public static int openVcf(String chFileName) {
		int nRet = 0;
		int len = 0;
		Log.i("VcfReadTestThread", "VcfFileOpen is ::" + chFileName);
		buffer = new byte[100 * 1024];
		vcfFile = new File(chFileName);
		try {
			vcfStream = new FileInputStream(vcfFile);
		} catch (IOException e) {
			Log.i("VcfReadTestThread", "create  vcf_InputStream failed! ");
			nRet = -1;
			buffer = null;
			e.printStackTrace();
			return nRet;
		}
		disPos = 0;
		disPos = 0;
		readPending = 0;
		try {
			len = vcfStream.read(buffer, disPos, buffer.length - disPos);
		} catch (IOException e) {
			Log.i("VcfReadTestThread", "read  vcf_InputStream failed! ");
			nRet = -2;
			closeVcf();
			e.printStackTrace();
			return nRet;
		}

		if (len < 0) {
			nRet = -3;
			closeVcf();
		} else {
			Log.i("VcfReadTestThread", "create and read vcf_InputStream ok! ");
			nRet = 0;
			bufferTop = len;
			readPending = 0;
		}
		return nRet;
	}

	/**
	 * Returns the marker count, or -1 if the file cannot be opened.
	 */
	public static int countVcfItems(String file_path) {
		int nRet = -1;
		int nCount = 0;
		int len = 0;
		Log.i("VcfReadTestThread", "VcfFileItemsRead vcf file path::" + file_path);
		nRet = openVcf(file_path);
		Log.i("VcfReadTestThread", "VcfFileItemsRead;VcfFileOpen return::" + nRet);
		Log.i("VcfReadTestThread", "VcfFileItemsRead;vcf_read_buffer_bytes_top::" + bufferTop);
		Log.i("VcfReadTestThread", "VcfFileItemsRead;vcf_dis_pos::" + disPos);
		if (nRet == 0) {
			int offset;
			disPos = 0;
			while (true) {
				offset = bufferTop - disPos;
				// Fewer than 11 bytes, the length of "BEGIN:VCARD", remain, so they move to the
				// buffer start and more is read; at end of file that tail cannot hold a full
				// marker.
				if (offset < 11) {
					for (int i = 0; i < offset; ++i) {
						buffer[i] = buffer[disPos + i];
					}
					disPos = 0;
					bufferTop = offset;
					try {
						len = vcfStream.read(buffer, bufferTop, buffer.length - bufferTop);
					} catch (IOException e) {
						break;
					}
					if (len <= 0) {
						break;
					} else {
						bufferTop += len;
					}
				}
				if ((buffer[disPos] == 'B') && (buffer[disPos + 1] == 'E') && (buffer[disPos + 2] == 'G') && (buffer[disPos + 3] == 'I') && (buffer[disPos + 4] == 'N') && (buffer[disPos + 5] == ':')) {
					if ((buffer[disPos + 6] == 'V') && (buffer[disPos + 7] == 'C') && (buffer[disPos + 8] == 'A') && (buffer[disPos + 9] == 'R') && (buffer[disPos + 10] == 'D')) {
						disPos += 11;
						++nCount;
					} else {
						disPos += 6;
						continue;
					}
				} else {
					++disPos;
					continue;
				}

			}
			closeVcf();
			nRet = nCount;
		} else {
			nRet = -1;
		}
		return nRet;
	}

	/**
	 * Returns the next non-empty line without its CRLF, or the collected photo once END: is
	 * reached. An empty string means end of file, a read error or malformed input.
	 */
	public static String readVcfLine() {
		int nLen = 0;
		String chRet = "";

		while (true) {
			if (readPending == 1) {
				try {
					Log.i("VcfReadTestThread", "VcfReadLine read from file,vcf_read_buffer_bytes_top=" + bufferTop);
					nLen = vcfStream.read(buffer, bufferTop, buffer.length - bufferTop);
				} catch (IOException e) {
					e.printStackTrace();
					return chRet;
				}

				Log.i("VcfReadTestThread", "read vcf file return::" + nLen);
				// A final line without CRLF gets one appended, if two bytes of room remain.
				if (nLen <= 0) {
					if (bufferTop <= 0) {
						Log.i("VcfReadTestThread", "VcfReadLine return null, pos 1");
						return chRet;
					} else if (bufferTop + 2 > buffer.length) {
						Log.i("VcfReadTestThread", "line exceeds read buffer,VcfReadLine return null");
						return chRet;
					} else {
						nLen = 2;
						buffer[bufferTop] = '\r';
						buffer[bufferTop + 1] = '\n';
					}
				}
				bufferTop += nLen;
				readPending = 0;
			}

			int pos, eol_pos;
			byte[] lineBuf;
			String lineStr;

			if (disPos >= bufferTop) {
				Log.i("VcfReadTestThread", "need read1,vcf_dis_pos::" + disPos + "; vcf_read_buffer_bytes_top" + bufferTop);
				bufferTop = 0;
				disPos = 0;
				readPending = 1;
				continue;
			}

			pos = disPos;
			while (buffer[pos] != '\r') {
				++pos;
				if (pos >= bufferTop) {
					break;
				}
			}
			// No CR in the unread bytes: the partial line moves to the front and more is read
			// after it.
			if (pos == bufferTop) {
				Log.i("VcfReadTestThread", "need read2,vcf_dis_pos::" + disPos + "; vcf_read_buffer_bytes_top::" + bufferTop);
				System.arraycopy(buffer, disPos, buffer, 0, bufferTop - disPos);
				bufferTop -= disPos;
				disPos = 0;
				readPending = 1;
				continue;
			}

			// CR is the last byte, so its LF has not been read yet.
			if (pos == bufferTop - 1) {
				Log.i("VcfReadTestThread", "need read3,vcf_dis_pos::" + disPos + "; vcf_read_buffer_bytes_top" + bufferTop);
				System.arraycopy(buffer, disPos, buffer, 0, bufferTop - disPos);
				bufferTop -= disPos;
				disPos = 0;
				readPending = 1;
				continue;
			}

			if (buffer[pos + 1] != '\n') {
				Log.i("VcfReadTestThread", "VcfReadLine return null, pos 2");

				return chRet;
			} else {
				eol_pos = pos + 2;
			}
			nLen = eol_pos - disPos;
			if (nLen <= 2) {
				disPos = eol_pos;
				continue;
			}
			lineBuf = new byte[nLen - 2];
			System.arraycopy(buffer, disPos, lineBuf, 0, nLen - 2);
			disPos = eol_pos;
			// Lines under 4 bytes cannot be PHOTO; or END: lines.
			if (nLen - 2 < 4) {
				if (photoState > 0) {
					if (lineBuf[0] == ' ') {
						if (photoBytes < (photoBuffer.length - lineBuf.length)) {
						} else {
							photoBytes = 0;
							photoState = 2;
						}
						// The leading space is dropped: " ABC" gives nLen 6 and appends nLen - 3 =
						// 3 bytes.
						System.arraycopy(lineBuf, 1, photoBuffer, photoBytes, nLen - 3);
						photoBytes += nLen - 3;
						continue;
					} else {
						Log.i("VcfReadTestThread", "photo data error!,VcfReadLine return null, pos 3");

						return chRet;
					}
				} else {
					lineStr = new String(lineBuf);
					return lineStr;
				}
			}
			// The header line is returned itself; the space-indented lines after it go into a
			// 1,024,000-byte buffer.
			if ((lineBuf.length >= 6) && (lineBuf[0] == 'P') && (lineBuf[1] == 'H') && (lineBuf[2] == 'O') && (lineBuf[3] == 'T') && (lineBuf[4] == 'O') && (lineBuf[5] == ';')) {
				photoState = 1;
				photoBytes = 0;
				photoBuffer = new byte[1024 * 1000];
				lineStr = new String(lineBuf);
				return lineStr;
			} else if ((lineBuf[0] == 'E') && (lineBuf[1] == 'N') && (lineBuf[2] == 'D') && (lineBuf[3] == ':')) {
				if (photoState > 0) {
					if (photoState == 1) {
						Log.i("VcfReadTestThread", "return photo_bytes::" + photoBytes);
						byte[] photoTmpBuffer = new byte[photoBytes];
						System.arraycopy(photoBuffer, 0, photoTmpBuffer, 0, photoBytes);

						lineStr = new String(photoTmpBuffer);
						photoBuffer = null;
					} else {
						Log.i("VcfReadTestThread", "return photo_bytes::0");
						lineStr = null;
					}
					// Stepping back nLen ("END:VCARD" is 9 bytes plus CRLF, so 11) makes the next
					// call read END: again with photoState 0 and return it as a plain line.
					disPos = disPos - nLen;
					photoState = 0;
					photoBytes = 0;
					photoBuffer = null;
					return lineStr;
				} else {
					photoState = 0;
					photoBytes = 0;
					photoBuffer = null;
				}
			}

			if (photoState > 0) {
				if (lineBuf[0] == ' ') {
					// With a 77-byte line, overflow starts once photoBytes passes 1,024,000 - 77 =
					// 1,023,923.
					if (photoBytes > (photoBuffer.length - lineBuf.length)) {
						photoBytes = 0;
						photoState = 2;
					}
					System.arraycopy(lineBuf, 1, photoBuffer, photoBytes, nLen - 3);
					photoBytes += nLen - 3;
					continue;
				} else {
					// An unindented line other than END: inside photo data ends reading with an
					// empty string.
					Log.i("VcfReadTestThread", "photo data error!,VcfReadLine return null, pos 4");
					photoBuffer = null;
					return chRet;
				}
			}
			lineStr = new String(lineBuf);
			return lineStr;
		}
	}
}
