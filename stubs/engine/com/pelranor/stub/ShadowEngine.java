/*
 * Stand-in for the native game engine and its game server (not rebuilt): a Robolectric shadow of
 * AndroidApiSdk's native methods. It prints and keeps what the engine is told, hands out fresh
 * order ids, and answers that a charge is not confirmed unless a test's own call says otherwise.
 */
package com.pelranor.stub;

import com.pelranor.common.AndroidApiSdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AndroidApiSdk.class)
public class ShadowEngine {
	public static final List<String> m_listTold = Collections.synchronizedList(new ArrayList<String>());
	public static volatile boolean m_bChargeConfirmed = false;
	private static final AtomicInteger m_iOrderNum = new AtomicInteger(10000);

	private static void Tell(String strCall)
	{
		System.out.println("engine <- "+strCall);
		m_listTold.add(strCall);
	}

	@Implementation
	protected static void nativeCallBackSdkLogin(int iLoginType,String strName,String strPassword,String strVfsession,int AgentId)
	{
		Tell("nativeCallBackSdkLogin "+iLoginType+","+strName+","+strPassword+","+strVfsession+","+AgentId);
	}

	@Implementation
	protected static void nativeCallBackSdkPay(int iResult,String strMsg,int iPayStyle)
	{
		Tell("nativeCallBackSdkPay "+iResult+","+strMsg+","+iPayStyle);
	}

	@Implementation
	protected static void navtiveNotice(int guid,String result)
	{
		Tell("navtiveNotice "+guid+","+result);
	}

	@Implementation
	protected static String nativeCallBackGetOrderId(int price,int user_id,int game_type,String flag,String extend_1)
	{
		String strRt = "ok_"+m_iOrderNum.incrementAndGet();
		Tell("nativeCallBackGetOrderId "+price+","+user_id+" -> "+strRt);
		return strRt;
	}

	@Implementation
	protected static String nativeCallbackChargeOK(String orderId)
	{
		String strRt = m_bChargeConfirmed ? "ok_" : "wt_";
		Tell("nativeCallbackChargeOK "+orderId+" -> "+strRt);
		return strRt;
	}
}
