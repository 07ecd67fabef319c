/*
 * Holds nine plain values, each with its own getter and setter. Only the two set methods notify
 * listeners, so the single-field setters change a value silently. equals compares all nine values.
 * hashCode uses only the two durations, so objects that are equal also have equal hashes.
 */
package carbone.software.application.privatelifedefender;

import java.util.ArrayList;

/**
 * The call-recording, advertising and notification settings. The application keeps one shared
 * instance, made by createSettings(); the settings screen edits plain copies and saves them into
 * it with set(AppSettings), which tells the listeners (the database and the activity).
 */
public class AppSettings
{
	public static interface Listener
	{
		public abstract void onUpdated(AppSettings settings);
	}

	/**
	 * This is null until createSettings runs. Code that reads it directly, such as the call
	 * recording service, needs it to be created first.
	 */
	public static AppSettings ApplicationSettings = null;

	// The defaults are the free level that ViewSettings.checkLicence allows.
	private int mCallRecordingAudioChannels = AppConstants.AUDIO_RECORDING_MONO;
	private int mCallRecordingAudioQuality = AppConstants.AUDIO_RECORDING_QUALITY_1;
	// Minutes.
	private int mCallRecordingIncomingDuration = AppConstants.AUDIO_RECORDING_DEFAULT_INCOMING_DURATION;
	private int mCallRecordingOutgoingDuration = AppConstants.AUDIO_RECORDING_DEFAULT_OUTGOING_DURATION;
	// Megabytes.
	private int mCallRecordingMaxFileSize = AppConstants.AUDIO_RECORDING_DEFAULT_FILE_SIZE;
	private boolean mAdvertisingBarVisible = true;
	private boolean mNotificationMissedCallShown = true;
	private boolean mNotificationRejectedCallShown = true;
	private boolean mNotificationRecordedCallShown = true;
	/**
	 * Every instance, copies included, has its own listener list, and set(AppSettings) copies
	 * values but never listeners.
	 */
	private ArrayList<Listener> mListeners = new ArrayList<Listener>();

	/**
	 * Synchronized on the class so two threads can not each create an instance; every later call
	 * returns the first one.
	 */
	public static synchronized AppSettings createSettings()
	{
		if (ApplicationSettings == null)
		{
			ApplicationSettings = new AppSettings();
		}
		return ApplicationSettings;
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

	/**
	 * Copies the nine values of another instance and then notifies this instance's own listeners
	 * through the overload below.
	 */
	public void set(AppSettings settings)
	{
		set(settings.mCallRecordingAudioChannels, settings.mCallRecordingAudioQuality, settings.mCallRecordingIncomingDuration,
			settings.mCallRecordingOutgoingDuration, settings.mCallRecordingMaxFileSize, settings.mAdvertisingBarVisible,
			settings.mNotificationMissedCallShown, settings.mNotificationRejectedCallShown, settings.mNotificationRecordedCallShown);
	}

	/**
	 * No value is range-checked here. The call recording service uses quality as an array index
	 * and the durations and size as recorder limits, so an out-of-range value only fails there.
	 */
	public void set(int audioChannels, int audioQuality, int incomingDuration, int outgoingDuration, int maxFileSize,
					boolean advertisingBarVisible, boolean missedCallShown, boolean rejectedCallShown, boolean recordedCallShown)
	{
		mCallRecordingAudioChannels = audioChannels;
		mCallRecordingAudioQuality = audioQuality;
		mCallRecordingIncomingDuration = incomingDuration;
		mCallRecordingOutgoingDuration = outgoingDuration;
		mCallRecordingMaxFileSize = maxFileSize;
		mAdvertisingBarVisible = advertisingBarVisible;
		mNotificationMissedCallShown = missedCallShown;
		mNotificationRejectedCallShown = rejectedCallShown;
		mNotificationRecordedCallShown = recordedCallShown;
		// Told once, after every field is copied. Walking from the end lets a listener remove
		// itself during onUpdated.
		for (int i = mListeners.size() - 1; i >= 0; i--)
		{
			try
			{
				mListeners.get(i).onUpdated(this);
			}
			catch (Exception e)
			{
				// A failing listener is logged, and the remaining listeners are still told.
				AppLog.logException(AppSettings.class.getName(), "set", "A settings listener failed.", e.toString());
			}
		}
	}

	public int getCallRecordingAudioChannels()
	{
		return mCallRecordingAudioChannels;
	}

	/**
	 * The single-field setters like this one notify no listener; only the set methods do.
	 */
	public void setCallRecordingAudioChannels(int audioChannels)
	{
		mCallRecordingAudioChannels = audioChannels;
	}

	public int getCallRecordingAudioQuality()
	{
		return mCallRecordingAudioQuality;
	}

	public void setCallRecordingAudioQuality(int audioQuality)
	{
		mCallRecordingAudioQuality = audioQuality;
	}

	public int getCallRecordingIncomingDuration()
	{
		return mCallRecordingIncomingDuration;
	}

	public void setCallRecordingIncomingDuration(int minutes)
	{
		mCallRecordingIncomingDuration = minutes;
	}

	public int getCallRecordingOutgoingDuration()
	{
		return mCallRecordingOutgoingDuration;
	}

	public void setCallRecordingOutgoingDuration(int minutes)
	{
		mCallRecordingOutgoingDuration = minutes;
	}

	public int getCallRecordingMaxFileSize()
	{
		return mCallRecordingMaxFileSize;
	}

	public void setCallRecordingMaxFileSize(int megabytes)
	{
		mCallRecordingMaxFileSize = megabytes;
	}

	public boolean isAdvertisingBarVisible()
	{
		return mAdvertisingBarVisible;
	}

	public void setAdvertisingBarVisible(boolean visible)
	{
		mAdvertisingBarVisible = visible;
	}

	public boolean isNotificationMissedCallShown()
	{
		return mNotificationMissedCallShown;
	}

	public void showNotificationMissedCall(boolean shown)
	{
		mNotificationMissedCallShown = shown;
	}

	public boolean isNotificationRejectedCallShown()
	{
		return mNotificationRejectedCallShown;
	}

	public void showNotificationRejectedCall(boolean shown)
	{
		mNotificationRejectedCallShown = shown;
	}

	public boolean isNotificationRecordedCallShown()
	{
		return mNotificationRecordedCallShown;
	}

	public void showNotificationRecordedCall(boolean shown)
	{
		mNotificationRecordedCallShown = shown;
	}

	@Override
	public boolean equals(Object other)
	{
		if (!(other instanceof AppSettings))
		{
			return false;
		}
		AppSettings settings = (AppSettings) other;
		return (mCallRecordingAudioChannels == settings.mCallRecordingAudioChannels)
			&& (mCallRecordingAudioQuality == settings.mCallRecordingAudioQuality)
			&& (mCallRecordingIncomingDuration == settings.mCallRecordingIncomingDuration)
			&& (mCallRecordingOutgoingDuration == settings.mCallRecordingOutgoingDuration)
			&& (mCallRecordingMaxFileSize == settings.mCallRecordingMaxFileSize)
			&& (mAdvertisingBarVisible == settings.mAdvertisingBarVisible)
			&& (mNotificationMissedCallShown == settings.mNotificationMissedCallShown)
			&& (mNotificationRejectedCallShown == settings.mNotificationRejectedCallShown)
			&& (mNotificationRecordedCallShown == settings.mNotificationRecordedCallShown);
	}

	@Override
	public int hashCode()
	{
		// Only the two durations feed the hash. Objects that are equal under equals have equal
		// durations, so they hash alike. For example, durations 10 and 5 give 10*31+5 = 315.
		return mCallRecordingIncomingDuration * 31 + mCallRecordingOutgoingDuration;
	}
}
