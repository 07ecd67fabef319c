package carbone.software.application.privatelifedefender;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PhoneNumbersTest extends AppTestCase
{
	@Before
	public void setCountry()
	{
		TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setSimCountryIso("fr");
	}

	private ViewPhoneNumberRow row(String description)
	{
		for (int i = 0; i < rows().getChildCount(); i++)
		{
			ViewPhoneNumberRow row = (ViewPhoneNumberRow) rows().getChildAt(i);
			if (row.getData().getContactDescription().equals(description))
				return row;
		}
		throw new AssertionError("no row " + description);
	}

	private String[] shownDescriptions()
	{
		String[] descriptions = new String[rows().getChildCount()];
		for (int i = 0; i < descriptions.length; i++)
			descriptions[i] = ((ViewPhoneNumberRow) rows().getChildAt(i)).getData().getContactDescription();
		return descriptions;
	}

	private void type(int id, String text)
	{
		((EditText) currentScreen().findViewById(id)).setText(text);
	}

	/** Adds a number from the list screen, as the user does. */
	private void addNumber(String number, String description)
	{
		click(R.id.button_add);
		assertTrue(currentScreen() instanceof ViewPhoneNumberDetail);
		type(R.id.phoneNumber, number);
		type(R.id.contactDescription, description);
		click(R.id.button_save);
	}

	private static long storedNumbers(String where, String... args)
	{
		return count("SELECT COUNT(*) FROM PhoneNumbers WHERE numberType = 0 AND " + where, args);
	}

	@Test
	public void anAddedNumberShowsInItsSortedPlaceAndIsKept()
	{
		startApp();
		click(R.id.button_main_phone_number_list);
		addNumber("06 22 22 22 22", "Bob");
		// Alice's place is just before the last row.
		addNumber("06 11 11 11 11", "Alice");

		assertTrue(currentScreen() instanceof ViewPhoneNumberList);
		assertArrayEquals(new String[] { AppConstants.PAYPHONE_PHONE_NUMBER_DESCRIPTION, AppConstants.UNKNOWN_PHONE_NUMBER_DESCRIPTION,
			AppConstants.PRIVATE_PHONE_NUMBER_DESCRIPTION, "Alice", "Bob" }, shownDescriptions());

		startApp();
		click(R.id.button_main_phone_number_list);
		assertEquals(1, storedNumbers("phoneNumber = ? AND contactDescription = ?", "+33611111111", "Alice"));
		assertEquals("+33611111111", row("Alice").getData().getPhoneNumber());
		assertEquals(count("SELECT creationTime FROM PhoneNumbers WHERE contactDescription = 'Alice'"), row("Alice").getData().getCreationTime());
	}

	@Test
	public void anEmptyOrInvalidNumberIsRefused()
	{
		startApp();
		click(R.id.button_main_phone_number_list);
		addNumber("", "Alice");
		assertEquals(mActivity.getString(R.string.error_message_phone_number_empty), dialogText(R.id.textMessage));
		answer(DialogInterface.BUTTON_POSITIVE);

		type(R.id.phoneNumber, "+1234567890123456");
		click(R.id.button_save);
		assertEquals(mActivity.getString(R.string.error_message_phone_number_content), dialogText(R.id.textMessage));
		assertTrue(currentScreen() instanceof ViewPhoneNumberDetail);
		assertEquals(0, storedNumbers("1"));
	}

	@Test
	public void aNumbersRulesAreSavedAndUnsavedChangesAskToBeDiscarded()
	{
		startApp();
		click(R.id.button_main_phone_number_list);
		addNumber("06 11 11 11 11", "Alice");

		click(row("Alice"), R.id.phoneNumberRow);
		click(R.id.button_incomingCallBlocked);
		click(R.id.button_recordOutgoing);
		click(R.id.button_save);
		assertEquals(1, storedNumbers("contactDescription = 'Alice' AND incomingCallBlocked = 1 AND recordOutgoing = 1 AND recordIncoming = 1"));

		click(row("Alice"), R.id.phoneNumberRow);
		click(R.id.button_recordIncoming);
		back();
		assertEquals(mActivity.getString(R.string.question_message_discard_changes), dialogText(R.id.textMessage));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(currentScreen() instanceof ViewPhoneNumberList);
		assertEquals(1, storedNumbers("contactDescription = 'Alice' AND recordIncoming = 1"));
	}

	@Test
	public void deletedNumbersLeaveTheListAndTheTable()
	{
		startApp();
		click(R.id.button_main_phone_number_list);
		addNumber("06 11 11 11 11", "Alice");
		addNumber("06 22 22 22 22", "Bob");
		addNumber("06 33 33 33 33", "Carol");

		click(R.id.button_delete);
		click(row("Alice"), R.id.rowSelection);
		click(row("Carol"), R.id.rowSelection);
		click(R.id.button_validate);
		backKeepsTheQuestion();
		answer(DialogInterface.BUTTON_POSITIVE);

		assertEquals(4, rows().getChildCount());
		assertEquals("Bob", shownDescriptions()[3]);
		assertEquals(1, storedNumbers("1"));
		assertEquals(1, storedNumbers("contactDescription = 'Bob'"));
	}

	@Test
	public void synchronizationImportsAndExportsTheMissingNumbers()
	{
		startApp();
		FakeContactsProvider contacts = Robolectric.buildContentProvider(FakeContactsProvider.class).create(ContactsContract.AUTHORITY).get();
		contacts.addContact("Carol", "07 33 33 33 33");
		click(R.id.button_main_phone_number_list);
		addNumber("06 11 11 11 11", "Alice");

		click(R.id.button_synchronize);
		assertTrue(dialogText(R.id.textDetail).contains("Carol (+33733333333)"));
		backKeepsTheQuestion();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(dialogText(R.id.textDetail).contains("Alice (+33611111111)"));
		answer(DialogInterface.BUTTON_POSITIVE);

		assertEquals("+33733333333", row("Carol").getData().getPhoneNumber());
		assertEquals(1, storedNumbers("contactDescription = 'Carol'"));
		assertArrayEquals(new String[] { "Alice", "+33611111111" }, contacts.mContacts.get(1));
	}

	@Test
	public void addingPastFiftyNumbersWithoutThePurchaseAsksForAnUpgrade()
	{
		startApp();
		PhoneNumberList numbers = AppDatabase.ApplicationDatabase.getPhoneNumbers();
		for (int i = 0; i < 50; i++)
			assertTrue(numbers.add(new PhoneNumberItem(0, "+336000000" + (10 + i), "Contact " + (10 + i), false, false, 0, false)));

		click(R.id.button_main_phone_number_list);
		click(R.id.button_add);
		assertTrue(currentScreen() instanceof ViewPhoneNumberList);
		assertEquals(mActivity.getString(R.string.question_message_low_level_license), dialogText(R.id.textMessage));
		assertEquals(mActivity.getString(R.string.FULL_DESCRIPTION__CREATE_100_PHONE_NUMBERS), dialogText(R.id.textDetail));
		backKeepsTheQuestion();
	}
}
