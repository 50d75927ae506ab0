package com.lenovo.stv.payment.utils;

import android.content.Context;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Stand-in for the Lenovo TV pay SDK's host-to-address map (com.lenovo.stv.payment), which no
 * registry serves. It holds no map of its own: a host is looked up with the system resolver, and a
 * host that doesn't resolve is kept as it is.
 */
public class DnsMapUtil {

    private static DnsMapUtil instance;

    public static synchronized DnsMapUtil getInstance(Context context) {
        if (instance == null) {
            instance = new DnsMapUtil();
        }
        return instance;
    }

    public String select(String host) {
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (UnknownHostException e) {
            return host;
        }
    }
}
