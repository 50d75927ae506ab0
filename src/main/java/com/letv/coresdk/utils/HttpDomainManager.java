/*
 * Holds a domain's backup list and a cursor into it for request retries. getNextDomain builds the
 * list on first use and returns the entry at the cursor, pointNextDomain moves past a failed
 * entry, and setAvailableDomain puts a working entry first and resets the cursor.
 */
package com.letv.coresdk.utils;

import com.letv.coresdk.http.HttpLogger;

import java.util.ArrayList;

/** ps:域名管理对象
 */
public class HttpDomainManager {
    private final String[] mDomainIps;
    private ArrayList<String> mList;
    /**
     * Index into mList of the domain that getNextDomain hands out.
     */
    private int mCurrentIpPos = 0;
    private String mDomainIp;

    public HttpDomainManager(String[] domainIps) {
        mDomainIps = domainIps;
    }

    @Override
    public synchronized HttpDomainManager clone() {
        HttpDomainManager clone = new HttpDomainManager(mDomainIps);
        copyValueTo(clone);
        return clone;
    }

    public synchronized void copyValueTo(HttpDomainManager to) {
        if (to == null)
            return;
        // ArrayList.clone copies the list itself, so reordering in one manager leaves the other's
        // order alone.
        to.mList = mList != null ? (ArrayList<String>) mList.clone() : null;
        to.mCurrentIpPos = mCurrentIpPos;
        to.mDomainIp = mDomainIp;
    }

    public synchronized String getFirstAvailableDomain(){
        if (mList != null && mList.size() > 0)
            return mList.get(0);
        else
            return null;
    }

    public String getNextDomain() {
        if (mDomainIps == null)
            return null;
        /* 首次调用时用备用域名初始化列表 */
        synchronized (this) {
            if (mList == null) {
                mList = new ArrayList<String>();
                for (int i = 0, len = mDomainIps.length; i < len; i++) {
                    mList.add(mDomainIps[i]);
                }
            }
        }
        synchronized (this) {
            // Past the end this returns null: with two backups, two pointNextDomain calls move the
            // cursor to 2 and yield null.
            return mList.size() > mCurrentIpPos ? mList.get(mCurrentIpPos) : null;
        }
    }

    public void initCurrentIpPos() {
        mCurrentIpPos = 0;
    }

    public synchronized void pointNextDomain(String domain) {
        // Advancing only when domain is the current entry means repeated failures reported for the
        // same entry move the cursor once.
        if (mList != null && mList.size() > mCurrentIpPos && mList.get(mCurrentIpPos).equals(domain)) {
            synchronized (this) {
                mCurrentIpPos++;
            }
            HttpLogger.info("Http retry pointNextDomain pos = " + mCurrentIpPos + " domain = " + (mList.size() > mCurrentIpPos ? mList.get(mCurrentIpPos) : "Over array size"));
        }
    }

    public synchronized void setAvailableDomain(String domain) {
        // Passing the current domain again changes nothing. For list [a, b, c],
        // setAvailableDomain(c) gives [c, a, b] with cursor 0; before getNextDomain has built the
        // list, nothing changes.
        if (mDomainIp == null || !mDomainIp.equals(domain)) {
            if (mList != null) {
                mCurrentIpPos = 0;
                mDomainIp = domain;
                mList.remove(domain);
                mList.add(0, domain);
            }
        }
    }

}
