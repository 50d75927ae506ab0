/*
 * Downloads a DownloadInfo's items in order on the calling thread and reports progress and a final
 * outcome to listeners. A forward-only state (pending, running, then success, error or cancelled),
 * guarded by the object's lock, lets execute run once and lets end take effect once, whether
 * cancel, execute or a failing item gets there first. start lets a listener added late learn an
 * outcome that has already happened.
 */
package app.download;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The download of one record, run by a DownloadPool worker (execute). Each item is fetched over
 * HTTP into "<file>.part", from the item's stored position on (a Range request) when the part file
 * holds that many bytes, and renamed to the item's file once complete. The server's length becomes
 * the item's expected length. Listeners are held weakly and called on the worker thread.
 */
public class DownloadJob {

    public interface ProgressListener {
        void onStart(DownloadJob job);

        void onProgress(DownloadJob job, DownloadItem item);

        void onError(DownloadJob job, DownloadItem item, int code);

        void onCancel(DownloadJob job);

        void onSuccess(DownloadJob job);
    }

    /** Progress, and the end of the job however it ended. */
    public abstract static class JobObserver implements ProgressListener {
        @Override
        public void onStart(DownloadJob job) {
        }

        @Override
        public void onError(DownloadJob job, DownloadItem item, int code) {
            onFinished(job);
        }

        @Override
        public void onCancel(DownloadJob job) {
            onFinished(job);
        }

        @Override
        public void onSuccess(DownloadJob job) {
            onFinished(job);
        }

        /**
         * Called for error, cancel and success alike; onProgress stays abstract, so a subclass
         * implements both.
         */
        public abstract void onFinished(DownloadJob job);
    }

    /**
     * The three states from SUCCESS up are final, which end's state >= SUCCESS check relies on.
     */
    private static final int PENDING = 0, RUNNING = 1, SUCCESS = 2, ERROR = 3, CANCELLED = 4;

    private final DownloadInfo info;
    /**
     * Weak references let a listener be collected without removing it; the copy-on-write list lets
     * live() iterate while another thread adds.
     */
    private final List<WeakReference<ProgressListener>> listeners = new CopyOnWriteArrayList<WeakReference<ProgressListener>>();
    /**
     * Volatile because cancel sets it from another thread while the read loop polls it.
     */
    private volatile boolean cancelled;
    private int state = PENDING;
    private DownloadItem errorItem;
    private int errorCode;

    public DownloadJob(DownloadInfo info) {
        this.info = info;
    }

    public DownloadInfo getInfo() {
        return info;
    }

    public List<WeakReference<ProgressListener>> getListeners() {
        return listeners;
    }

    public synchronized void addListener(ProgressListener... ls) {
        for (ProgressListener l : ls) {
            // contains compares referents by equals, so the same listener is held once; null
            // arguments are skipped.
            if (l != null && !live().contains(l)) {
                listeners.add(new WeakReference<ProgressListener>(l));
            }
        }
    }

    /**
     * Follows this job (already queued by DownloadManager.enqueueJob) with the listener; a job that
     * has already ended tells it at once how.
     */
    public void start(ProgressListener listener) {
        int ended;
        synchronized (this) {
            addListener(listener);
            // Adding and reading state under one lock means that either end already ran and the
            // outcome is reported below, or end runs later and includes this listener.
            ended = state;
        }
        // Called outside the lock; for PENDING or RUNNING, tell calls nothing.
        tell(ended, listener);
    }

    /** A job not started yet ends cancelled now; a running one stops after its current read. */
    public void cancel() {
        // Set before the lock so a running execute sees it even when this returns early.
        cancelled = true;
        synchronized (this) {
            // A running job is ended by execute once its current download returns.
            if (state != PENDING) {
                return;
            }
        }
        // After this, execute finds the state not PENDING and returns without downloading.
        end(CANCELLED, null, 0);
    }

    /** Downloads every item, one after another; blocks until done. */
    public void execute() {
        synchronized (this) {
            if (state != PENDING) {
                return;
            }
            state = RUNNING;
        }
        for (ProgressListener l : live()) {
            l.onStart(this);
        }
        for (DownloadItem item : info.getItems()) {
            int code = download(item);
            // Checked before the code, because download returns 0 when stopped by cancel; without
            // this a cancelled job would move on or report success.
            if (cancelled) {
                end(CANCELLED, null, 0);
                return;
            }
            if (code != 0) {
                end(ERROR, item, code);
                return;
            }
        }
        end(SUCCESS, null, 0);
    }

    /** 0 once the item's file is complete (or the job was cancelled), else the HTTP status or -1. */
    private int download(DownloadItem item) {
        File file = new File(item.getFile());
        // A file left complete by an earlier run is skipped without a request; a length of 0 means
        // unknown, so the item is fetched again.
        if (file.exists() && item.getLength() > 0 && item.getPosition() >= item.getLength()) {
            return 0;
        }
        File part = new File(item.getFile() + ".part");
        // Resumes from the smaller of stored position and bytes on disk: position 5000 with a
        // 3000-byte part file sends bytes=3000-.
        long start = Math.min(item.getPosition(), part.length());
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(item.getUrl()).openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            if (start > 0) {
                conn.setRequestProperty("Range", "bytes=" + start + "-");
            }
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_PARTIAL) {
                return status;
            }
            // 200 means the whole body is sent, ignoring Range, so writing restarts at 0.
            if (status == HttpURLConnection.HTTP_OK) {
                start = 0;
            }
            long length = conn.getContentLengthLong();
            // The content length counts only the remaining bytes: start 3000 plus 7000 gives
            // length 10000; an unknown length (-1) stores 0 and leaves lengthPrefer as it was.
            item.setLength(length < 0 ? 0 : start + length);
            if (length >= 0) {
                item.setLengthPrefer(start + length);
            }
            part.getParentFile().mkdirs();
            RandomAccessFile out = new RandomAccessFile(part, "rw");
            try {
                // Truncating to start drops any bytes past the resume point, such as the old
                // content after a 200 reply.
                out.setLength(start);
                out.seek(start);
                item.setPosition(start);
                InputStream in = conn.getInputStream();
                byte[] buffer = new byte[8192];
                // Cancel is checked before each read, so it takes effect after at most one more
                // 8192-byte write.
                for (int n; !cancelled && (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    item.setPosition(item.getPosition() + n);
                    for (ProgressListener l : live()) {
                        l.onProgress(this, item);
                    }
                }
            } finally {
                out.close();
            }
            if (cancelled) {
                // The part file and position stay, so a later job can resume from them.
                return 0;
            }
            // With no content length, whatever arrived counts as complete; with one, a short body
            // is an error.
            if (length < 0) {
                item.setLength(item.getPosition());
            } else if (item.getPosition() < item.getLength()) {
                return -1;
            }
            // Any old file is removed, then the part file takes its name; a failed rename gives
            // -1.
            file.delete();
            return part.renameTo(file) ? 0 : -1;
        } catch (IOException e) {
            // Timeouts and other I/O failures give -1, keeping the position reached so far.
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void end(int how, DownloadItem item, int code) {
        List<ProgressListener> ls;
        synchronized (this) {
            // Only the first end has effect; later calls, such as cancel racing execute, return
            // here.
            if (state >= SUCCESS) {
                return;
            }
            state = how;
            errorItem = item;
            errorCode = code;
            // Listeners are copied under the lock and called outside it.
            ls = live();
        }
        for (ProgressListener l : ls) {
            tell(how, l);
        }
    }

    private void tell(int how, ProgressListener l) {
        if (how == SUCCESS) {
            l.onSuccess(this);
        } else if (how == ERROR) {
            l.onError(this, errorItem, errorCode);
        } else if (how == CANCELLED) {
            l.onCancel(this);
        }
    }

    /**
     * Collected referents are left out of the result, but their references stay in the list.
     */
    private List<ProgressListener> live() {
        List<ProgressListener> ls = new ArrayList<ProgressListener>();
        for (WeakReference<ProgressListener> ref : listeners) {
            ProgressListener l = ref.get();
            if (l != null) {
                ls.add(l);
            }
        }
        return ls;
    }
}
