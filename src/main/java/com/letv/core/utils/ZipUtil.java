/*
 * Extracts every entry of a zip archive into a directory that is deleted and recreated first,
 * creating parent folders as needed and skipping entries whose resolved path escapes that
 * directory. Returns false on null paths or on any exception, and entries written before a failure
 * stay on disk.
 */
package com.letv.core.utils;

import com.letv.core.log.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * zip utils class
 * <p>
 * deCompress
 * 
 */
public class ZipUtil {

    private static final String TAG = "ZipUtil";

    /**
     * decompress zip file
     * 
     * @param sourceZipFilePath path of the zip file
     * @param targetDestDirPath directory to extract into, recreated before extracting
     * 
     * @return true if all entries were extracted
     */
    public static boolean decompress(String sourceZipFilePath, String targetDestDirPath) {
        Logger.debug(TAG, "decompress: srcPath = " + sourceZipFilePath + ", dstPath = " + targetDestDirPath);
        // Checked before anything is deleted, so null arguments leave the target untouched.
        if (sourceZipFilePath == null || targetDestDirPath == null) {
            return false;
        }
        ZipFile zipFile = null;
        InputStream bin = null;
        OutputStream bout = null;
        boolean result = false;

        try {
            File srcDir = new File(sourceZipFilePath);
            File dstDir = new File(targetDestDirPath);
            // Previous contents of the target are removed, so the result holds only this archive's
            // files.
            FileUtils.deleteFile(dstDir);
            dstDir.mkdirs();

            // readOver holds the byte count of each read into buf, and -1 ends an entry.
            byte[] buf = new byte[1024];
            int readOver = 0;
            zipFile = new ZipFile(srcDir);
            Enumeration<?> entries = zipFile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String entryFilePath = targetDestDirPath + File.separator + entry.getName();
                Logger.debug(TAG, "entryFilePath = " + entryFilePath);
                // skip entries that would be written outside the target directory
                if (!new File(entryFilePath).getCanonicalPath().startsWith(dstDir.getCanonicalPath() + File.separator)) {
                    Logger.error(TAG, "skip entry outside target dir: " + entry.getName());
                    continue;
                }
                // if directory is not exist, then create it
                int position = entryFilePath.lastIndexOf(File.separator);
                // Example: target /data/out and entry a/b.txt give /data/out/a/b.txt, so
                // /data/out/a is created, and a plain file already at that path is replaced by a
                // directory.
                if (position != -1) {
                    String subPath = entryFilePath.substring(0, position);
                    if (subPath.length() > 0) {
                        File subDir = new File(subPath);
                        if (subDir.exists()) {
                            if (!subDir.isDirectory()) {
                                FileUtils.deleteFile(subDir);
                                subDir.mkdirs();
                            }
                        } else {
                            subDir.mkdirs();
                        }
                    }
                }

                File entryFile = new File(entryFilePath);
                // Directory entries end with the separator and need nothing beyond the folders
                // created above.
                if (entryFilePath.endsWith(File.separator)) {
                    continue;
                }

                // first delete file if file is existed
                if (entryFile.exists()) {
                    entryFile.delete();
                }

                // close the streams of the previous entry
                IOUtils.closeStream(bin);
                IOUtils.closeStream(bout);
                // Each entry opens its own pair of streams, and the pair left open after the last
                // entry is closed in finally.
                OutputStream bou = new BufferedOutputStream(new FileOutputStream(entryFile));
                bout = bou;
                InputStream bin2 = new BufferedInputStream(zipFile.getInputStream(entry));
                bin = bin2;
                while ((readOver = bin2.read(buf)) != -1) {
                    bou.write(buf, 0, readOver);
                }
                bou.flush();
            }

            // Reached only when every entry has been handled without an exception.
            result = true;
        } catch (Exception e1) {
            Logger.error(TAG, "decompress failed: " + e1);
            e1.printStackTrace();
        } finally {
            IOUtils.closeStream(bin);
            IOUtils.closeStream(bout);
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
