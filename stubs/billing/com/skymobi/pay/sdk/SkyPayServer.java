/*
 * Stand-in for the billing SDK's pay server (the SDK is not served by any registry; no SMS is sent).
 * It checks and signs the order as SkyPay hands it on and reports the outcome to the Handler
 * given to init(): unpaid, unless a test's own call to setPaid(true) says otherwise.
 */
package com.skymobi.pay.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;

public class SkyPayServer {
	public static final int MSG_WHAT_TO_APP = 1000;
	public static final int PAY_RESULT_SUCCESS = 0;
	public static final int PAY_RESULT_FAILED = 1;
	public static final int ERROR_NO_PAY_POINT = 101;
	public static final int ERROR_NO_PRICE = 102;
	public static final int ERROR_NO_ORDER_ID = 103;

	private static SkyPayServer m_instance = null;
	private static boolean m_bPaid = false;
	private Handler m_handler = null;

	public static synchronized SkyPayServer getInstance()
	{
		if( m_instance == null )
		{
			m_instance = new SkyPayServer();
		}
		return m_instance;
	}

	/** Only a test's own call sets the outcome to paid. */
	public static void setPaid(boolean bPaid)
	{
		m_bPaid = bPaid;
	}

	/** Refuses (non-zero) while the outcome of an earlier request is still undelivered. */
	public int init(Handler handler)
	{
		if( m_handler != null && m_handler.hasMessages(MSG_WHAT_TO_APP) )
		{
			return -1;
		}
		m_handler = handler;
		return 0;
	}

	public String getSignOrderString(SkyPaySignerInfo info)
	{
		String strOrder = "merchantId="+info.m_strMerchantId+"&appId="+info.m_strAppId+"&notifyAddress="+info.m_strNotifyAddress
			+"&appName="+info.m_strAppName+"&appVersion="+info.m_strAppVersion+"&payType="+info.m_strPayType
			+"&price="+info.m_strPrice+"&orderId="+info.m_strOrderId;
		try
		{
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] sign = md5.digest((strOrder+"&key="+info.m_strMerchantPasswd).getBytes("UTF-8"));
			return strOrder+"&merchantSign="+String.format("%032x", new BigInteger(1, sign));
		}
		catch(Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	public int startActivityAndPay(Activity activity,String strOrderInfo)
	{
		HashMap<String, String> mapOrder = new HashMap<String, String>();
		for( String strPair : strOrderInfo.split("&") )
		{
			int iPos = strPair.indexOf('=');
			if( iPos > 0 )
			{
				mapOrder.put(strPair.substring(0, iPos), strPair.substring(iPos+1).trim());
			}
		}
		if( !mapOrder.containsKey("payPointNum") || mapOrder.get("payPointNum").isEmpty() )
		{
			return ERROR_NO_PAY_POINT;
		}
		if( !mapOrder.containsKey("price") || mapOrder.get("price").isEmpty() )
		{
			return ERROR_NO_PRICE;
		}
		if( !mapOrder.containsKey("orderId") || mapOrder.get("orderId").isEmpty() )
		{
			return ERROR_NO_ORDER_ID;
		}
		Message msg = m_handler.obtainMessage(MSG_WHAT_TO_APP);
		msg.arg1 = m_bPaid ? PAY_RESULT_SUCCESS : PAY_RESULT_FAILED;
		msg.obj = m_bPaid ? "paid" : "未完成支付";
		m_handler.sendMessage(msg);
		return 0;
	}
}
