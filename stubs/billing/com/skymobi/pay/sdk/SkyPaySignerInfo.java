/*
 * Stand-in for the billing SDK's signer info (the SDK is not served by any registry):
 * it only holds the fields that SkyPay sets, for SkyPayServer.getSignOrderString.
 */
package com.skymobi.pay.sdk;

public class SkyPaySignerInfo {
	String m_strMerchantPasswd = "";
	String m_strMerchantId = "";
	String m_strAppId = "";
	String m_strNotifyAddress = "";
	String m_strAppName = "";
	String m_strAppVersion = "";
	String m_strPayType = "";
	String m_strPrice = "";
	String m_strOrderId = "";

	public void setMerchantPasswd(String strValue) { m_strMerchantPasswd = strValue; }

	public void setMerchantId(String strValue) { m_strMerchantId = strValue; }

	public void setAppId(String strValue) { m_strAppId = strValue; }

	public void setNotifyAddress(String strValue) { m_strNotifyAddress = strValue; }

	public void setAppName(String strValue) { m_strAppName = strValue; }

	public void setAppVersion(String strValue) { m_strAppVersion = strValue; }

	public void setPayType(String strValue) { m_strPayType = strValue; }

	public void setPrice(String strValue) { m_strPrice = strValue; }

	public void setOrderId(String strValue) { m_strOrderId = strValue; }
}
