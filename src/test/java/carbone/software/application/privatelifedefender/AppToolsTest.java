/*
 * Checks number conversion and validation against the phone's country, which setCountry feeds
 * through Robolectric's telephony shadow. Every way of writing one French mobile number must
 * convert to the same +33 form, and converting a second time must change nothing. The
 * private-number keyword must pass through unchanged, while letters, a misplaced plus or an empty
 * string give null. Validation accepts only numbers with a plausible count of digits.
 */
package carbone.software.application.privatelifedefender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppToolsTest
{
	private final Application mContext = RuntimeEnvironment.getApplication();

	private void setCountry(String simCountry, String networkCountry)
	{
		TelephonyManager telephony = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setSimCountryIso(simCountry);
		shadowOf(telephony).setNetworkCountryIso(networkCountry);
	}

	private String convert(String number)
	{
		return AppTools.convertPhoneNumberToInternational(mContext, number);
	}

	@Test
	public void numbersAreConvertedToOneInternationalForm()
	{
		// SIM country fr with no network country, so the +33 prefix comes from the SIM.
		setCountry("fr", "");
		assertEquals("+33612345678", convert("06 12 34 56 78"));
		assertEquals("+33612345678", convert("612345678"));
		assertEquals("+33612345678", convert("0033 6-12-34-56-78"));
		assertEquals("+33612345678", convert("+33 (6) 12.34.56.78"));
		// Converting an already converted number gives the same result.
		assertEquals("+33612345678", convert(convert("06 12 34 56 78")));
		assertEquals(AppConstants.PRIVATE_PHONE_NUMBER, convert(AppConstants.PRIVATE_PHONE_NUMBER));
		assertNull(convert("06 12 AB"));
		assertNull(convert("6+12"));
		assertNull(convert(""));

		// Without a SIM country, the network's; the code column holds "1-284" for this one.
		setCountry("", "vg");
		// All ten digits dialled stay behind +1, so the area part of the country code is not added
		// a second time.
		assertEquals("+12845551234", convert("284 555 1234"));
	}

	@Test
	public void aValidNumberHasAPlausibleCountOfDigits()
	{
		setCountry("fr", "");
		assertTrue(AppTools.isValidPhoneNumber(mContext, "06 12 34 56 78"));
		assertFalse(AppTools.isValidPhoneNumber(mContext, "+XX XXXXXXXXXX"));
		// Two digits are too few, and sixteen digits after the plus on the next line are too many.
		assertFalse(AppTools.isValidPhoneNumber(mContext, "12"));
		assertFalse(AppTools.isValidPhoneNumber(mContext, "+1234567890123456"));
		assertFalse(AppTools.isValidPhoneNumber(mContext, AppConstants.UNKNOWN_PHONE_NUMBER));
	}
}
