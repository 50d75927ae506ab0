/*
 * Runs DownloadJobs on a fixed array of worker threads fed from a pending list; one lock object
 * guards both the pending and running lists, and wait and notify on it wake workers. enqueue
 * starts any missing workers and skips a job whose record equals one already pending or running,
 * moving its listeners onto the existing job. The constructor turns Wi-Fi network-state broadcasts
 * into a NotificationCenter event. When Wi-Fi is not connected the pool clears pending jobs,
 * cancels running Wi-Fi-only jobs, posts a follow-up notification, and shows a toast if anything
 * was queued or running.
 */
package app.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.talrizo.core.app.AppInfo;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.NotificationCenter.OnEventListener;
import com.talrizo.core.util.ErrorHandler;
import com.talrizo.core.util.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DownloadPool implements OnEventListener {

    private static final Object lock = new Object();
    private static DownloadPool instance = new DownloadPool();
    private List<DownloadJob> pendingJobs = new ArrayList<DownloadJob>();
    private List<DownloadJob> runningJobs = new ArrayList<DownloadJob>();

    /**
     * With one slot, at most one job executes at a time.
     */
    private DownloadWorker[] workers = new DownloadWorker[1];

    /**
     * Loops taking pending jobs; each job sits in runningJobs while it executes so lookups can
     * still find it, and the finally block removes it. Throwables are swallowed so the loop keeps
     * going.
     */
    class DownloadWorker extends Thread{

        /**
         * ensureWorkers replaces a worker in a slot when this is set.
         */
        private boolean stopped;

        public DownloadWorker(String name) {
            super(name);
        }

        @Override
        public void run() {
            while (!stopped) {
                try {
                    DownloadJob job = takePendingJob();
                    synchronized (lock) {
                        runningJobs.add(job);
                    }
                    try {
                        job.execute();
                    } catch (Throwable e) {
                    } finally {
                        synchronized (lock) {
                            runningJobs.remove(job);
                        }
                    }
                } catch (Throwable e) {
                }
            }
        }

    }

    public static DownloadPool getInstance() {
        return instance;
    }

    /**
     * The pool instance is created eagerly in static initialization, so the application context
     * from AppInfo must already be available when the class loads.
     */
    DownloadPool() {
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_WIFI_STATE_CHANGE");
        // The system's Wi-Fi connection changes become the app's notification; the sticky broadcast
        // delivered on registering only tells the current state.
        AppInfo.getInstance().getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!isInitialStickyBroadcast()) {
                    NotificationCenter.getInstance().postNotification("NOTIFICATION_WIFI_STATE_CHANGE", intent);
                }
            }
        }, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    /**
     * Waits on the lock in 10-second slices until a job exists, ignoring interrupts, then takes
     * the oldest one, so order is first in, first out. It notifies one other waiter before
     * removing the job.
     */
    private DownloadJob takePendingJob() {
        DownloadJob result = null;
        synchronized (lock) {
            while (pendingJobs.size() == 0) {
                try {
                    lock.wait(10000);
                } catch (InterruptedException ie) {
                }
            }
            lock.notify();
            result = pendingJobs.remove(0);
        }
        return result;
    }

    @Override
    public void onNotification(String name, Object data) {
        if(name.equals("NOTIFICATION_WIFI_STATE_CHANGE")) {
            if(!NetworkUtils.isWifiConnected(AppInfo.getInstance().getContext())) {
                try {
                    boolean reallyCancel;
                    synchronized (lock) {
                        reallyCancel = (pendingJobs.size()>0 || runningJobs.size()>0);
                    }
                    cancelWifiOnlyJobs();
                    NotificationCenter.getInstance().postNotification("NOTIFICATION_DOWNLOAD_POOL_CANCEL_JOBS_WHEN_WIFI_DISABLE", null);
                    if(reallyCancel) {
                        ErrorHandler.showToast(AppInfo.getInstance().getCurrentActivity(), "wifi已断开，下载暂停");
                    }
                }catch(Exception ex){
                }
            }
        }
    }

    /**
     * The lookup and the add share one lock hold, so two jobs with equal records cannot both
     * become pending. Callers must use the returned job, which may be the earlier one.
     */
    public DownloadJob enqueue(DownloadJob job) {
        ensureWorkers();
        DownloadJob existsJob;
        synchronized (lock) {
            existsJob = findJobByInfo(job.getInfo());
            if (existsJob == null) {
                pendingJobs.add(job);
                lock.notify();
            }
        }
        if(existsJob!=null){
            // hand the new job's listeners over to the job that is already queued
            List<WeakReference<DownloadJob.ProgressListener>> weakListeners = job.getListeners();
            if(weakListeners!=null) {
                // Listeners whose weak references were cleared are passed on as null entries.
                DownloadJob.ProgressListener[] listeners = new DownloadJob.ProgressListener[weakListeners.size()];
                for(int i=0;i<weakListeners.size();i++) {
                    WeakReference<DownloadJob.ProgressListener> ref = weakListeners.get(i);
                    listeners[i] = ref != null ? ref.get() : null;
                }
                existsJob.addListener(listeners);
            }
            return existsJob;
        } else {
            return job;
        }
    }

    /**
     * Matches by DownloadInfo.equals, checking pending jobs before running ones.
     */
    public DownloadJob findJobByInfo(DownloadInfo info) {
        synchronized (lock) {
            for (DownloadJob job : pendingJobs) {
                if (job.getInfo().equals(info)) {
                    return job;
                }
            }
            for (DownloadJob job : runningJobs) {
                if (job.getInfo().equals(info)) {
                    return job;
                }
            }
        }
        return null;
    }

    /**
     * Returns a copy with pending jobs first, then running jobs.
     */
    public List<DownloadJob> getAllJobs() {
        ArrayList<DownloadJob> jobs = new ArrayList<DownloadJob>();
        synchronized (lock) {
            jobs.addAll(pendingJobs);
            jobs.addAll(runningJobs);
        }
        return jobs;
    }

    public DownloadJob getJob(List<String> surls, boolean fullMatch) {
        synchronized (lock) {
            for (DownloadJob rft : pendingJobs) {
                if (DownloadInfo.isMatchUrl(rft.getInfo(), fullMatch,
                        surls.toArray(new String[0]))) {
                    return rft;
                }
            }
            for (DownloadJob rft : runningJobs) {
                if (DownloadInfo.isMatchUrl(rft.getInfo(), fullMatch,
                        surls.toArray(new String[0]))) {
                    return rft;
                }
            }
        }
        return null;
    }


    public DownloadJob findJobByUrl(String url) {
        return findJobByUrlMatch(url, true);
    }

    public DownloadJob findJobByUrlMatch(String url, boolean fullMatch) {
        synchronized (lock) {
            for (DownloadJob rft : pendingJobs) {
                if (DownloadInfo.isMatchUrl(rft.getInfo(), fullMatch, new String[]{url})) {
                    return rft;
                }
            }
            for (DownloadJob rft : runningJobs) {
                if (DownloadInfo.isMatchUrl(rft.getInfo(), fullMatch, new String[]{url})) {
                    return rft;
                }
            }
        }
        return null;
    }

    /**
     * Every pending job is dropped whatever its Wi-Fi flag, but only running jobs marked
     * Wi-Fi-only are cancelled. The loop runs backward so removing an index does not skip the next
     * job.
     */
    public void cancelWifiOnlyJobs() {
        synchronized (lock){
            pendingJobs.clear();
            for(int i=runningJobs.size() -1;i>=0; i--){
                DownloadJob job = runningJobs.get(i);
                if(job.getInfo().isOnlyWifi()){
                    job.cancel();
                    runningJobs.remove(i);
                }
            }
        }
    }

    public void removeJob(DownloadJob job) {
        synchronized (lock) {
            pendingJobs.remove(job);
            runningJobs.remove(job);
        }
    }

    /**
     * Runs under the lock so two callers cannot start a worker for the same slot; each thread name
     * carries its slot index.
     */
    public void ensureWorkers() {
        synchronized (lock) {
            for(int i = 0;i<workers.length; i++){
                if(workers[i] == null || workers[i].stopped) {
                    DownloadWorker worker = new DownloadWorker("--->>  download : " + i);
                    worker.start();
                    workers[i] = worker;
                }
            }
        }
    }
}
