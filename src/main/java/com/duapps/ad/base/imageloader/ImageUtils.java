/*
 * Stores and loads bitmap files on external storage: saveMyBitmap writes a bitmap as PNG,
 * readTempJPEGFile decodes a file back into a Bitmap, and saveStreamToFile copies a raw stream
 * into a file. The bitmap read and save helpers first check externalStorageAvailable and return
 * null or false when storage is not mounted. Streams are released through close, which logs
 * instead of throwing. saveMyBitmap and isLocalPicExit join directory and name by string
 * concatenation, so their path argument must end with a separator.
 */
package com.duapps.ad.base.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.duapps.ad.base.LogHelper;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers for saving and reading image files.
 */
public class ImageUtils {
    private static final String TAG = "ImageUtils";
    /**
     * Copy buffer of 32768 bytes used by saveStreamToFile.
     */
    private static final int IO_BUF_SIZE = 32 * 1024;

    public static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // Close failures are logged and swallowed so a finally block can close several
                // streams without one failure skipping the rest.
                LogHelper.w(TAG, "Failed to close the target", e);
            }
        }
    }

    /**
     * Takes ownership of the input stream: both streams are closed on success and on IOException,
     * so callers must not reuse is afterwards.
     */
    public static void saveStreamToFile(InputStream is, File f) throws IOException
    {
        FileOutputStream fos = null;
        File dir = f.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            fos = new FileOutputStream(f);
            byte[] buf = new byte[IO_BUF_SIZE];
            int len;
            while ((len = is.read(buf)) != -1)
                fos.write(buf, 0, len);
            fos.flush();
        } 
        finally {
            close(fos);
            close(is);
        }
    }
    /**
     * The result reflects only whether external storage is mounted, not whether mkdirs created the
     * folder.
     */
    private static boolean createPhotoTempFolder(String folder) {
        if (externalStorageAvailable()) {
            File photoFileFolder = new File(folder);
            if (photoFileFolder.exists()) {
                if (!photoFileFolder.isDirectory()) {
                    photoFileFolder.mkdirs();
                }
            } else {
                photoFileFolder.mkdirs();
            }
            return true;
        } else {
            return false;
        }

    }

    /**
     * Decode a bitmap from a file using the RGB_565 config.
     * 
     * @param srcPath The full path of the file to decode
     * @return The decoded bitmap, or null if the file does not exist or cannot be decoded
     */
    private static Bitmap decodeBitmapFile(String srcPath) {
        Bitmap bm = null;
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel, so a 100x100 image takes 20000 bytes instead of 40000
        // with ARGB_8888.
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        newOpts.inPurgeable = true;
        newOpts.inInputShareable = true;
        FileInputStream is = null;
        try {
            is = new FileInputStream(srcPath);
            // Data that BitmapFactory cannot decode also yields null here.
            bm = BitmapFactory.decodeStream(is, null, newOpts);
        } catch (FileNotFoundException e) {
            // Missing file: return null
        } finally {
            close(is);
        }
        return bm;

    }

    public static boolean isLocalPicExit(String path, String name){
        // Plain concatenation: path "/a/b" and name "c.png" check "/a/bc.png", unlike
        // deleteLocalPic, whose two-argument File constructor inserts the separator.
        File file = new File(path + name);
        return file.exists();
    }
    
    public static void deleteLocalPic(String path, String name){
        File file = new File(path, name);
        file.delete();
    }

    /**
     * Decodes any format BitmapFactory accepts; returns null when storage is not mounted, the file
     * is missing or the data is not an image.
     */
    public static Bitmap readTempJPEGFile(String fileName) {
        Bitmap resultBitmap = null;
        if (externalStorageAvailable()) {
            resultBitmap = decodeBitmapFile(fileName);
        }
        return resultBitmap;
    }

    public static boolean saveMyBitmap(String path, String fileName, Bitmap bitmap, long lastModifiedDate) {
        boolean success = false;
        if (externalStorageAvailable()) {
            createPhotoTempFolder(path);
            File f = new File(path + fileName);
            if (bitmap != null) {
                if (f.exists()) {
                    // An existing file is removed first so the new image fully replaces it.
                    f.delete();
                }
                FileOutputStream fos = null;
                FileInputStream fis = null;
                try {

                    f.createNewFile();
                    fos = new FileOutputStream(f);
                    // PNG is lossless, so the quality value 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                    if (f == null) {
                        fis = null;
                    } else {
                        fis = new FileInputStream(f);
                    }
                    // Remove the file if nothing was written to it
                    if (fis != null && fis.available() == 0) {
                        if (f.exists()) {
                            f.delete();
                        }
                    }
                    // A value of 0 or less keeps the file's current modification time.
                    if (lastModifiedDate > 0) {
                        f.setLastModified(lastModifiedDate);
                    }
                    success = f.exists();
                } catch (IOException e) {
                    // Report failure to the caller
                } finally {
                    close(fos);
                    close(fis);
                }
            }
        }
        return success;
    }

    public static boolean externalStorageAvailable() {
        // Only the read-write MEDIA_MOUNTED state counts; a read-only mount is reported as
        // unavailable.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
