/*
 * Sends the broadcasts the telephony system would send, phone state changes and new outgoing
 * calls, and checks what the service does with each call: blocking, logging missed calls,
 * recording within the settings' limits and notifying. EndCallShadow replaces TelecomManager so
 * that rejecting a call only raises a static counter. The @Before method resets that counter and
 * sets the SIM country to fr so numbers convert to +33. Results are read from the CallRecords and
 * Notifications tables, from the recorded-call notification and from the service's private
 * MediaRecorder, reached by reflection. Each scenario keeps the order Android uses: RINGING or a
 * dial, then OFFHOOK when the call is answered, then IDLE when it ends.
 */
package carbone.software.application.privatelifedefender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.widget.Spinner;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.util.ReflectionHelpers;

import com.example.android.trivialdrivesample.util.IabHelper;

/**
 * Registers EndCallShadow so that the service's endCall reaches the counter instead of
 * Robolectric's default TelecomManager shadow.
 */
@Config(shadows = CallRecordingServiceTest.EndCallShadow.class)
public class CallRecordingServiceTest extends AppTestCase
{
	/** Counts the calls that the app ends, as the telephony system would end them. */
	@Implements(TelecomManager.class)
	public static class EndCallShadow extends ShadowTelecomManager
	{
		/**
		 * Static because Robolectric creates the shadow instance itself; reset before each test.
		 */
		static int sEndedCalls = 0;

		@Implementation
		@Override
		public boolean endCall()
		{
			sEndedCalls++;
			// Returning true reports the call as ended.
			return true;
		}
	}

	@Before
	public void setCountry()
	{
		EndCallShadow.sEndedCalls = 0;
		TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// With fr as the SIM country, "06 11 11 11 11" converts to +33611111111, the form in which
		// addNumber stores numbers.
		shadowOf(telephony).setSimCountryIso("fr");
	}

	private static void phoneState(String state, String incomingNumber)
	{
		// A null incomingNumber puts a null extra, which the service logs under the private-number
		// keyword, as the missed-call test shows.
		Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		intent.putExtra(TelephonyManager.EXTRA_STATE, state);
		intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, incomingNumber);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// The delivery is queued on the main looper, and idle runs the receivers before the next
		// step.
		idle();
	}

	private static void dial(String number)
	{
		Intent intent = new Intent(Intent.ACTION_NEW_OUTGOING_CALL);
		intent.putExtra(Intent.EXTRA_PHONE_NUMBER, number);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		idle();
	}

	private static void addNumber(String number, boolean recordIncoming, boolean recordOutgoing, boolean blocked)
	{
		// Adds the number through the database's own list so the running service sees the rule;
		// creation time 0, with a generated description.
		AppDatabase.ApplicationDatabase.getPhoneNumbers().add(new PhoneNumberItem(0, number, "Contact " + number, recordIncoming, recordOutgoing, 0, blocked));
	}

	private static long calls(String where, String... args)
	{
		return count("SELECT COUNT(*) FROM CallRecords WHERE " + where, args);
	}

	private static String notificationText()
	{
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(AppConstants.NOTIFICATION_ID_CALL_RECORDED);
		return (notification == null) ? null : shadowOf(notification).getContentText().toString();
	}

	private static ShadowMediaRecorder recorder()
	{
		// Reads the service's private recorder, so it is called after OFFHOOK, once the service
		// has created it.
		MediaRecorder recorder = ReflectionHelpers.getField(CallRecordingService.RecordingService, "mRecorder");
		return shadowOf(recorder);
	}

	@Test
	public void aBlockedCallerIsRejectedAndLogged()
	{
		startApp();
		addNumber("+33611111111", false, false, true);
		// The caller's number arrives in local form and is matched after conversion to
		// +33611111111.
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "06 11 11 11 11");
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

		assertEquals(1, EndCallShadow.sEndedCalls);
		// callType 1 marks the rejected call, and no row of any other type is logged for it.
		assertEquals(1, calls("callType = 1 AND incoming = 1 AND phoneNumber = '+33611111111'"));
		assertEquals(0, calls("callType <> 1"));
		assertEquals("1 rejected calls, last from +33611111111", notificationText());
	}

	@Test
	public void missedCallsAreLoggedAndNotifiedAsTheSettingsSay()
	{
		startApp();
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "06 22 22 22 22");
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
		// A ringing call with no number is logged under the private-number keyword.
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, null);
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
		assertEquals(0, EndCallShadow.sEndedCalls);
		assertEquals(1, calls("callType = 2 AND phoneNumber = '+33622222222'"));
		assertEquals(1, calls("callType = 2 AND phoneNumber = ?", AppConstants.PRIVATE_PHONE_NUMBER));
		// Both missed calls share one notification, which counts them and names the last caller.
		assertEquals("2 missed calls, last from " + AppConstants.PRIVATE_PHONE_NUMBER, notificationText());

		click(R.id.button_main_settings);
		// After the toggle the third missed call is still logged, while the Notifications row
		// keeps the value 2 it reached with the first two.
		click(R.id.label_show_notification_missed_call);
		click(R.id.button_save);
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "06 33 33 33 33");
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
		assertEquals(3, calls("callType = 2"));
		assertEquals(1, count("SELECT COUNT(*) FROM Notifications WHERE itemType = 2 AND intValue = 2"));
	}

	@Test
	public void anAnsweredCallIsRecordedWithTheSettingsLimits()
	{
		// Owning the premium license keeps the quality, channel and limit controls usable for the
		// checked clicks.
		IabHelper.setOwnedProducts(PurchaseItem.getText(PurchaseItem.LICENSE_PREMIUM));
		startApp();
		// The spinners count from 0, so each constant minus 1 selects its entry.
		click(R.id.button_main_settings);
		((Spinner) currentScreen().findViewById(R.id.audioQuality)).setSelection(AppConstants.AUDIO_RECORDING_QUALITY_3 - 1);
		((Spinner) currentScreen().findViewById(R.id.audioChannels)).setSelection(AppConstants.AUDIO_RECORDING_STEREO - 1);
		// One step up of the incoming duration and one step down of the file size give the limits
		// checked below: 3 × 60 × 1000 ms and 4 × 1024 × 1024 bytes.
		click(R.id.button_next_incoming_duration);
		click(R.id.button_previous_audio_file_size);
		click(R.id.button_save);
		addNumber("+33611111111", true, false, false);

		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+33611111111");
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
		ShadowMediaRecorder recorder = recorder();
		// The recorder takes the call's voice source and writes AAC in MPEG-4, at the table's
		// sample rate for quality 3, with two channels for stereo.
		assertEquals(MediaRecorder.AudioSource.VOICE_CALL, recorder.getAudioSource());
		assertEquals(MediaRecorder.OutputFormat.MPEG_4, recorder.getOutputFormat());
		assertEquals(MediaRecorder.AudioEncoder.AAC, recorder.getAudioEncoder());
		assertEquals(AppConstants.AUDIO_RECORDING_SAMPLE_RATES[AppConstants.AUDIO_RECORDING_QUALITY_3], recorder.getAudioSamplingRate());
		assertEquals(2, recorder.getAudioChannels());
		assertEquals(3 * 60 * 1000, recorder.getMaxDuration());
		assertEquals(4L * 1024 * 1024, recorder.getMaxFileSize());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		assertTrue(recorder.getOutputPath().contains(File.separator + AppConstants.INCOMING_PATH + File.separator));

		// Advancing the clock by 30 s before IDLE makes the stored duration exactly 30000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
		// IDLE releases the recorder and logs the call as type 0 and incoming, with its file under
		// the incoming folder.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
		assertEquals(1, calls("callType = 0 AND incoming = 1 AND duration = 30000 AND fileName LIKE ?", AppConstants.INCOMING_PATH + "/%"));
		assertEquals("1 recorded calls, last with +33611111111", notificationText());
	}

	@Test
	public void outgoingCallsAreRecordedByTheirRuleOrOnRequest()
	{
		startApp();
		addNumber("+33611111111", false, true, false);
		addNumber("+33622222222", false, false, false);

		// The dialled number is stored in converted form; only +33611111111 has the outgoing rule,
		// so the call to +33622222222 leaves no row.
		dial("06 11 11 11 11");
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
		dial("06 22 22 22 22");
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
		assertEquals(1, calls("callType = 0 AND incoming = 0 AND phoneNumber = '+33611111111' AND fileName LIKE ?", AppConstants.OUTGOING_PATH + "/%"));
		assertEquals(0, calls("phoneNumber = '+33622222222'"));

		// "Call and record" from the number's detail screen.
		click(R.id.button_main_phone_number_list);
		// Only the first ten rows are searched; if the number is not among them nothing is
		// clicked, and the next click fails its assertion.
		for (int i = 0; i < 10; i++)
		{
			ViewPhoneNumberRow row = (ViewPhoneNumberRow) rows().getChildAt(i);
			if (row.getData().isPhoneNumber("+33622222222"))
			{
				click(row, R.id.phoneNumberRow);
				break;
			}
		}
		click(R.id.button_phone_and_record);
		// The button starts a call with ACTION_CALL; the test then plays the dial and call states
		// itself, and the call is recorded although the number has no outgoing rule.
		assertEquals(Intent.ACTION_CALL, shadowOf(mActivity).getNextStartedActivity().getAction());
		dial("+33622222222");
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
		assertEquals(1, calls("callType = 0 AND incoming = 0 AND phoneNumber = '+33622222222'"));
	}

	/** Plays a recorded call on its detail screen: a ringing call that reaches the screen stops it. */
	private void aRingingCallStopsPlayback() throws Exception
	{
		soundFile();
		// Stores a 65000 ms incoming record that uses the prepared sound file; the test opens the
		// last row of the list, expecting it to be this record.
		AppDatabase.ApplicationDatabase.addCallRecord(System.currentTimeMillis(), "+33611111111", 0, true, 65000, SOUND_FILE);
		click(R.id.button_main_call_record_list);
		click(rows().getChildAt(rows().getChildCount() - 1), R.id.callRecordRow);
		click(R.id.button_play);
		// The detail screen's private player is read by reflection to check that it is playing.
		MediaPlayer player = ReflectionHelpers.getField(currentScreen(), "mMediaPlayer");
		assertTrue(player.isPlaying());

		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "06 22 22 22 22");
		// The ringing broadcast reaches the open screen, which drops its player and enables Play
		// again.
		assertNull(ReflectionHelpers.getField(currentScreen(), "mMediaPlayer"));
		assertTrue(currentScreen().findViewById(R.id.button_play).isEnabled());
	}

	@Test
	public void serviceEventsReachTheOpenScreen() throws Exception
	{
		startApp();
		aRingingCallStopsPlayback();
	}

	@Test
	public void theServiceStartsWithThePhoneAndTheAppJoinsIt() throws Exception
	{
		// No activity is built yet, so after the new process only the boot broadcast can start the
		// service.
		newProcess();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		Intent serviceIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(CallRecordingService.class.getName(), serviceIntent.getComponent().getClassName());
		// Built from the intent the boot receiver started, with no activity bound.
		mService = Robolectric.buildService(CallRecordingService.class, serviceIntent).create().startCommand(0, 1);
		addNumber("+33633333333", false, false, true);
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "06 33 33 33 33");
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
		// Blocking works with the service alone.
		assertEquals(1, EndCallShadow.sEndedCalls);
		assertEquals(1, calls("callType = 1 AND phoneNumber = '+33633333333'"));

		mController = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
		mActivity = mController.get();
		idle();
		// The activity joins the running service and starts no second one.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		// The playback check then passes with this activity as well.
		aRingingCallStopsPlayback();
	}
}
