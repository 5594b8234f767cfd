/*
 * Base for a channel SDK. Subclasses must supply Ini and sdkPay. They may override the lifecycle
 * hooks, which are empty here, and the default login and command handling.
 */
package com.pelranor.common;

import android.app.Activity;
import android.content.Intent;

/**
 * 渠道SDK的基类, 渠道未用到的回调什么也不做
 */
public abstract class SdkLogicBase {
	public abstract void Ini(Activity mainActivity);

	public abstract void sdkPay(int iPayCode, String strOrderId,String strExtra,float fPayPrice,int iInfullType);

	public void onNewIntent(Intent intent) {}

	public void onStart() {}

	public void onStop() {}

	public void onResume() {}

	public void onPause() {}

	public void onDestroy() {}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	/**
	 * 没有登录SDK的渠道直接把登录信息交给引擎
	 */
	public void sdkLogin(String strParam1,String strParam2,String strParam3,String strParam4,String strParam5)
	{
		System.out.println("sdkLogin in SdkLogicBase ----- "+strParam1+" "+strParam2);
		// strParam1 must be a decimal integer, or parseInt throws NumberFormatException. strParam5
		// is not passed on; the last argument is AndroidApiSdk.m_iAgentID, which gives the 1001
		// seen in the login test.
		AndroidApiSdk.nativeCallBackSdkLogin(Integer.parseInt(strParam1), strParam2, strParam3, strParam4, AndroidApiSdk.m_iAgentID);
	}

	/**
	 * 本渠道没有此命令时返回"0"
	 */
	public String sdkCommand(String strParam1,String strParam2,String strParam3,String strParam4,String strParam5)
	{
		System.out.println("sdkCommand in SdkLogicBase ----- no command "+strParam1);
		return "0";
	}
}
