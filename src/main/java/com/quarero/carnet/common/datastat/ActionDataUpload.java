/*
 * Compresses each non-empty file under StatUtil.STAT_PATH + "logs/" + folder into its own zip in
 * the shared logs/zip folder, then posts every zip to the given URL. uploadActionData does nothing
 * without a network. zipActionLogs walks the folder, and zipFiles writes one archive per source
 * file. Once the archive is closed, zipFiles hands it to upload. The POST callback always deletes
 * the zip but deletes the source file only on success, so data from a failed upload is zipped and
 * sent again on a later call.
 */
package com.quarero.carnet.common.datastat;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.quarero.carnet.common.util.NetworkUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 上传行为数据
 * 
 */
public class ActionDataUpload {
    private Context mContext;
    HttpUtils http;

    /**
     * Zip names are the source file name plus ".zip", so a later run for the same source file
     * overwrites its earlier zip.
     */
    public final String zipFolderPath = StatUtil.STAT_PATH + "logs/" + "zip";



    public ActionDataUpload(Context mContext) {
        this.mContext = mContext;
        http = new HttpUtils();


    }
    /**
     * 上传数据
     * 
     * @param url
     *            服务url
     * @param folder
     *            数据文件夹
     */

    public void uploadActionData(String url, String folder) {
        // Without a connection nothing is zipped or deleted, and the files wait for the next call.
        if (NetworkUtil.isNetworkAvailable(mContext)) {
            zipActionLogs(url, folder);
        }
    }

    /**
     * 压缩行为数据
     * 
     * @param url
     *            服务url
     * @param folder
     *            数据文件夹
     */
    private void zipActionLogs(String url, String folder) {
        String path = StatUtil.STAT_PATH + "logs/" + folder;
        File f = new File(path);
        if (f.exists()) {
            // 创建文件目录

            createFolder(zipFolderPath);
            File file;
            File fileFolder = new File(path);
            File[] files = fileFolder.listFiles();
            try {
                // An exception thrown out of zipFiles, such as failing to create the zip file,
                // ends the loop here, so the remaining files wait for the next call.
                for (int i = 0; i < files.length; i++) {
                    file = files[i];
                    // Empty files are skipped, so they are neither sent nor deleted.
                    if (file.length() > 0) {
                        zipFiles(url, file, zipFolderPath + File.separator + file.getName() + ".zip");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * 压缩文件
     * 
     * @param zipFilePath
     *            压缩包的文件路径和名称
     * @throws Exception
     */
    private void zipFiles(String url, File sourcefile, String zipFilePath) throws Exception {
        // The archive file is created before the isFile check; for a source that is not a regular
        // file, zipFile stays null and nothing is uploaded.
        ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(zipFilePath));
        File zipFile = null;
        try {

            if (sourcefile.isFile()) {
                ZipEntry zipEntry = new ZipEntry(sourcefile.getName());
                FileInputStream inputStream = new FileInputStream(sourcefile);
                zipOut.putNextEntry(zipEntry);
                // 通过缓冲区完成文件从输入流向输出流(zipOut)的转换
                byte[] buffer = new byte[100000];
                int length = 0;
                while ((length = inputStream.read(buffer)) != -1) {
                    zipOut.write(buffer, 0, length);
                }

                inputStream.close();
                zipOut.closeEntry();
                // zipFile is set only after the entry is fully written, so an exception earlier
                // leaves it null and the finally block skips the upload.
                zipFile = new File(zipFilePath);
                // This return still runs the finally block, which finishes and closes the archive
                // before upload reads it.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            zipOut.finish();
            zipOut.close();
            if (zipFile != null) {
                // 上传数据
                upload(url, sourcefile, zipFile);
            }
        }
    }

    /**
     * 上传
     * 
     * @param srcFile
     *            原始数据文件
     * @param zipFile
     *            压缩文件
     */
    private void upload(String url, final File srcFile, final File zipFile) {
        RequestParams params = new RequestParams();
        // The zip is sent as a body parameter named "file".
        params.addBodyParameter("file", zipFile);
        // HttpUtils.send is asynchronous, so these callbacks run later while the loop goes on to
        // zip the next file.
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // 删除压缩文件
                zipFile.delete();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                // 删除原文件
                srcFile.delete();
                // 删除压缩文件
                zipFile.delete();
            }
        });
    }

    /**
     * 删除文件
     * 
     * @param file
     */
    private void deleteFile(File file) {
        // Only regular files are deleted; a missing path or a directory is left as is.
        if (file.exists()) { // 判断文件是否存在
            if (file.isFile()) { // 判断是否是文件
                file.delete(); // 删除文件
            }
        }
    }

    /**
     * 创建文件夹
     * 
     * @param path
     */
    private void createFolder(String path) {
        File folder = new File(path);
        if (!folder.exists()) {

            // mkdir creates only the last path level; zipActionLogs calls this only after
            // logs/<folder> exists, so the parent logs folder is already present.
            folder.mkdir();
        }
    }
}
