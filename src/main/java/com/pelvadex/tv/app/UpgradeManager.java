/*
 * Downloads an upgrade APK on a background thread, reports start, progress and finish to weakly
 * held listeners, and hands the finished file to the system package installer. It also builds the
 * update prompt dialog. A caller sets the pending URL, registers a listener and then calls
 * resumeDownload, which refuses to start while a download thread is running. The downloading and
 * cancelRequested flags are shared between UI callers and the download thread, and listener
 * callbacks run on that thread.
 */
package com.pelvadex.tv.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.core.base.cache.BaseCache;
import app.res.anim.LayoutIds;
import app.res.anim.ViewIds;
import com.talrizo.core.app.AppInfo;
import com.talrizo.core.module.ExternalLauncher;
import com.talrizo.core.util.StringUtils;
import com.talrizo.core.util.UrlUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UpgradeManager extends BaseCache {

	/**
	 * All callbacks run on the download thread; the cancelled argument of onFinished is
	 * cancelRequested as read at that moment.
	 */
	public static interface UpgradeListener {
		public void onStart();

		public void onProgress(float progress);

		public void onFinished(boolean success, boolean cancelled, File apkFile);
	}

	private final static UpgradeManager INSTANCE = new UpgradeManager();

	public static UpgradeManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Weak references let a dialog go away without unregistering; addListener prunes cleared
	 * entries.
	 */
	private List<WeakReference<UpgradeListener>> listeners = new ArrayList<WeakReference<UpgradeListener>>();

	/**
	 * Set by cancelDownload and polled by the download loop after every read; cleared when a
	 * download starts and after notifyFinished.
	 */
	private boolean cancelRequested = false;

	/**
	 * True from resumeDownload until the download thread's finally block; the dialog's back key
	 * checks it to decide whether to ask before cancelling.
	 */
	private boolean downloading = false;

	private String pendingUrl;

	private Thread downloadThread;

	UpgradeManager() {

	}

	/**
	 * isLoaded always returns true and load does nothing, since the manager keeps only download
	 * state.
	 */
	@Override
	protected boolean isLoaded() {
		return true;
	}

	@Override
	protected void load(Context context) {

	}

	/**
	 * Each notify method copies the list under the lock and calls listeners outside it, so a
	 * callback that calls addListener neither disturbs the loop nor blocks on the monitor.
	 */
	private void notifyFinished(boolean success, File apkFile) {
		List<WeakReference<UpgradeListener>> ls;
		synchronized (this) {
			ls = new ArrayList<WeakReference<UpgradeListener>>(this.listeners);
		}
		for (WeakReference<UpgradeListener> l : ls) {
			UpgradeListener upgradeListener = l.get();
			if (upgradeListener != null)
				upgradeListener.onFinished(success, cancelRequested, apkFile);
		}
		// Cleared only after listeners have seen it, so a cancel does not carry into the next
		// download.
		cancelRequested = false;
	}

	private void notifyStart() {
		List<WeakReference<UpgradeListener>> ls;
		synchronized (this) {
			ls = new ArrayList<WeakReference<UpgradeListener>>(this.listeners);
			downloading = true;
		}
		for (WeakReference<UpgradeListener> l : ls) {
			UpgradeListener upgradeListener = l.get();
			if (upgradeListener != null)
				upgradeListener.onStart();
		}
	}

	private void notifyProgress(float p) {
		List<WeakReference<UpgradeListener>> ls;
		synchronized (this) {
			ls = new ArrayList<WeakReference<UpgradeListener>>(this.listeners);
		}
		for (WeakReference<UpgradeListener> l : ls) {
			UpgradeListener upgradeListener = l.get();
			if (upgradeListener != null)
				upgradeListener.onProgress(p);
		}
	}

	/**
	 * Returns a temporary "<name>.cache" file in the upgrade folder, after deleting any finished
	 * APK of that name and creating the folder if needed; if UrlUtils.getFileName throws, a random
	 * UUID name ending in ".apk" is used.
	 */
	private File prepareCacheFile(String url) {
		String pkgName = null;

		try {
			pkgName = UrlUtils.getFileName(url);
		} catch (Exception e) {
			pkgName = UUID.randomUUID().toString() + ".apk";
		}

		File apkFile = new File(Environment.getExternalStorageDirectory() + "/talrizo/upgrade", pkgName);
		if (apkFile.exists())
			apkFile.delete();

		File parentFile = apkFile.getParentFile();
		if (!parentFile.exists()) {
			parentFile.mkdirs();
		}

		return new File(parentFile, pkgName + ".cache");
	}

	/**
	 * Asks before cancelling; with exit set, confirming also quits the app, which is the only way
	 * to leave a mandatory prompt; the continue button just closes the alert.
	 */
	private void confirmCancel(final Context context, final Dialog dialog, final boolean exit) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setNegativeButton("继续更新", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {

			}
		});
		builder.setPositiveButton(exit ? "退出" : "取消更新", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				if (exit) {
					cancelDownload();
					AppInfo.getInstance().exit();
				} else {
					cancelDownload();
					dialog.dismiss();
				}
			}

		});
		builder.setMessage("确认取消更新？");
		builder.create().show();
	}

	public static final void installApkFromUri(Context context, Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// From Android N a file URI may not be handed to another app, so it becomes a content URI
		// and the installer is granted read access.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = StringUtils.toContentUri(
					context, uri);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	public static final void installApkFromFile(Context context, File file) {
		installApkFromUri(context, Uri.fromFile(file));
	}

	private void startDownloadThread(final String url) {
		downloadThread = new Thread(new Runnable() {

			@Override
			public void run() {
				downloadFile(url);
			}
		});
		downloadThread.start();
	}

	/**
	 * 更新下载
	 * 
	 * @param url
	 *            更新包URL
	 */
	private void downloadFile(String url) {
		// onStart fires before connecting, so the progress bar appears even when the connection
		// then fails.
		notifyStart();
		HttpURLConnection conn = null;
		FileOutputStream fos = null;
		InputStream is = null;
		try {
			boolean cancel = false;
			File file = prepareCacheFile(url);
			conn = (HttpURLConnection) (new URL(url)).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);

			// Only a 200 response is downloaded; any other code reports failure unless a cancel
			// was requested.
			if (conn.getResponseCode() == 200) {

				fos = new FileOutputStream(file, false);

				is = conn.getInputStream();
				// Floats make curr / total a fraction: 4096 bytes read of 8192 gives 0.5.
				float total = conn.getContentLength();
				float curr = 0;

				byte[] buffer = new byte[8192];

				int p;
				while ((p = is.read(buffer)) != -1) {
					// Checked after each read, so a cancel takes effect within one 8192-byte
					// buffer, and no finish callback is sent.
					cancel = cancelRequested;
					if (cancel) {
						break;
					}
					fos.write(buffer, 0, p);
					curr += p;
					notifyProgress(curr / total);
				}
				fos.flush();
				try {
					fos.close();
				} catch (Exception e) {
				}
				if (!cancel) {
					// Removes ".cache" to give the final name, so "app.apk.cache" becomes
					// "app.apk".
					File resultFile = new File(file.getParentFile(), file.getName().replace(".cache", ""));
					file.renameTo(resultFile);
					notifyFinished(true, resultFile);
				}
			} else {
				if (cancelRequested) {

				} else {
					notifyFinished(false, null);
				}
			}
		} catch (Exception e) {
			// Errors caused while a cancel is pending are not reported as failures.
			if (cancelRequested) {

			} else {
				notifyFinished(false, null);
			}
		} finally {
			// downloading is cleared whatever the outcome, letting resumeDownload start a new
			// thread once this one ends; fos may already be closed, so closing again is guarded.
			synchronized (this) {
				this.downloading = false;
			}
			if (fos != null)
				try {
					fos.close();
				} catch (Exception e) {
				}
			if (is != null)
				try {
					is.close();
				} catch (Exception e) {
				}
			if (conn != null)
				try {
					conn.disconnect();
				} catch (Exception e) {
				}
		}
	}

	public synchronized void addListener(UpgradeListener l) {
		// Walks backwards so removing cleared references skips no entry; a listener already
		// present by identity is not added twice.
		for (int i = listeners.size() - 1; i >= 0; i--) {
			WeakReference<UpgradeListener> ref = listeners.get(i);
			UpgradeListener listener = ref.get();
			if (listener == null) {
				listeners.remove(i);
			} else {
				if (listener == l) {
					return;
				}
			}
		}
		listeners.add(new WeakReference<UpgradeListener>(l));
	}

	/**
	 * Only raises the flag: the thread stops at its next read, and until it dies resumeDownload
	 * will not start another.
	 */
	public synchronized void cancelDownload() {
		this.cancelRequested = true;
		this.downloading = false;
	}

	public synchronized void resumeDownload() {
		// Requires setPendingUrl first; downloading is set under the lock before the thread
		// starts, so a second click cannot start a second download.
		if (!downloading && (downloadThread == null || !downloadThread.isAlive()) && this.pendingUrl != null) {
			final String url = this.pendingUrl;
			this.downloading = true;
			cancelRequested = false;
			startDownloadThread(url);
		}
	}

	public synchronized void setPendingUrl(String pendingUrl) {
		this.pendingUrl = pendingUrl;
	}

	/**
	 * With downloadInApp the upgrade button downloads and installs in place; otherwise it opens
	 * the URL in a browser. A mandatory prompt hides the ignore button.
	 */
	public void showUpdateDialog(final Context context, final String url, final boolean mandatory, String message,
			boolean downloadInApp) {

		final Dialog dialog = new Dialog(context);
		dialog.setTitle("更新提示");
		// Not cancelable, so back never closes the dialog on its own; the key listener asks for
		// confirmation only when mandatory or downloading.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dia, int keyCode, KeyEvent event) {
				if ((mandatory || downloading) && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					confirmCancel(context, (Dialog) dia, mandatory);
					return true;
				}
				return false;
			}
		});
		dialog.setContentView(LayoutIds.upgrade_dialog_default);
		TextView textView = (TextView) dialog.findViewById(ViewIds.text);
		final ProgressBar progressBar = (ProgressBar) dialog.findViewById(ViewIds.progressBar);
		final View buttonContainer = dialog.findViewById(ViewIds.buttonContainer);
		textView.setText(message);
		Button upgradeBtn = (Button) dialog.findViewById(ViewIds.upgrade);
		Button ignoreBtn = (Button) dialog.findViewById(ViewIds.ignore);
		if (mandatory)
			ignoreBtn.setVisibility(View.GONE);

		if (downloadInApp) {
			upgradeBtn.setOnClickListener(new DownloadClickListener(this, url, progressBar, buttonContainer, context, mandatory, dialog));
		} else {
			upgradeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ExternalLauncher.openBrowser(context, url);
				}
			});
		}
		ignoreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

}
