/*
 * Static helpers for the offline data download flow: they set one listener on every Async task,
 * hash strings with MD5, turn a downloaded file into its final data files and delete a leftover
 * temporary download. copyFile copies a plain file and upZipFile extracts an archive, and each
 * then calls validateDataFile on what it wrote. Each deletes its source only after that check
 * passes. validateDataFile hashes small files whole, and larger ones only by their first and last
 * 100 bytes, which getFileByte reads and getMergeBytes joins.
 */
package com.ellaza.controller.utils;

import com.ellaza.controller.data.DBDataItem;
import com.ellaza.controller.data.DBDataItemAttr;
import com.ellaza.controller.task.Async;
import com.ellaza.offlinednload.OfflineDataListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Tools {
	/**
	 * 将监听器加入各个线程
	 * 
	 * @param maps
	 * @param listener
	 */
	public static void addListenerToAsync(Map<String, Async> maps, OfflineDataListener listener) {
		// A null or empty map returns at once; otherwise the same listener is set on every Async
		// value and the map keys are ignored.
		if (maps == null || maps.size() <= 0) {
			return;
		}

		Collection<Async> asyncs_values = maps.values();
		Iterator<Async> iterator = asyncs_values.iterator();

		while (iterator.hasNext()) {
			iterator.next().setListener(listener);
		}
	}
	/**
	 * 进行MD5加密变换
	 * 
	 * @param msg
	 *            待变换的元串
	 * @return 变换后的串
	 */
	public static final String trans(String msg) {

		// The result is whatever string form MD5Util returns for the input.
		return MD5Util.getMD5String(msg);

	}
	/**
	 * 对未压缩的文件进行复制操作 复制到指定目录，效验成功将删除原目录中的文件
	 * 
	 * @param oldPath
	 *            原目录文件全路径
	 * @param newPath
	 *            新目录文件全路径
	 * @param dataItem
	 *            功能数据实体
	 * @return
	 */
	public static boolean copyFile(File oldPath, String newPath,
			DBDataItem dataItem, DBDataItemAttr[] dataItemAttr) {
		// Only the first attribute is used, and no separator is inserted between newPath and its
		// file name.
		DBDataItemAttr dItemAttr = dataItemAttr[0];
		File newFile = new File(newPath + dItemAttr.getFile());
		try {

			// 拷贝后的地图文件
			int bytesum = 0;
			int byteread = 0;

			File oldfile = oldPath;
			if (oldfile.exists()) { // 文件存在时
				InputStream inStream = new FileInputStream(oldPath); // 读入原文件

				FileOutputStream fs = new FileOutputStream(newFile);
				// Each pass writes exactly byteread bytes, so the last short chunk is not padded
				// to the buffer size.
				byte[] buffer = new byte[1444];
				while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread; // 字节数 文件大小
					System.out.println(bytesum);
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
				fs.close();
				// Passing false requires an exact length match, e.g. a zip_size of 5000 fails
				// against a 4999-byte copy before any hashing.
				boolean flag = validateDataFile(false, dataItem.getZip_size(),
						dItemAttr.getMd5(), newFile);
				if (flag) {
					// The source is removed only after validation passes; on failure both the copy
					// and the source remain.
					oldfile.delete();
					return true;
				} else {
					return false;
				}
			} else {
				// A missing source returns false before any output file is created.
				return false;
			}
		} catch (Exception e) {
			// Any exception in copying or validation ends in false, and a partially written target
			// file is left as it is.
			System.out.println("\u590d\u5236\u6587\u4ef6\u64cd\u4f5c\u51fa\u9519");
			e.printStackTrace();
			try {
				return false;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return false;
	}
	/**
	 * 对压缩文件解压操作 效验成功则删除原压缩文件
	 * 
	 * @param zipFile
	 *            压缩文件路径
	 * @param dirPath
	 *            解压文件路径
	 * @param dataItem
	 *            功能数据实体
	 * @param dataItemAttr
	 * @return
	 */
	public static boolean upZipFile(File zipFile, String dirPath,
			DBDataItem dataItem, DBDataItemAttr[] dataItemAttr) {
		try {
			ZipFile zfile = new ZipFile(zipFile);
			Enumeration<?> zList = zfile.entries();// 得到zip文件中的文件

			ZipEntry ze = null;
			byte[] buf = new byte[1024];
			int readLen = 0;
			// i counts file entries that passed validation and indexes dataItemAttr, so attributes
			// must be in the same order as the non-directory entries; extra entries throw and end
			// in false.
			int i = 0;
			while (zList.hasMoreElements()) { // zip文件中的文件进行读出操作
				ze = (ZipEntry) zList.nextElement(); // 取出Zip下的某个文件
				if (ze.isDirectory()) {// 判断是否是个目录
					System.out.println("upZipFile ze.getName() = "
							+ ze.getName());
					String str = dirPath + ze.getName();
					// The entry name bytes are taken as ISO-8859-1 and re-read as GB2312 before
					// the directory is created.
					str = new String(str.getBytes("8859_1"), "GB2312");
					System.out.println("upZipFile str = " + str);
					File f = new File(str);
					f.mkdirs();
					str = null;
					f = null;
				} else {
					System.out.println("upZipFile ze.getName() = "
							+ ze.getName());
					// The output name comes from the matching attribute, not from the entry name.
					OutputStream os = new BufferedOutputStream(
							new FileOutputStream(getRealFileName(dirPath,
									dataItemAttr[i].getFile())));// 建立一个指定文件的输出流

					InputStream is = new BufferedInputStream(
							zfile.getInputStream(ze)); // 建立一个Zip文件的输入流

					while ((readLen = is.read(buf, 0, 1024)) != -1) { // 读出Zip文件写到创建Zip路径文件上
						os.write(buf, 0, readLen);
					}
					is.close();
					os.close();
					// Passing true skips the length check, so each entry is judged by MD5 alone.
					boolean flag = validateDataFile(true,
							dataItem.getZip_size(), dataItemAttr[i].getMd5(),
							getRealFileName(dirPath, dataItemAttr[i].getFile()));
					if (flag) {
						i++;
					} else {
						// Files already extracted, and the zip itself, stay in place when one
						// entry fails.
						return false;
					}

				}
			}
			zfile.close();

			System.out.println("upZipFile finish");
			// The zip is deleted only once every file entry has been validated.
			zipFile.delete();
			return true;
		} catch (Exception e) {
			e.printStackTrace();

			try {
				return false;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return false;
	}
	private static File getRealFileName(String baseDir, String absFileName) {
		// For "a/b/c.dat", baseDir/a/b is built and created if missing and baseDir/a/b/c.dat is
		// returned; a name with no "/" returns baseDir/name unconverted and creates nothing.
		String[] dirs = absFileName.split("/");
		File ret = new File(baseDir);
		String substr = null;
		if (dirs.length > 1) {
			for (int i = 0; i < dirs.length - 1; i++) {
				substr = dirs[i];
				try {
					substr = new String(substr.getBytes("8859_1"), "GB2312");
				} catch (UnsupportedEncodingException e) {
					// If the encoding is unavailable, the segment is kept unconverted.
					e.printStackTrace();
				}
				ret = new File(ret, substr);

			}
			System.out.println("upZipFile 1ret = " + ret);
			if (!ret.exists())
				ret.mkdirs();
			substr = dirs[dirs.length - 1];
			try {
				substr = new String(substr.getBytes("8859_1"), "GB2312");
				System.out.println("upZipFile substr = " + substr);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ret = new File(ret, substr);
			System.out.println("upZipFile 2ret = " + ret);
			return ret;
		} else {
			return new File(ret, absFileName);
		}
	}
	/**
	 * 效验//不需要效验文件长度
	 * 
	 * @param isChackLength
	 *            为true时跳过文件长度效验
	 * @param length
	 *            文件长度
	 * @param number
	 *            MD5字串
	 * @param pathname
	 *            文件全路径
	 * @return boolean true 下载数据安全,false 下载数据可能已被修改
	 */
	public static boolean validateDataFile(boolean isChackLength, long length,
			String number, File pathname) {
		boolean flag = true;
		String strMD5 = null;
		long len = pathname.length();
		// The length test passes when isChackLength is true or the lengths match; otherwise the
		// method returns false without hashing.
		if (isChackLength || len == length) {
			// Files under 200 bytes are hashed whole; larger ones hash only their first 100 and
			// last 100 bytes, so bytes between them do not affect the result.
			if (len < 200) {
				try {
					strMD5 = MD5Util.getFileMD5String(pathname);
					if (strMD5.equals(number)) {
					} else {
						flag = false;
						System.out.println("------MD5\u4e0d\u4e00\u81f4------");
					}
				} catch (IOException e) {
					flag = false;
					e.printStackTrace();
				}
			} else {
				byte[] buffer = getFileByte(pathname);// 取文件头尾的200的byte数组
				strMD5 = MD5Util.getMD5String(buffer);
				if (strMD5.equals(number)) {
				} else {
					flag = false;
					System.out.println("------MD5\u4e0d\u4e00\u81f4------");
				}
			}
		} else {
			flag = false;
			System.out.println("------\u957f\u5ea6\u4e0d\u4e00\u81f4------");
		}
		return flag;
	}
	/**
	 * For a 1000-byte file, bytes 900 to 999 are read first, then bytes 0 to 99, and the head is
	 * returned ahead of the tail; on an IOException the result is null.
	 */
	private static byte[] getFileByte(File pathname) {
		RandomAccessFile raf = null;
		byte[] headBytes, tailBytes, fileByte = null;
		try {
			raf = new RandomAccessFile(pathname, "r");
			// Skipping from position 0 leaves the pointer at length minus 100, the start of the
			// tail.
			raf.skipBytes((int) (raf.length() - 100));
			tailBytes = new byte[100];
			raf.read(tailBytes, 0, 100);

			raf.seek(0);
			headBytes = new byte[100];
			raf.read(headBytes);

			// Head-then-tail order matters because the hash of this array is compared with the
			// expected MD5.
			fileByte = getMergeBytes(headBytes, tailBytes);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (raf != null) {
					raf.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return fileByte;
	}
	/**
	 * 合并字节流
	 * 
	 * @param pByteA
	 * @param pByteB
	 * @return
	 */
	public static byte[] getMergeBytes(byte[] pByteA, byte[] pByteB) {
		// With two 100-byte arrays the result holds 200 bytes, with pByteB starting at index 100.
		int aCount = pByteA.length, bCount = pByteB.length;
		byte[] b = new byte[aCount + bCount];
		int i;
		for (i = 0; i < aCount; i++) {
			b[i] = pByteA[i];
		}
		for (i = 0; i < bCount; i++) {
			b[aCount + i] = pByteB[i];
		}
		return b;
	}
	/**
	 * 删除下载不完整文件
	 * 
	 * @param dataItem
	 */
	public static void removeFile(DBDataItem dataItem,
			DBDataItemAttr[] dataItemAttrByLoadInfo) {
		String tempFileDirPath = Constant.APPPATH + "cn";
		String url = dataItem.getUrl();

		// The last URL segment keeps its leading '/', so ".../x.zip" gives APPPATH + "cn/x.zip.mb"
		// as the temporary file.
		String tempFileName = url.substring(url
				.lastIndexOf('/'));
		File downFile = new File(tempFileDirPath + tempFileName
				+ ".mb");
		// Only this single temporary file is removed, and only if it exists.
		if (downFile.exists()) {
			downFile.delete();
			System.out.println("\u4e34\u65f6\u6587\u4ef6\u5df2\u5220\u9664:" + tempFileDirPath + tempFileName);
		}
	}
}
