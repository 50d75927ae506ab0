/*
 * Copies, renames and deletes files and directory trees, loosens permissions by launching the
 * chmod command, and resolves the ad download directory. copyFile returns nothing and reports
 * through the caller's Handler instead: what 111 carrying mMS once the bytes are written, and 112
 * when the source is absent or any exception occurs. The delete helpers call one another:
 * DeleteFolder dispatches to deleteFile or deleteDirectory, and deleteDirectory recurses through
 * both. getDir uses external storage when it is mounted and the app's internal files directory
 * otherwise.
 */
package tv.huan.ad.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 文件操作工具类FileUtils
 */
public class FileUtils {

	private static String TAG = "FileUtils";

	private static String src = "/ad_download";

	private static String appStartSrc = "/ad_start_download";

	/**
	 * 复制单个文件，完成后通过Handler发送消息（成功111，失败112）
	 * 
	 * @param oldPath
	 *            String 原文件路径 如：c:/fqf.txt
	 * @param newPath
	 *            String 复制后路径 如：f:/fqf.txt
	 * @param dirPath
	 *            复制的父目录路径
	 */
	public static void copyFile(final Context mContext, String oldPath, String newPath,
			String dirPath, Handler mHandler, final String mMS) {
		Log.d(TAG, "see the file copy  old==" + oldPath + "=new=" + newPath);
		try {
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) { // 文件存在时
				Log.d("", "-----ad_file_getdir_FileUtils_copyFile()----");
				// 拥有读写文件的权限
				String dir = getDir(mContext);
				// Opens the download root, the source and later the target directory to mode 777;
				// each chmodPath call only starts a process and does not wait for it to finish.
				chmodPath("777", dir);
				chmodPath("777", oldPath);
				File dirfile = new File(dirPath);
				if (!dirfile.exists()) {
					dirfile.mkdirs();
				}
				// 赋予目标目录777权限
				chmodPath("777", dirPath);
				InputStream inStream = new FileInputStream(oldPath); // 读入原文件
				// 获取FileOutputStream并指定为覆盖写入模式
				FileOutputStream fs = null;
				try {
					// Append mode false truncates any existing file at newPath, so a repeated copy
					// replaces it rather than extending it.
					fs = new FileOutputStream(newPath, false);
					byte[] buffer = new byte[1024];
					while ((byteread = inStream.read(buffer)) != -1) {
						fs.write(buffer, 0, byteread);
					}
				} finally {
					// The input is closed first, and the nested finally still closes the output if
					// that close throws.
					try {
						inStream.close();
					} finally {
						if (fs != null) {
							fs.close();
						}
					}
				}

				// 发送消息通知文件复制完毕
				Message message = mHandler.obtainMessage();
				// Success carries 111 with mMS as obj; the failure paths below send 112 with no
				// payload.
				message.what = 111;
				message.obj = mMS;
				mHandler.sendMessage(message);
			} else {
				mHandler.sendEmptyMessage(112);
			}
		} catch (Exception e) {

			// Any exception, including an I/O error in the middle of the copy, ends in 112, and
			// the partly written newPath stays on disk.
			mHandler.sendEmptyMessage(112);

			e.printStackTrace();
		}

	}

	public static void chmodPath(String modStr, String uri) {
		try {
			// Starts chmod as a separate process and returns at once without reading its output or
			// exit code; a launch failure is printed and swallowed.
			Runtime.getRuntime().exec(new String[] { "chmod", modStr, uri });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将旧路径重命名为新路径，新路径已存在时先删除该目录
	 */
	public static boolean renameToNewFile(String oldfileName, String newFileName) {
		File oldFile = new File(oldfileName);
		File newFile = new File(newFileName);
		if (newFile.exists()) {
			// deleteDirectory only removes directories, so if newFileName is a plain file it stays
			// in place and renameTo decides the result.
			deleteDirectory(newFileName);
		}
		return oldFile.renameTo(newFile);
	}

	/**
	 * 根据路径删除指定的目录或文件，无论存在与否
	 * 
	 * @param sPath
	 *            要删除的目录或文件
	 * @return 删除成功返回 true，否则返回 false。
	 */
	public boolean DeleteFolder(String sPath) {
		File file = new File(sPath);
		// 判断目录或文件是否存在
		if (!file.exists()) { // 不存在返回 false
			return false;
		} else {
			// 判断是否为文件
			if (file.isFile()) { // 为文件时调用删除文件方法
				return deleteFile(sPath);
			} else { // 为目录时调用删除目录方法
				return deleteDirectory(sPath);
			}
		}
	}

	/**
	 * 删除文件
	 * 
	 * @param sPath
	 *            被删除文件的文件名
	 * @return 单个文件删除成功返回true，否则返回false
	 */
	public static boolean deleteFile(String sPath) {
		// Stays false for a directory or a missing path, so only plain files are removed here.
		boolean flag = false;
		File file = new File(sPath);
		// 路径为文件且不为空则进行删除
		if (file.isFile() && file.exists()) {
			flag = file.delete();
		}
		return flag;
	}

	/**
	 * 删除目录（文件夹）以及目录下的文件
	 * 
	 * @param sPath
	 *            被删除目录的文件路径
	 * @return 目录删除成功返回true，否则返回false
	 */
	public static boolean deleteDirectory(String sPath) {
		if (sPath == null || sPath.equals("")) {
			return false;
		}
		// 如果sPath不以文件分隔符结尾，自动添加文件分隔符
		Log.d(TAG, "see the delete the file ==" + sPath);
		if (!sPath.endsWith(File.separator)) {
			// For example, "/a/b" becomes "/a/b/"; File drops the trailing separator, so the same
			// directory is opened.
			sPath = sPath + File.separator;
		}
		Log.d(TAG, "see the delete 1.3 the file ==" + sPath);
		File dirFile = new File(sPath);
		// 如果dir对应的文件不存在，或者不是一个目录，则退出
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}
		boolean flag = true;
		// 删除文件夹下的所有文件(包括子目录)
		File[] files = dirFile.listFiles();
		Log.d("", "---huan_deletedir_files:" + files);
		// listFiles returns null on an I/O error; that case is treated like an empty directory,
		// and the code goes straight to deleting the directory itself.
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				// 删除子文件
				if (files[i].isFile()) {
					flag = deleteFile(files[i].getAbsolutePath());
					// Stops at the first child that cannot be removed, leaving the remaining
					// entries and this directory in place, and returns false.
					if (!flag)
						break;
				} // 删除子目录
				else {
					flag = deleteDirectory(files[i].getAbsolutePath());
					if (!flag)
						break;
				}
			}
		}

		if (!flag)
			return false;
		// 删除当前目录
		if (dirFile.delete()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	* 复制整个文件夹内容
	* @param oldPath String 原文件路径 如：c:/fqf
	* @param newPath String 复制后路径 如：f:/fqf/ff
	*/
	public void copyFolder(String oldPath, String newPath) {

		try {
			(new File(newPath)).mkdirs(); // 如果文件夹不存在 则建立新文件夹
			File oldDir = new File(oldPath);
			String[] file = oldDir.list();
			File temp = null;
			for (int i = 0; i < file.length; i++) {
				String myStr = File.separator;
				// Joins the child name with or without an extra separator, so "/x/" + "a" and "/x"
				// + "/" + "a" both give "/x/a".
				if (oldPath.endsWith(myStr)) {
					temp = new File(oldPath + file[i]);
				} else {
					temp = new File(oldPath + File.separator + file[i]);
				}

				if (temp.isFile()) {
					FileInputStream input = new FileInputStream(temp);
					FileOutputStream output = null;
					try {
						output = new FileOutputStream(newPath + "/" + (temp.getName()).toString());
						byte[] b = new byte[1024 * 5];
						int len;
						while ((len = input.read(b)) != -1) {
							output.write(b, 0, len);
						}
						output.flush();
					} finally {
						try {
							input.close();
						} finally {
							if (output != null) {
								output.close();
							}
						}
					}
				}
				if (temp.isDirectory()) {//如果是子文件夹
					// A subdirectory copy catches its own errors, so a failure inside it does not
					// stop the remaining entries at this level; an error at this level abandons
					// the rest of this loop.
					copyFolder(oldPath + "/" + file[i], newPath + "/" + file[i]);
				}
			}
		} catch (Exception e) {
			System.out.println("复制整个文件夹内容操作出错");
			e.printStackTrace();
		}
	}

	public static String getDir(Context mContext) {
		String dir = "";
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			dir = Environment.getExternalStorageDirectory().getAbsolutePath() + src;
		} else {
			dir = mContext.getFilesDir() + src;
		}
		return dir;
	}
}
