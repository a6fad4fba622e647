/*
 * Extracts one directory of a zip archive to disk, keeping entry paths.
 */
package com.lordalia.ysdk.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {

    /**
     * 把 zip 中 entryPrefix 目录下的文件按原路径解压到 destDir，例如 libs/armeabi/a.so 到 destDir/libs/armeabi/a.so
     */
    public static boolean zipToFile(File zip, String entryPrefix, String destDir) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zip);
            // Canonical destDir with a trailing separator, so the prefix check below also rejects
            // a sibling such as destDir2.
            String dest = new File(destDir).getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Only files under entryPrefix are copied; directory entries are skipped because
                // mkdirs creates parents, and the added slash keeps "libs" from matching "libsx/".
                if (entry.isDirectory() || !entry.getName().startsWith(entryPrefix + "/")) {
                    continue;
                }
                File out = new File(destDir, entry.getName());
                // An entry name with ".." that resolves outside destDir is skipped and the rest of
                // the archive is still extracted.
                if (!out.getCanonicalPath().startsWith(dest)) {
                    continue;
                }
                out.getParentFile().mkdirs();
                InputStream in = zipFile.getInputStream(entry);
                OutputStream os = new FileOutputStream(out);
                byte[] buff = new byte[8192];
                int read;
                while ((read = in.read(buff)) != -1) {
                    os.write(buff, 0, read);
                }
                os.close();
                in.close();
            }
            // Returns true even when no entry matched; false comes only from a step that throws.
            return true;
        } catch (Exception e) {
            LOG.i("ZipUtils", "zipToFile error:" + e.getMessage());
            return false;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
