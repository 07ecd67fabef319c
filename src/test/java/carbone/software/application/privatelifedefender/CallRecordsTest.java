package carbone.software.application.privatelifedefender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

public class CallRecordsTest extends AppTestCase
{
	private static final long DAY = 24L * 3600 * 1000;

	/** Stores a call in the table, as the service does, before the app reads it. */
	private static void storeCall(long creationTime, String number, int callType, String fileName)
	{
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase(AppDatabase.DATABASE_NAME, 0, null);
		ContentValues values = new ContentValues();
		values.put("unicKey", creationTime);
		values.put("creationTime", creationTime);
		values.put("phoneNumber", number);
		values.put("callType", callType);
		values.put("incoming", 1);
		values.put("duration", 65000);
		values.put("fileName", fileName);
		db.insert("CallRecords", null, values);
		db.close();
	}

	/** Opens the call list, then the call shown in its first row. */
	private void openFirstCall()
	{
		click(R.id.button_main_call_record_list);
		for (int i = 0; i < rows().getChildCount(); i++)
		{
			if (rows().getChildAt(i) instanceof ViewCallRecordRow)
			{
				click(rows().getChildAt(i), R.id.callRecordRow);
				break;
			}
		}
		assertTrue(currentScreen() instanceof ViewCallRecordDetail);
	}

	@Test
	public void callsShowUnderTheirDayHeaders()
	{
		startApp();
		long now = System.currentTimeMillis();
		storeCall(now - 30 * DAY, "+33611111111", 2, "");
		storeCall(now - 3 * DAY, "+33622222222", 1, "");
		storeCall(now - DAY, "+33633333333", 2, "");
		storeCall(now - 1, "+33644444444", 2, "");
		storeCall(now, "+33655555555", 2, "");

		click(R.id.button_main_call_record_list);
		String weekday = new SimpleDateFormat("EEEE").format(new Date(now - 3 * DAY));
		String[] expected = { new SimpleDateFormat("yyyy-MM-dd").format(new Date(now - 30 * DAY)), "+33611111111",
			weekday, "+33622222222", mActivity.getString(R.string.text_yesterday), "+33633333333",
			mActivity.getString(R.string.text_today), "+33644444444", "+33655555555" };
		assertEquals(expected.length, rows().getChildCount());
		for (int i = 0; i < expected.length; i++)
		{
			View row = rows().getChildAt(i);
			int id = (row instanceof ViewCallRecordRowSeparator) ? R.id.messageText : R.id.phoneNumber;
			assertTrue(expected[i] + " at " + i, ((TextView) row.findViewById(id)).getText().toString().equalsIgnoreCase(expected[i]));
		}
	}

	@Test
	public void aRecordedCallPlaysStopsAndIsSentByEmail() throws Exception
	{
		soundFile();
		startApp();
		storeCall(System.currentTimeMillis(), "+33611111111", 0, SOUND_FILE);
		openFirstCall();

		click(R.id.button_play);
		MediaPlayer player = ReflectionHelpers.getField(currentScreen(), "mMediaPlayer");
		assertTrue(player.isPlaying());
		assertFalse(currentScreen().findViewById(R.id.button_play).isEnabled());

		click(R.id.button_stop);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertTrue(currentScreen().findViewById(R.id.button_play).isEnabled());

		click(R.id.button_send);
		Intent chooser = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("audio/mp4", email.getType());
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("01:05"));
		Uri attachment = email.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("file", attachment.getScheme());
		assertEquals(AppTools.getIoFile(SOUND_FILE).getAbsolutePath(), attachment.getPath());
	}

	@Test
	public void anUnknownCallerCanBeAddedAsANumber()
	{
		startApp();
		storeCall(System.currentTimeMillis(), "+33699999999", 2, "");
		openFirstCall();

		click(R.id.button_add_contact);
		assertTrue(currentScreen() instanceof ViewPhoneNumberDetail);
		assertEquals("+33699999999", ((EditText) currentScreen().findViewById(R.id.phoneNumber)).getText().toString());
	}

	@Test
	public void aDeletedCallLeavesTheListTheTableAndItsSoundFile() throws Exception
	{
		File file = soundFile();
		startApp();
		storeCall(System.currentTimeMillis(), "+33611111111", 0, SOUND_FILE);
		click(R.id.button_main_call_record_list);
		assertEquals(2, rows().getChildCount());

		click(R.id.button_delete);
		click(rows().getChildAt(1), R.id.rowSelection);
		click(R.id.button_validate);
		backKeepsTheQuestion();
		answer(DialogInterface.BUTTON_POSITIVE);

		assertEquals(0, rows().getChildCount());
		assertEquals(0, count("SELECT COUNT(*) FROM CallRecords"));
		assertFalse(file.exists());
	}
}
