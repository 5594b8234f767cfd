package com.pelranor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.pelranor.common.AndroidApiSdk;
import com.pelranor.sdk.SkyPay;
import com.pelranor.yz.PokerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void launchSetsUpTheChannelAndReadsTheAgentSettings()
	{
		PokerActivity activity = Robolectric.buildActivity(PokerActivity.class).setup().get();
		assertSame(activity, AndroidApiSdk.m_MainContext);
		assertSame(activity, SkyPay.m_mainActivity);
		assertNotNull(AndroidApiSdk.handlerMsg);
		assertEquals(1001, AndroidApiSdk.m_iAgentID);
		assertEquals(AndroidApiSdk.WEB_PAY_TYPE, AndroidApiSdk.m_iThirdInfullType);
	}
}
