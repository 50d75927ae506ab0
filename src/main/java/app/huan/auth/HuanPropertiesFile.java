/*
 * Loads a properties file from a fixed path once, in the static initializer, when the class is
 * first used. Six static getters each read one key and store it in a matching static field,
 * overwriting it on every call.
 */
package app.huan.auth;

import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class HuanPropertiesFile {
	static InputStream propertiesStream;
	static Properties properties;
	
	static {
		// Any failure is logged and leaves properties empty but non-null, so the getters return
		// null instead of throwing. The finally block closes the stream and drops the reference.
		try {
			properties = new Properties();
			propertiesStream = new FileInputStream("/data/huan/huan.properties");
			Log.e("HuanClientAuth", (propertiesStream == null)+"");
			properties.load(propertiesStream);
		} catch (Exception e) {
			Log.e("HuanClientAuth","36  e:"+e);
		} finally {
			try {
				if (propertiesStream != null) {
					propertiesStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			propertiesStream = null;
		}
	}
	
	static String deviceNum = null;
	/**
	 * Returns null when the "dnum" key is absent, and the same holds for every getter below with
	 * its own key.
	 */
	public static String getDeviceNum(){
		deviceNum = properties.getProperty("dnum");
		return deviceNum;
	}
	static String activeKey = null;
	public static String getActiveKey(){
		activeKey = properties.getProperty("activekey");
		
		return activeKey;
	}
	static String didToken = null;
	public static String getDidToken(){
		didToken = properties.getProperty("didtoken");
		
		return didToken;
	}
	static String deviceModel = null;
	public static String getDeviceModel(){
		deviceModel = properties.getProperty("devicemodel");
		
		return deviceModel;
	}
	static String token = null;
	public static String getToken(){
		token = properties.getProperty("token");
		
		return token;
	}
	static String huanId = null;	
	public static String getHuanId(){
		huanId = properties.getProperty("huanid");
		
		return huanId;
	}
	
}
