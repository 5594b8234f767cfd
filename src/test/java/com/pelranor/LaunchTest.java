/*
 * Robolectric test that launches PokerActivity through Driver. It checks that the main context and
 * the channel's activity are that activity, that the pay handler exists, that the agent ID read at
 * launch is 1001, and that the third-party pay type is the web pay type.
 */
package com.pelranor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.pelranor.common.AndroidApiSdk;
import com.pelranor.sdk.SkyPay;
import com.pelranor.stub.Driver;
import com.pelranor.yz.PokerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void launchSetsUpTheChannelAndReadsTheAgentSettings() throws Exception
	{
		PokerActivity activity = Driver.Launch();
		assertSame(activity, AndroidApiSdk.m_MainContext);
		assertSame(activity, SkyPay.m_mainActivity);
		assertNotNull(AndroidApiSdk.handlerMsg);
		assertEquals(1001, AndroidApiSdk.m_iAgentID);
		assertEquals(AndroidApiSdk.WEB_PAY_TYPE, AndroidApiSdk.m_iThirdInfullType);
	}
}
