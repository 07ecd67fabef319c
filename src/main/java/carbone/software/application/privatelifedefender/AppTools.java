/*
 * Static helpers with no shared state, used among others by the call recording service.
 * convertPhoneNumberToInternational is the central one: isValidPhoneNumber builds on it, and
 * getCountryDialingCode supplies the prefix for national numbers. The file helpers all resolve
 * names through getIoFile, so every sound file lives under the app folder on external storage.
 */
package carbone.software.application.privatelifedefender;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Shared helpers: phone numbers in their stored international form, the device's contacts, the
 * date and duration texts of the call records, and the sound files under the app's folder on
 * external storage.
 */
public class AppTools
{
	public static final String CLASS_NAME = AppTools.class.getName();

	/**
	 * E.164 numbers have at most 15 digits; fewer than 7 is no callable international number.
	 */
	private static final int MIN_PHONE_NUMBER_DIGITS = 7;
	private static final int MAX_PHONE_NUMBER_DIGITS = 15;

	/**
	 * Gives "+" and the digits, whatever separators the number was typed with, so that the same
	 * number always gives the same text. A leading "00" is the international prefix; a number
	 * without one gets the dialling code of the device's country, its national leading 0 dropped.
	 * The private, unknown and payphone keywords come back unchanged. Null when the text is not a
	 * phone number.
	 */
	public static String convertPhoneNumberToInternational(Context context, String phoneNumber)
	{
		if (phoneNumber == null)
		{
			return null;
		}
		String strNumber = phoneNumber.trim();
		if (strNumber.equals(AppConstants.PRIVATE_PHONE_NUMBER)
			|| strNumber.equals(AppConstants.UNKNOWN_PHONE_NUMBER)
			|| strNumber.equals(AppConstants.PAYPHONE_PHONE_NUMBER))
		{
			return strNumber;
		}
		boolean bInternational = false;
		StringBuilder digits = new StringBuilder();
		// Digits are kept, and '+' counts only as the first character. Spaces, dots, hyphens and
		// brackets are dropped; any other character, such as a letter or a later '+', rejects the
		// text. For example, "+33 (0)6-12" gives the digits 330612 and the result "+330612".
		for (int i = 0; i < strNumber.length(); i++)
		{
			char c = strNumber.charAt(i);
			if (('0' <= c) && (c <= '9'))
			{
				digits.append(c);
			}
			else if ((c == '+') && (i == 0))
			{
				bInternational = true;
			}
			else if (" .-()[]".indexOf(c) < 0)
			{
				return null;
			}
		}
		String strDigits = digits.toString();
		// A text made of separators only, such as "--", has no digits.
		if (strDigits.length() == 0)
		{
			return null;
		}
		// For example, "0033 6 12" gives the digits 0033612, then 33612, and the result "+33612".
		if (!bInternational && strDigits.startsWith("00"))
		{
			bInternational = true;
			strDigits = strDigits.substring(2);
		}
		else if (!bInternational)
		{
			String strCountryCode = getCountryDialingCode(context);
			if (strCountryCode == null)
			{
				return null;
			}
			// For example, with a dialling code of 33, "06 12 34" gives 061234, then 61234, and
			// the result "+3361234".
			if (strDigits.startsWith("0"))
			{
				strDigits = strDigits.substring(1);
			}
			strDigits = strCountryCode + strDigits;
		}
		// The digits can be empty here only for a bare "00" whose prefix was removed.
		return (strDigits.length() == 0) ? null : "+" + strDigits;
	}

	/**
	 * The country is the SIM's, else the network's, else the default locale's. Its code column is
	 * display text such as "1-684" or "1-787, 1-939": the dialling code is what stands before the
	 * first hyphen or comma, the rest being an area code that national numbers already hold.
	 */
	private static String getCountryDialingCode(Context context)
	{
		// Starts empty, so a telephony lookup that fails falls through to the locale.
		String strCountry = "";
		try
		{
			TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			strCountry = telephony.getSimCountryIso();
			if ((strCountry == null) || (strCountry.length() == 0))
			{
				strCountry = telephony.getNetworkCountryIso();
			}
		}
		catch (Exception e)
		{
			AppLog.logException(CLASS_NAME, "getCountryDialingCode", "Can not read the country of the device.", e.toString());
		}
		if ((strCountry == null) || (strCountry.length() == 0))
		{
			strCountry = Locale.getDefault().getCountry();
		}
		// Row index 2 holds the country code. It is compared without case because the telephony
		// values and Locale.getCountry may differ in case.
		for (String[] country : AppConstants.COUNTRIES)
		{
			if (country[2].equalsIgnoreCase(strCountry))
			{
				return country[1].split("[-,]")[0].trim();
			}
		}
		// An unknown country leaves national numbers without a prefix, so
		// convertPhoneNumberToInternational returns null for them.
		return null;
	}

	public static boolean isValidPhoneNumber(Context context, String phoneNumber)
	{
		String strNumber = convertPhoneNumberToInternational(context, phoneNumber);
		// The private, unknown and payphone keywords come back without '+', so they never count as
		// valid.
		if ((strNumber == null) || !strNumber.startsWith("+"))
		{
			return false;
		}
		// Every character after '+' is a digit, so the length minus one is the digit count. For
		// example, "+3361234" has 7 digits and is just valid.
		int iDigits = strNumber.length() - 1;
		return (MIN_PHONE_NUMBER_DIGITS <= iDigits) && (iDigits <= MAX_PHONE_NUMBER_DIGITS);
	}

	/**
	 * Adds the number to the device's contacts, named after its description. Errors are logged
	 * here, so that one failure does not stop an export of several numbers.
	 */
	public static void exportContact(Context context, PhoneNumberItem item)
	{
		try
		{
			ContentResolver resolver = context.getContentResolver();
			ContentValues values = new ContentValues();
			// A null account type and name make the raw contact a device-local one.
			values.putNull(ContactsContract.RawContacts.ACCOUNT_TYPE);
			values.putNull(ContactsContract.RawContacts.ACCOUNT_NAME);
			Uri rawContactUri = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, values);
			// The new raw contact's id links the name row and the phone row inserted below to it.
			long lRawContactId = ContentUris.parseId(rawContactUri);

			values.clear();
			values.put(ContactsContract.Data.RAW_CONTACT_ID, lRawContactId);
			values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
			values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, item.getContactDescription());
			resolver.insert(ContactsContract.Data.CONTENT_URI, values);

			values.clear();
			values.put(ContactsContract.Data.RAW_CONTACT_ID, lRawContactId);
			values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
			values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, item.getPhoneNumber());
			values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
			resolver.insert(ContactsContract.Data.CONTENT_URI, values);
		}
		catch (Exception e)
		{
			AppLog.logException(CLASS_NAME, "exportContact", "Can not export the phone number " + item.getPhoneNumber() + ".", e.toString());
		}
	}

	/**
	 * year * 10000 + month * 100 + day of month, in local time, with the zero-based month of
	 * Calendar, as ViewCallRecordRowSeparator decodes it.
	 */
	public static long extractDate(long timeInMillis)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeInMillis);
		// The month is zero-based, so the 5th of March in year Y gives Y*10000 + 2*100 + 5, ending
		// in 0205. Month and day both stay below 100, so the values sort in date order.
		return (calendar.get(Calendar.YEAR) * 10000L) + (calendar.get(Calendar.MONTH) * 100L) + calendar.get(Calendar.DAY_OF_MONTH);
	}

	public static String calendarToTime(Calendar calendar)
	{
		return new SimpleDateFormat("HH:mm").format(calendar.getTime());
	}

	public static String calenderToYyyyMmDd(long timeInMillis)
	{
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(timeInMillis));
	}

	public static String calenderToHhMmSs(long timeInMillis)
	{
		return new SimpleDateFormat("HH:mm:ss").format(new Date(timeInMillis));
	}

	/**
	 * Minutes and seconds of a duration in milliseconds, as "mm:ss".
	 */
	public static String shortDurationToString(long durationInMillis)
	{
		// Negative durations read as zero, and minutes are not capped at 59. For example, 3 725
		// 000 ms is 3725 s, which gives "62:05".
		long lSeconds = Math.max(0, durationInMillis) / 1000;
		return String.format(Locale.US, "%02d:%02d", lSeconds / 60, lSeconds % 60);
	}

	/**
	 * A sound file, whose name is kept relative to the app's folder.
	 */
	public static File getIoFile(String fileName)
	{
		// The folder is not created here; startRecording creates the parent folders before it
		// writes a file.
		File folder = new File(Environment.getExternalStorageDirectory(), AppConstants.APPLICATION_PATH);
		return new File(folder, fileName);
	}

	/**
	 * The file: Uri text of a sound file, which the media player plays and a mail app attaches.
	 */
	public static String getIoFilePath(String fileName)
	{
		return Uri.fromFile(getIoFile(fileName)).toString();
	}

	public static boolean isFileExist(String fileName)
	{
		// An empty name, as stored for calls without a file, gives false without touching storage.
		return (fileName != null) && (fileName.length() > 0) && getIoFile(fileName).isFile();
	}

	public static boolean deleteFile(String fileName)
	{
		return getIoFile(fileName).delete();
	}

	/**
	 * Two decimals with a point. The result is used as a regex replacement, so it must hold no
	 * '$' nor '\'.
	 */
	public static String formatAmount(double amount)
	{
		return String.format(Locale.US, "%.2f", amount);
	}
}
