/*
 * Every 90 seconds, and once the metadata gap in seconds has passed, this thread reloads the
 * service's login info and runs three checks in order. First, a daily evening reminder if there
 * has been no login since an earlier day. Second, a push-config download at most every six hours.
 * Third, a one-shot notification from that file. The statics outlive any one instance, so a
 * restarted client keeps the cached gap, URL and last check time.
 */
package com.pelranor.yz;

import com.pelranor.common.GlobalMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

class TCPClientReadThread  implements Runnable
{	
	/**
	 * Unix seconds of the last full check; it starts at 0, so the first pass in a process always
	 * runs.
	 */
	private static long dtLastCheckLocalPush=0;
	private static int iUpdatePushTimeGap=0;
	private static int m_tmLastUnloginPush=-1;
	private static String strPushDownloadUrl=null;
	private PokerService service = null;
    ByteBuffer m_bufferSend = ByteBuffer.allocateDirect(4096);
    ByteBuffer m_bufferRead = ByteBuffer.allocate(4096);
    byte[] m_byteRead=new byte[4096];
    int  m_iByteLen=0;
    Random rand=new Random();
	boolean m_bNeedMoreUserPushMsg=false;
	public boolean m_bRun=true;
	public TCPClientReadThread(PokerService service)
	{
		this.service=service;
		// 开启后台线程
		new Thread(this).start();
	}
	public void run() 
	{
		while(m_bRun)
		{
			Date dtNow=new Date();
			System.out.println("Service Run in test -----"+dtNow.toString());
			try {
				// The thread sleeps before checking, so the first check comes about 90 seconds
				// after start.
				Thread.sleep(90000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			CheckLocalPushInfo();
		}
	}
	
    private void CheckLocalPushInfo()
    {
		Date dtNow=new Date();
		if(iUpdatePushTimeGap == 0)
		{
			iUpdatePushTimeGap = GlobalMethod.getMetaIntValue( service,"poker_update_gap");
			System.out.println("CheckLocalPushInfo:iUpdatePushTimeGap="+iUpdatePushTimeGap);
		}
		// Example: with a gap of 3600, a check at second 10000 blocks further checks until after
		// second 13600.
		if(dtNow.getTime()/1000 - dtLastCheckLocalPush> iUpdatePushTimeGap)
		{
			dtLastCheckLocalPush=dtNow.getTime()/1000;
			
			service.GetUserInfo();// get local user info
			
			UnloginPush();
			// The download runs before ServerLocalPush, so a freshly fetched file is read in the
			// same pass.
			DownloadPushInfo();
			ServerLocalPush();
			
			System.out.println("CheckLocalPushInfo:end-----");
		}
	}
    private void UnloginPush()
    {
		Date dtNow=new Date();
		if(m_tmLastUnloginPush == -1)
		{
			m_tmLastUnloginPush=GlobalMethod.GetSharedPreferencesInt( service,"int_key_LastUnloginPush");
		}
		// Days are whole UTC days since the epoch, while the hour below is local time; the
		// reminder is shown at most once per UTC day.
		long iNowDay=(dtNow.getTime()/1000)/86400;
		long iLastPushDay=m_tmLastUnloginPush/86400;
		if(iNowDay <= iLastPushDay) 
		{
			System.out.println("UnloginPush no --- same day "+iNowDay+" "+iLastPushDay);
			return;
		}
		SimpleDateFormat format = new SimpleDateFormat("HH");
		String strHour = format.format(dtNow);
		int iHour=Integer.parseInt(strHour);
		// Only the local hours 19, 20 and 21 qualify.
		if(iHour<19 || iHour >=22)
		{
			System.out.println("UnloginPush no --- hour error "+iHour);
			return;
		}
		// Example: a last login on epoch day 19000 checked on day 19001 gives a gap of 1, which
		// allows the reminder.
		long iLoginDay=service.tmLastLogin/86400;
		long iGapDay=iNowDay-iLoginDay;
		if(iGapDay<1)
		{
			System.out.println("UnloginPush no --- gapday error "+iGapDay);
			return;
		}
		service.ShowMsg("您今天还有免费抽话费机会哦","单机断网也能玩,点击进入就可以免费抽话费哦","","");
		m_tmLastUnloginPush=(int) (dtNow.getTime()/1000);
		// The time is saved to preferences so the once-per-day rule holds across restarts.
		GlobalMethod.SetSharedPreferencesInt(service, "int_key_LastUnloginPush", m_tmLastUnloginPush);
		
		System.out.println("UnloginPush  ---  "+iHour+" "+iGapDay);
    }
    
    private void ServerLocalPush()
    {
    	String strFile=GlobalMethod.GetSDResPath(service)+"/local_push.cf";
    	PokerConf.ClearConfInfo(strFile);
 		int iPushID=PokerConf.GetValueInt("push_id", strFile);
		if(iPushID == 0) return;		
 		int iLastPushLocalID=GlobalMethod.GetSharedPreferencesInt(service, "int_key_last_push_local_id");
 		// Push ids must increase. The stored id advances only when SendPushInfo returns true, so a
 		// push that is not yet due is retried later.
 		if(iPushID <=iLastPushLocalID) return;
 		if(SendPushInfo(strFile, "push_info", "#1#", iPushID))
 		{
 			GlobalMethod.SetSharedPreferencesInt(service, "int_key_last_push_local_id", iPushID);
 		}
    }
    
    /**
     * Returns true when the push is finished with: shown, expired, or missing dates. Returns false
     * to retry on a later pass: not started yet, no title or content, or dates that fail to parse.
     */
    private boolean SendPushInfo(String strFile,String strSection,String strPushMsg,int iPushServerLocalID)
    {
    	Date dtNow = new Date();
    	String strBeginDate = PokerConf.GetValueStr("push_begin_date",strFile,strSection);
		String strEndDate =  PokerConf.GetValueStr("push_end_date",strFile,strSection);
		if(strBeginDate.length() <5 || strEndDate.length() <5) return true;
		SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try 
		{
			Date dtBegin=sdFormat.parse(strBeginDate);
			Date dtEnd=sdFormat.parse(strEndDate);
			if(dtNow.after(dtBegin) && dtNow.before(dtEnd))
			{
				String strTitle=PokerConf.GetValueStr("push_title",strFile,strSection);
				String strContent=PokerConf.GetValueStr("push_content",strFile,strSection);
				String strUrl=PokerConf.GetValueStr("push_url",strFile,strSection);
				if(strUrl.length() <4)strUrl="";
				if(strTitle.length()>0 && strContent.length()>0)
				{
					service.ShowMsg(strTitle, strContent, strUrl, strPushMsg);
					return true;
				}else
				{
					return false;
				}
			}else if(dtNow.after(dtEnd))
			{//已经过期,不再显示
				return true;
			}else// 还没有到开始时间
			{
				return false;
			}
		} catch (ParseException e) 
		{
			e.printStackTrace();
		}
    	return false;
    }
    
	private boolean DownloadPushInfo()
	{
		boolean bRet=false;
		System.out.println("YZDDZ-DownloadPushInfo :in ---- ");
		Date dtNow = new Date();
		int dtLastCheckPushDownload=GlobalMethod.GetSharedPreferencesInt(service, "int_key_last_check_push_download");
		// 21600 seconds is six hours since the last stored check.
		long iTimeGap=(dtNow.getTime()/1000)-dtLastCheckPushDownload;
		if(iTimeGap <21600) 
		{
			bRet=false;
		}
		else
		{
			service.GetUserInfo();// get local user info
			if(GlobalMethod.CheckNetStatus(service) == false)
			{
				// Returning here does not save the check time, so the next pass tries again.
				return false;
			}
			String strSaveFile=GlobalMethod.GetSDResPath(service)+"/local_push.cf";
			if(strPushDownloadUrl == null)
			{
				strPushDownloadUrl=GlobalMethod.getMetaStringValue(service, "poker_download_url");
				if(strPushDownloadUrl != null)
				{
					strPushDownloadUrl +="/local_push.cf";
				}
			}
			if(strPushDownloadUrl == null) return false;
			System.out.println("YZDDZ-DownloadPushInfo :"+strPushDownloadUrl);
			InputStream is = null;
			OutputStream os = null;

			try {
				System.out.println("YZDDZ-DownloadPushInfo : download begin---");
				URL url = new URL(strPushDownloadUrl);
				URLConnection con = url.openConnection();
				con.setConnectTimeout(30000);
				con.setReadTimeout(30000);
				is = con.getInputStream();

				byte[] bs = new byte[1024];
            
				int len;

				// The .tmp file is opened on the first bytes and replaces the real file only after
				// the whole body has been read. A broken download therefore leaves the old file in
				// place.
				while ((len = is.read(bs)) != -1) {
					if(os == null)
					{
						os = new FileOutputStream(strSaveFile+".tmp");
					}
					os.write(bs, 0, len);
				}
				// an empty response never opens the output file
				if(os != null)
				{
					os.close(); os=null;
					File file=new File(strSaveFile);
					if(file.exists())
					{
						System.out.println("YZDDZ-DownloadPushInfo : delete old file---");
						file.delete();//如果文件已经存在，就删掉！
					}
					new File(strSaveFile+".tmp").renameTo(file);
				}
				is.close(); is=null;
				
				System.out.println("YZDDZ-DownloadPushInfo : download ok---");
				bRet=true;
			} catch (IOException e) {
				System.out.println("YZDDZ-DownloadPushInfo : IOException "+e.getMessage());
				if(os != null)
				{
					try{
						os.close();
					}catch (IOException e1) {}
				}
				if(is != null)
				{
					try{
						is.close();
					}catch (IOException e1) {}
				}
				// Skipping the timestamp save means a failed download is retried on the next pass,
				// not after six hours.
				return false;// 出错不再继续
			}
			// Reached after a successful download and after an empty body alike; either one
			// restarts the six-hour wait.
			dtLastCheckPushDownload=(int) (dtNow.getTime()/1000);
			GlobalMethod.SetSharedPreferencesInt(service, "int_key_last_check_push_download", dtLastCheckPushDownload);	
		}
		return bRet;
	}
}
