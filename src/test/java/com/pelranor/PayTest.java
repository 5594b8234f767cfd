/*
 * Robolectric tests of the pay flow in AndroidApiSdk. Each Pay call starts sdkPay and runs pending
 * work through Driver.Settle. The outcome is read from the last line ShadowEngine recorded, the
 * latest alert dialog, or today's SMS spending counter in the default SharedPreferences.
 * SkyPayServer's paid flag is reset after each test, so one test's success cannot carry into the
 * next.
 */
package com.pelranor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.pelranor.common.AndroidApiSdk;
import com.pelranor.common.GlobalMethod;
import com.pelranor.stub.Driver;
import com.pelranor.stub.ShadowEngine;
import com.skymobi.pay.sdk.SkyPayServer;

import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	private Context m_ctx;

	@Before
	public void launch() throws Exception
	{
		m_ctx = Driver.Launch();
	}

	@After
	public void unpaid()
	{
		SkyPayServer.setPaid(false);
	}

	private static String LastTold()
	{
		// Returns "" when nothing has been recorded, so an assertion reports a mismatch instead of
		// failing on an index.
		return ShadowEngine.m_listTold.isEmpty() ? "" : ShadowEngine.m_listTold.get(ShadowEngine.m_listTold.size() - 1);
	}

	private static void Pay(String strPayCode,String strUserName,String strPayType,String strPrice) throws Exception
	{
		// The third argument is always "buy_coin". The online page test finds it in the URL as
		// userName.
		AndroidApiSdk.sdkPay(strPayCode, strUserName, "buy_coin", strPayType, strPrice);
		Driver.Settle();
	}

	private static void Press(int iWhich) throws Exception
	{
		// Clicks a button on the newest alert dialog and settles, so any callback from the click
		// has run before the next assertion.
		ShadowAlertDialog.getLatestAlertDialog().getButton(iWhich).performClick();
		Driver.Settle();
	}

	/** The message dialog on screen, and the engine told -1 when it is closed. */
	private static void AssertRefused(String strMsg) throws Exception
	{
		assertEquals(strMsg, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		Press(AlertDialog.BUTTON_POSITIVE);
		// Only the start of the -1 line, up to the comma after 失败, is checked.
		assertTrue(LastTold(), LastTold().startsWith("nativeCallBackSdkPay -1,失败,"));
	}

	private int DayLimitUsed()
	{
		// The counter key ends with the local date, so each new day starts from 0.
		String strToday = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		return PreferenceManager.getDefaultSharedPreferences(m_ctx).getInt("sms_day_limit_"+strToday, 0);
	}

	@Test
	public void smsPayGoesThroughTheBillingSdkToTheEngine() throws Exception
	{
		// With SIM "46000" and the outcome unpaid, the SMS pay reports -1 with the billing text
		// and the counter stays 0. After setPaid(true), the same pay reports success and adds the
		// price 2 to the counter.
		Driver.SetSim("46000");
		Pay("3", "0", "100", "2");
		assertEquals("nativeCallBackSdkPay -1,未完成支付,11042", LastTold());
		assertEquals(0, DayLimitUsed());

		SkyPayServer.setPaid(true);
		Pay("3", "0", "100", "2");
		assertEquals("nativeCallBackSdkPay 1,支付成功,11042", LastTold());
		assertEquals(2, DayLimitUsed());
	}

	@Test
	public void onlinePayOpensTheChargePageAndTellsTheEngine() throws Exception
	{
		// Pay type "1" opens the 充值中心 page. Its URL carries the agent ID 1001 and the price 6 as
		// infullAmount. Pressing the alert's positive button then reports success to the engine.
		Pay("3", "1", "1", "6");
		Dialog page = ShadowDialog.getLatestDialog();
		assertEquals("充值中心", shadowOf(page).getTitle().toString());
		String strUrl = Driver.FindPage(page.getWindow().getDecorView());
		assertTrue(strUrl, strUrl.startsWith("https://charge.example/android/index.html?userName=buy_coin&gameId=1&agentId=1001&"));
		assertTrue(strUrl, strUrl.endsWith("&infullAmount=6&noble=0"));
		Press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("nativeCallBackSdkPay 1,充值成功,99999999", LastTold());
	}

	@Test
	public void onlineSmsPayAsksTheServerAndKeepsTheOrderOnTimeOut() throws Exception
	{
		Driver.SetSim("46000");
		SkyPayServer.setPaid(true);
		// With the engine confirming the charge, an online SMS pay succeeds and counts toward the
		// day limit.
		ShadowEngine.m_bChargeConfirmed = true;
		Pay("3", "1", "100", "2");
		assertEquals("nativeCallBackSdkPay 1,支付成功,11042", LastTold());
		assertEquals(2, DayLimitUsed());

		// When confirmation fails, the order ID fetched for this pay is stored under
		// key_str_delay_orderid for resubmission at the next login, and a timeout message is
		// shown.
		ShadowEngine.m_bChargeConfirmed = false;
		Pay("3", "1", "100", "2");
		String strOrderId = AndroidApiSdk.m_strOrderId;
		assertTrue(ShadowEngine.m_listTold.contains("nativeCallBackGetOrderId 2,11042 -> ok_"+strOrderId));
		assertEquals(strOrderId, GlobalMethod.GetSharedPreferencesStr(m_ctx, "key_str_delay_orderid"));
		AssertRefused("订单提交超时，请稍后重新登录游戏查收");
	}

	@Test
	public void refusalsShowTheirMessageAndTellTheEngine() throws Exception
	{
		// No SIM has been set yet, so the first SMS pay is refused for a missing SIM. The operator
		// code set next maps to 3, which SMS pay refuses.
		Pay("3", "0", "100", "2");
		AssertRefused("请插入手机SIM卡");

		Driver.SetSim("46003");
		Pay("3", "0", "100", "2");
		AssertRefused("暂不支持电信手机短信充值");

		Driver.SetSim("46000");
		// Online pay with no network is refused. The network is restored for the rest of the test.
		Driver.SetNetwork(null);
		Pay("3", "1", "1", "6");
		AssertRefused("网络未连接,请打开您的网络后再试");
		Driver.SetNetwork("WIFI");

		// Pay code "5" is rejected by the billing SDK with ERROR_NO_PAY_POINT. That code is shown
		// in a toast and reported with -1 instead of a dialog.
		Pay("5", "0", "100", "2");
		assertEquals("调用接口异常:"+SkyPayServer.ERROR_NO_PAY_POINT, ShadowToast.getTextOfLatestToast());
		assertEquals("nativeCallBackSdkPay -1,调用接口异常:101,11042", LastTold());

		// With m_iThirdInfullType set to 0, pay type "5" matches no pay channel and is refused.
		AndroidApiSdk.m_iThirdInfullType = 0;
		Pay("3", "0", "5", "2");
		AssertRefused("找不到付费渠道类型type 5");

		// Filling today's counter to 100 under pay type 100 makes the next SMS pay hit the day
		// limit.
		AndroidApiSdk.m_iPayType = 100;
		AndroidApiSdk.AddDayMoneyLimit(100);
		Pay("3", "0", "100", "2");
		AssertRefused("亲,您今日短信充值额度已用完,请明日再试");
	}

	@Test
	public void smsInfullTypeFollowsTheOperatorAndTheAgentLimits() throws Exception
	{
		Driver.SetSim("46000");
		assertEquals(AndroidApiSdk.INFULL_TYPE_YIDONG_MM, AndroidApiSdk.getSmsInfullType());
		AndroidApiSdk.m_iChargeSubLimit = 1;
		assertEquals(AndroidApiSdk.INFULL_TYPE_YIDONG_JIDI, AndroidApiSdk.getSmsInfullType());
		Driver.SetSim("46001");
		assertEquals(AndroidApiSdk.INFULL_TYPE_LIANTONG, AndroidApiSdk.getSmsInfullType());
		AndroidApiSdk.m_iChargeLimit = 1;
		assertEquals(AndroidApiSdk.INFULL_TYPE_YIDONG_JIDI, AndroidApiSdk.getSmsInfullType());
		AndroidApiSdk.m_iChargeLimit = 2;
		Driver.SetSim("46000");
		assertEquals(AndroidApiSdk.INFULL_TYPE_LIANTONG, AndroidApiSdk.getSmsInfullType());

		AndroidApiSdk.m_iChargeLimit = 0;
		Driver.SetSim("310260");
		assertEquals(-1, AndroidApiSdk.getSmsInfullType());
		Driver.Settle();
		AssertRefused("找不到运营商信息");
	}

	@Test
	public void dayLimitCountsOnlySmsPayUpToOneHundred() throws Exception
	{
		// Only pay type 100 adds to the counter, so 100 under type 1 leaves the limit open. The -5
		// is not counted, since 99 and then 1 reach exactly 100, which closes the limit.
		AndroidApiSdk.m_iPayType = 1;
		AndroidApiSdk.AddDayMoneyLimit(100);
		assertFalse(AndroidApiSdk.CheckSdkPayDayLimit());
		AndroidApiSdk.m_iPayType = 100;
		AndroidApiSdk.AddDayMoneyLimit(-5);
		AndroidApiSdk.AddDayMoneyLimit(99);
		assertFalse(AndroidApiSdk.CheckSdkPayDayLimit());
		AndroidApiSdk.AddDayMoneyLimit(1);
		assertTrue(AndroidApiSdk.CheckSdkPayDayLimit());
	}

	@Test
	public void orderIdAnswersRefuseOrOfferAnotherWayToPay() throws Exception
	{
		// A reply of "ok" with nothing after it gives an order-info error. "er_" shows the text
		// after the prefix, and an unknown prefix such as "zz_" gives a network message.
		AndroidApiSdk.handleOLPayMsg("ok");
		AssertRefused("获取订单号信息异常,请稍后再试");
		AndroidApiSdk.handleOLPayMsg("er_余额不足");
		AssertRefused("余额不足");
		AndroidApiSdk.handleOLPayMsg("zz_1");
		AssertRefused("获取订单号异常,请检查您的网络");

		// For an online pay of type 100, "xe_" shows the server's text as a plain refusal.
		AndroidApiSdk.m_bOLCharge = true;
		AndroidApiSdk.m_iPayType = 100;
		AndroidApiSdk.handleOLPayMsg("xe_今日限额已满");
		AssertRefused("今日限额已满");

		// After mylogin.cf records his_net_game_count=60 and the user fields are set, the same
		// reply also offers another payment method. Accepting it opens the charge page with
		// m_strExtra as userName.
		FileWriter fw = new FileWriter(GlobalMethod.GetSDResPath(m_ctx)+"/mylogin.cf");
		fw.write("[my_login_info]\nhis_net_game_count=60\n");
		fw.close();
		AndroidApiSdk.m_strUserName = "1";
		AndroidApiSdk.m_strExtra = "player";
		AndroidApiSdk.handleOLPayMsg("xe_今日限额已满");
		assertEquals("今日限额已满（使用其他支付方式加送20%星币）", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		Press(AlertDialog.BUTTON_POSITIVE);
		String strUrl = Driver.FindPage(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(strUrl, strUrl.contains("userName=player&"));
	}
}
