/*
 * Scans the start of an MP3 stream for an ID3v2 tag and keeps the body of its first picture frame.
 * readId3v2 buffers at most maxBytes bytes, checks the 10-byte tag header, and walks the frames up
 * to the tag's declared end. It hands a picture frame to readPicture, which skips the frame's text
 * fields and copies the remaining image bytes; getImg returns them, or null. The stream is closed
 * whenever readId3v2 returns, so each instance reads once.
 */
package com.elranex.carnet.player.mp3;

import java.io.IOException;
import java.io.InputStream;

/**
 * 读取MP3文件开头的ID3v2标签, 取出其中的图片帧(APIC, v2.2为PIC)
 */
public class Mp3ReadId3v2 {

	private InputStream mp3ips;
	private byte[] imgBytes;

	public Mp3ReadId3v2(InputStream in) {
		mp3ips = in;
	}

	/**
	 * 最多读取 maxBytes 个字节; 没有ID3v2标签或标签中没有图片时 getImg() 为 null
	 */
	public void readId3v2(int maxBytes) throws IOException {
		try {
			byte[] buf = new byte[maxBytes];
			int len = 0;
			int n;
			// Loops because read may return fewer bytes than asked. It stops at end of stream or
			// when the buffer is full.
			while (len < maxBytes && (n = mp3ips.read(buf, len, maxBytes - len)) > 0) {
				len += n;
			}
			if (len < 10 || buf[0] != 'I' || buf[1] != 'D' || buf[2] != '3') {
				return;
			}
			int version = buf[3];
			// The header's size excludes its own 10 bytes. Capping at len means a tag larger than
			// maxBytes is walked only as far as it was read.
			int tagEnd = Math.min(len, 10 + syncSafe(buf, 6));
			int idLen = version == 2 ? 3 : 4;
			int headLen = version == 2 ? 6 : 10;
			int pos = 10;
			// Frame headers are 6 bytes in version 2 (3-byte id, 3-byte size) and 10 bytes
			// otherwise. A zero byte where an id should start marks padding and ends the walk.
			while (pos + headLen <= tagEnd && buf[pos] != 0) {
				String id = new String(buf, pos, idLen, "ISO-8859-1");
				int size;
				if (version == 2) {
					size = ((buf[pos + 3] & 0xFF) << 16) | ((buf[pos + 4] & 0xFF) << 8) | (buf[pos + 5] & 0xFF);
				} else if (version == 4) {
					size = syncSafe(buf, pos + 4);
				} else {
					size = ((buf[pos + 4] & 0xFF) << 24) | ((buf[pos + 5] & 0xFF) << 16)
							| ((buf[pos + 6] & 0xFF) << 8) | (buf[pos + 7] & 0xFF);
				}
				int body = pos + headLen;
				// A frame whose body runs past what was read, such as a picture larger than
				// maxBytes allows, ends the search with no image.
				if (size <= 0 || body + size > tagEnd) {
					return;
				}
				if (id.equals("APIC") || id.equals("PIC")) {
					imgBytes = readPicture(buf, body, body + size, version == 2);
					return;
				}
				pos = body + size;
			}
		} finally {
			mp3ips.close();
		}
	}

	/** 图片帧: 编码(1) + MIME(以0结尾, v2.2为3字节格式) + 类型(1) + 描述(以0结尾) + 图片数据 */
	private static byte[] readPicture(byte[] buf, int start, int end, boolean v22) {
		int encoding = buf[start];
		int p = start + 1;
		if (v22) {
			p += 3;
		} else {
			while (p < end && buf[p] != 0) {
				p++;
			}
			p++;
		}
		p++; // 图片类型
		// Encodings 1 and 2 are UTF-16, so their description ends with two zero bytes. These are
		// checked in steps of two from the description start.
		boolean wide = encoding == 1 || encoding == 2;
		while (p < end) {
			if (wide) {
				if (p + 1 < end && buf[p] == 0 && buf[p + 1] == 0) {
					p += 2;
					break;
				}
				p += 2;
			} else {
				if (buf[p++] == 0) {
					break;
				}
			}
		}
		// If nothing is left after the description, there is no image.
		if (p >= end) {
			return null;
		}
		byte[] img = new byte[end - p];
		System.arraycopy(buf, p, img, 0, img.length);
		return img;
	}

	/**
	 * Each byte holds 7 bits: bytes 0, 0, 2, 1 give (2 << 7) | 1 = 257.
	 */
	private static int syncSafe(byte[] b, int off) {
		return ((b[off] & 0x7F) << 21) | ((b[off + 1] & 0x7F) << 14) | ((b[off + 2] & 0x7F) << 7) | (b[off + 3] & 0x7F);
	}

	public byte[] getImg() {
		return imgBytes;
	}
}
