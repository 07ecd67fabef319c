package carbone.software.application.privatelifedefender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class StartTest extends AppTestCase
{
	@Test
	public void theMainScreenOpensEachScreenAndBackReturnsToIt()
	{
		startApp();
		assertTrue(currentScreen() instanceof ViewMain);
		assertEquals(mActivity.getString(R.string.text_informations),
			((TextView) currentScreen().findViewById(R.id.informationText)).getText().toString());
		assertTrue(CallRecordingService.RecordingService.getState() == CallRecordingService.STATE_IDLE);

		int[] buttons = { R.id.button_main_phone_number_list, R.id.button_main_call_record_list, R.id.button_main_buy, R.id.button_main_settings };
		Class<?>[] screens = { ViewPhoneNumberList.class, ViewCallRecordList.class, ViewPurchaseList.class, ViewSettings.class };
		for (int i = 0; i < buttons.length; i++)
		{
			click(buttons[i]);
			assertEquals(screens[i], currentScreen().getClass());
			back();
			assertTrue(currentScreen() instanceof ViewMain);
		}

		int[] menuItems = { R.id.menu_item_phone_number_list, R.id.menu_item_settings, R.id.menu_item_log };
		Class<?>[] menuScreens = { ViewPhoneNumberList.class, ViewSettings.class, ViewLog.class };
		for (int i = 0; i < menuItems.length; i++)
		{
			assertTrue(shadowOf(mActivity).clickMenuItem(menuItems[i]));
			idle();
			assertEquals(menuScreens[i], currentScreen().getClass());
			back();
			assertTrue(currentScreen() instanceof ViewMain);
		}
	}

	@Test
	public void aClosedActivityLeavesTheServiceAndTheLog()
	{
		startApp();
		shadowOf(mActivity).clickMenuItem(R.id.menu_item_log);
		idle();
		View log = currentScreen();
		mController.pause().stop().destroy();
		assertFalse(((List<?>) ReflectionHelpers.getField(mService.get(), "mListeners")).contains(mActivity));
		assertFalse(((List<?>) ReflectionHelpers.getField(AppLog.ApplicationLog, "mListeners")).contains(log));
	}
}
