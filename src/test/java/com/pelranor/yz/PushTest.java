/*
 * Robolectric tests of PokerService's push features. They cover the unlock and boot broadcasts
 * starting the service, downloading a push and showing it once, the push date window, and an
 * evening reminder for players who have not logged in that day. The push thread's check is called
 * by reflection after its timing fields are reset, instead of waiting for its schedule. stop
 * restores the time zone and destroys any created service after each test.
 */
package com.pelranor.yz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.pelranor.common.GlobalMethod;
import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Application m_app = RuntimeEnvironment.getApplication();
	/**
	 * Time zone saved at construction, so stop can undo the changes Hour makes.
	 */
	private final TimeZone m_tzDefault = TimeZone.getDefault();
	private ServiceController<PokerService> m_controller = null;

	@After
	public void stop()
	{
		TimeZone.setDefault(m_tzDefault);
		if( m_controller != null )
		{
			m_controller.destroy();
		}
	}

	private Bundle MetaData() throws Exception
	{
		// Mutable meta-data of the installed package. A test can change poker_update_gap or
		// poker_download_url here before the code reads them.
		return shadowOf(m_app.getPackageManager()).getInternalMutablePackageInfo(m_app.getPackageName()).applicationInfo.metaData;
	}

	private static int Now()
	{
		// Seconds since the epoch, the unit the push and login settings in these tests use.
		return (int)(System.currentTimeMillis() / 1000);
	}

	private static String Date(int iSeconds)
	{
		// Formats in the default time zone, so Hour's time zone changes also shift the push dates
		// written by Push.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(iSeconds * 1000L));
	}

	private PokerService Create()
	{
		// pushClient is cleared before create, and Check later invokes on whatever client the new
		// service holds.
		PokerService.pushClient = null;
		m_controller = Robolectric.buildService(PokerService.class).create();
		return m_controller.get();
	}

	/** The push thread's 90-second check, run now as the first one of a fresh start. */
	private static void Check() throws Exception
	{
		for( String strField : new String[] {"dtLastCheckLocalPush", "m_tmLastUnloginPush", "strPushDownloadUrl"} )
		{
			Field field = TCPClientReadThread.class.getDeclaredField(strField);
			field.setAccessible(true);
			// Fields starting with "dt" get 0L and fields starting with "m_" get -1; the download
			// URL gets null.
			field.set(null, strField.startsWith("dt") ? (Object)0L : strField.startsWith("m_") ? (Object)(-1) : null);
		}
		Method method = TCPClientReadThread.class.getDeclaredMethod("CheckLocalPushInfo");
		method.setAccessible(true);
		// Invoked as an instance method on PokerService.pushClient.
		method.invoke(PokerService.pushClient);
	}

	private List<Notification> Notifications()
	{
		return shadowOf((NotificationManager)m_app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static void Write(String strFile,String strText) throws Exception
	{
		FileOutputStream os = new FileOutputStream(strFile);
		os.write(strText.getBytes("UTF-8"));
		os.close();
		// Clears PokerConf's cache for the path after writing, so a later read sees the new text
		// instead of the cached parse.
		PokerConf.ClearConfInfo(strFile);
	}

	private static String Push(int iPushID,int iBegin,int iEnd)
	{
		// Builds a file with one push_info section. Its dates use the same formatting as Date, so
		// the window runs from iBegin to iEnd.
		return "[push_info]\npush_id="+iPushID+"\npush_begin_date="+Date(iBegin)+"\npush_end_date="+Date(iEnd)
			+"\npush_title=周末活动\npush_content=登录即送1000星币\npush_url=http://push.example/act\n";
	}

	@Test
	public void unlockStartsTheServiceWhenAnUpdateGapIsSet() throws Exception
	{
		PokerService.pushClient = null;
		m_app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		// Idling the main looper delivers the broadcast before the started service is checked.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(m_app).getNextStartedService();
		assertEquals(PokerService.class.getName(), m_app.getPackageManager().resolveService(intent, 0).serviceInfo.name);

		// With poker_update_gap set to 0, a boot broadcast starts no service.
		MetaData().putInt("poker_update_gap", 0);
		m_app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(m_app).getNextStartedService());
	}

	@Test
	public void serviceDownloadsThePushAndShowsItOnce() throws Exception
	{
		// Counts requests, so the test can show the second Check does not download again.
		final AtomicInteger iRequests = new AtomicInteger();
		final byte[] file = Push(7, Now() - 3600, Now() + 3600).getBytes("UTF-8");
		// Port 0 picks a free port on the loopback address. The download base URL is set to it,
		// and local_push.cf is served under it.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/poker/local_push.cf", exchange -> {
			iRequests.incrementAndGet();
			exchange.sendResponseHeaders(200, file.length);
			exchange.getResponseBody().write(file);
			exchange.close();
		});
		server.start();
		try
		{
			MetaData().putString("poker_download_url", "http://127.0.0.1:"+server.getAddress().getPort()+"/poker");
			PokerService service = Create();
			// Marking the unlogin push as just sent keeps the reminder out of the notification
			// count.
			GlobalMethod.SetSharedPreferencesInt(service, "int_key_LastUnloginPush", Now());
			Check();
			// A second check with the same push shows nothing new and makes no second request.
			Check();
		}
		finally
		{
			server.stop(0);
		}
		assertEquals(1, iRequests.get());
		assertEquals(1, Notifications().size());
		Notification note = Notifications().get(0);
		assertEquals("周末活动", note.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The tap intent opens PokerActivity with push_Msg "#1#" and the push URL as push_IniUrl.
		Intent tap = shadowOf(note.contentIntent).getSavedIntent();
		assertEquals(PokerActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("#1#", tap.getStringExtra("push_Msg"));
		assertEquals("http://push.example/act", tap.getStringExtra("push_IniUrl"));
	}

	@Test
	public void pushIsShownOnlyInsideItsDateWindow() throws Exception
	{
		PokerService service = Create();
		// Setting the last download check to now means the test can rely on the file written
		// locally below.
		GlobalMethod.SetSharedPreferencesInt(service, "int_key_last_check_push_download", Now());
		GlobalMethod.SetSharedPreferencesInt(service, "int_key_LastUnloginPush", Now());
		String strFile = GlobalMethod.GetSDResPath(service)+"/local_push.cf";

		// A window starting in an hour shows nothing, and a window around now shows push 1. Push
		// 2, whose window ended an hour ago, adds no notification, yet its ID is stored as the
		// last local push ID.
		Write(strFile, Push(1, Now() + 3600, Now() + 7200));
		Check();
		assertEquals(0, Notifications().size());
		Write(strFile, Push(1, Now() - 3600, Now() + 3600));
		Check();
		assertEquals(1, Notifications().size());
		Write(strFile, Push(2, Now() - 7200, Now() - 3600));
		Check();
		assertEquals(1, Notifications().size());
		assertEquals(2, GlobalMethod.GetSharedPreferencesInt(service, "int_key_last_push_local_id"));
	}

	/** Sets the default time zone so that the local hour is now iHour. */
	private static void Hour(int iHour)
	{
		// The offset stays in -12 to 11. For UTC hour 3 and iHour 18, the result is ((18 - 3) % 24
		// + 36) % 24 - 12 = -9, giving "GMT-09:00" and a local hour of 18.
		int iOffset = ((iHour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)) % 24 + 36) % 24 - 12;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", iOffset)));
	}

	@Test
	public void unloginReminderComesOnceADayInTheEvening() throws Exception
	{
		PokerService service = Create();
		GlobalMethod.SetSharedPreferencesInt(service, "int_key_last_check_push_download", Now());
		String strLogin = GlobalMethod.GetSDResPath(service)+"/mylogin.cf";
		String strUser = "[my_login_info]\nhis_userid=8\nhis_username=player\nhis_userpwd=pw\nhis_logintime=";

		// Checks at 18 and 22, before any login file exists, add no notification.
		Hour(18);
		Check();
		Hour(22);
		Check();
		Hour(19);
		Write(strLogin, strUser+Now());
		// At 19, a login time of now gives nothing, while a login a day earlier gives the
		// reminder.
		Check();
		assertEquals(0, Notifications().size());
		Write(strLogin, strUser+(Now() - 86400));
		Check();
		assertEquals(1, Notifications().size());
		assertEquals("您今天还有免费抽话费机会哦", Notifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The reminder has already come that day, so the 21 o'clock check adds none.
		Hour(21);
		Check();
		assertEquals(1, Notifications().size());
	}
}
