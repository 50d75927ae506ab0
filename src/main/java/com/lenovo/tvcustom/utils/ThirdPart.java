/*
 * Looks up an account name for a token on a background thread by sending a GET request to a server
 * address from PsServerInfo, then parses the reply's XML: the Username element on success, or the
 * Code element on a 4xx status. Each outcome, including an exception, ends in an onFinished call
 * made from that thread.
 */
package com.lenovo.tvcustom.utils;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.lenovo.leos.push.PsPushHttpRequest;
import com.lenovo.leos.push.PsPushHttpReturn;
import com.lenovo.leos.push.PsServerInfo;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class ThirdPart {
	public interface OnAuthenListener {
		public void onFinished(boolean result, String username);
	}

	/**
	 * Because this field is static, one request object is shared by all calls and their threads.
	 */
	private static PsPushHttpRequest mRequest = new PsPushHttpRequest(true);
	private static final String CONTENTTYPE = "application/x-www-form-urlencoded";

	/**
	 * Walks the parser events and returns the text of the first Code element, or null if none is
	 * found or parsing fails; a body holding <Code>USS-0540</Code> yields USS-0540.
	 */
	private static String getErrorFromXML(String xml) {
		StringReader stringReader = new StringReader(xml);

		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(stringReader);

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:

					String name = parser.getName();
					if (name.equals("Code")) {
						return parser.nextText();
					}

					break;

				case XmlPullParser.END_TAG:
					break;
				}

				eventType = parser.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Same walk as getErrorFromXML, but returns the first Username element's text, or null.
	 */
	private static String getAccountFromXML(String xml) {
		StringReader stringReader = new StringReader(xml);

		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(stringReader);

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:

					String name = parser.getName();
					if (name.equals("Username")) {
						return parser.nextText();
					}
					break;

				case XmlPullParser.END_TAG:
					break;
				}

				eventType = parser.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 异步调用，第三方获取USS账号
	 * 
	 * @param mContext
	 * @param mSt
	 *            USS Token
	 * @param mRid
	 *            realm值
	 * @param fcallback
	 *            true成功，false失败
	 */
	public static void getLenovoAccount(final Context mContext, final String mSt, final String mRid, final OnAuthenListener fcallback) {
		// onFinished runs on this worker thread, not on the caller's thread.
		new Thread() {
			@Override
			public void run() {
				String url = PsServerInfo.queryServerUrl(mContext, "uss") +
						"interserver/authen/1.2/getaccountid" + "?lpsust=" + mSt + "&realm=" + mRid;

				try {
					PsPushHttpReturn pphr = mRequest.executeHttpGet(mContext, url);

					// A 200 counts as success even when no Username element was found; the name
					// passed on is then null.
					if (200 == pphr.code) {
						String ret = getAccountFromXML(pphr.body);
						fcallback.onFinished(true, ret);
					} else if (4 == pphr.code / 100) {
						String ret = getErrorFromXML(pphr.body);
						if ("USS-0540".equals(ret)) {
							fcallback.onFinished(false, "USS-0540");
						} else if ("USS-0121".equals(ret)) {
							fcallback.onFinished(false, "USS-0121");
						} else {
							fcallback.onFinished(false, "" + pphr.code);
						}
					} else if (-1 == pphr.code) {
						fcallback.onFinished(false, "USS-0-1");
					} else {
						fcallback.onFinished(false, "" + pphr.code);
					}
				} catch (Exception e) {
					// Exceptions are logged, and the callback reports failure.
					Log.i("getLenovoAccount", e.toString());
					fcallback.onFinished(false, null);
				}
			}
		}.start();
	}

}
