/*
 * Keeps an in-memory log that the whole app shares through ApplicationLog. The static log methods
 * build an origin from class and method names and append one text entry under the instance lock.
 * Listeners are copied inside that lock and told after it is released, so no lock is held while
 * listener code runs. clearLog follows the same copy-then-notify pattern.
 */
package carbone.software.application.privatelifedefender;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The application-wide log, kept in memory. Each entry holds its time, its level, where it came
 * from and its message. Entries may be written from any thread, so every access is synchronized,
 * and the listeners are told of each change on the thread that made it.
 */
public class AppLog
{
	public static interface Listener
	{
		public abstract void onChanged(AppLog log);
	}

	public static final String LEVEL_INFO = "INFO";
	public static final String LEVEL_ERROR = "ERROR";
	public static final String LEVEL_EXCEPTION = "EXCEPTION";

	/**
	 * Exists from class load, so views can register with it in their constructors.
	 */
	public static final AppLog ApplicationLog = new AppLog();

	/**
	 * Entries are only appended one at a time or cleared all at once; the list has no size limit.
	 */
	private ArrayList<String> mEntries = new ArrayList<String>();
	private ArrayList<Listener> mListeners = new ArrayList<Listener>();

	public synchronized void addListener(Listener listener)
	{
		if (!mListeners.contains(listener))
		{
			mListeners.add(listener);
		}
	}

	public synchronized void removeListener(Listener listener)
	{
		mListeners.remove(listener);
	}

	private void add(String level, String origin, String message)
	{
		ArrayList<Listener> listeners;
		synchronized (this)
		{
			// The time uses the device's default time zone and has a resolution of one second.
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			mEntries.add(time + " " + level + " " + origin + ": " + message);
			listeners = new ArrayList<Listener>(mListeners);
		}
		notifyListeners(listeners);
	}

	private void notifyListeners(ArrayList<Listener> listeners)
	{
		// A failing listener must not stop the others, nor the code that logged.
		for (int i = listeners.size() - 1; i >= 0; i--)
		{
			try
			{
				// Each listener receives the shared log instance, not the copied list.
				listeners.get(i).onChanged(this);
			}
			catch (Exception e)
			{
			}
		}
	}

	public static void logInfo(String message)
	{
		// Info entries have an empty origin, so they read as "time INFO : message".
		ApplicationLog.add(LEVEL_INFO, "", message);
	}

	public static void logError(String className, String methodName, String message)
	{
		ApplicationLog.add(LEVEL_ERROR, className + "." + methodName, message);
	}

	public static void logException(String className, String methodName, String message, String exceptionText)
	{
		// The exception text is put in brackets after the message, for example "Can not start the
		// billing. (text)".
		ApplicationLog.add(LEVEL_EXCEPTION, className + "." + methodName, message + " (" + exceptionText + ")");
	}

	public static void clearLog()
	{
		ArrayList<Listener> listeners;
		// Locks the shared instance, which is the same monitor that the synchronized instance
		// methods use.
		synchronized (ApplicationLog)
		{
			ApplicationLog.mEntries.clear();
			listeners = new ArrayList<Listener>(ApplicationLog.mListeners);
		}
		ApplicationLog.notifyListeners(listeners);
	}

	/**
	 * Every entry, oldest first, one per line.
	 */
	public static String toText()
	{
		synchronized (ApplicationLog)
		{
			StringBuilder text = new StringBuilder();
			for (String entry : ApplicationLog.mEntries)
			{
				text.append(entry).append('\n');
			}
			return text.toString();
		}
	}
}
