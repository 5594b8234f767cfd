/*
 * Sticky background service that owns one static polling client and posts notifications for it.
 * onCreate caches a scaled icon and starts the client once. onDestroy stops the client and clears
 * the reference, so a new one can be started later. GetUserInfo loads saved login fields from a
 * config file into instance fields, and ShowMsg attaches them to the notification's launch intent.
 */
package com.pelranor.yz;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.pelranor.common.GlobalMethod;

import java.util.Random;

public class PokerService extends Service{
	/**
	 * Static so the broadcast receiver can check it; null means no polling thread exists.
	 */
	public static TCPClientReadThread pushClient=null;
	public static Bitmap bmIcon=null;
   /**
    * Used as both the notification id and the pending-intent request code, so each notification
    * stays separate instead of replacing the last one.
    */
   static int iCount=1;
   Random rand=new Random();
   public int iUserID=0;
   public String strUserName="";
   public String strPasswd="";
   public int tmLastLogin=0;
   public int  iUserMoney=0;

	 /**
	  * Push is needed only when a launch activity is found and the "poker_update_gap" metadata is
	  * nonzero; the polling thread later uses that value as its gap in seconds.
	  */
	 public static boolean CheckIfNeedPush(Context context)
	 { 
	    	String str=GlobalMethod.GetLaunchActivityName(context);
	    	if(str==null) return false;
	    	int iUpdateTimeGap = GlobalMethod.getMetaIntValue( context,"poker_update_gap");
	    	if( iUpdateTimeGap == 0)
	    	{
		   		System.out.println(" YZDDZ-PushService  poker_update_gap----0 return false");
		   		return false;
	    	}
	    	return true;
	  }
			
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		GlobalMethod.GetSDResPath(this);
		if(bmIcon==null)
		{
			bmIcon  = BitmapFactory.decodeResource(this.getResources(), this.getResources().getIdentifier ("icon", "drawable", this.getPackageName() ));
			bmIcon=GlobalMethod.createBitmapThumbnail(bmIcon);
		}
		System.out.println(" YZDDZ-PushService  onCreate----");
		if(pushClient == null)
		{
			try 
			{
				System.out.println("YZDDZ- PushService  onCreate----start pushClient   no server--- ");
				// The constructor starts its own thread; if it throws, pushClient stays null, so a
				// later start can retry.
				pushClient = new TCPClientReadThread(this);
			} catch (Exception e) 
			{
				System.out.println("connect error ");
				e.printStackTrace();
			}
		}else
		{
			System.out.println("YZDDZ- PushService  onCreate-  pushClient   no  null");
		}
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("YZDDZ- PushService  onStartCommand ----");
		return super.onStartCommand(intent, START_STICKY, startId); 
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The loop exits only after its current 90-second sleep ends; nulling the static lets a
		// new onCreate create a fresh client.
		if(pushClient != null) pushClient.m_bRun=false;
		pushClient=null;
		System.out.println(" PushService  onDestroy ----");   
	}
	
	public boolean GetUserInfo()
	{
		boolean bRt=false;
		iUserID=0;
		// The fields are reset first, so a failed or partial read never leaves values from an
		// earlier call.
		strUserName="";strPasswd="";tmLastLogin=0;iUserMoney=0;
		try
		{
			String strFile=GlobalMethod.GetSDResPath(this)+"/mylogin.cf";
			iUserID=PokerConf.GetValueInt("his_userid", strFile, "my_login_info");
			strUserName=PokerConf.GetValueStr("his_username", strFile, "my_login_info");
			strPasswd=PokerConf.GetValueStr("his_userpwd", strFile, "my_login_info");
			iUserMoney=PokerConf.GetValueInt("his_usermoney", strFile, "my_login_info");
			tmLastLogin=PokerConf.GetValueInt("his_logintime", strFile, "my_login_info");
		}catch(Exception e)
		{
			System.out.println("login.his ---  "+e.getMessage());	
			iUserID=0;
			strUserName="";
			strPasswd="";
			iUserMoney=0;
			return bRt;
		}
		// A record is valid only with a positive id and login time and a non-empty name and
		// password. Otherwise the other fields are cleared, but tmLastLogin keeps the value that
		// was read.
		if(iUserID <=0 || strUserName.length() <= 0|| tmLastLogin <=0 || strPasswd.length()<=0)
		{
			System.out.println("YZDDZ-login.his -error--  "+iUserID+" "+strUserName+" "+"***"+" "+tmLastLogin);
			iUserID=0;
			strUserName="";
			strPasswd="";
			iUserMoney=0;
		}else
		{
			System.out.println("YZDDZ-login.his ---  "+iUserID+" "+strUserName+" "+"***"+" "+tmLastLogin+" "+iUserMoney);
			bRt=true;
		}
		return bRt;
	}
	public void ShowMsg(String strTitle,String strContent,String strUrl,String strMsg)
	{
		try
		{
			String strActivityName=GlobalMethod.GetLaunchActivityName(this);
			// This return skips the iCount++ at the end, so the counter advances only for
			// attempted posts.
			if(strActivityName == null) return;
			NotificationCompat.Builder mBuilder =  new NotificationCompat.Builder(this)
				    .setAutoCancel(true)   //点击通知栏后移除 
			        .setContentTitle(strTitle)
			        .setContentText(strContent)
			        .setDefaults(Notification.DEFAULT_ALL)   //通知默认配置
			        .setLargeIcon(bmIcon)
			        .setSmallIcon(this.getResources().getIdentifier ("lobby32", "drawable", this.getPackageName() ))
			        .setTicker(strTitle)   //滚动提示信息
			        .setStyle(new NotificationCompat.BigTextStyle().bigText(strContent)); 
			
					
			Intent intent = new Intent();
		    ComponentName    cn = new ComponentName (this, strActivityName);//para为app的launchActivity  
			intent.setComponent(cn);  
			intent.addCategory (Intent.CATEGORY_LAUNCHER);  
			intent.setAction(Intent.ACTION_MAIN);  
			System.out.println("YZDDZ-ShowPushMsg  "+iCount+" "+strMsg+" "+strUrl+" "+strUserName+" "+"***"+" "+strTitle+" "+strContent);
			// Extras are attached only when strMsg is non-empty or strUrl starts with "http" and
			// is longer than five characters. The saved login fields are then added alongside
			// them.
			if(strMsg.length()>0 || (strUrl.length()>5 && strUrl.indexOf("http")==0))
			{
				Bundle bl=new Bundle();
				if(strMsg.length()>0)
					bl.putString("push_Msg", strMsg);//push 消息
				if(strUrl.length()>5 && strUrl.indexOf("http")==0)
					bl.putString("push_IniUrl", strUrl);
				if(strUserName.length()>0) bl.putString("push_UserName", strUserName);
				if(strPasswd.length()>0)  bl.putString("push_PassWd", strPasswd);
				bl.putInt("push_Count", iCount);
				intent.putExtras(bl);
			}

			// A distinct request code together with FLAG_UPDATE_CURRENT keeps one notification's
			// extras from overwriting another's.
			PendingIntent resultPendingIntent = PendingIntent.getActivity(
			    this,
			    iCount,
			    intent,
			    PendingIntent.FLAG_UPDATE_CURRENT
			);
			mBuilder.setContentIntent(resultPendingIntent);
			NotificationManager manager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
			manager.notify(iCount, mBuilder.build());
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		// The counter also advances after a caught exception, so ids stay unique even when posting
		// fails.
		iCount++;
	}
}
