/*
 * Finds and caches writable storage mount points, and provides file helpers for copying, reading,
 * writing, deleting, sizing and setting permissions. scanDevMounts gathers candidate mounts from
 * the primary external storage, /proc/mounts and /system/etc/vold.fstab. It drops any mount whose
 * StatFs block figures match one already seen. It then fills the static devMounts list in the
 * order held by firstDevMountsPathOrder. getDefPath rescans when that cache is empty and prunes
 * entries that are no longer writable, and realRemovePath removes one entry by hand. chmodFile
 * relies on getNeedChmodPath to walk from a file up through its ancestors inside the package-named
 * folder.
 */
package com.lordalia.ysdk.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class FileUtil {

	/**
	 * Acts only on paths containing the package name and sets mode 755 on the file and each
	 * collected ancestor. For /data/data/com.x/files/a/b.txt with package com.x, the list is
	 * b.txt, a, files, because the walk stops below the com.x folder.
	 */
	public static void chmodFile(Context context, File file) {
		if (!file.getAbsolutePath().contains(context.getPackageName())) {
			return;
		}
		List<String> needChmodPaths = new ArrayList<String>();
		getNeedChmodPath(file, needChmodPaths, context);
		for (String path : needChmodPaths) {
			if ((null != (new File(path)) && ((new File(path)).isDirectory())) || ((new File(path)).isFile())) {
				Cmd.chmod("755", path);
			}
		}
	}

	/**
	 * Copies in 5 KiB chunks. FileOutputStream creates or truncates target, and both streams are
	 * closed in finally whether or not the copy fails.
	 */
	public static void copyFile(File src, File target) throws IOException {
		BufferedInputStream in = null;

		BufferedOutputStream out = null;
		try {
			in = new BufferedInputStream(new FileInputStream(src));
			out = new BufferedOutputStream(new FileOutputStream(target));
			int rcnt = 0;
			byte[] buffer = new byte[5 * 1024];
			while ((rcnt = in.read(buffer)) != -1) {
				out.write(buffer, 0, rcnt);
			}
			out.flush();
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * 检查默认位置是不是放到了内部存储
	 */
	public static boolean defPathIsInterior(Context context) {
		// getDefPath returns "" when no mount is writable, and "" never contains the non-empty
		// files-dir path, so that case gives false.
		String defPath = getDefPath();
		if (defPath.contains(context.getFilesDir().getAbsolutePath())) {
			return true;
		}
		return false;
	}

	/**
	 * Deletes depth-first, so a directory is removed only after its children. The first child that
	 * fails to delete makes the whole call return false, and the remaining siblings are left in
	 * place.
	 */
	public static boolean delete(File f) {
		LOG.self();
		LOG.hzw("删除文件-->" + f.getAbsolutePath());
		if (f.isDirectory()) {
			File[] files = f.listFiles();
			if (files != null && files.length != 0) {
				for (File file : files) {
					if (!delete(file)) {
						return false;
					}
				}
				return deleteFileSafely(f);
			} else {
				return deleteFileSafely(f);
			}
		} else {
			return deleteFileSafely(f);
		}
	}

	/**
	 * Renames the file to a sibling named after the current millisecond time, then deletes that
	 * renamed file. The result is true only if both steps succeed, and a null file gives false.
	 */
	private static boolean deleteFileSafely(File file) {
		boolean flag = false;
		if (file != null) {
			String tempPath = file.getParent() + File.separator + System.currentTimeMillis();
			File to = new File(tempPath);
			boolean renamed = file.renameTo(to);
			boolean deleted = to.delete();
			if (renamed && deleted) {
				flag = true;
			} else {
				flag = false;
			}
		}

		return flag;
	}

	/**
	 * Returns the first cached mount that still exists and is writable. Failing entries are
	 * removed from the cache until the next scan refills it, and the method returns "" when none
	 * qualify.
	 */
	public static String getDefPath() {
		if (null == devMounts || devMounts.size() == 0) {
			scanDevMounts();
		}
		for (int i = 0; i < devMounts.size(); i++) {
			File temp = new File(devMounts.get(i));
			if (temp.exists() && temp.canWrite()) {
				return devMounts.get(i);
			} else {
				devMounts.remove(devMounts.get(i));
				// the next entry has moved to index i
				i--;
			}
		}

		return "";
	}

	public static List<String> getDevMounts() {
		if (null == devMounts) {
			scanDevMounts();
		}
		// Returns a new list, so callers cannot alter the cached mounts.
		return new ArrayList<String>(devMounts);
	}

	public static File getFile(String path) {
		// Missing parent folders are created first. An existing directory at the path is deleted,
		// which only succeeds when it is empty, so a new empty file can take its place. An
		// existing regular file is returned with its content unchanged, and null is returned if
		// creation throws.
		File file = new File(path);
		// 获取上级文件夹路径
		File parentDir = file.getParentFile();
		if (!parentDir.exists()) {
			parentDir.mkdirs();
		}
		if (file.exists() && file.isDirectory()) {
			file.delete();
		}
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		return file;
	}

	public static long getFileSize(File f) {
		// Expects a directory and adds up the lengths of all regular files beneath it recursively.
		long size = 0;
		File flist[] = f.listFiles();
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFileSize(flist[i]);
			} else {
				size = size + flist[i].length();
			}
		}
		return size;
	}

	/**
	 * The returned path ends with a slash, as in <filesDir>/keytrans/, and the folder is created
	 * if it is missing.
	 */
	public static String getKeyTransPath(Context context) {
		StringBuilder path = new StringBuilder();
		path.append(context.getFilesDir().getAbsolutePath());
		path.append("/keytrans/");
		File keyTransPath = new File(path.toString());
		if (!keyTransPath.exists()) {
			keyTransPath.mkdirs();
		}
		return path.toString();
	}

	/**
	 * Adds the path once, skipping duplicates, then recurses to the parent. It stops when the
	 * parent is named exactly as the package, at the root, or once the path no longer contains the
	 * package name.
	 */
	public static void getNeedChmodPath(File file, List<String> needChmodPaths, Context context) {
		String path = file.getAbsolutePath();
		if (!path.contains(context.getPackageName())) {
			return;
		}
		if (null == needChmodPaths) {
			return;
		}
		if (!needChmodPaths.contains(path)) {
			needChmodPaths.add(path);
		}
		File parentFile = file.getParentFile();
		if (parentFile != null && !parentFile.getName().equals(context.getPackageName())) {
			getNeedChmodPath(parentFile, needChmodPaths, context);
		}
	}

	/**
	 * Returns "" unless external storage is mounted.
	 */
	public static String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
		}
		return sdDir == null ? "" : sdDir.toString();

	}

	public static String getXiaoyTestEveromentPath() {
		StringBuilder path = new StringBuilder();
		// When getDefPath yields "", the result is the absolute path "/xiaoy/test/".
		path.append(getDefPath());
		path.append("/xiaoy/test/");
		File xiaoyTestPath = new File(path.toString());
		if (!xiaoyTestPath.exists()) {
			xiaoyTestPath.mkdirs();
		}
		return path.toString();
	}

	public static boolean isExternalStorageExist() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
		if (sdCardExist) {
			return true;
		} else {
			return false;
		}
	}

	public static void makesureFolder(String aimFileDirStr) {
		File aimFileDir = new File(aimFileDirStr);
		if (!aimFileDir.exists()) {
			aimFileDir.mkdirs();
		}
	}

	public static String readTextFile(File file) throws IOException {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			return readTextInputStream(in);
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	/**
	 * Ends every line with \r\n, including the last, so "a\nb" becomes "a\r\nb\r\n". It decodes
	 * with the platform default charset, and closing the reader also closes in.
	 */
	public static String readTextInputStream(InputStream in) throws IOException {
		StringBuffer out = new StringBuffer();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(in));
			for (String line; (line = reader.readLine()) != null; ) {
				out.append(line).append("\r\n");
			}
			return out.toString();
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
	}

	public static void realRemovePath(String path) {
		if (devMounts.contains(path)) {
			devMounts.remove(path);
		}
	}

	public static void scanDevMounts() {

		List<String> sdcardMounts = new ArrayList<String>(10);
		List<String> otherMounts = new ArrayList<String>(10);
		List<String> devMounts = new ArrayList<String>(10);

		// The primary external storage is added first, and only if it is mounted and writable, so
		// it heads the sdcard list.
		String regCurSdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		String regCurSdcardStatus = Environment.getExternalStorageState();

		if (regCurSdcardStatus.equals(Environment.MEDIA_MOUNTED)) {
			File sdcardfile = new File(regCurSdcardPath);
			if (null != sdcardfile && sdcardfile.exists() && sdcardfile.canWrite()) {
				sdcardMounts.add(regCurSdcardPath);
			}
		}
		try {
			File fstab = new File("/proc/mounts");
			if (null != fstab && fstab.exists()) {
				Scanner scanner = new Scanner(fstab);
				while (scanner.hasNext()) {
					String line = scanner.nextLine();
					// Each /proc/mounts line is split on spaces, and the second field is the mount
					// point. Only vold block devices count, and points containing "sdcard" are
					// ranked ahead of the others.
					if (line.startsWith("/dev/block/vold/")) {
						String mountPoint = line.split(" ")[1];
						if (!sdcardMounts.contains(mountPoint) && !otherMounts.contains(mountPoint)) {
							if (mountPoint.contains("sdcard")) {
								sdcardMounts.add(mountPoint);
							} else {
								otherMounts.add(mountPoint);
							}
						}
					}
				}
				scanner.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			File fstab = new File("/system/etc/vold.fstab");
			if (null != fstab && fstab.exists()) {
				Scanner scanner = new Scanner(fstab);
				while (scanner.hasNext()) {
					String line = scanner.nextLine();
					// The third field of a dev_mount line is the mount point, with any ":" suffix
					// removed, so "/mnt/ext:x" becomes "/mnt/ext". Lines with fewer than three
					// fields are skipped.
					if (line.startsWith("dev_mount")) {
						String[] splits = line.split(" ");
						if (splits.length < 3) {
							continue;
						}
						String mountPoint = splits[2];
						if (mountPoint.contains(":")) {
							mountPoint = mountPoint.substring(0, mountPoint.indexOf(":"));
						}
						if (!sdcardMounts.contains(mountPoint) && !otherMounts.contains(mountPoint)) {
							if (mountPoint.contains("sdcard")) {
								sdcardMounts.add(mountPoint);
							} else {
								otherMounts.add(mountPoint);
							}
						}
					}
				}
				scanner.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Sdcard mounts are placed before all other mounts, so they win ties when signatures
		// match.
		List<String> allMounts = new ArrayList<String>();
		allMounts.addAll(sdcardMounts);
		allMounts.addAll(otherMounts);

		// block size/available/total signatures, used to skip mounts of the same volume
		List<String> realMounts = new ArrayList<String>(10);
		// Only writable directories are considered, and each gets a signature such as
		// "[4096|1000|2000]". A mount whose signature was already seen is skipped, and a StatFs
		// failure silently skips that mount.
		for (String f : allMounts) {
			try {
				File check = new File(f);
				if (check.exists() && check.isDirectory() && check.canWrite()) {
					StatFs stat = new StatFs(check.getAbsolutePath());
					StringBuffer bID = new StringBuffer("[");
					long blockSize = stat.getBlockSize();
					long availableBlocks = stat.getAvailableBlocks();
					long totalBlocks = stat.getBlockCount();
					bID.append(blockSize).append("|");
					bID.append(availableBlocks).append("|");
					bID.append(totalBlocks).append("]");
					if (!realMounts.contains(bID.toString())) {
						realMounts.add(bID.toString());
						File realFile = new File(f);
						if (realFile.exists() && realFile.canWrite()) {
							devMounts.add(f);
						}
					}
				}
			} catch (Exception e) {

			}
		}
		allMounts.clear();

		// The order is recorded on the first scan, or whenever a scan finds more mounts than
		// recorded. With recorded order A,B and a later scan of B, the order stays A,B, while a
		// later scan of C,A,B replaces it.
		if (firstDevMountsPathOrder.size() == 0 || devMounts.size() > firstDevMountsPathOrder.size()) {
			firstDevMountsPathOrder.clear();
			firstDevMountsPathOrder.addAll(devMounts);
		}

		// Rebuilds the shared cache in the recorded order, keeping only mounts found in this scan.
		// With recorded order A,B and a current scan of A,C, the cache becomes A alone, because C
		// is not in the recorded order.
		FileUtil.devMounts.clear();
		for (String temp : firstDevMountsPathOrder) {
			if (devMounts.contains(temp)) {
				FileUtil.devMounts.add(temp);
			}
		}
	}

	/**
	 * Overwrites the file with content encoded in the platform default charset.
	 */
	public static void writeTextFile(File file, String content) throws IOException {
		DataOutputStream out = null;
		try {
			out = new DataOutputStream((new FileOutputStream(file)));
			out.write(content.getBytes());
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * The scanDevMounts local of the same name shadows this field, which is why that method writes
	 * FileUtil.devMounts explicitly.
	 */
	private static List<String> devMounts = new ArrayList<String>();
	private static List<String> needChmodPaths = new ArrayList<String>();
	/**
	 * Holds the first, or largest, set of mounts seen, and fixes the order devMounts follows after
	 * each scan.
	 */
	private static List<String> firstDevMountsPathOrder = new ArrayList<String>();
}
