/*
 * Builds and launches an SMS payment order through SkyPayServer. Init must run first, because Pay
 * uses the stored activity for resources, toasts and the payment screen. Pay maps the game pay
 * code to a pay-point string and scales the price. It then signs the order and reports start-up
 * failures to AndroidApiSdk.CallBackPayReuslt with -1.
 */
package com.pelranor.sdk;

import android.app.Activity;
import android.widget.Toast;

import com.pelranor.common.AndroidApiSdk;
import com.skymobi.pay.sdk.SkyPayServer;
import com.skymobi.pay.sdk.SkyPaySignerInfo;

public class SkyPay {
	/**
	 * Indexed directly by the caller's pay code, so pay code 3 selects "4".
	 */
	public static final String[] PAY_PROP_INDEX={"1","2","20","4","5"," ","6","7","8","9","19"," ","18","","17","","",""} ;	
	public static Activity m_mainActivity=null;
	public static void Init( Activity mainActivity)
	{
		System.out.println("SkyPay:Init---");
		m_mainActivity=mainActivity;
	}
	
	private static payhandle mPayHandler = null;
	private static SkyPayServer mSkyPayServer = null;
	public static void Pay( int iPayCode ,String strOrderId,String strExtra,int iPrice,int iInfullType)
	{
        // Multiplied by 100 to match the unit noted below, so a price of 6 becomes "600".
        String strPriceCode=""+iPrice*100;
        String strHQPayCode = PAY_PROP_INDEX[iPayCode];
        // These two tag checks override the table entry for pay codes 12 and 8 only.
        if(iPayCode ==12 && strExtra.equals("buy_mgift"))//月礼包
        {
        	strHQPayCode="19";
        }
        if(iPayCode ==8 && strExtra.equals("buy_vip"))//vip点卡
        {
        	strHQPayCode="16";
        }
        System.out.println("HQ SkyPay iPayCode---PayPoint:"+strHQPayCode+"  strPriceCode:"+strPriceCode);
        
        mPayHandler=new payhandle();
     	mSkyPayServer = SkyPayServer.getInstance();
     	int iPayRt=0;
     	// A nonzero init result is treated as another request still pending, and no order is
     	// built.
     	if (mSkyPayServer.init(mPayHandler) != 0) {
     		iPayRt=-1;
     		Toast.makeText(m_mainActivity, "有未完成的请求,请稍后再试", Toast.LENGTH_LONG).show();
     		AndroidApiSdk.CallBackPayReuslt(iPayRt, "有未完成的请求,请稍后再试");
        } else
        {
		     	// The app name is found by resource name at runtime; if there is no "app_name"
		     	// string resource, getString throws here.
		     	String strAppName  = m_mainActivity.getResources().getString( m_mainActivity.getResources().getIdentifier("app_name", "string", m_mainActivity.getPackageName()));
		     	String strAppId="YOUR_APP_ID";
		     	String strMerchantId="YOUR_MERCHANT_ID";
	     		String strMerchantPassWord="YOUR_MERCHANT_PASSWORD";
        
		     	SkyPaySignerInfo skyPaySignerInfo = new SkyPaySignerInfo();
		     	skyPaySignerInfo.setMerchantPasswd(strMerchantPassWord);//商户密码
		     	skyPaySignerInfo.setMerchantId(strMerchantId);	// 商户id
		     	skyPaySignerInfo.setAppId(strAppId);		// 应用id
		     	skyPaySignerInfo.setNotifyAddress("http://notify.example/notify/hqNotify.do");//支付成功后通知地址
		     	skyPaySignerInfo.setAppName(strAppName);
		     	skyPaySignerInfo.setAppVersion("1");
		     	skyPaySignerInfo.setPayType("1");
		     	skyPaySignerInfo.setPrice(strPriceCode);				//以分为单位，整型 （例如：1元，填入100）
		     	skyPaySignerInfo.setOrderId(strOrderId);			//商户订单号
		     	String  signOrderInfo = mSkyPayServer.getSignOrderString(skyPaySignerInfo);
		
		     	// The signed string from the server is appended last, after the fixed parameters
		     	// and the mapped pay point.
		     	String orderInfo = "payMethod=sms&"
		     	+ "systemId=300024&channelId=YOUR_CHANNEL_ID&payPointNum="+strHQPayCode+"&gameType=0&"
		     	+ "orderDesc=&useAppUI=true"+"&"+signOrderInfo;
		     	iPayRt = mSkyPayServer.startActivityAndPay(m_mainActivity, orderInfo);
	
		        // Only launch failures are reported from this method; a zero result reports
		        // nothing here.
		        if (iPayRt != 0) {
		         	
		        	Toast.makeText(m_mainActivity, "调用接口异常:"+iPayRt, Toast.LENGTH_LONG).show();
			     	AndroidApiSdk.CallBackPayReuslt(-1, "调用接口异常:"+iPayRt);
		         }
        }
	}
	
}
