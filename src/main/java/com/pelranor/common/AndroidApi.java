/*
 * Static helpers that read device details through the Context held in AndroidApiSdk.m_MainContext,
 * and open a web page in a dialog over the game. Every method dereferences that context, so it
 * must be set before any call.
 */
package com.pelranor.common;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

/**
 * 引擎和充值用到的设备信息与网页
 */
public class AndroidApi {
	/**
	 * Returns "NO NETWORK" when CheckNetStatus finds no connected network. Otherwise it returns
	 * the active network's type name, such as "WIFI". The check runs first, so
	 * getActiveNetworkInfo is only read once a connected network exists.
	 */
	public static String GetNetStatusName()
	{
		if( !GlobalMethod.CheckNetStatus(AndroidApiSdk.m_MainContext) )
		{
			return "NO NETWORK";
		}
		ConnectivityManager cm = (ConnectivityManager)AndroidApiSdk.m_MainContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo().getTypeName();
	}

	public static String GetMacAddr()
	{
		WifiManager wm = (WifiManager)AndroidApiSdk.m_MainContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		String strMac = wm.getConnectionInfo().getMacAddress();
		// A null MAC address becomes an empty string, so this return never hands null to the
		// caller.
		return strMac == null ? "" : strMac;
	}

	public static String GetIMSI()
	{
		try
		{
			TelephonyManager tm = (TelephonyManager)AndroidApiSdk.m_MainContext.getSystemService(Context.TELEPHONY_SERVICE);
			String strImsi = tm.getSubscriberId();
			return strImsi == null ? "" : strImsi;
		}
		catch(SecurityException e)
		{
			System.out.println("GetIMSI no permission");
			return "";
		}
	}

	/**
	 * 在游戏上方打开网页
	 */
	public static void OpenWebView(String strUrl,String strTitle,String strFlag)
	{
		System.out.println("OpenWebView "+strTitle+" "+strUrl+" "+strFlag);
		// The page runs with JavaScript enabled and is the whole content of a plain Dialog titled
		// strTitle. strFlag is only logged.
		WebView webView = new WebView(AndroidApiSdk.m_MainContext);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(strUrl);
		Dialog dlg = new Dialog(AndroidApiSdk.m_MainContext);
		dlg.setTitle(strTitle);
		dlg.setContentView(webView);
		dlg.show();
	}
}
