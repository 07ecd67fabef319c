/*
 * An Android service that follows the phone's call states through one broadcast receiver and turns
 * them into call records, recordings and notifications. Outgoing-call and phone-state broadcasts
 * drive mState through idle, ringing, dialing and in call. mIncoming, mRejected, mRecordRequested,
 * mFileName and the start times carry one call's facts from ringing or dialing, through off-hook,
 * to idle, where the record is written to the database. The recorder starts at off-hook and stops
 * at idle or when a limit is reached.
 */
package carbone.software.application.privatelifedefender;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Watches the phone: blocks, records and logs each call by the rules of its number, and posts a
 * notification as the settings ask. The activity reaches it through the static RecordingService.
 */
public class CallRecordingService extends Service
{
	public interface Listener
	{
		public void onBroadcastEvent(CallRecordingService sender);
		public void onIncomingCallDetected(CallRecordingService sender);
		public void onIncomingCallRecording(CallRecordingService sender);
		public void onIncomingCallRecorded(CallRecordingService sender);
		public void onOutgoingCallDetected(CallRecordingService sender);
		public void onOutgoingCallRecording(CallRecordingService sender);
		public void onOutgoingCallRecorded(CallRecordingService sender);
		public void onIncomingCallRejected(CallRecordingService sender);
		public void onIncomingCallMissed(CallRecordingService sender);
	}

	public static final String CLASS_NAME = CallRecordingService.class.getName();

	/**
	 * Set in onCreate and cleared in onDestroy only if it still points to this instance, so a
	 * newer instance is not lost.
	 */
	public static CallRecordingService RecordingService = null;

	/**
	 * The values of mState, readable through getState.
	 */
	public static final int STATE_IDLE = 0;
	public static final int STATE_RINGING = 1;
	public static final int STATE_DIALING = 2;
	public static final int STATE_IN_CALL = 3;

	/**
	 * Internal codes that choose which Listener method notifyListeners calls.
	 */
	private static final int EVENT_INCOMING_CALL_DETECTED = 1;
	private static final int EVENT_INCOMING_CALL_RECORDING = 2;
	private static final int EVENT_INCOMING_CALL_RECORDED = 3;
	private static final int EVENT_OUTGOING_CALL_DETECTED = 4;
	private static final int EVENT_OUTGOING_CALL_RECORDING = 5;
	private static final int EVENT_OUTGOING_CALL_RECORDED = 6;
	private static final int EVENT_INCOMING_CALL_REJECTED = 7;
	private static final int EVENT_INCOMING_CALL_MISSED = 8;

	private AppDatabase mDatabase = null;
	private ArrayList<Listener> mListeners = new ArrayList<Listener>();

	private int mState = STATE_IDLE;
	/**
	 * True for a call that started by ringing. It chooses the folder, the duration limit and the
	 * event reported at hang-up.
	 */
	private boolean mIncoming = false;
	/**
	 * Set when a ringing call is blocked, so the off-hook and idle states that follow treat it
	 * neither as answered nor as missed.
	 */
	private boolean mRejected = false;
	/**
	 * The stored form from toStoredNumber: an international number, the private keyword, or the
	 * trimmed raw text when conversion fails.
	 */
	private String mPhoneNumber = "";
	/**
	 * Wall-clock start, set at ringing and set again at answer. A missed or rejected call keeps
	 * its ring time, and an answered call gets its answer time.
	 */
	private long mCallStartTime = 0;
	/** The same moment on the clock that wall-clock changes don't move, for the duration. */
	private long mCallStartElapsed = 0;
	/** The call is to be recorded; mRecorder is null when the recorder could not start. */
	private boolean mRecordRequested = false;
	private MediaRecorder mRecorder = null;
	/**
	 * A relative file name, set only once the recorder has started. A non-empty value at hang-up
	 * is what marks the call as recorded.
	 */
	private String mFileName = "";

	/**
	 * Starts the service when the phone starts, so that calls are handled before the app is opened.
	 */
	public static class BootReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Only starts the service; the service registers its own receiver in onCreate.
			context.startService(new Intent(context, CallRecordingService.class));
		}
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it receives only while the service
	 * lives. Every exception is logged, so one bad broadcast does not stop later ones.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{
				if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction()))
				{
					// The dialled number arrives before any off-hook state, which is how onOffHook
					// tells an outgoing call (DIALING) from an answered one.
					onOutgoingCall(intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
				}
				else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction()))
				{
					onPhoneState(intent.getStringExtra(TelephonyManager.EXTRA_STATE), intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
				}
			}
			catch (Exception e)
			{
				AppLog.logException(CLASS_NAME, "onReceive", "Can not process the phone event.", e.toString());
			}
		}
	};

	@Override
	public void onCreate()
	{
		super.onCreate();
		RecordingService = this;
		mDatabase = AppDatabase.createDatabase(this);
		IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		registerReceiver(mReceiver, filter);
		AppLog.logInfo("Call recording service created.");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// START_STICKY asks the system to recreate the service if it is killed, so calls keep
		// being watched.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Every bind gets a new binder that holds this service.
		return new CallRecordingServiceBinder(this);
	}

	@Override
	public void onDestroy()
	{
		unregisterReceiver(mReceiver);
		// A recording that is still running here is stopped and released, but no call record is
		// written for it.
		stopRecorder();
		if (RecordingService == this)
		{
			RecordingService = null;
		}
		super.onDestroy();
	}

	public int getState()
	{
		return mState;
	}

	public void addListener(Listener listener)
	{
		if (!mListeners.contains(listener))
		{
			mListeners.add(listener);
		}
	}

	public void removeListener(Listener listener)
	{
		mListeners.remove(listener);
	}

	// ---------------------------------------------------------------------------------------------
	// Phone events

	private void onOutgoingCall(String phoneNumber)
	{
		// No start time is set here; onOffHook sets it when the call connects. A dial that never
		// connects leaves no record, because onIdle only logs the ringing and in-call states.
		mState = STATE_DIALING;
		mIncoming = false;
		mRejected = false;
		mPhoneNumber = toStoredNumber(phoneNumber);
		notifyListeners(EVENT_OUTGOING_CALL_DETECTED);
	}

	private void onPhoneState(String state, String incomingNumber)
	{
		if (TelephonyManager.EXTRA_STATE_RINGING.equals(state))
		{
			onRinging(incomingNumber);
		}
		else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state))
		{
			onOffHook();
		}
		else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state))
		{
			onIdle();
		}
	}

	private void onRinging(String incomingNumber)
	{
		mState = STATE_RINGING;
		mIncoming = true;
		mRejected = false;
		mPhoneNumber = toStoredNumber(incomingNumber);
		// Set before the block check, so a rejected or missed record carries the ring time.
		setCallStart();
		notifyListeners(EVENT_INCOMING_CALL_DETECTED);

		// Block rules come from the number itself when the table holds it, and from the unknown
		// entry otherwise.
		if (mDatabase.isPhoneNumberBlockedForIncomingCall(toRuleNumber(mPhoneNumber)))
		{
			// Set before the call is ended, so the idle state that follows is not counted as a
			// missed call.
			mRejected = true;
			endCall();
			// Rejected calls are stored with zero duration and no file.
			mDatabase.addCallRecord(mCallStartTime, mPhoneNumber, CallRecordItem.CALL_REJECTED, true, 0, "");
			showNotification(NotificationItem.CALL_REJECTED);
			notifyListeners(EVENT_INCOMING_CALL_REJECTED);
		}
	}

	private void onOffHook()
	{
		// A ringing call marked as rejected is never treated as answered here, even if the phone
		// goes off-hook.
		if ((mState == STATE_RINGING) && !mRejected)
		{
			// The incoming call is answered.
			mState = STATE_IN_CALL;
			setCallStart();
			// Incoming rules also go through toRuleNumber, so an unlisted caller follows the
			// unknown entry.
			if (mDatabase.recordIncomingCall(toRuleNumber(mPhoneNumber)))
			{
				startRecording();
				notifyListeners(EVENT_INCOMING_CALL_RECORDING);
			}
		}
		else if (mState == STATE_DIALING)
		{
			mState = STATE_IN_CALL;
			setCallStart();
			// The number itself first: that also answers a pending "call and record" request.
			boolean bRecord = mDatabase.recordOutgoingCall(mPhoneNumber);
			// Falls back to the unknown entry only for numbers absent from the table; a listed
			// number whose rule says no is not recorded.
			if (!bRecord && !mDatabase.isPhoneNumberExist(mPhoneNumber))
			{
				bRecord = mDatabase.recordOutgoingCall(AppConstants.UNKNOWN_PHONE_NUMBER);
			}
			if (bRecord)
			{
				startRecording();
				notifyListeners(EVENT_OUTGOING_CALL_RECORDING);
			}
		}
	}

	private void onIdle()
	{
		// The old state is read before the reset, so every idle ends the call whichever branch
		// runs.
		int iState = mState;
		mState = STATE_IDLE;
		// A ring that ends without going off-hook is a missed call, unless it was rejected.
		if ((iState == STATE_RINGING) && !mRejected)
		{
			mDatabase.addCallRecord(mCallStartTime, mPhoneNumber, CallRecordItem.CALL_MISSED, true, 0, "");
			showNotification(NotificationItem.CALL_MISSED);
			notifyListeners(EVENT_INCOMING_CALL_MISSED);
		}
		else if ((iState == STATE_IN_CALL) && mRecordRequested)
		{
			// Cleared so the next call starts without a pending recording request.
			mRecordRequested = false;
			// Read before stopRecorder. The name exists only if the recorder started, even if a
			// limit stopped it early.
			boolean bRecorded = (mFileName.length() > 0);
			stopRecorder();
			// The duration comes from the elapsed clock, from answer to hang-up. For example, a
			// start at 10 000 and an idle at 75 500 stores 65 500 ms.
			long lDuration = SystemClock.elapsedRealtime() - mCallStartElapsed;
			if (bRecorded)
			{
				mDatabase.addCallRecord(mCallStartTime, mPhoneNumber, CallRecordItem.CALL_RECORDED, mIncoming, lDuration, mFileName);
				showNotification(NotificationItem.CALL_RECORDED);
				notifyListeners(mIncoming ? EVENT_INCOMING_CALL_RECORDED : EVENT_OUTGOING_CALL_RECORDED);
			}
			else
			{
				// A call that was meant to be recorded but whose recorder never started is still
				// logged, as CALL_NOT_RECORDED, with no file and no notification.
				mDatabase.addCallRecord(mCallStartTime, mPhoneNumber, CallRecordItem.CALL_NOT_RECORDED, mIncoming, lDuration, "");
			}
		}
		// Reset on every idle, so an old name can not mark the next call as recorded.
		mFileName = "";
	}

	private void setCallStart()
	{
		mCallStartTime = System.currentTimeMillis();
		mCallStartElapsed = SystemClock.elapsedRealtime();
	}

	/**
	 * Stored numbers are in international form; a withheld number is the private keyword.
	 */
	private String toStoredNumber(String phoneNumber)
	{
		if ((phoneNumber == null) || (phoneNumber.trim().length() == 0))
		{
			// A missing or blank number, as for a withheld caller, is stored as the private
			// keyword.
			return AppConstants.PRIVATE_PHONE_NUMBER;
		}
		String strNumber = AppTools.convertPhoneNumberToInternational(this, phoneNumber);
		// Text that is not a phone number is kept trimmed, as received, instead of being dropped.
		return (strNumber == null) ? phoneNumber.trim() : strNumber;
	}

	/**
	 * The rules of a number that the table does not hold are those of the unknown entry.
	 */
	private String toRuleNumber(String phoneNumber)
	{
		return mDatabase.isPhoneNumberExist(phoneNumber) ? phoneNumber : AppConstants.UNKNOWN_PHONE_NUMBER;
	}

	private void endCall()
	{
		try
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
			{
				((TelecomManager) getSystemService(Context.TELECOM_SERVICE)).endCall();
				AppLog.logInfo("Incoming call from " + mPhoneNumber + " rejected.");
			}
			else
			{
				AppLog.logError(CLASS_NAME, "endCall", "This Android version can not end a call.");
			}
		}
		catch (Exception e)
		{
			AppLog.logException(CLASS_NAME, "endCall", "Can not end the call.", e.toString());
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Recording

	/**
	 * Records the call's audio with the settings' quality, channels and limits. Reaching a limit
	 * stops the recorder; the record is still stored at hang-up. When the recorder can not start,
	 * mFileName stays empty and the hang-up stores a call without a file.
	 */
	private void startRecording()
	{
		// Set before any step that can fail, so onIdle still writes a record for the call when the
		// recorder does not start.
		mRecordRequested = true;
		mFileName = "";
		AppSettings settings = AppSettings.ApplicationSettings;
		String strFolder = mIncoming ? AppConstants.INCOMING_PATH : AppConstants.OUTGOING_PATH;
		// The name is the call's start time to the second, for example one ending in _140509.m4a
		// for a call that starts at 14:05:09.
		String strFileName = strFolder + File.separator + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(mCallStartTime)) + ".m4a";
		try
		{
			File file = AppTools.getIoFile(strFileName);
			// Creates the incoming or outgoing folder, and the app folder above it, when they are
			// missing.
			file.getParentFile().mkdirs();
			int iMinutes = mIncoming ? settings.getCallRecordingIncomingDuration() : settings.getCallRecordingOutgoingDuration();

			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_CALL);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			// The quality setting is an index into the sample-rate table. An index outside it
			// throws, and the catch below logs that.
			mRecorder.setAudioSamplingRate(AppConstants.AUDIO_RECORDING_SAMPLE_RATES[settings.getCallRecordingAudioQuality()]);
			mRecorder.setAudioChannels(settings.getCallRecordingAudioChannels());
			// Minutes to milliseconds: for example, 30 minutes gives 30*60*1000 = 1 800 000 ms.
			mRecorder.setMaxDuration(iMinutes * 60 * 1000);
			// Megabytes to bytes in long arithmetic: for example, 5 gives 5*1024*1024 = 5 242 880
			// bytes.
			mRecorder.setMaxFileSize(settings.getCallRecordingMaxFileSize() * 1024L * 1024L);
			mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener()
			{
				@Override
				public void onInfo(MediaRecorder recorder, int what, int extra)
				{
					if ((what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED)
						|| (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED))
					{
						AppLog.logInfo("Recording limit reached.");
						// The recorder stops here, but mFileName stays set, so the hang-up still
						// stores the shortened recording as a recorded call.
						stopRecorder();
					}
				}
			});
			mRecorder.setOutputFile(file.getAbsolutePath());
			mRecorder.prepare();
			mRecorder.start();
			// Set only after start has succeeded; this is the mark onIdle uses to recognise a
			// recorded call.
			mFileName = strFileName;
			AppLog.logInfo("Recording of the call with " + mPhoneNumber + " started.");
		}
		catch (Exception e)
		{
			AppLog.logException(CLASS_NAME, "startRecording", "Can not record the call.", e.toString());
			// Releases a recorder that was created but could not be configured, prepared or
			// started.
			stopRecorder();
		}
	}

	/**
	 * Synchronized, so stop and release run as one step for whichever caller gets here first:
	 * hang-up, a reached limit, a start failure or onDestroy. Because the field is nulled, later
	 * calls do nothing.
	 */
	private synchronized void stopRecorder()
	{
		if (mRecorder != null)
		{
			try
			{
				// stop can throw, for example when nothing was recorded; release still runs and
				// the field is still cleared.
				mRecorder.stop();
			}
			catch (Exception e)
			{
				AppLog.logException(CLASS_NAME, "stopRecorder", "Can not stop the recorder.", e.toString());
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Notifications

	/**
	 * Counts the call in the database's notifications, when the settings show that type, and
	 * posts one notification that says how many there are and the last number.
	 */
	private void showNotification(int notificationType)
	{
		try
		{
			AppSettings settings = AppSettings.ApplicationSettings;
			int iText;
			int iIcon;
			// Any type other than recorded or missed is handled as rejected.
			switch (notificationType)
			{
				case NotificationItem.CALL_RECORDED:
					if (!settings.isNotificationRecordedCallShown())
						return;
					iText = R.string.notification_recorded_calls;
					iIcon = R.drawable.icon_recorded;
					break;
				case NotificationItem.CALL_MISSED:
					if (!settings.isNotificationMissedCallShown())
						return;
					iText = R.string.notification_missed_calls;
					iIcon = R.drawable.icon_missed_call;
					break;
				default:
					if (!settings.isNotificationRejectedCallShown())
						return;
					iText = R.string.notification_rejected_calls;
					iIcon = R.drawable.icon_rejected_call;
					break;
			}

			NotificationList notifications = mDatabase.getNotifications();
			// One counter per type. The first call of a type makes an item with a count of 1; each
			// later call adds one and replaces the number with the latest one.
			NotificationItem item = notifications.getByType(notificationType);
			if (item == null)
			{
				item = new NotificationItem(notificationType, 1, mPhoneNumber);
				notifications.add(item);
			}
			else
			{
				item.setIntValue(item.getIntValue() + 1);
				item.setStringValue(mPhoneNumber);
			}

			Intent intent = new Intent(this, MainActivity.class);
			// FLAG_UPDATE_CURRENT reuses the pending intent for request code 0 and refreshes it,
			// so tapping the notification opens the main activity.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			Notification notification = new Notification.Builder(this)
				.setSmallIcon(iIcon)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(iText, item.getIntValue(), item.getStringValue()))
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.build();
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(AppConstants.NOTIFICATION_ID_CALL_RECORDED, notification);
		}
		catch (Exception e)
		{
			AppLog.logException(CLASS_NAME, "showNotification", "Can not show the notification.", e.toString());
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Listeners

	/**
	 * Tells the listeners of the event, then of the broadcast event that follows every event.
	 * Phone events arrive on the main thread, so the listeners are told there.
	 */
	private void notifyListeners(int event)
	{
		// The reverse walk lets a listener remove itself while it is told. A listener that throws
		// is logged and misses its onBroadcastEvent, but the other listeners are still told.
		for (int i = mListeners.size() - 1; i >= 0; i--)
		{
			Listener listener = mListeners.get(i);
			try
			{
				switch (event)
				{
					case EVENT_INCOMING_CALL_DETECTED:
						listener.onIncomingCallDetected(this);
						break;
					case EVENT_INCOMING_CALL_RECORDING:
						listener.onIncomingCallRecording(this);
						break;
					case EVENT_INCOMING_CALL_RECORDED:
						listener.onIncomingCallRecorded(this);
						break;
					case EVENT_OUTGOING_CALL_DETECTED:
						listener.onOutgoingCallDetected(this);
						break;
					case EVENT_OUTGOING_CALL_RECORDING:
						listener.onOutgoingCallRecording(this);
						break;
					case EVENT_OUTGOING_CALL_RECORDED:
						listener.onOutgoingCallRecorded(this);
						break;
					case EVENT_INCOMING_CALL_REJECTED:
						listener.onIncomingCallRejected(this);
						break;
					case EVENT_INCOMING_CALL_MISSED:
						listener.onIncomingCallMissed(this);
						break;
				}
				listener.onBroadcastEvent(this);
			}
			catch (Exception e)
			{
				AppLog.logException(CLASS_NAME, "notifyListeners", "A listener of the service failed.", e.toString());
			}
		}
	}
}
