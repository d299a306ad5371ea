/*
 * Rebuilds the media database in response to system broadcasts by walking storage for media files.
 * Boot drops both tables, while a media mount or unmount creates them if needed, empties them and
 * starts a background walk that inserts one row per qualifying file through a CarNetMediaDBHelper.
 * The walk starts at primary storage or /mnt, descends a bounded number of folder levels and skips
 * folders whose path contains "/.". It keeps .mp3 files as audio and a fixed set of extensions as
 * video when they are larger than 1 MiB, reading their metadata with MediaMetadataRetriever. An
 * optional Handler receives start and end messages.
 */
package com.elranex.carnet.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.quarero.carnet.common.util.FileUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class CarNetMediaScanner extends BroadcastReceiver {

    /**
     * 判断app是否安装在sdcard
     *
     * @param packageName
     */
    public static boolean isInstallOnSDCard(Context context, String packageName) {
        // True only when the package's ApplicationInfo has the FLAG_EXTERNAL_STORAGE bit set; an
        // unknown package is logged and gives false.
        boolean result = false;
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            if ((info.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        return result;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
         String action = intent.getAction().toString();
        // Boot only drops the tables; they stay absent until the next mount or unmount broadcast
        // recreates them.
        if(action.equals(Intent.ACTION_BOOT_COMPLETED)){
            CarNetMediaDBHelper.dropAudioTable(context);
            CarNetMediaDBHelper.dropVideoTable(context);
        }else if(action.equals(Intent.ACTION_MEDIA_MOUNTED)){
            // Mount and unmount both clear and rescan the same fixed root, so the list reflects
            // whatever storage is still reachable; the tables are made again if boot dropped them.
            CarNetMediaDBHelper.createMediaTable(context);
            // Must follow createMediaTable, since deleting from a table that boot dropped would
            // throw; emptying first means the rows afterwards come only from this walk.
            CarNetMediaDBHelper.deleteMediaTable(context);
            // Built only after the tables exist, since the helper's own onCreate makes none and
            // its connection opens here.
            CarNetMediaDBHelper mDBHelper = new CarNetMediaDBHelper(context);
            scanInBackground(mDBHelper);
        }else if(action.equals(Intent.ACTION_MEDIA_UNMOUNTED)){
            CarNetMediaDBHelper.createMediaTable(context);
            CarNetMediaDBHelper.deleteMediaTable(context);
            CarNetMediaDBHelper mDBHelper = new CarNetMediaDBHelper(context);
            scanInBackground(mDBHelper);
        }
    }

    /**
     * The walk reads every file's metadata, too long for onReceive on the main thread; the
     * broadcast is kept pending until the walk ends.
     */
    private void scanInBackground(final CarNetMediaDBHelper dbHelper) {
        // scan catches every Exception from the walk, so finish is reached and the pending
        // broadcast is released even when the walk fails.
        final PendingResult pendingResult = goAsync();
        new Thread() {
            @Override
            public void run() {
                scan(dbHelper);
                pendingResult.finish();
            }
        }.start();
    }

    // 普通检索
    String[] audioSuffixs = {".mp3"};
    String[] videoSuffixs = {".mp4"};
    /**
     * Set to true and back to false only when a handler is set; without one it stays false during
     * a walk.
     */
    boolean scanning = false;
    Handler handler = null;
    /**
     * Message what codes supplied by setHandler; scan sends started and finished.
     */
    int started, finished, failled;

    public void setFilter(String[] _audioSuffixs, String[] _videoSuffixs) {
        audioSuffixs = _audioSuffixs;
        videoSuffixs = _videoSuffixs;
    }

    /**
     * Must be called before scan for messages to be sent; each code becomes the what field of a
     * message delivered to _h.
     */
    public void setHandler(Handler _h, int started, int finished,int failled) {
        handler = _h;
        this.started = started;
        this.finished = finished;
        this.failled = failled;
    }

    public boolean isScanning() {
        return scanning;
    }

    // 遍历过滤文件夹
    class ScanDirFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String filename) {
            if (dir.isDirectory() && (dir.getPath().indexOf("/.") == -1)) { // 不遍历.开头的隐藏文件夹
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Splits the vold.fstab text on single spaces and, for each token containing dev_mount, takes
     * the token two places after it as a mount point, kept only if that path exists. Example:
     * "dev_mount sdcard /mnt/sdcard auto" yields /mnt/sdcard.
     */
    private static ArrayList<String> getDevMountList() {
        String[] toSearch = FileUtils.readStringFromFile("/etc/vold.fstab")
                .split(" ");
        ArrayList<String> out = new ArrayList<String>();
        for (int i = 0; i < toSearch.length; i++) {
            if (toSearch[i].contains("dev_mount")) {
                if (new File(toSearch[i + 2]).exists()) {
                    out.add(toSearch[i + 2]);
                }
            }
        }
        return out;
    }

    /**
     * Returns the versionName of a fixed package, or an empty string when that name is empty or
     * the lookup throws.
     */
    private String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    "cn.testgethandsetinfo", 0);
            versionName = pi.versionName;
            if (TextUtils.isEmpty(versionName)) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Sends the started message, walks from the root at depth 0, and sends finished in finally, so
     * a handler gets the pair even when the walk throws; any Exception is swallowed.
     */
    public void scan(CarNetMediaDBHelper dbHelper) {
        if (handler != null) {
            Message msg = handler.obtainMessage(started);
            msg.sendToTarget();
            scanning = true;
        }

        try {
            // Primary storage (/storage/emulated/0 on a phone); falls back to /mnt when it is not
            // a directory.
            File rootDir = Environment.getExternalStorageDirectory();
            if (!rootDir.isDirectory()) {
                rootDir = new File("/mnt");
            }
            folderScan(rootDir, dbHelper, 0);

        } catch (Exception ex) {
        } finally {
            if (handler != null) {
                Message msg = handler.obtainMessage(finished);
                msg.sendToTarget();
                scanning = false;
            }
        }
    }

    /**
     * Returns the first charset in which the string survives an encode and decode round trip,
     * which means every character can be represented. The order is GB2312, ISO-8859-1, UTF-8, GBK,
     * then Windows-1252, with an empty string when none fits. Example: plain ASCII "abc"
     * round-trips in GB2312, so "GB2312" comes back. Because ISO-8859-1 is checked before UTF-8, a
     * string whose characters all lie in U+0000 to U+00FF but that GB2312 can't hold is reported
     * as ISO-8859-1.
     */
    public static String getEncoding(String str) {
        String encode = "GB2312";
        try {
            if (str.equals(new String(str.getBytes(encode), encode))) {
                return encode;
            }
        } catch (Exception exception) {
        }
        encode = "ISO-8859-1";
        try {
            if (str.equals(new String(str.getBytes(encode), encode))) {
                return encode;
            }
        } catch (Exception exception) {
        }
        encode = "UTF-8";
        try {
            if (str.equals(new String(str.getBytes(encode), encode))) {
                return encode;
            }
        } catch (Exception exception) {
        }
        encode = "GBK";
        try {
            if (str.equals(new String(str.getBytes(encode), encode))) {
                return encode;
            }
        } catch (Exception exception) {
        }
        encode = "Windows-1252";
        try {
            if (str.equals(new String(str.getBytes(encode), encode))) {
                return encode;
            }
        } catch (Exception exception) {
        }
        return "";
    }


    /**
     * Walks depth-first: folders recurse with deep + 1, and a call at depth 15 returns at once, so
     * folders 15 levels below the root are never listed. listFiles gives null for an unreadable
     * folder, which ends that branch. Each qualifying file is inserted as soon as it is found, so
     * a walk cut short keeps the rows found so far.
     */
    public void folderScan(File folder, CarNetMediaDBHelper dbHelper, int deep) {
        if (deep >= 15) {
            return;
        }
        if (!folder.isDirectory()) {
            return;
        }

        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        int length = files.length;
        for (int i = 0; i < length; i++) {
            File f = files[i];
            if (!f.isFile()) {
                // 处理文件夹
                if (f.getPath().indexOf("/.") != -1) { // 过滤以.开头的隐藏文件夹
                    continue;
                }
                // Only folders are tested for "/."; hidden files such as ".x.mp3" still reach the
                // file branch.
                folderScan(f, dbHelper, deep + 1);
            } else {
                //处理文件
                String name = f.getName();
                // Lower-cased for the extension tests, and this lower-cased name is also the
                // source of fallback titles, so "Song.MP3" gives "song".
                name = name.toLowerCase();
                if (name.endsWith(".mp3")) {
                    //文件size需要大于1M
                    if (f.length() > 1 * 1024 * 1024) {
                        // Needs strictly more than 1,048,576 bytes, so a file of exactly 1 MiB is
                        // skipped.
                        try {
                            // Any failure from setDataSource onward, including a non-numeric
                            // duration in parseLong, lands in the catch, which still inserts the
                            // file with default values.
                            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                            mmr.setDataSource(f.getPath());
                            String title = mmr
                                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                            String duration = mmr
                                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            String artist = mmr
                                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                            mmr.release();
                            if (title != null) {
                                String coding = getEncoding(title);
                                // Titles already matching GB2312, GBK or UTF-8 are kept as they
                                // are; others (GBK bytes read as a single-byte charset) are
                                // re-encoded with their detected charset and then decoded as GBK.
                                if (!coding.equals("GBK") && !coding.equals("GB2312") && !coding.equals("UTF-8") && !coding.equals("")) {
                                    title = new String(title.getBytes(coding), "GBK");
                                }
                            }
                            // Covers both missing and empty titles; the extension is cut at the
                            // last dot, so "live.at.home.mp3" gives "live.at.home".
                            if (title == null || title.equals("")) {
                                title = name.substring(0,
                                        name.lastIndexOf("."));
                            }

                            // Same charset rule as the title, so only an ISO-8859-1 or
                            // Windows-1252 result is re-decoded as GBK.
                            if (artist != null) {
                                String coding = getEncoding(artist);
                                if (!coding.equals("GBK") && !coding.equals("GB2312") && !coding.equals("UTF-8") && !coding.equals("")) {
                                    artist = new String(artist.getBytes(coding), "GBK");
                                }
                            }
                            // A missing or empty artist becomes the fixed placeholder string
                            // stored for unknown values.
                            if (artist == null || artist.equals(""))
                                artist = "未知";
                            long _duration;
                            if (duration == null) {
                                _duration = 0;
                            } else {
                                // Duration metadata is milliseconds as a decimal string, so
                                // "215000" means 3 min 35 s.
                                _duration = Long.parseLong(duration);
                            }
                            dbHelper.insertAudio(new CarNetMediaDBHelper.Media(title, artist, f
                                    .getPath(), f.length(), _duration));
                        } catch (Exception e) {
                            // Fallback row: replace removes every ".mp3" from the lower-cased
                            // name, the artist is the placeholder and the duration is 0.
                            dbHelper.insertAudio(new CarNetMediaDBHelper.Media(name.replace(".mp3",""), "未知",
                                    f.getPath(), f.length(), 0));
                            Log.e("Error", f.getPath());
                            e.printStackTrace();
                        }
                    }
                } else if (name.endsWith(".mp4") || name.endsWith(".rmvb")
                        || name.endsWith(".h26r") || name.endsWith(".avi")
                        || name.endsWith(".xvid") || name.endsWith(".mpeg")
                        || name.endsWith(".m4v") || name.endsWith(".mkv")) {
                    //文件size需要大于1M
                    if (f.length() > 1 * 1024 * 1024) {
                        // Video titles and artists are not re-decoded; only a null title falls
                        // back to the file name and only a null artist to the placeholder, so
                        // empty strings are stored as they are.
                        try {
                            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                            mmr.setDataSource(f.getPath());
                            String title = mmr
                                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                            String duration = mmr
                                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            String artist = mmr
                                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                            mmr.release();
                            long _duration;
                            if (duration == null) {
                                _duration = 0;
                            } else {
                                _duration = Long.parseLong(duration);
                            }
                            if (title == null) {
                                title = name.substring(0,
                                        name.lastIndexOf("."));
                            }
                            if (artist == null)
                                artist = "未知";
                            dbHelper.insertVideo(new CarNetMediaDBHelper.Media(title, artist, f.getPath(), f
                                    .length(), _duration));
                        } catch (Exception e) {
                            // This fallback keeps the full lower-cased name, extension included,
                            // as the title.
                            dbHelper.insertVideo(new CarNetMediaDBHelper.Media(name, "未知",
                                    f.getPath(), f.length(), 0));
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
