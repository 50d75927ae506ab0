/*
 * Checked exception whose printStackTrace writes only the stored log message to HttpLogger.error,
 * with no stack trace.
 */
package com.letv.coresdk.http.exception;

import com.letv.coresdk.http.HttpLogger;

/** 异常信息通过构造函数传入，printStackTrace时写入日志。
 */
public class DataNoUpdateException extends Exception {

	private static final long serialVersionUID = 1L;
	
	private final String logmsg;

	public DataNoUpdateException(String logmsg) {
		// Stored here only; the superclass message, and so getMessage, stays null.
		this.logmsg = logmsg;
	}

    @Override
    public void printStackTrace() {
        HttpLogger.error(logmsg);
    }
}
