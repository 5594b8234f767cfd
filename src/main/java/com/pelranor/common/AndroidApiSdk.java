/*
 * Bridges native game code to an Android payment and login SDK through static methods and a
 * Handler. sdkLogin and sdkPay only post messages to SdkMsgHandler, whose handlers then pick a
 * charge channel, may fetch an order id on a worker thread through native calls, and hand off to
 * SdkLogic or a web page. All state is static: Ini fills the configuration, and handleSdkPayMsg
 * fills the fields of the current payment, so a new pay request overwrites the previous one.
 * Results go back to native code through nativeCallBackSdkPay, mostly via CallBackPayReuslt. A
 * per-day counter in SharedPreferences caps type-100 charges, and a confirmation that timed out is
 * stored and retried by delayChargeOK.
 */
package com.pelranor.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.pelranor.sdk.SdkLogic;
import com.pelranor.yz.PokerConf;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AndroidApiSdk {
	
	/**
	 * Message codes handled by SdkMsgHandler: 1 and 2 are posted by sdkLogin and sdkPay, while 160
	 * to 162 are posted by worker threads and dialog buttons inside this class.
	 */
	public static final int SDK_LOGIN_MSG = 1;
	public static final int SDK_PAY_MSG = 2;	
	public static final int INNER_PAY_MSG = 160;
	public static final int OL_PAY_MSG = 161;
	public static final int CHARGE_OK_MSG = 162;
	
	/**
	 * 移动基地
	 */
	public static final int INFULL_TYPE_YIDONG_JIDI = 11047;
	
	/**
	 * 移动mm
	 */
	public static final int INFULL_TYPE_YIDONG_MM = 11042;
	
	/**
	 * 联通
	 */
	public static final int INFULL_TYPE_LIANTONG = 11046;
	/**
	 * 电信
	 */
	public static final int INFULL_TYPE_DIANXIN = 11048;
	/**
	 * 网页充值
	 */
	public static final int WEB_PAY_TYPE = 99999999;
	/**
	 * 付费类型 目前根据网络运营商判断(中心重置)
	 */
	public static int m_iInFullType = 0;
	/**
	 * Read by Ini from agent.txt; it forms the placeholder order id "WW"+id and the agentId
	 * parameter of the web charge URL.
	 */
	public static int m_iAgentID = 0;
	/**
	 * 短信充值类型
	 */
	public static int m_iSmsInfullType = 0;
	/**
	 * 第三方充值类型
	 */
	public static int m_iThirdInfullType = 0;
	/**
	 * 充值限制
	 */
	public static int m_iChargeLimit = 0;
	/**
	 * Paired with m_iChargeLimit: when the limit is 1, a value of 0 picks INFULL_TYPE_YIDONG_MM
	 * and any other value picks INFULL_TYPE_YIDONG_JIDI; when both are 1, the no-SIM check in
	 * handleSdkPayMsg is skipped.
	 */
	public static int m_iChargeSubLimit = 0;
	
	/**
	 * Created when the class loads, but it is unusable until Ini passes it the activity.
	 */
	public static SdkLogic m_pSdkLogic = new SdkLogic();
	public static Activity m_MainContext = null;
	
	public static Handler handlerMsg = null;
	/**
	 * Fields of the payment in progress, written only by handleSdkPayMsg, showThirdPayDialog and
	 * handleOLPayMsg, and read later from worker threads and dialog callbacks.
	 */
	public static int m_iPayCode = 0;
	public static String m_strOrderId = null;
	public static String m_strUserName = null;
	public static String m_strExtra = null;
	public static int m_iPayType = 0;
	public static float m_fPayPrice = 0;

	/**
	 * Set to true when the user name is "1" or longer than 8 characters; only such charges fetch
	 * an order id from native code first, and only they may be offered the third-party dialog.
	 */
	public static boolean m_bOLCharge = false;
	
	/**
	 * Must run before any other method here, because it sets handlerMsg and m_MainContext. new
	 * SdkMsgHandler() binds to the calling thread's Looper, so this must be called on a thread
	 * that has one, normally the UI thread.
	 */
	public static void Ini(Activity mainActivity)
	{
		m_MainContext = mainActivity;
		m_pSdkLogic.Ini(m_MainContext);
		
		handlerMsg = new SdkMsgHandler();
		m_iAgentID = PokerConf.AssetsGetValueInt(m_MainContext,"agent_id", "agent.txt", "agent_info");
		m_iSmsInfullType = PokerConf.AssetsGetValueInt(m_MainContext,"charge_sms_infull_type", "agent.txt");
		m_iThirdInfullType = PokerConf.AssetsGetValueInt(m_MainContext,"charge_third_infull_type", "agent.txt");
		
		m_iChargeLimit = PokerConf.AssetsGetValueInt(m_MainContext,"recharge_limit", "agent.txt", "agent_info");
		m_iChargeSubLimit = PokerConf.AssetsGetValueInt(m_MainContext,"recharge_sub", "agent.txt", "agent_info");
	}
	
	/**
	 * This and the lifecycle hooks below pass the activity events straight on to SdkLogic.
	 */
	public static void onNewIntent(Intent intent)
	{
		m_pSdkLogic.onNewIntent(intent);
	}
	

	public static void onStart()
	{
		m_pSdkLogic.onStart();
	}
	
	public static void onStop()
	{
		m_pSdkLogic.onStop();
	}
	
	public static void onResume()
	{
		m_pSdkLogic.onResume();
	}
	
	public static void onPause()
	{
		m_pSdkLogic.onPause();
	}
	
	public static void onDestroy()
	{
		m_pSdkLogic.onDestroy();
	}
	
	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		m_pSdkLogic.onActivityResult(  requestCode, resultCode, data);
	}
	
	/**
	 * Returns "1" at once; the actual login runs later when the handler processes SDK_LOGIN_MSG.
	 */
	public static String sdkLogin(String strParam1,String strParam2,String strParam3,String strParam4,String strParam5)
	{
		System.out.println("sdkLogin in----- " + strParam1 );

	
		Message msg = new Message();
		msg.what = SDK_LOGIN_MSG;
		msg.obj = new ParamInfo(strParam1,strParam2,strParam3,strParam4,strParam5);
		handlerMsg.sendMessage(msg);

		return "1";
	}
	
	/**
	 * Parameters are the pay code, user name, extra data, pay type and price. The three numeric
	 * strings are parsed only later in handleSdkPayMsg, so a bad number fails on the handler
	 * thread, not here.
	 */
	public static String sdkPay(String strParam1,String strParam2,String strParam3,String strParam4,String strParam5)
	{
		System.out.println("sdkPay in----- "+strParam1 + " " +strParam2 + " "+strParam3 + " "+strParam4 + " "+strParam5 );
		
		Message msg = new Message();
		msg.what = SDK_PAY_MSG;
		msg.obj = new ParamInfo(strParam1,strParam2,strParam3,strParam4,strParam5);
		handlerMsg.sendMessage(msg);		
		return "1";
	}
	
	/**
	 * "open_telephone" (case-insensitive) opens the dialer pre-filled with strParam2 and returns
	 * "1" without placing a call; every other command is forwarded to SdkLogic and its return
	 * value passed through.
	 */
	public static String sdkCommand(String strParam1,String strParam2,String strParam3,String strParam4,String strParam5)
	{
		String rt = "1";
		if( strParam1.equalsIgnoreCase("open_telephone") )
		{
			System.out.println("sdkCommand open_telephone:"+strParam2);
			Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+strParam2));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			m_MainContext.startActivity(intent);
		}
		else
		{
			rt = m_pSdkLogic.sdkCommand(strParam1,strParam2,strParam3,strParam4,strParam5);		
		}
		
		return rt;
	}
	
	

	
	/**
	 * delayChargeOK runs before the login and makes one synchronous native confirmation attempt
	 * for any order left pending by an earlier timeout.
	 */
	public static void handleLoginMsg(Message msg)
	{
		delayChargeOK();
		ParamInfo pi = (ParamInfo)msg.obj;
		m_pSdkLogic.sdkLogin(pi.P1,pi.P2,pi.P3,pi.P4,pi.P5);
	}
	
	
	/**
	 * Steps in order: parse the request, apply the type-100 day cap and SIM checks, choose
	 * m_iInFullType, then either pay at once or try to enable mobile data first. Example: user
	 * "1", type 100, no configured SMS type, limit 0, operator 2 gives 11046
	 * (INFULL_TYPE_LIANTONG) from getSmsInfullType.
	 */
	public static void handleSdkPayMsg(Message msg)
	{
		ParamInfo pi = (ParamInfo)msg.obj;
		m_iPayCode = Integer.parseInt(pi.P1);
		m_strUserName = pi.P2;
		m_bOLCharge = false;
		if( m_strUserName.equalsIgnoreCase("1") || m_strUserName.length()>8)
		{
			m_bOLCharge = true;
		}
		// Placeholder order id; for example, agent 12 gives "WW12". Online charges replace it with
		// the id returned by native code in handleOLPayMsg.
		m_strOrderId = "WW"+m_iAgentID;
		m_strExtra = pi.P3;
		m_iPayType = Integer.parseInt(pi.P4);
		m_fPayPrice = Float.parseFloat(pi.P5);
		System.out.println("handleSdkPayMsg in --"+m_iPayCode+" "+m_strOrderId + " " + m_iPayType +" " + m_fPayPrice + " m_strExtra:" + m_strExtra + " m_strUserName:" + m_strUserName + " m_bOLCharge:"+m_bOLCharge );
		
		if( m_iPayType == 100 )
		{
			if( CheckSdkPayDayLimit() )
			{
			    CallBackPayReuslt(-2,"亲,您今日短信充值额度已用完,请明日再试");
			    return;
			}
			
			// GetNetWorkOperator returns 0 when no SIM is present. In that case the user is
			// offered the third-party route only if that route is configured, the charge is
			// online, and checkShowThirdPayDialog allows it; otherwise the charge fails with -2.
			int ret = GlobalMethod.GetNetWorkOperator(m_MainContext);
			if( ret == 0 && (m_iChargeLimit != 1 || m_iChargeSubLimit != 1))
			{
				//sim卡未插入，使用第三方
				if( m_iThirdInfullType > 0 && m_bOLCharge && checkShowThirdPayDialog() )
				{
					String strTxt = "没有手机SIM卡，使用其他支付方式加送20%星币";
					showThirdPayDialog(strTxt);
					return;
				}
				else
				{
					String strTxt = "请插入手机SIM卡";
					CallBackPayReuslt(-2,strTxt);
					return;
				}				
			}	
		}
		
		// A configured channel wins: type 100 uses m_iSmsInfullType, and every other type uses
		// m_iThirdInfullType.
		m_iInFullType = 0;

        if( m_iPayType == 100 )
        {
	        m_iInFullType = m_iSmsInfullType;
        }
        else
        {
        	m_iInFullType = m_iThirdInfullType;
        }

		//未配置付费类型时按支付类型确定
		if( m_iInFullType == 0 )
		{
			// Fallback when nothing is configured: type 1 gives 11021, type 2 gives 11024, and
			// type 100 asks getSmsInfullType; any other type stays 0 and is rejected below.
			if( m_iPayType == 1 )
			{
				m_iInFullType = 11021;
			}
			else if( m_iPayType == 2 )
			{
				m_iInFullType = 11024;	
			}
			else if( m_iPayType == 100 )
			{
				m_iInFullType = getSmsInfullType(); 
			}

			// A negative value comes only from getSmsInfullType returning -1, which has already
			// shown a dialog or reported the failure, so nothing more is done here.
			if( m_iInFullType < 0 )
			{
				return;
			}
			
			if( m_iInFullType == 0 )
			{	
                 CallBackPayReuslt(-2,"找不到付费渠道类型type "+ m_iPayType);
                 return;
			}
		}
	         
        // The charge proceeds at once whenever a network is up. With no network, it still proceeds
        // when it is neither online nor of a type above 100, and m_iChargeLimit is not 4. Example:
        // offline, type 1, not online, limit 0 proceeds directly.
        if( ( (m_bOLCharge || ( m_iPayType > 100 )) != true && m_iChargeLimit != 4 ) ||  !AndroidApi.GetNetStatusName().equalsIgnoreCase("NO NETWORK")  ) 
        {
	        handleInnerPayMsg(null);
			return;
        }


        // Without a SIM, mobile data cannot be switched on, so the user is told to enable a
        // network.
        int ret = GlobalMethod.GetNetWorkOperator(m_MainContext);
        if( ret == 0 )
        {
            CallBackPayReuslt(-3,"网络未连接,请打开您的网络后再试");
        }
        else
        {        
            System.out.println("handleSdkPayMsg try to open gprs------------");
			GlobalMethod.showProgressDialog(m_MainContext, "正在为您努力初始化数据,请稍后...");
			if( GlobalMethod.setMobileNetEnable(m_MainContext) == false )
			{
                 CallBackPayReuslt(-3,"网络未连接,请打开您的网络后再试");
                 GlobalMethod.dismissProgressDialog();
			}
			else
			{
                Thread t = new Thread(new Runnable(){
                     public void run() 
                     {
                          try {
                          	// This is a fixed 10-second wait for the data link, not a poll.
                          	// handleInnerPayMsg then closes the progress dialog and checks the
                          	// network again, because the message is non-null.
                          	Thread.sleep(10000);
                            } catch (InterruptedException e1) {
                           	e1.printStackTrace();
                            }

                          Message msg = new Message();  
                          msg.what = INNER_PAY_MSG;
                          handlerMsg.sendMessage(msg);  
                     }}); 
                 t.start();
        	}
        }
	}
	/**
	 * Checked in order, and the first match returns true: the third channel is not WEB_PAY_TYPE;
	 * otherwise paynum_2 is above 0, if_noble_award is 1, or his_net_game_count in mylogin.cf is
	 * at least 60. Later sources are read only when earlier ones fail.
	 */
	public static boolean checkShowThirdPayDialog()
	{
		boolean bShow = false;
		if( m_iThirdInfullType != AndroidApiSdk.WEB_PAY_TYPE )
		{
			bShow = true;
			System.out.println("checkShowThirdPayDialog m_iThirdInfullType:"+m_iThirdInfullType+" "+bShow);
		}
		else
		{
			int iPayNum2 = PokerConf.AssetsGetValueInt(m_MainContext, "paynum_2", "agent_control.txt", "rmb_to_net_money");
			if( iPayNum2 > 0 )
			{
				bShow = true;
				System.out.println("checkShowThirdPayDialog iPayNum2:"+iPayNum2+" "+bShow);
			}
			else
			{
				int iIfNobleAward = PokerConf.AssetsGetValueInt(m_MainContext,"if_noble_award", "agent.txt");
				if( iIfNobleAward == 1 )
				{
					bShow = true;
					System.out.println("checkShowThirdPayDialog iIfNobleAward:"+iIfNobleAward+" "+bShow);
				}
				else
				{
					String strPath =GlobalMethod.GetSDResPath(m_MainContext) + "/mylogin.cf";
					
					int iNetGameCnt=PokerConf.GetValueInt("his_net_game_count",strPath,"my_login_info");
					if( iNetGameCnt >= 60 )
					{
						bShow = true;
						System.out.println("checkShowThirdPayDialog iNetGameCnt:"+iNetGameCnt+" "+bShow);
					}
					else
					{
						System.out.println("checkShowThirdPayDialog iNetGameCnt:"+iNetGameCnt+" "+bShow);
					}
				}
			}			
		}
		
		return bShow;
	}
	/**
	 * A null msg means a direct call from handleSdkPayMsg, which has already seen a network and
	 * skips the check. Messages from the 10-second thread or the third-party dialog recheck the
	 * network first.
	 */
	public static void handleInnerPayMsg(Message msg)
	{
		GlobalMethod.dismissProgressDialog();
		
		if( msg != null && msg.what == INNER_PAY_MSG && AndroidApi.GetNetStatusName().equalsIgnoreCase("NO NETWORK") )
		{
			String strTxt = "本次操作需要网络连接,请打开您的网络后再试";
            CallBackPayReuslt(-3,strTxt);
            return;
		}

		
        if( m_bOLCharge )
        {
        	// Fetching the order id is a blocking native call, so it runs on a new thread.
        	// WEB_PAY_TYPE skips native code and uses a fixed ok_ reply.
        	Thread t = new Thread(new Runnable(){
            public void run() 
            {
	           String strRt="";
	           if( m_iInFullType == AndroidApiSdk.WEB_PAY_TYPE )
	           {
	        	   strRt = "ok_"+"WEBCHAREGEREQHAHAHA";
	           }
	           else
	           {
                   strRt = AndroidApiSdk.nativeCallBackGetOrderId((int)m_fPayPrice,m_iInFullType,0, "null", "null" );
	           }
                   System.out.println("Thread --  handleInnerPayMsg nativeCallBackGetOrderId   rt:"+strRt);
                
                   //防止订单号需要补计费，同时请求充值状态
                   if( strRt.length() > 3 && strRt.substring(0, 3).equalsIgnoreCase("er_") != true )
                   {
                       delayChargeOK();
                   }
                
                   // The reply is posted back so that handleOLPayMsg, which may show dialogs, runs
                   // on the handler's thread.
                   Message msg = new Message();  
                   msg.what = OL_PAY_MSG;
                   msg.obj = strRt;
                   handlerMsg.sendMessage(msg);  
                    
            }});  
        	t.start();
        }
        else
        {
            m_pSdkLogic.sdkPay( m_iPayCode, m_strOrderId, m_strExtra, m_fPayPrice, m_iInFullType );        	
        }
	}
	
	/**
	 * Reads the reply by its first three characters. er_ shows the rest as an error. xe_ does the
	 * same, unless a type-100 charge can switch to the third-party route. ok_ carries the order
	 * id, so "ok_A1" pays with order "A1". Any other reply, or one of 3 characters or fewer, fails
	 * with a generic message.
	 */
	public static void handleOLPayMsg(String strRt)
	{
		System.out.println("handleOLPayMsg  ---------" + "m_iInFullType:"+m_iInFullType+"  PayPrice:"+m_fPayPrice+" strOrderId:"+strRt+"  "  );
		
		
		if( strRt.length() <= 3 )
		{
			CallBackPayReuslt(-3,"获取订单号信息异常,请稍后再试");	
		}
		else
		{
			String strRtType = strRt.substring(0, 3);
			String strMsg = "";
			
			if( strRtType.equalsIgnoreCase("er_") )
			{
				strMsg=strRt.substring(3);
				CallBackPayReuslt(-3,strMsg);	
			}
			else if( strRtType.equalsIgnoreCase("xe_") )
			{
				if( m_iPayType == 100 && m_iThirdInfullType > 0 && checkShowThirdPayDialog())
				{
                   String strCoution = strRt.substring(3) + "（使用其他支付方式加送20%星币）";
                   showThirdPayDialog(strCoution);
				}
				else
				{
                    strMsg=strRt.substring(3);
                    CallBackPayReuslt(-3,strMsg);
				}
			}
			else if( strRtType.equalsIgnoreCase("ok_") )
			{
				m_strOrderId = strRt.substring(3);
				if( m_iInFullType == AndroidApiSdk.WEB_PAY_TYPE )
				{
					AndroidApiSdk.webPay(m_iPayCode, m_strOrderId, m_strExtra, (int)m_fPayPrice, m_iInFullType);
				}
				else
				{
					m_pSdkLogic.sdkPay( m_iPayCode, m_strOrderId, m_strExtra, m_fPayPrice, m_iInFullType );
				}	
			}
			else
			{
				String strTxt = "获取订单号异常,请检查您的网络";
				CallBackPayReuslt(-3,strTxt);	
			}
		}
	}
	
	/**
	 * Builds the charge page query from the parameters in a fixed order. userName uses strExtra
	 * when the user name is "1", and noble=1 only when if_noble_award is 2.
	 */
	public static void webPay(int iPayCode,String strOrderId,String strExtra,int iPrice,int iInfullType)
	{
		String strUrl = "https://charge.example/android/index.html?";
		
		int iIfNobleAward = PokerConf.AssetsGetValueInt(m_MainContext,"if_noble_award", "agent.txt");
        int iGameID = PokerConf.AssetsGetValueInt(m_MainContext,"game_id", "agent.txt");

    	if( m_strUserName.equalsIgnoreCase("1") )
		{
        	strUrl = strUrl + "userName="+strExtra+"&";
		}
        else
        {
        	strUrl = strUrl + "userName="+m_strUserName+"&";
        }

        strUrl = strUrl + "gameId="+iGameID+"&";
        strUrl = strUrl + "agentId="+ AndroidApiSdk.m_iAgentID + "&";
        strUrl = strUrl + "mac="+AndroidApi.GetMacAddr()+"&";
        strUrl = strUrl + "imsi="+ AndroidApi.GetIMSI()+"&";
		strUrl = strUrl + "infullAmount="+ iPrice+"&";

		
        if(iIfNobleAward == 2)
        {	
        	strUrl = strUrl + "noble=1";
        }	
        else
        {
        	strUrl = strUrl + "noble=0";
        }

        // The page result is not read back; the buttons on this non-cancelable dialog are the only
        // outcome reported to native code.
        new AlertDialog.Builder(AndroidApiSdk.m_MainContext)  
	        .setCancelable(false).setTitle("提示")  
	        .setMessage("请在网页中完成充值,充值成功前请勿关闭此对话框")  
	        .setPositiveButton("我已成功完成充值", new DialogInterface.OnClickListener() {  
	            public void onClick(DialogInterface dialog, int which) {  
	                       CallBackPayReuslt(1,"充值成功");
	            }  
	        }).setNegativeButton("我已取消充值", new DialogInterface.OnClickListener() {  
	            public void onClick(DialogInterface dialog, int which) {  
            	    CallBackPayReuslt(-1,"取消充值");
	            }  
	        }).show(); 
        
        AndroidApi.OpenWebView(strUrl, "充值中心","0");
        
	}
	
	/**
	 * Refuses unless the charge is online and a third channel exists. Accepting switches to pay
	 * type 101 and the third channel, then reposts INNER_PAY_MSG, which rechecks the network and,
	 * with m_bOLCharge true, fetches a new order id.
	 */
	public static void showThirdPayDialog(String strCoution)
	{
		if( m_bOLCharge !=true || m_iThirdInfullType == 0 )
		{
			CallBackPayReuslt(-2,"没有合适的支付方式可以提供哦");
			return;
		}
		new AlertDialog.Builder(AndroidApiSdk.m_MainContext)  
        .setCancelable(false).setTitle("提示")  
        .setMessage(strCoution)  
        .setPositiveButton("使用其他支付方式", new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int which) {  
              	 m_iPayType = 101;                	 
              	 m_iInFullType = m_iThirdInfullType;
              	 Message msg = new Message();  
                 msg.what = INNER_PAY_MSG;
                 handlerMsg.sendMessage(msg);  
            }  
        }).setNegativeButton("取消支付", new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int which) {  
            	  CallBackPayReuslt(-1,"支付已取消");
            }  
        }).show();
	}
	
	/**
	 * Precedence is: the per-operator close flag (for example recharge_close_2), then
	 * m_iChargeLimit 1 or 2, then the operator itself. Example: operator 1, limit 0, sub 1 gives
	 * 11047. Returns -1 only after the closed or unknown-operator case has already been reported.
	 */
	public static int getSmsInfullType()
	{
		 int iInFullType = -1;//如果找不到
		 int ret = GlobalMethod.GetNetWorkOperator(m_MainContext);
         String strDataName = "recharge_close_"+ ret;
         int iClosed = PokerConf.AssetsGetValueInt(m_MainContext, strDataName, "agent.txt", "agent_info");
         if( iClosed == 1 ) //如果此网络不能用	 
         {
        	 String strCoution = PokerConf.AssetsGetValueStr(m_MainContext, "recharge_close_txt", "agent.txt", "agent_info");
          
        	 if( m_bOLCharge && m_iThirdInfullType > 0 &&  checkShowThirdPayDialog())
        	 {
        		 strCoution += "（使用其他支付方式加送20%星币）";
        		 showThirdPayDialog(strCoution);
        	 }
        	 else
        	 {
        		 AndroidApiSdk.CallBackPayReuslt(-2,strCoution);        		 
        	 }
         }
         else if( m_iChargeLimit == 1 ) // 全网限制
         {
             if(m_iChargeSubLimit == 0) //0移动MM 其他移动基地
            	 iInFullType = AndroidApiSdk.INFULL_TYPE_YIDONG_MM;
             else
            	 iInFullType = AndroidApiSdk.INFULL_TYPE_YIDONG_JIDI;
         }
         else if( m_iChargeLimit == 2 ) //全网联通
         {
        	 iInFullType = AndroidApiSdk.INFULL_TYPE_LIANTONG;
         }
         else if( ret == 1 && m_iChargeSubLimit == 1 ) //移动，走基地
         {
        	 iInFullType = AndroidApiSdk.INFULL_TYPE_YIDONG_JIDI;
         }
         else if( ret == 1 && m_iChargeSubLimit == 0) //移动，走Mm
         {
        	 iInFullType = AndroidApiSdk.INFULL_TYPE_YIDONG_MM;
         }
         else if( ret == 2 ) //联通
         {
        	 iInFullType = AndroidApiSdk.INFULL_TYPE_LIANTONG;
         }
         else if( ret == 3 ) //电信
         {
        	 iInFullType = AndroidApiSdk.INFULL_TYPE_DIANXIN;
         }
         else //没找到网络
         {
        	 AndroidApiSdk.CallBackPayReuslt(-2,"找不到运营商信息");
         }
         
         return iInFullType;
	}
	/**
	 * 1 means success and -1 means cancel, and both reach native code. Any other code (the class
	 * uses -2 and -3) shows a modal dialog and reports -1 only after the user dismisses it.
	 */
	public static void CallBackPayReuslt(int i,String strMsg)
	{
		System.out.println("CallBackPayReuslt "+ i + " strExtra "+ strMsg + " " +m_iInFullType );
	
		if( i == 1 )
		{
			// The price is truncated to int (9.9 adds 9), and AddDayMoneyLimit counts only
			// type-100 charges. An online type-100 success is first confirmed on a worker thread
			// with up to 3 attempts, and the result is sent back as CHARGE_OK_MSG.
			AddDayMoneyLimit((int)m_fPayPrice);
			if( m_bOLCharge && m_iPayType == 100 )
			{
			    Thread t = new Thread(new Runnable(){
	                 public void run() 
	                 {
	                     int rt = AndroidApiSdk.callBackChargeOK(m_strOrderId,3);
	                     Message msg = new Message();  
	                     msg.what = CHARGE_OK_MSG;
	                     msg.obj = rt;
		                 handlerMsg.sendMessage(msg); 
	                 }}); 
	             t.start();				
			}
			else
		    {
				AndroidApiSdk.nativeCallBackSdkPay(i, strMsg,m_iInFullType);
		    }
		}
		else if( i == -1 )
		{
	        AndroidApiSdk.nativeCallBackSdkPay(i, strMsg,m_iInFullType);
		}
		else
		{
			 new AlertDialog.Builder(AndroidApiSdk.m_MainContext).setCancelable(false).setTitle("提示")     
		        .setMessage(strMsg)  
		        .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
		            public void onClick(DialogInterface dialog, int which) {  
		            	AndroidApiSdk.nativeCallBackSdkPay(-1, "失败",m_iInFullType);    
		            }  
		        }).show();  
		}
	}
	
	/**
	 * A result of 2 means every confirmation attempt timed out: the order id is saved for
	 * delayChargeOK and a failure is shown. A result of 0 (ok_) or 1 (cj_) is reported as success.
	 */
	public static void handleChargeOK(int iRt)
	{
		if( iRt == 2 ) //请求超时
		{
			GlobalMethod.SetSharedPreferencesStr(m_MainContext, "key_str_delay_orderid", m_strOrderId);
			String strMsg = "订单提交超时，请稍后重新登录游戏查收";
			CallBackPayReuslt(-3,strMsg);
		}
		else
		{
		    AndroidApiSdk.nativeCallBackSdkPay(1, "支付成功",m_iInFullType);     
		}
	}
	/**
	 * An empty stored id means nothing is pending. The stored id is cleared after any answer
	 * except a timeout, so both ok_ and cj_ clear it; at most one pending order is kept.
	 */
	public static void delayChargeOK()
	{
		String strOldOrderId = GlobalMethod.GetSharedPreferencesStr(m_MainContext, "key_str_delay_orderid");
		if( strOldOrderId.trim().length() > 0 )
		{
            int iRt = callBackChargeOK(strOldOrderId,1);			
            System.out.println("delayChargeOK --  "+strOldOrderId + " rt:"+iRt);
            
            if( iRt != 2 ) //非请求服务器超时
            {
               GlobalMethod.SetSharedPreferencesStr(m_MainContext, "key_str_delay_orderid", "");
            }
		}
	}
	
	/**
	 * Blocks the calling thread. Returns 0 for ok_, 1 for cj_, and 2 after iMaxRetryCount other
	 * replies, sleeping 2 s between attempts. Example: a limit of 3 with three other replies
	 * returns 2 after two sleeps; a limit of 1 or less makes a single attempt.
	 */
	public static int callBackChargeOK(String strOrderId,int iMaxRetryCount)
	{
		int iRt = 0;
		
		int iRetryCount = 0;	
	    for( ;;)
	    {
	        String strRtOK = AndroidApiSdk.nativeCallbackChargeOK(strOrderId);
	        System.out.println("callBackChargeOK retrycount:"+iRetryCount+" strOrderId:"+strOrderId+" result:"+strRtOK);
	    
	        String strOkType = strRtOK.substring(0,3);
	        if( strOkType.equalsIgnoreCase("ok_") )
	        {
	        	break;
	        }
	        else if( strOkType.equalsIgnoreCase("cj_") )
		    {
	            iRt = 1;
	        	break;
		    }
	    
	        iRetryCount++;
	        if( iRetryCount >= iMaxRetryCount )
	        {
	        	iRt = 2;
	            break;
	        }
	    
	        try {
				Thread.sleep(2000);
			} catch (InterruptedException e1) {
				
				e1.printStackTrace();
			}
	    }
		
		return iRt;
	}
	
	
	/**
	 * Adds to a counter keyed by the local date ("sms_day_limit_" plus yyyy-MM-dd), so each day
	 * starts from 0 under a new key.
	 */
	@SuppressLint("SimpleDateFormat")
	public static void AddDayMoneyLimit(int iAddNum)
	{
		if( m_iPayType != 100 )
		{
			return;
		}
		if( iAddNum <= 0 )
		{
			return;
		}
		Date dtNow = new Date();
	      
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String strNowDate = df.format(dtNow);
		try
		{		
            SharedPreferences spGame = PreferenceManager.getDefaultSharedPreferences(AndroidApiSdk.m_MainContext);
            int iNowValue = spGame.getInt("sms_day_limit_"+strNowDate, 0);
            SharedPreferences.Editor editor = spGame.edit();
            editor.putInt("sms_day_limit_"+strNowDate,iNowValue + iAddNum);
            editor.commit();
		}
        catch(Exception e)
		{
			System.out.println("AddShortCut  error");
			e.printStackTrace();
		}
	}

	/**
	 * Reads the same per-date key as AddDayMoneyLimit and reports the cap as used once today's
	 * total reaches 100. A total of 95 still allows one more charge of any size, and a read error
	 * counts as not used up.
	 */
	@SuppressLint("SimpleDateFormat")
	public static boolean CheckSdkPayDayLimit()
	{

		boolean bUsedUp = false;
		Date dtNow = new Date();
	      
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String strNowDate = df.format(dtNow);
		try
		{		
            SharedPreferences spGame = PreferenceManager.getDefaultSharedPreferences(AndroidApiSdk.m_MainContext);
            int iNowValue = spGame.getInt("sms_day_limit_"+strNowDate, 0);
            if( iNowValue >= 100 )
			{
            	bUsedUp = true;
			}
		}
        catch(Exception e)
		{
			System.out.println("AddShortCut  error");
			e.printStackTrace();
		}
		
		return bUsedUp;
	}
	
	
	/**
	 * Implemented in native code. The order-id and confirmation calls return strings whose first
	 * three characters handleOLPayMsg and callBackChargeOK read as the status.
	 */
	public static native void nativeCallBackSdkLogin(int iLoginType,String strName,String strPassword,String strVfsession,int AgentId);
	public static native void nativeCallBackSdkPay(int iResult,String strMsg,int iPayStyle);
	
	public static native void navtiveNotice(int guid ,String	result);
	
	public static native String nativeCallBackGetOrderId(int price,int user_id,int game_type,String flag,String extend_1);
	public static native String nativeCallbackChargeOK(String orderId);
	
	
	/**
	 * Runs on the Looper of the thread that called Ini. Message codes it does not recognise fall
	 * through to the base Handler.
	 */
	static class SdkMsgHandler extends Handler
	{
		public void handleMessage(Message msg)
		{
			
			if( msg.what == SDK_LOGIN_MSG )
			{
				AndroidApiSdk.handleLoginMsg(msg);
			}
			else if( msg.what == SDK_PAY_MSG )
			{
				AndroidApiSdk.handleSdkPayMsg(msg);
			}
			else if( msg.what == INNER_PAY_MSG )
			{
				AndroidApiSdk.handleInnerPayMsg(msg);
			}
			else if( msg.what == OL_PAY_MSG )
			{
				String strRt  = (String)msg.obj;
				AndroidApiSdk.handleOLPayMsg(strRt);
			}
			else if( msg.what == CHARGE_OK_MSG )
			{
				// obj holds the int from callBackChargeOK, boxed as an Integer when the worker
				// thread posted it.
				int iRt = (Integer)msg.obj;
			    AndroidApiSdk.handleChargeOK(iRt);
			}
			
	        super.handleMessage(msg);   
		}
	}
	
	
	
}
