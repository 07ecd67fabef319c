/*
 * Shows the application log as text, with buttons to send it through an email chooser, clear it
 * after a confirmation, or go back. Each constructor inflates the layout and subscribes to
 * AppLog.ApplicationLog, so onChanged reloads the text whenever the log changes. Button clicks and
 * the Back key first refresh the text and hide the soft keyboard, then run their action. Going
 * back is only reported to Listener.onPrevious, which leaves navigation to the host. The menu
 * callbacks and onTimerMotion from ViewInterface return false, and the remaining callbacks are
 * empty.
 */
package carbone.software.application.privatelifedefender;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class ViewLog extends LinearLayout implements View.OnClickListener, ViewInterface, AppLog.Listener
{
	public static final String							CLASS_NAME							= ViewLog.class.getName();

	public interface Listener
	{
		public void onPrevious(ViewLog view);
	}

	private Context										mContext							= null;
	private LayoutInflater								mInflater							= null;
	/**
	 * Set while a click or Back press is handled, so a second event that arrives during it is
	 * dropped.
	 */
	private boolean										mLocked								= false;
	private ImageButton									btnSendEmail						= null;
	private ImageButton									btnClearLog							= null;
	private ImageButton									btnPrevious							= null;
	private ArrayList<Listener>							mListeners							= new ArrayList<Listener>();

	public ViewLog(Context context)
	{
		super(context);
		mContext = context;
		initialize();
		try { AppLog.ApplicationLog.addListener(this); } catch (Exception e) {}
	}

	public ViewLog(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		initialize();
		try { AppLog.ApplicationLog.addListener(this); } catch (Exception e) {}
	}

	public ViewLog(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
		initialize();
		try { AppLog.ApplicationLog.addListener(this); } catch (Exception e) {}
	}

	private void askConfirmationDeletion()
	{
		// Inflated without a parent because the dialog, not this view, hosts it.
		View view = LayoutInflater.from(this.mContext).inflate(R.layout.view_message_box_question, null);
		AlertDialog dlg = new AlertDialog.Builder(getContext()).create();
		dlg.setView(view);
		TextView edtTile = (TextView) view.findViewById(R.id.textTitle);
		edtTile.setText(getResources().getString(R.string.title_message_confirm_deletion));
		TextView edtMessage = (TextView) view.findViewById(R.id.textMessage);
		edtMessage.setText(getResources().getString(R.string.question_message_confirm_log_deletion));
		// Both buttons go through confirmDeletion, so the text is redrawn whether or not the log
		// was cleared.
		dlg.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.button_delete), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				confirmDeletion(true);
				dialog.dismiss();
			}
		});
		dlg.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				confirmDeletion(false);
				dialog.dismiss();
			}
		});
		// show() returns at once; the choice arrives later in a button callback, after onClick has
		// already released mLocked.
		dlg.show();
	}

	private void performActionPrevious()
	{
		try
		{
			// Listeners run last-added first; one that throws does not stop the others.
			for (int i=mListeners.size()-1; i>=0;i--)
				try { mListeners.get(i).onPrevious(this); } catch (Exception exception) {}
		}
		catch (Exception exception) {}
	}

	private void confirmDeletion(boolean confirm)
	{
		if (confirm == true)
			AppLog.clearLog();
		copyDataToView();
		displayView();
	}

	private void performActionClearLog()
	{
		askConfirmationDeletion();
	}

	private void performActionSendLogByEmail()
	{
		try
		{
			// ACTION_SEND with a plain-text type lets any app that accepts text handle it, and the
			// chooser lets the user pick one.
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "logs@app-support.example" });
			emailIntent.putExtra(android.content.Intent.EXTRA_CC, new String[] {});
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Private life defender - error log repport");
			// The body is the full log text, read from AppLog when sending.
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, AppLog.toText());
			
			try
			{
				  mContext.startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.title_message_send_log_by_email)));
			}
			catch (android.content.ActivityNotFoundException ex)
			{
				// When no app accepts the intent, the no-email-client message is shown; any other
				// failure, here or while building the intent, shows the not-sent message.
				Toast.makeText(mContext, getResources().getString(R.string.error_message_no_email_client_installed), Toast.LENGTH_SHORT).show();
			}
			catch(Exception ex)
			{
				Toast.makeText(mContext, getResources().getString(R.string.error_message_email_not_sended), Toast.LENGTH_SHORT).show();
			}
		}
		catch(Exception e)
		{
			Toast.makeText(mContext, getResources().getString(R.string.error_message_email_not_sended), Toast.LENGTH_SHORT).show();
		}
	}

	private void initialize()
	{
		// No exception is caught here, so a missing button makes construction fail.
		this.mInflater = LayoutInflater.from(mContext);
		this.mInflater.inflate(R.layout.view_log, this, true);

		btnSendEmail = (ImageButton) findViewById(R.id.button_log_send);
		btnSendEmail.setOnClickListener(this);
		btnClearLog = (ImageButton) findViewById(R.id.button_log_clear);
		btnClearLog.setOnClickListener(this);
		btnPrevious = (ImageButton) findViewById(R.id.button_log_previous);
		btnPrevious.setOnClickListener(this);
	}

	private void copyDataToView()
	{
		try
		{
			TextView txtLogContent = (TextView) findViewById(R.id.text_log_content);
			// Replaces the whole text with the full log on every refresh.
			txtLogContent.setText(AppLog.toText());
		}
		catch(Exception e) {}
	}

	private void copyViewToData()
	{
	}

	private void displayView()
	{
		try
		{
			// The soft keyboard is hidden only when a child holds focus, using that child's window
			// token.
			View focusedView = getFocusedChild();
			if (focusedView != null)
			{
				InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		catch (Exception e) {}
	}

	public void addListener(Listener l)
	{
		try
		{
			if (this.mListeners.contains(l) == false)
				this.mListeners.add(l);
		}
		catch (Exception exception) {}
	}

	public void removeListener(Listener l)
	{
		try
		{
			if (this.mListeners.contains(l) == true)
				this.mListeners.remove(l);
		}
		catch (Exception exception) {}
	}

	/**
	 * Reloads the log text; the log listener keeps it current after that.
	 */
	public void setData()
	{
		copyDataToView();
	}

	@Override
	public void initializeProcess()
	{
	}

	@Override
	public void continueProcess()
	{
	}

	@Override
	public void onClick(View v)
	{
		if (mLocked == false)
		{
			mLocked = true;
			// Every button press refreshes the log text and hides the keyboard before dispatching
			// on the source view.
			copyViewToData();
			copyDataToView();
			displayView();
			if (v==btnPrevious)
			{
				performActionPrevious();
			}
			else if (v==btnClearLog)
			{
				performActionClearLog();
			}
			else if (v==btnSendEmail)
			{
				performActionSendLogByEmail();
			}
			mLocked = false;
		}
	}

	@Override
	public boolean onTimerMotion()
	{
		return false;
	}

	@Override
	public void onKeyBackPressed()
	{
		// Back behaves like the Previous button, with the same lock and refresh.
		if (mLocked == false)
		{
			mLocked = true;
			copyViewToData();
			copyDataToView();
			displayView();
			performActionPrevious();
			mLocked = false;
		}
	}

	@Override
	public boolean onCreateMenu(MenuInflater menuInflater, Menu menu)
	{
    	// No menu is offered: creating, opening and item selection all return false.
    	return false;
	}

	@Override
	public boolean onMenuOpened() { return false; }

	@Override
	public boolean onMenuItemSelected(int itemId) { return false; }

	@Override
	public void onBroadcastEvent() {}

	@Override
	public void onPurchaseFinished(int iResult, int iSKU, String strData) {}

	@Override
	public void onInventoryFinished(int iResult, int iSKU, String strData) {}

	@Override
	public void onChanged(AppLog log)
	{
		// Log changes may be made off the UI thread, so the text is reloaded on the view's thread.
		post(new Runnable() { public void run() { copyDataToView(); } });
	}

}
