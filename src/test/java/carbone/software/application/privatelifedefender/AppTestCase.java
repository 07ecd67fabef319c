/*
 * Gives the test classes one shared way to boot the app and act on it. startApp first stops any
 * earlier run and nulls the static singletons, then builds the activity and the service and
 * connects the bindings, and stopApp tears the same pieces down after each test. The helpers act
 * like a user. click finds a control on the screen the ViewFlipper shows, clicks it only if it can
 * be clicked, then idles the main looper so its effects land before the next assertion. dialog and
 * answer work on the latest alert dialog, and count reads the database directly with SQL.
 */
package carbone.software.application.privatelifedefender;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;

import com.example.android.trivialdrivesample.util.IabHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the app as Android does (the activity, then the service that it starts) and drives its
 * screens. The app keeps its singletons in static fields, which live as long as the process: a
 * new start here clears them, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase
{
	/**
	 * A path relative to the app's storage; soundFile turns it into a real file through AppTools.
	 */
	protected static final String SOUND_FILE = AppConstants.INCOMING_PATH + "/call.m4a";

	protected ActivityController<MainActivity> mController;
	protected MainActivity mActivity;
	protected ServiceController<CallRecordingService> mService;

	/**
	 * Runs before each test so that store state set by an earlier test, such as owned products or
	 * accepted purchases, and its log do not leak into the next one.
	 */
	@Before
	public void resetStore()
	{
		IabHelper.setOwnedProducts();
		IabHelper.setPurchasesAccepted(false);
		AppLog.clearLog();
	}

	@After
	public void stopApp()
	{
		// mController is null when startApp never ran, and then nothing is torn down.
		if (mController != null)
		{
			// Skips the activity's lifecycle steps when a test has already destroyed it.
			if (!mActivity.isDestroyed())
				mController.pause().stop().destroy();
			mService.destroy();
			// Closed here, before newProcess drops the reference to it.
			AppDatabase.ApplicationDatabase.close();
			mController = null;
		}
	}

	/** Clears the app's singletons, as a new process would. */
	protected void newProcess()
	{
		// Calls stopApp first, so the singletons are dropped only after the pieces that use them
		// are shut down.
		stopApp();
		AppDatabase.ApplicationDatabase = null;
		AppLicense.ApplicationLicense = null;
		AppSettings.ApplicationSettings = null;
		CallRecordingService.RecordingService = null;
	}

	protected MainActivity startApp()
	{
		newProcess();
		mController = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
		mActivity = mController.get();
		// The activity starts the service itself, but Robolectric only records the intent, so the
		// service is built here from that same intent.
		Intent serviceIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		mService = Robolectric.buildService(CallRecordingService.class, serviceIntent).create().startCommand(0, 1);
		// Android connects the activity's binding once the service exists.
		for (ServiceConnection connection : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections())
			connection.onServiceConnected(serviceIntent.getComponent(), mService.get().onBind(serviceIntent));
		// Lets the work posted by the connection callbacks run before startApp returns the
		// activity.
		idle();
		return mActivity;
	}

	/** A recorded call's sound file, which Robolectric's media player can play. */
	protected static File soundFile() throws Exception
	{
		File file = AppTools.getIoFile(SOUND_FILE);
		// Creates the folders and an empty file; the player takes the length from the media info
		// registered next, 65000 ms with no preparation delay.
		file.getParentFile().mkdirs();
		file.createNewFile();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppTools.getIoFilePath(SOUND_FILE)), new ShadowMediaPlayer.MediaInfo(65000, 0));
		return file;
	}

	protected static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected View currentScreen()
	{
		return ((ViewFlipper) mActivity.findViewById(R.id.view_flipper)).getCurrentView();
	}

	/** The rows of the current list screen. */
	protected LinearLayout rows()
	{
		return (LinearLayout) currentScreen().findViewById(R.id.layout_list_content);
	}

	/** Clicks a control of the current screen as a user would: only a visible, enabled one. */
	protected void click(int id)
	{
		click(currentScreen(), id);
	}

	protected static void click(View parent, int id)
	{
		View view = parent.findViewById(id);
		assertNotNull("no view " + id, view);
		// Throws unless the view is shown and enabled, so a click on a disabled control fails the
		// test.
		shadowOf(view).checkedPerformClick();
		idle();
	}

	protected void back()
	{
		// Sends Back straight to the activity's handler, with a null event.
		mActivity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		idle();
	}

	protected static AlertDialog dialog()
	{
		// The most recent alert dialog; the test fails at once if none has been shown.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog", dialog);
		return dialog;
	}

	protected static String dialogText(int id)
	{
		return ((TextView) dialog().findViewById(id)).getText().toString();
	}

	/** Back on an open question: it stays open, since only its buttons end what asked it. */
	protected static void backKeepsTheQuestion()
	{
		dialog().onBackPressed();
		idle();
		assertTrue(dialog().isShowing());
	}

	protected static void answer(int button)
	{
		dialog().getButton(button).performClick();
		idle();
	}

	protected static long count(String sql, String... args)
	{
		// Opens a connection of its own to the app's database file, apart from the app's
		// singleton, and closes it once the value is read.
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase(AppDatabase.DATABASE_NAME, 0, null);
		try (Cursor cursor = db.rawQuery(sql, args))
		{
			// Reads the first column of the first row, so sql must return one value, as SELECT
			// COUNT(*) does.
			cursor.moveToFirst();
			return cursor.getLong(0);
		}
		finally
		{
			db.close();
		}
	}
}
