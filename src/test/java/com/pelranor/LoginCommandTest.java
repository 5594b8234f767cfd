/*
 * Robolectric tests of AndroidApiSdk login and command routing. Results are observed through
 * ShadowEngine's list of calls into the engine, the default SharedPreferences and the started
 * activity intents.
 */
package com.pelranor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.pelranor.common.AndroidApiSdk;
import com.pelranor.common.GlobalMethod;
import com.pelranor.stub.Driver;
import com.pelranor.stub.ShadowEngine;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginCommandTest {
	@Test
	public void loginResubmitsTheDelayedOrderAndTellsTheEngine() throws Exception
	{
		Context ctx = Driver.Launch();
		// A delayed order ID is stored before login. While the engine's charge check is
		// unconfirmed, the ID stays stored after login.
		GlobalMethod.SetSharedPreferencesStr(ctx, "key_str_delay_orderid", "10086");
		AndroidApiSdk.sdkLogin("1", "player", "secret", "sess", "");
		Driver.Settle();
		assertEquals("10086", GlobalMethod.GetSharedPreferencesStr(ctx, "key_str_delay_orderid"));

		ShadowEngine.m_listTold.clear();
		// Once the charge is confirmed, the order is reported before the login and the stored ID
		// is cleared to "". The login line carries the agent ID 1001 in place of the fifth
		// parameter.
		ShadowEngine.m_bChargeConfirmed = true;
		AndroidApiSdk.sdkLogin("2", "player", "secret", "sess", "");
		Driver.Settle();
		assertEquals(Arrays.asList("nativeCallbackChargeOK 10086 -> ok_", "nativeCallBackSdkLogin 2,player,secret,sess,1001"), ShadowEngine.m_listTold);
		assertEquals("", GlobalMethod.GetSharedPreferencesStr(ctx, "key_str_delay_orderid"));
	}

	@Test
	public void openTelephoneOpensTheDiallerAndOtherCommandsGoToTheChannel() throws Exception
	{
		Driver.Launch();
		// open_telephone returns "1" and starts a dial intent for the number in the second
		// parameter. An unknown command such as "share" falls through to the channel, which
		// returns "0".
		assertEquals("1", AndroidApiSdk.sdkCommand("open_telephone", "10086", "", "", ""));
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, intent.getAction());
		assertEquals("tel:10086", intent.getDataString());
		assertEquals("0", AndroidApiSdk.sdkCommand("share", "", "", "", ""));
	}
}
