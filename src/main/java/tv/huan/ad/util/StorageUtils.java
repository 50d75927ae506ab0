/*
 * Resolves where ad resources live on the device and queries that location. The storage root is
 * chosen on every call: external storage when mounted, the app's internal files directory
 * otherwise, with /HuanAD_down appended. getDir then adds Constants.LID and a per-type
 * subdirectory chosen from the BootDownloadRunnable step constants. getAdFiles lists that
 * subdirectory through getDirFilePath, and hasADLocalmaterial reduces the result to yes or no. The
 * other helpers report free space, format byte counts, create and delete directories and decode a
 * local image; most log and swallow exceptions, returning null, false, zero or an empty string.
 */
package tv.huan.ad.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import tv.huan.ad.bean.Constants;
import tv.huan.ad.boot.download.BootDownloadRunnable;

public class StorageUtils {
	private static final String TAG = "StorageUtils";

	public static String FILE_AD = "/HuanAD_down";

	/**
	 * 10 MB, that is 10,485,760 bytes, computed in long arithmetic.
	 */
	private static final long LOW_STORAGE_THRESHOLD = 1024L * 1024L * 10L;

	/**
	 * 判断外部存储是否已挂载
	 */
	public static boolean isSDCardPresent() {
		boolean absent = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		return absent;
	}

	/**
	 * 检测剩余空间大小，不小于10M为真
	 * 
	 * @param context
	 */
	public static boolean checkAvailableStorage(Context context) {

		// Returns false below 10 MB; a failed StatFs reports 0, which also counts as low.
		if (getAvailableStorage(context) < LOW_STORAGE_THRESHOLD) {
			return false;
		}
		return true;
	}

	/**
	 * 判断sd卡是否存在并可操作
	 */
	public static boolean isSdCardWrittenable() {
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		}

		return false;
	}

	/**
	 * 获取ad文件根目录
	 * 
	 * @param context
	 */
	public static String getFileRoot(Context context) {
		return isSdCardWrittenable() ? Environment.getExternalStorageDirectory()
				.getAbsolutePath() + FILE_AD : context.getFilesDir() + FILE_AD;
	}

	/**
	 * 获取SD卡（或内部存储） 剩余空间
	 * 
	 * @param context
	 */
	public static long getAvailableStorage(Context context) {
		String storageDirectory = "";
		if (isSdCardWrittenable()) {
			storageDirectory = Environment.getExternalStorageDirectory()
					.toString();
		} else {
			storageDirectory = context.getFilesDir().toString();
		}

		try {
			StatFs stat = new StatFs(storageDirectory);
			long avaliableBlocks = stat.getAvailableBlocks();
			int blockSize = stat.getBlockSize();
			// The int block size is widened to long before multiplying, so large volumes do not
			// overflow; for example, 1000 free blocks of 4096 bytes give 4,096,000 bytes, which is
			// under the 10 MB threshold.
			return avaliableBlocks * blockSize;
		} catch (RuntimeException ex) {
			// An unusable path makes StatFs throw; zero is returned, so callers see no free space.
			return 0;
		}
	}

	/**
	 * 转换文件获大小 xxMB
	 * 
	 * @param size
	 */
	public static String size(long size) {
		String str = "";
		// Integer division picks the unit: 1,572,864 gives "1.5MB" with at most two decimals, 1536
		// gives "1KB" because the KB value is truncated, and 500 gives "500B".
		if (size / (1024 * 1024) > 0) {
			float tmpSize = (float) size / (1024 * 1024);
			DecimalFormat df = new DecimalFormat("#.##");
			str = df.format(tmpSize) + "MB";
		} else if (size / 1024 > 0) {
			str = (size / 1024) + "KB";
		} else
			str = size + "B";
		return str;
	}

	public static boolean delete(File file) {
		boolean statu = true;
		if (file.exists()) {
			if (file.isDirectory()) {
				File[] deleteFiles = file.listFiles();
				for (File delFiel : deleteFiles) {
					// The non-short-circuit & keeps deleting later children after a failure while
					// still recording that failure in statu.
					statu = statu & delete(delFiel);
				}
				// The directory is removed only after its children, because File.delete fails on a
				// non-empty directory.
				statu = statu & file.delete();
			}
			if (file.isFile()) {
				statu = statu & file.delete();
			}
			if (statu == false) {
				Log.e(null, "Delete failed;");
			}
		} else {
			Log.e(null, "File does not exist.");
			// A missing file counts as a failure here.
			statu = false;
		}
		return statu;
	}

	/**
	 * 创建ad文件根目录
	 * 
	 * @param context
	 */
	public static boolean mkdir(Context context) throws IOException {
		File file = null;
		file = new File(getFileRoot(context));
		if (!file.exists()) {
			// Only the last path element is created, so a missing parent makes this return false.
			return file.mkdir();
		}
		// False also means the root already existed; true only when this call created it.
		return false;
	}

	/**
	 * 创建目录
	 * 
	 * @param path
	 */
	public static boolean mkdir(String path) {
		boolean flag = false;
		try {
			File file = new File(path);
			if (!file.exists()) {
				flag = file.mkdir();
			}
		} catch (Exception e) {
			Log.d(TAG, "huan_sto_mkdir:" + e.toString());
		}
		return flag;
	}

	public static void crdirs(String path) {
		mkdirs(path);
	}

	public static boolean mkdirs(String path) {
		boolean flag = false;
		try {
			File file = new File(path);
			if (!file.exists()) {
				flag = file.mkdirs();
			} else {
				// An existing directory is opened to 777 instead and the method returns false, so
				// the result only tells whether a directory was newly made.
				FileUtils.chmodPath("777", path);
			}
		} catch (Exception e) {
			Log.d(TAG, "huan_sto_mkdir:" + e.toString());
		}
		return flag;
	}

	/**
	 * 获取广告资源本地相关路径，出错时返回空字符串
	 * 
	 * @param context
	 * @param step
	 */
	public static String getDir(Context context, String step) {
		String str = ""; // 路径
		try {
			
			// For example, when step equals AD_IMAGE the result is root + "/" + LID + "/" +
			// path_image + "/"; any unrecognised step falls into path_other.
			str = getFileRoot(context) + "/" +Constants.LID + "/";
			
			// 根据资源类型选择子目录
			if (step.equals(BootDownloadRunnable.AD_IMAGE)) {
				str += BootDownloadRunnable.path_image + "/";

			} else if (step.equals(BootDownloadRunnable.AD_SOUND)) {
				str += BootDownloadRunnable.path_sound + "/";

			} else if (step.equals(BootDownloadRunnable.AD_VIDEO)) {
				str += BootDownloadRunnable.path_video + "/";

			} else {
				str += BootDownloadRunnable.path_other + "/";
			}
			Log.d(TAG, "huanad_str----" + str);

		} catch (Exception e) {
			Log.d(TAG, "huanad_mk----" + e.toString());
			// A null step throws on equals and ends here, so callers receive "" rather than a
			// path.
			return "";
		}
		return str;
	}

	/**
	 * 读取文件夹下面所有的文件名
	 * 
	 * @param url
	 */
	public static List<String> getDirFileNames(String url) {
		File[] files;
		List<String> fileNames = null;
		try {
			File dirFile = new File(url);
			if (!dirFile.exists()) {
				return null;
			}

			if (!dirFile.isDirectory()) {
				return null;
			}

			// A missing path, a non-directory and an empty directory all give null rather than an
			// empty list.
			if (dirFile.listFiles().length <= 0) {
				return null;
			}

			fileNames = new ArrayList<String>();

			files = dirFile.listFiles();
			for (File fileName : files) {
				fileNames.add(fileName.getName().toString());
			}
			return fileNames;
		} catch (Exception e) {

			Log.d(TAG, e.toString());
		}

		return null;
	}

	/**
	 * 读取连接广告资源文件的本地文件夹下的文件绝对路径
	 * 
	 * @param url
	 */
	public static String[] getDirFilePath(String url) {
		File[] files;
		String[] filePaths = null;
		try {
			File dirFile = new File(url);

			if (!dirFile.exists()) {
				return null;
			}

			if (!dirFile.isDirectory()) {
				return null;
			}

			if (dirFile.listFiles().length <= 0) {
				return null;
			}

			// Entries include subdirectories as well as files, each given by absolute path in the
			// order listFiles returns them.
			filePaths = new String[dirFile.listFiles().length];

			files = dirFile.listFiles();
			int i = 0;
			for (File filePath : files) {
				filePaths[i++] = filePath.getAbsolutePath();
			}
			return filePaths;
		} catch (Exception e) {

			Log.d(TAG, e.toString());
		}

		return null;
	}

	/**
	 * 获取本地文件的图片
	 * 
	 * @param url
	 */
	public static Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(url);
			// decodeStream yields null for data it cannot decode, so a null result means either a
			// missing file or an undecodable one; the stream is closed in both cases.
			bitmap = BitmapFactory.decodeStream(fis); // 把流转化为Bitmap图片
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * 广告资源在本地中的路径
	 * 
	 * @param context
	 * @param step
	 */
	public static String[] getAdFiles(Context context, String step) {
		String[] files = null;
		try {
			String str = getDir(context, step);
			Log.d(TAG, "huan_getadfils_--str--:" + str);
			files = getDirFilePath(str);
			Log.d(TAG, "huan_getadfils_--files--:" + files);
			// Null, not an empty array, signals that the type directory has no entries or could
			// not be read.
			if (files != null && files.length > 0) {
				return files;
			}

		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
		return null;
	}

	/**
	 * 本地是否存在广告资源
	 * 
	 * @param context
	 * @param step
	 */
	public static boolean hasADLocalmaterial(Context context, String step) {
		String[] files = getAdFiles(context, step);
		// True when the step's directory holds at least one entry of any kind.
		boolean flag = files != null;
		return flag;
	}
}
