/*
 * Keeps one HttpDomainManager per source domain so retries can walk that domain's backup list, and
 * can suspend a domain for five minutes. disableIpLoopForAPeriod adds the domain to a disabled set
 * and drops its manager; while it is disabled, getOrCreatManager returns null, and a delayed task
 * on the UI thread handler calls removeFromDisableList afterwards. Both collections are static and
 * are read and changed inside synchronized methods.
 */
package com.letv.coresdk.utils;

import com.letv.core.utils.HandlerUtils;
import com.letv.coresdk.http.HttpLogger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/** ps:域名管理
 *
 */
public class DomainManagerController {
    private static final String TAG = DomainManagerController.class.getSimpleName();
    private static final HashMap<String, HttpDomainManager> sDomainManagerPool = new HashMap<String, HttpDomainManager>();

    private static final Set<String> sDisabledDomains = new HashSet<String>();

    /**
     * 1000 * 5 * 60 = 300000 ms, the delay before a disabled domain is enabled again.
     */
    private final int DISABLE_PERIOD = 1000 * 5 * 60; // 5 mins

    public DomainManagerController() {
    }

    static final DomainManagerController INSTANCE = new DomainManagerController();

    public static DomainManagerController getInstance() {
        return INSTANCE;
    }

    public synchronized void disableIpLoopForAPeriod(final String domain) {
        if (domain == null)
            return;
        HttpLogger.info("[DomainManagerController]disableIpLoopForAPeriod: domain = " + domain);
        // Repeat calls while a domain is disabled return here, so only one re-enable task is
        // pending per domain.
        if (sDisabledDomains.contains(domain)) {
            HttpLogger.info("[DomainManagerController]domain is already in disable list: domain = " + domain + ", will return");
            return;
        }
        sDisabledDomains.add(domain);
        if (sDomainManagerPool != null) {
            // Dropping the manager means the one built after re-enabling starts from a fresh
            // backup list at position zero.
            sDomainManagerPool.remove(domain);
        }
        HandlerUtils.getUiThreadHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                removeFromDisableList(domain);
            }
        }, DISABLE_PERIOD);
    }

    public synchronized HttpDomainManager getManager(String sourceDomain) {
        return sDomainManagerPool != null ? sDomainManagerPool.get(sourceDomain) : null;
    }

    public synchronized HttpDomainManager getOrCreatManager(String sourceDomain, String[] backupDomains) {
        if (sourceDomain == null || backupDomains == null || backupDomains.length == 0)
            return null;
        if (sDisabledDomains.contains(sourceDomain)) {
            HttpLogger.info("[DomainManagerController]sourceDomain is disabled now: " + sourceDomain);
            return null;
        }
        if (sDomainManagerPool == null)
            return null;
        // An existing manager is returned unchanged; backupDomains passed on later calls are
        // ignored.
        HttpDomainManager manager = getManager(sourceDomain);
        if (manager != null)
            return manager;
        manager = new HttpDomainManager(backupDomains);
        sDomainManagerPool.put(sourceDomain, manager);
        return manager;
    }

    /**
     * 功能描述：是否包含源domain
     */
    public boolean isExistDomainManager(String sourceDomain) {
        return getManager(sourceDomain) != null;
    }

    public synchronized void removeFromDisableList(String domain) {
        HttpLogger.info("[DomainManagerController]remove from disable domains: domain = " + domain);
        if (domain != null)
            sDisabledDomains.remove(domain);
    }

    /**
     * Only managers are cleared; disabled domains and their pending re-enable tasks remain.
     */
    public synchronized void shutdownPool() {
        if (sDomainManagerPool != null) {
            sDomainManagerPool.clear();
        }
    }
}
