/*
 * Gathers device authentication values (device number, active key, did token, token, huan id and
 * device model) into one AuthInfo from one of four sources chosen by an integer code. The sources
 * are the imported system-info service read through the content resolver, a content provider
 * query, HuanPropertiesFile, and an XML file on external storage parsed by UaInfoHandler. Each
 * loader writes into the authInfo field and sets a source label. resolveAuthInfo builds a fresh
 * loader per source and stops at the first one whose token is neither null nor empty.
 */
package app.huan.auth;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.util.Xml;

import com.tcl.xian.StartandroidService.TclSystemInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.xml.sax.SAXException;

public class AuthInfoLoader {
	private AuthInfo authInfo = null;
	private final String uainfoPath = Environment.getExternalStorageDirectory()+File.separator+"uainfo.xml"; 

	/**
	 * Codes 1 to 4 pick the source, and any other code leaves a fresh, unfilled AuthInfo. Only
	 * codes 1 and 2 touch the context, so codes 3 and 4 also work when it is null.
	 */
	public AuthInfoLoader(Context context, int loadt, String loadp){
		if(authInfo == null)
			authInfo = new AuthInfo();
		
		if(loadt == 1){
			loadFromTclService(context);
		}
		if(loadt == 2){
			loadFromChangHongProvider(context);
		}
		if(loadt == 3){
			loadFromTclStatic();
		}
		if(loadt == 4){
			loadFromUaInfoXml();
		}
	}

	/**
	 * Stores each property exactly as HuanPropertiesFile returns it, including null when the key
	 * is absent or the file failed to load, unlike the service path, which skips nulls.
	 */
	private void loadFromTclStatic() {
		authInfo.setDeviceNum(HuanPropertiesFile.getDeviceNum());
		authInfo.setActiveKey(HuanPropertiesFile.getActiveKey());
		authInfo.setDidToken(HuanPropertiesFile.getDidToken());
		authInfo.setDeviceModel(HuanPropertiesFile.getDeviceModel());
		authInfo.setToken(HuanPropertiesFile.getToken());
		authInfo.setHuanId(HuanPropertiesFile.getHuanId());
		authInfo.setSource("TCL");
	}

	public AuthInfo getAuthInfo(){
		return this.authInfo;
	}

	/**
	 * A field is overwritten only when the service returns non-null, so fields it lacks keep their
	 * AuthInfo defaults. An exception ends the sequence silently, leaving earlier fields set and
	 * the source label unset.
	 */
	private void loadFromTclService(Context context) {		
		TclSystemInfo sysService = new TclSystemInfo();
		ContentResolver provider = context.getContentResolver();
		try{
			String deviceNum = sysService.getDeviceNum(provider);
			if(deviceNum != null)
				authInfo.setDeviceNum(deviceNum);
			
			String activeKey = sysService.getActiveKey(provider);
			if(activeKey != null)
				authInfo.setActiveKey(activeKey);
			
			String didToken = sysService.getDidToken(provider);
			if(didToken != null)
				authInfo.setDidToken(didToken);
			
			String token = sysService.getToken(provider);
			if(token != null)
				authInfo.setToken(token);
			
			String huanId = sysService.getHuanId(provider);
			if(huanId != null)
				authInfo.setHuanId(huanId);
			
			String deviceModel = sysService.getDeviceModel(provider);
			if(deviceModel != null)
				authInfo.setDeviceModel(deviceModel);
			
			authInfo.setSource("TCL");
		}catch(Exception e){
			
		}
	}
	
	/**
	 * The handler writes straight into authInfo during parsing, and the finally block closes the
	 * stream even when parsing throws. If the file does not exist, the method only logs and
	 * authInfo stays unfilled.
	 */
	private void loadFromUaInfoXml() {		
		try {
			File uainfoFile = new File(uainfoPath);
			if(uainfoFile.exists()){	
				FileInputStream in = new FileInputStream(uainfoFile);
				try {
					UaInfoHandler handler = new UaInfoHandler(authInfo);
					Xml.parse(in, Xml.Encoding.UTF_8, handler);
				} finally {
					in.close();
				}
			}else{
				Log.d("HuanClientAuth","Device is null");
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} 
	}
	
	private void loadFromChangHongProvider(Context context) {
		Uri uri = Uri.parse("content://com.changhong.dmt.itv.userloginmanager.userinfo/userinfo");
		
		// Rows are sorted by devid descending and only the first row is read, so when there are
		// several rows the one with the highest devid wins. A null cursor leaves authInfo
		// unfilled.
		Cursor cursor = context.getContentResolver().query(uri, null, null, null, "devid desc");
		
		if(cursor != null){
			if(cursor.moveToNext()){
				authInfo.setDeviceNum(cursor.getString(cursor.getColumnIndex("devNum")));
				authInfo.setDidToken(cursor.getString(cursor.getColumnIndex("devToken")));
				authInfo.setActiveKey(cursor.getString(cursor.getColumnIndex("devKey")));
				authInfo.setToken(cursor.getString(cursor.getColumnIndex("userToken")));
				authInfo.setDeviceModel(cursor.getString(cursor.getColumnIndex("devModel")));
				authInfo.setHuanId(cursor.getString(cursor.getColumnIndex("huanid")));
				
				authInfo.setSource("changhong");
			}
			cursor.close();
		}
	}

	// Tries each source in turn and returns the first result with a non-empty token, else the last one.
	public static AuthInfo resolveAuthInfo(Context context, String ParamString){		 
		// Without a context, only sources 3 and then 4 are tried. Source 4's result is returned
		// whatever its token holds.
		if(context == null){
			AuthInfoLoader l = new AuthInfoLoader(context, 3, ParamString);
			if(l.getAuthInfo().getToken() == null || l.getAuthInfo().getToken().equalsIgnoreCase("")){
				l = new AuthInfoLoader(context, 4, ParamString);
				if(l.getAuthInfo().getToken() == null || l.getAuthInfo().getToken().equalsIgnoreCase("")){		 
					return l.getAuthInfo();
				}else{
				return l.getAuthInfo();
				}
			}else{
				return l.getAuthInfo();
			}			 
		 } 
		 // With a context the order is 1, 2, 3, 4. For example, if source 1 gives token "" and
		 // source 2 gives "abc", the source-2 AuthInfo is returned and sources 3 and 4 are never
		 // loaded. Fields from a failed source never carry over, because each attempt uses a new
		 // loader.
		 AuthInfoLoader l = new AuthInfoLoader(context, 1, ParamString);
		 if(l.getAuthInfo().getToken() == null || l.getAuthInfo().getToken().equalsIgnoreCase("")){
			 l = new AuthInfoLoader(context, 2, ParamString);
			 if(l.getAuthInfo().getToken() == null || l.getAuthInfo().getToken().equalsIgnoreCase("")){	
				 l = new AuthInfoLoader(context, 3, ParamString);
				 if(l.getAuthInfo().getToken() == null || l.getAuthInfo().getToken().equalsIgnoreCase("")){
					 l = new AuthInfoLoader(context, 4, ParamString);
					 if(l.getAuthInfo().getToken() == null || l.getAuthInfo().getToken().equalsIgnoreCase("")){		 
						 return l.getAuthInfo();
					 }else{
					return l.getAuthInfo();
					 }
				 }else{
					return l.getAuthInfo(); 
				 }
			 }else{
				return l.getAuthInfo(); 
			 }
		 }else{
			return l.getAuthInfo(); 
		 }
	}
}
