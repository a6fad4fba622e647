/*
 * Extracts zip archives into a directory in two ways and reports which extracted files matter to
 * the caller. unzipStream reads the archive in sequence, writes every file entry that resolves
 * inside the target directory, and returns the paths of those ending in .so or .dex. unzipFile
 * opens the archive for random access, writes only entries whose names contain .so or .dex, and
 * returns every file it wrote. Both create the target directory when it is absent and overwrite
 * existing files. Both return null when the archive does not exist or when any exception stops
 * extraction.
 */
package com.draletro.impl.proxy;

import android.text.TextUtils;

import com.draletro.impl.util.Logger;
import com.draletro.impl.util.ReportLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public final class ZipUtils {

    /**
     * Entry names are appended to unzipDir with no separator, so unzipDir must end with one. For
     * example, /data/sdk/ plus lib/a.so gives /data/sdk/lib/a.so. Without the trailing separator,
     * every entry resolves outside the directory, fails isWithinDir and is skipped.
     */
    public static ArrayList unzipStream(String zipPath, String unzipDir) {
        Logger.logDebug("Downloader", "start unZipByStream: zipPath: " + zipPath + " unzipDir:  " + unzipDir);
        File zipFile = new File(zipPath);
        if (!zipFile.exists()) {
            return null;
        } else {
            File dir = new File(unzipDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            FileInputStream fis = null;
            ZipInputStream zis = null;

            boolean failed = false;
            ArrayList<String> unZipFiles = new ArrayList<>();

            try {
                fis = new FileInputStream(zipPath);
                zis = new ZipInputStream(fis);
                ZipEntry ze = zis.getNextEntry();
                while (ze != null) {
                    // 获取每一个压缩中的文件，循环去获取
                    while (ze != null) {
                        // Each entry takes one of four branches. An empty name is logged and
                        // skipped, and a path outside unzipDir is logged and skipped. A name
                        // ending in neither a slash nor a backslash is written as a file, and
                        // anything else becomes a directory.
                        String fileName = ze.getName();
                        File targetFile = new File(unzipDir + fileName);
                        if (TextUtils.isEmpty(fileName)) {
                            Logger.logDebug("unZipByStream", "fileName is empty !!! ");

                        } else if (!isWithinDir(dir, targetFile)) {
                            Logger.logDebug("unZipByStream", "skip entry outside unzipDir: " + fileName);

                        } else if (!ze.isDirectory() && !fileName.endsWith("\\")) {
                            // Parent directories are created first because a file entry can come
                            // before its directory entry, or have none at all.
                            if (!targetFile.getParentFile().exists()) {
                                targetFile.getParentFile().mkdirs();
                            }

                            if (targetFile.exists()) {
                                targetFile.delete();
                            }

                            FileOutputStream fos = new FileOutputStream(targetFile);

                            BufferedOutputStream bos = new BufferedOutputStream(fos);
                            try {
                                byte[] buffer = new byte[8192];
                                int readLen = 0;

                                // At the end of the current entry, not the end of the archive,
                                // zis.read returns -1, so this loop copies exactly one entry.
                                while ((readLen = zis.read(buffer)) != -1) {
                                    bos.write(buffer, 0, readLen);
                                }
                                // Only .so and .dex paths are returned, but every other file entry
                                // is still extracted.
                                if (fileName.endsWith(".so") || fileName.endsWith(".dex")) {
                                    unZipFiles.add(targetFile.getPath());
                                }
                            } finally {
                                bos.close();
                                fos.close();
                            }
                        } else {
                            // 文件夹
                            targetFile.mkdir();
                        }

                        // closeEntry skips any unread bytes, so getNextEntry starts at the next
                        // entry header.
                        zis.closeEntry();
                        ze = zis.getNextEntry();
                    }
                }

            } catch (Exception e) {
                // Any exception aborts the whole extraction, including one thrown by the canonical
                // path lookup in isWithinDir. Files already written stay on disk, and the method
                // returns null.
                e.printStackTrace();
                failed = true;
                Logger.logDebug("unZipByStream", "sdk unzip failure. exception: " + e.getMessage());
            } finally {
                // Each stream is closed in its own try, so a failure closing one still lets the
                // other close.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (zis != null) {
                    try {
                        zis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (!failed) {
                Logger.logDebug("Downloader", "end unZipByStream: unZipFiles: " + unZipFiles);
                return unZipFiles;
            } else {
                return null;
            }

        }
    }

    /**
     * Canonical paths resolve .. segments and symbolic links, so an entry such as ../x resolves
     * above dir and fails the prefix test.
     */
    private static boolean isWithinDir(File dir, File target) throws IOException {
        String base = dir.getCanonicalPath();
        // The trailing separator stops a sibling such as /data/sdk2 from counting as inside
        // /data/sdk.
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return target.getCanonicalPath().startsWith(base);
    }

    /**
     * Entries are chosen by substring. A name must be non-empty, must not contain ../ and must
     * contain .so or .dex anywhere, so a name like lib.dexdata also passes. A slash is put between
     * unzipDir and the name, so unzipDir needs no trailing separator.
     */
    public static ArrayList unzipFile(String zipPath, String unzipDir) {
        boolean failed = false;
        File zipFile = new File(zipPath);
        if (!zipFile.exists()) {
            return null;
        } else {
            File dir = new File(unzipDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            ArrayList<String> unZipFiles = new ArrayList<>();
            ZipFile zf = null;
            try {
                zf = new ZipFile(zipFile);

                Enumeration entries = zf.entries();
                while (entries.hasMoreElements()) {
                    // 获取每一个压缩中的文件，循环去获取
                    ZipEntry ze = (ZipEntry) entries.nextElement();
                    String fileName = ze.getName();
                    if (!fileName.contains("../") && !TextUtils.isEmpty(fileName) && (fileName.contains(".so") || fileName.contains(".dex"))) {
                        // Matching directory entries are created but not added to the result.
                        if (ze.isDirectory()) {
                            File folders = new File(unzipDir + "/" + fileName);
                            folders.mkdirs();
                        } else {
                            File f = new File(unzipDir + "/" + fileName);
                            if (!f.getParentFile().exists()) {
                                f.getParentFile().mkdirs();
                            }

                            if (f.exists()) {
                                f.delete();
                            }
                            f.createNewFile();
                            InputStream fis = zf.getInputStream(ze);
                            FileOutputStream fos = new FileOutputStream(f);
                            try {
                                byte[] buffer = new byte[2048];
                                int byteLength = 0;

                                while ((byteLength = fis.read(buffer)) != -1) {
                                    fos.write(buffer, 0, byteLength);
                                }
                                // Every file written is returned, with no further check of its
                                // extension.
                                unZipFiles.add(f.getPath());
                            } finally {
                                fos.close();
                                fis.close();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Unlike unzipStream, the failure is also sent to ReportLog, with unzip_err= in
                // front of the exception message.
                failed = true;
                ReportLog.log("unzip_err=" + e.getMessage());
                Logger.logDebug("Download", "sdk unzip failure. exception: " + e.getMessage());
            } finally {
                if (zf != null) {
                    try {
                        zf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

            return !failed ? unZipFiles : null;
        }
    }
}
