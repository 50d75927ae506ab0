/*
 * A SAX handler that fills a caller-supplied AuthInfo from the attributes of UaInfo elements. Only
 * startElement does any work, and the other overrides just delegate to DefaultHandler.
 */
package app.huan.auth;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UaInfoHandler extends DefaultHandler{
	private AuthInfo authInfo = null;
	
	/**
	 * The AuthInfo is held by reference, so parsing changes the caller's object in place.
	 */
	public UaInfoHandler(AuthInfo authInfo){
		if(this.authInfo == null){
			this.authInfo = authInfo;
		}
	}
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		
		// The name match ignores case. Each matching element overwrites every field, so the last
		// UaInfo element wins, and an absent attribute sets null. The device model is a fixed
		// value and is not read from the XML.
		if(localName.equalsIgnoreCase("UaInfo")){
			this.authInfo.setActiveKey(attributes.getValue("ActiveKey"));
			this.authInfo.setDeviceModel("huan_1");
			this.authInfo.setDeviceNum(attributes.getValue("DeviceNum"));
			this.authInfo.setDidToken(attributes.getValue("Didtoken"));
			this.authInfo.setHuanId(attributes.getValue("HuanId"));
			this.authInfo.setToken(attributes.getValue("HuanToken"));
			this.authInfo.setSource("simulator");
		}
	}

}
