/*
 * Shows the heading for one day between groups of call records, with the day passed to setData as
 * a packed number. copyDataToView unpacks it and compares it with today's midnight. Today and
 * yesterday get their own labels, two to seven days back shows a weekday name, and anything else
 * shows the date as year-month-day.
 */
package carbone.software.application.privatelifedefender;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class ViewCallRecordRowSeparator extends LinearLayout
{
	public static final String							CLASS_NAME							= ViewCallRecordRowSeparator.class.getName();

	private Context										mContext							= null;
	private LayoutInflater								mInflater							= null;
	private boolean										mLocked								= false;
	private LinearLayout								lytRow								= null;
	private TextView									edtMessageText						= null;
	/**
	 * Starts at 0, which the constructors draw as 0000-01-00: year 0 pads to 0000, month index 0
	 * prints as 01 and day 0 pads to 00, and the difference from today lands in the default
	 * branch.
	 */
	private long										mDate								= 0;

	public ViewCallRecordRowSeparator(Context context)
	{
		super(context);
		mContext = context;
		initialize();
		copyDataToView();
	}

	public ViewCallRecordRowSeparator(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		initialize();
		copyDataToView();
	}

	public ViewCallRecordRowSeparator(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
		initialize();
		copyDataToView();
	}

	private void initialize()
	{
		try
		{
			mInflater = LayoutInflater.from(mContext);
			// If inflation fails the error is logged and edtMessageText stays null; the later
			// setText then throws into copyDataToView's catch and no text is set.
			mInflater.inflate(R.layout.view_call_record_row_separator, this, true);
            this.lytRow=(LinearLayout)findViewById(R.id.callRecordRowSeparator);
	    	this.edtMessageText=(TextView)findViewById(R.id.messageText);
		}
		catch(Exception exception)
		{
			AppLog.logException(CLASS_NAME, "initialize", "Can not initialize the view.", exception.toString());
		}
	}

	private void copyDataToView()
	{
		String strMessage = "";
		try
		{
			// mDate holds year*10000 + month*100 + day, with a zero-based month
			int iDay = 0;
			int iMonth = 0;
			int iYear = 0;
			long lDate = this.mDate;
			// The lowest two decimal digits give the day, the next two give the month, and the
			// rest give the year.
			iDay = (int)(lDate % 100);
			lDate /= 100;
			iMonth = (int)(lDate % 100);
			lDate /= 100;
			iYear = (int)(lDate);
			Calendar calendarCurrent = GregorianCalendar.getInstance();
			// Both calendars are set to midnight, so the difference counts days and not time of
			// day.
			calendarCurrent.set(calendarCurrent.get(Calendar.YEAR), calendarCurrent.get(Calendar.MONTH), calendarCurrent.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
			Calendar calendarDate = GregorianCalendar.getInstance();
			calendarDate.set(iYear, iMonth, iDay, 0, 0, 0);
			long lNbSec = (calendarCurrent.getTimeInMillis() - calendarDate.getTimeInMillis())/1000;
			// 3600*24 seconds is one day. For example, 172800 seconds gives 2, which shows a
			// weekday name. set() keeps the milliseconds of each getInstance() call, so the
			// difference may fall a few milliseconds short of whole days: it is rounded.
			int iNbDays = (int)Math.round(lNbSec/(3600*24.0));
			// A date after today gives a negative count and, like any count above 7, falls to the
			// default branch.
			switch(iNbDays)
			{
				case 0:
					strMessage = getResources().getString(R.string.text_today);
					break;
				case 1:
					strMessage = getResources().getString(R.string.text_yesterday);
					break;
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
					// DAY_OF_WEEK always returns one of the seven constants, so exactly one case
					// sets the text.
					switch (calendarDate.get(Calendar.DAY_OF_WEEK))
					{
						case Calendar.SUNDAY:
							strMessage = getResources().getString(R.string.text_sunday);
							break;
						case Calendar.MONDAY:
							strMessage = getResources().getString(R.string.text_monday);
							break;
						case Calendar.TUESDAY:
							strMessage = getResources().getString(R.string.text_tuesday);
							break;
						case Calendar.WEDNESDAY:
							strMessage = getResources().getString(R.string.text_wednesday);
							break;
						case Calendar.THURSDAY:
							strMessage = getResources().getString(R.string.text_thursday);
							break;
						case Calendar.FRIDAY:
							strMessage = getResources().getString(R.string.text_friday);
							break;
						case Calendar.SATURDAY:
							strMessage = getResources().getString(R.string.text_saturday);
							break;
					}
					break;
				default:
					String strYear = String.valueOf(iYear);
					// Each part is left-padded with zeros, the year to four digits and the month
					// and day to two; for example, month index 2 becomes "03".
					while (strYear.length() < 4)
						strYear = '0' + strYear;
					String strMonth = String.valueOf(iMonth+1);
					while (strMonth.length() < 2)
						strMonth = '0' + strMonth;
					String strDay = String.valueOf(iDay);
					while (strDay.length() < 2)
						strDay = '0' + strDay;
					strMessage = strYear + '-' + strMonth + '-' + strDay;
					break;
			}
	    	// If anything above throws, this is skipped and the previous text stays.
	    	this.edtMessageText.setText(strMessage);
		}
		catch(Exception e) {}
	}

	private void copyViewToData()
	{
	}

	private void displayView()
	{
	}

	public void free()
	{
	}

	/**
	 * Exceptions during the redraw are absorbed in copyDataToView, so the value is stored even
	 * when the text is not updated.
	 */
	public void setData(long date)
	{
		this.mDate = date;
		copyDataToView();
		displayView();
	}
}
