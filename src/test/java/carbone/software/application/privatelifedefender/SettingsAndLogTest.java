package carbone.software.application.privatelifedefender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;

public class SettingsAndLogTest extends AppTestCase
{
	private void openSettings()
	{
		click(R.id.button_main_settings);
		assertTrue(currentScreen() instanceof ViewSettings);
	}

	private String shown(int id)
	{
		return ((TextView) currentScreen().findViewById(id)).getText().toString();
	}

	@Test
	public void aSavedSettingIsStoredAndBackAfterARestart()
	{
		startApp();
		openSettings();
		click(R.id.button_previous_incoming_duration);
		click(R.id.label_show_notification_missed_call);
		click(R.id.button_save);

		assertTrue(currentScreen() instanceof ViewMain);
		assertEquals(1, count("SELECT COUNT(*) FROM Settings WHERE callRecordingIncomingDuration = 1 AND showNotificationMissedCall = 0"));

		startApp();
		assertEquals(1, AppSettings.ApplicationSettings.getCallRecordingIncomingDuration());
		assertFalse(AppSettings.ApplicationSettings.isNotificationMissedCallShown());
		openSettings();
		assertEquals("1 min", shown(R.id.incomingDurationValue));
	}

	@Test
	public void aSettingAboveTheFreeLevelAsksForAnUpgradeAndSavesNothing()
	{
		startApp();
		openSettings();
		click(R.id.button_next_outgoing_duration);
		click(R.id.button_save);

		assertTrue(currentScreen() instanceof ViewSettings);
		assertEquals(mActivity.getString(R.string.question_message_low_level_license), dialogText(R.id.textMessage));
		assertEquals(mActivity.getString(R.string.FULL_DESCRIPTION__SET_OUTGOING_CALL_RECORDING_DURATION), dialogText(R.id.textDetail));
		assertEquals(AppConstants.AUDIO_RECORDING_DEFAULT_OUTGOING_DURATION, AppSettings.ApplicationSettings.getCallRecordingOutgoingDuration());
		assertEquals(0, count("SELECT COUNT(*) FROM Settings WHERE callRecordingOutgoingDuration <> ?", String.valueOf(AppConstants.AUDIO_RECORDING_DEFAULT_OUTGOING_DURATION)));

		backKeepsTheQuestion();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(currentScreen() instanceof ViewPurchaseList);
	}

	@Test
	public void backWithUnsavedChangesAsksToDiscardThem()
	{
		startApp();
		openSettings();
		click(R.id.button_previous_audio_file_size);
		back();
		assertTrue(currentScreen() instanceof ViewSettings);
		assertEquals(mActivity.getString(R.string.question_message_discard_changes), dialogText(R.id.textMessage));

		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(currentScreen() instanceof ViewMain);
		assertEquals(AppConstants.AUDIO_RECORDING_DEFAULT_FILE_SIZE, AppSettings.ApplicationSettings.getCallRecordingMaxFileSize());
	}

	@Test
	public void theLogScreenShowsTheLogAndClearsIt()
	{
		startApp();
		AppLog.logError("Caller", "method", "Something went wrong.");
		shadowOf(mActivity).clickMenuItem(R.id.menu_item_log);
		idle();
		assertTrue(shown(R.id.text_log_content).contains("ERROR Caller.method: Something went wrong."));

		click(R.id.button_log_clear);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("", shown(R.id.text_log_content));
	}
}
