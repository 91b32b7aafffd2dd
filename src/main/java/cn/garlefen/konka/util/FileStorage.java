/*
 * Builds paths under the app's jcyh folder on external storage and moves files. Every path getter
 * starts from getExternalRoot, which gives the storage root ending in a separator, or null when
 * storage is neither mounted nor shared, and each getter returns null in that case. copyFile
 * copies the bytes and then deletes the source, so it works as a move.
 */
package cn.garlefen.konka.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileStorage {
    /**
     * Lazily created shared instance; getInstance uses a check-lock-check so only the first caller
     * builds it.
     */
    private static FileStorage instance;
    private static final String recordDir = "jcyh" + File.separator + "record";
    private static final String mediaDir = "jcyh" + File.separator + "media";
    private static final String gwellDir = "jcyh" + File.separator + "gwell";
    private static final String apatchDir = "jcyh" + File.separator + "apatch";
    private static final String audioDir = "jcyh" + File.separator + "audio";

    public static FileStorage getInstance() {
        if (instance == null) {
            synchronized (FileStorage.class) {
                if (instance == null) {
                    instance = new FileStorage();
                }
            }
        }
        return instance;
    }

    public String getRecordDir() {
        String root = getExternalRoot();
        return root == null ? null : root + recordDir;
    }

    /**
     * Puts the file in a per-day folder: the record dir, then today's date in yyyyMMdd form, then
     * fileName; the date is read from the clock on each call.
     */
    public String getDailyFilePath(String fileName) {
        String recordDir = getRecordDir();
        return recordDir == null ? null : recordDir + File.separator +
                new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis())) + File.separator + fileName;
    }

    private String getMediaDir() {
        String root = getExternalRoot();
        return root == null ? null : root + mediaDir;
    }

    public String getImageDir() {
        String mediaDir = getMediaDir();
        return mediaDir == null ? null : mediaDir + File.separator + "img";
    }

    public String getVideoDir() {
        String mediaDir = getMediaDir();
        return mediaDir == null ? null : mediaDir + File.separator + "video";
    }

    public String getExternalRoot() {
        // Both the mounted and the shared state count as present storage.
        boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)
                || Environment.getExternalStorageState().equals(Environment.MEDIA_SHARED);//判断sd卡是否存在
        File root = sdCardExist ? Environment.getExternalStorageDirectory() : null;
        if (root != null) {
            return root.toString() + File.separator;
        }
        return null;
    }

    public boolean copyFile(String filePathFrom, String filePathTo) {
        boolean copied = false;
        File fromFile = null;
        File toFile = null;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {

            fromFile = new File(filePathFrom);
            // A missing source or a directory ends the copy with false before any target is
            // touched.
            if (!fromFile.exists() || !fromFile.isFile()) {
                return copied;
            }
            toFile = new File(filePathTo);
            // A target path with no parent makes getParentFile return null; the exception is
            // caught below and false is returned.
            if (!toFile.getParentFile().exists())
                toFile.getParentFile().mkdirs();
            toFile.createNewFile();
            fis = new FileInputStream(fromFile);
            fos = new FileOutputStream(filePathTo);
            byte[] buf = new byte[1024];
            int len = 0;
            while ((len = fis.read(buf, 0, buf.length)) != -1) {
                fos.write(buf, 0, len);
            }
            // Set before the source is deleted, so the result stays true even if that delete
            // fails, since its return value is ignored.
            copied = true;
            fromFile.delete();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return copied;
    }
}
