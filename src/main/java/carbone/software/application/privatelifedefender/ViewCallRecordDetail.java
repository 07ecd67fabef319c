package carbone.software.application.privatelifedefender;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Detail screen for one call record. It shows the number, contact description and duration, plays
 * the recorded file, mails it, and calls the number back with or without recording. Events coming
 * in while mLocked is set are ignored.
 */
public class ViewCallRecordDetail extends LinearLayout implements
		View.OnClickListener, ViewInterface,
		MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {

	// ********************************************************************
	// * Constants
	// ********************************************************************
	// Debug values
	// For the name of the current class
	public static final String CLASS_NAME = ViewCallRecordDetail.class.getName();

	// ********************************************************************
	// * Attributes
	// ********************************************************************
	// Instance of the object
	private ViewCallRecordDetail mInstance = this;

	// Context of the application
	private Context mContext = null;

	// Inflater
	private LayoutInflater mInflater = null;

	// To lock the events
	private boolean mLocked = false;

	// UI components
	private ImageView imgNumberType = null;

	private ImageButton btnPrevious = null;
	private ImageButton btnAddContact = null;
	private ImageButton btnSend = null;

	private TextView lblPhoneNumber = null;
	private TextView edtPhoneNumber = null;
	private TextView edtContactDescription = null;
	private TextView lblCallDuration = null;
	private TextView edtCallDuration = null;
	private LinearLayout lytPanelMediaPlayer = null;
	private ImageButton btnPlay = null;
	private ImageButton btnPause = null;
	private ImageButton btnStop = null;
	private TextView edtMediaPlayerDuration = null;
	private TextView edtMediaPlayerElapsedTime = null;
	private TextView edtMediaPlayerRemainingTime = null;
	private ImageButton btnPhone = null;
	private ImageButton btnPhoneAndRecord = null;
	private SeekBar seekMediaPlayer = null;

	// Phone number list
	private PhoneNumberList mPhoneNumberList = null;

	// Phone number attributes
	private PhoneNumberItem mPhoneNumberItem = null;

	// Current and previous data values
	private CallRecordItem mData = null;
	/**
	 * Working copies of the record. When they differ, leaving the view asks for confirmation
	 * first.
	 */
	private CallRecordItem mCurrentData = new CallRecordItem();
	private CallRecordItem mPreviousData = new CallRecordItem();

	// Purchases indicators
	private PurchaseList mPurchases = new PurchaseList();

	// Sound file information
	private boolean mSoundFileFound = false;

	// Call recorder attributes
	private final static int MODE_STOP = 0;
	/**
	 * PREPARE_PLAYING covers the time between prepareAsync and onPrepared.
	 */
	private final static int MODE_PREPARE_PLAYING = 1;
	private final static int MODE_PLAY = 2;
	private final static int MODE_PAUSE = 3;
	private int mMode = MODE_STOP;

	private MediaPlayer mMediaPlayer = null;
	private MediaPlayerThread mMediaPlayerThread = null;

	/**
	 * -1 marks "no file" or "not positioned", which the seek bar code relies on.
	 */
	private long mPlaybackDuration = 0;
	private long mPlaybackPosition = 0;
	private String mMediaPlayerDuration = "";
	private String mMediaPlayerElapsedTime = "";
	private String mMediaPlayerRemainingTime = "";
	private String mMediaPlayerTotalTime = "";
	private boolean mMediaPlayerSeekBarLocked = false;

	// To avoid error repetition
	private boolean mErrorLogged = false;

	// Listeners list
	private ArrayList<Listener> mListeners = new ArrayList<Listener>();

	// ********************************************************************
	// * Definitions
	// ********************************************************************
	public interface Listener {
		public void onCancel(ViewCallRecordDetail item);

		public void onSave(ViewCallRecordDetail item);

		public void onAddContact(ViewCallRecordDetail item, String phoneNumber);
	}

	/*********************************************************************
	 * Media player thread
	 **********************************************************************/
	private class MediaPlayerThread extends Thread {
		// Execution flag
		private boolean mExecution = false;
		// Current media player position
		private String mMediaPlayerPosition = "";

		/**
		 * Polls every 500 ms. It ends on its own once the player is gone or the mode is STOP, and
		 * it refreshes the display only in PLAY, so PREPARE and PAUSE just wait.
		 */
		public void run() {
			// Execution flag activated
			mExecution = true;
			// Executes the thread as long as necessary
			while (mExecution) {
				try {
					// Ends the loop as soon as playback is stopped or the player is released.
					if ((mMediaPlayer == null) || (mMode == MODE_STOP)) {
						mExecution = false;
						return;
					} else if (mMode == MODE_PLAY) {
						// Get current information and update the display
						ViewCallRecordDetail.this.mInstance.updateMediaPlayerDisplay();
					}
				} catch (Exception e) {
					AppLog.logInfo(e.toString());
				}
				if (mExecution) {
					// Wait before the next update
					try {
						// The elapsed and remaining times are refreshed about twice per second.
						Thread.sleep(500L);
					} catch (Exception e) {
					}
				}
			}
			// Ends
		}

		/**
		 * This only clears the flag. The loop notices it at its next check, which can be up to 500
		 * ms later, and the thread then ends.
		 */
		public void stopExecution() {
			// Execution must be stopped definitively
			mExecution = false;
		}
	}

	// ********************************************************************
	// * Methods
	// ********************************************************************
	// Display Error message from a string
	private void displayErrorMessage(String strMessage) {
		View vi = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_message_box_error, null);
		AlertDialog dlg = new AlertDialog.Builder(getContext()).create();
		dlg.setView(vi);

		TextView edtTile = (TextView) vi.findViewById(R.id.textTitle);
		edtTile.setText(getResources().getString(R.string.title_message_box_error));

		TextView edtMessage = (TextView) vi.findViewById(R.id.textMessage);
		edtMessage.setText(strMessage);

		// Only the OK button closes this error box.
		dlg.setCancelable(false);
		dlg.setButton(DialogInterface.BUTTON_POSITIVE,
				getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		dlg.show();
	}

	// Contructor
	public ViewCallRecordDetail(Context context) {
		// Create the super view
		super(context);
		// Display view components and manage events
		mContext = context;
		// At construction there is no phone number list and the record is empty, so the view shows
		// defaults until setData and initializeProcess run.
		initialize();
		copyDataToView();
		displayView();
	}

	// Contructor
	public ViewCallRecordDetail(Context context, AttributeSet attrs) {
		// Creates the super view
		super(context, attrs);
		// Displays view components and manages events
		mContext = context;
		initialize();
		copyDataToView();
		displayView();
	}

	// Constructor
	public ViewCallRecordDetail(Context context, AttributeSet attrs, int defStyle) {
		// Creates the super view
		super(context, attrs, defStyle);
		// Displays view components and manages events
		mContext = context;
		initialize();
		copyDataToView();
		displayView();
	}

	// Display a dialog box to ask confirmation for exit without saving changes
	private void askConfirmationDiscardChanges() {
		// ***
		// Displays a quiestion with several answers
		AlertDialog dlg = new AlertDialog.Builder(getContext()).create();
		// Not cancelable, so the user must pick Discard or Cancel. Cancel keeps the view as it is.
		dlg.setCancelable(false);
		dlg.setTitle(getResources().getString(R.string.title_message_discard_changes));
		dlg.setMessage(getResources().getString(R.string.question_message_discard_changes));
		//
		DialogInterface.OnClickListener buttonListenerDiscard = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				discardChanges(true);
				dialog.dismiss();
			}
		};
		//
		DialogInterface.OnClickListener buttonListenerCancel = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				discardChanges(false);
				dialog.dismiss();
			}
		};
		//
		dlg.setButton(DialogInterface.BUTTON_POSITIVE, getResources()
				.getString(R.string.button_discard), buttonListenerDiscard);
		dlg.setButton(DialogInterface.BUTTON_NEGATIVE, getResources()
				.getString(R.string.button_cancel), buttonListenerCancel);
		//
		dlg.setIcon(android.R.drawable.ic_dialog_alert);
		//
		dlg.show();
	}

	// Operational procedure to perform the previous function
	private void performActionPrevious() {
		// Call the STOP action
		performActionStop();
		//
		try {
			// Unchanged data leaves at once. Otherwise the dialog decides, and its buttons run
			// after this click has unlocked the view.
			if (mCurrentData.equals(mPreviousData) == false) {
				askConfirmationDiscardChanges();
			} else {
				try {
					// Listeners are walked from last to first by index, so a listener that removes
					// itself during onCancel does not make the loop skip the others. Each call has
					// its own try, so one failing listener does not stop the rest.
					for (int i = mListeners.size() - 1; i >= 0; i--) {
						try {
							mListeners.get(i).onCancel(this);
						} catch (Exception e) {
						}
					}
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
	}

	// Discard changes
	private void discardChanges(boolean bDiscard) {
		if (bDiscard) {
			// Changes are to discard
			try {
				for (int i = mListeners.size() - 1; i >= 0; i--) {
					try {
						mListeners.get(i).onCancel(this);
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {
			}
		}
	}

	// Start to play a sound file
	private void startPlay() {
		//
		try {
			// ***
			mMediaPlayer.start();
			// Runs from onPrepared. A failure here stops and releases the player.
			mMediaPlayer.setVolume(1, 1);
			//
			mMode = MODE_PLAY;
			//
			copyDataToView();
			displayView();
		} catch (Exception e) {
			// Log for the error
			AppLog.logException(CLASS_NAME, "startPlay",
					"Can not start the playback.", e.toString());
			// Stop playback
			performActionStop();
			displayErrorMessage(getResources().getString(
					R.string.error_message_sound_file_not_playable));
		}
	}

	// Operational procedure to perform the play function
	private void performActionPlay() {
		try {
			// ***
			// Is it a pause ?
			if ((mMode == MODE_PAUSE) && (mMediaPlayer != null)) {
				// When in PAUSE mode, the MediaPlayer is already initialized
				// So, only the action START is to call
				// ***
				try {
					mMode = MODE_PLAY;
					mMediaPlayer.start();
					// *
					displayView();
				} catch (Exception e) {
					// Log for the error
					AppLog.logException(CLASS_NAME, "performActionPlay",
							"Can not continue the playback.", e.toString());
					// Stop playback
					performActionStop();
					displayErrorMessage(getResources().getString(
							R.string.error_message_sound_file_not_resume));
				}
			} else {
				// ***
				// Start a new playback

				// *
				mMode = MODE_PREPARE_PLAYING;
				//
				copyDataToView();
				displayView();

				// Get the sound file name
				String strFileName = mCurrentData.getFileName();

				// The file must exist
				if (AppTools.isFileExist(strFileName) == false) {
					// The file can not be get
					AppLog.logError(CLASS_NAME, "performActionPlay",
							"Sound file not found.");
					// Stop playback
					performActionStop();
					displayErrorMessage(getResources().getString(
							R.string.error_message_sound_file_not_found));
				} else {
					// Creates the absolute path of the file
					strFileName = AppTools.getIoFilePath(strFileName);

					// Protect the process
					try {
						// Creates the multimedia player
						mMediaPlayer = new MediaPlayer();

						// Set the data source
						mMediaPlayer.setDataSource(strFileName);

						// Set completion listener
						mMediaPlayer.setOnCompletionListener(this);

						mMediaPlayer.setVolume(1, 1);

						//
						mMediaPlayer
								.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
									// Create the listener for prepared
									public void onPrepared(MediaPlayer player) {
										startPlay();
									}
								});

						// Prepare the media player
						mMediaPlayer.prepareAsync();
					} catch (Exception e) {
						// Log for the error
						AppLog.logException(CLASS_NAME, "performActionPlay",
								"Can not create the media player.", e
										.toString());
						// Stop playback
						performActionStop();
						displayErrorMessage(getResources().getString(
								R.string.error_message_sound_file_not_playable));
					}
				}
			}
		} catch (Exception e) {
			// Manages the exception
			AppLog.logException(CLASS_NAME, "performActionPlay",
					"Can not start the sound file.", e.toString());
			performActionStop();
		}
	}

	// Operational procedure to perform the pause function
	private void performActionPause() {
		try {
			// ***
			if (mMode != MODE_PLAY) {
				// Not possible : stop playing
				performActionStop();
			} else {
				// ***
				// PAUSE the playback
				mMode = MODE_PAUSE;
				// Pause playing the sound file
				mMediaPlayer.pause();
				// *
				displayView();
			}
		} catch (Exception e) {
			// Manages the exception
			AppLog.logException(CLASS_NAME, "performActionPlay",
					"Can not pause the playback.", e.toString());
			performActionStop();
		}
	}

	// Operational procedure to perform the stop function
	private void performActionStop() {
		// *
		// Get the view data
		copyViewToData();

		// *
		try {
			// ***
			mMode = MODE_STOP;
			//
			mMediaPlayerSeekBarLocked = false;
			// Stop the thread
			try {
				if (mMediaPlayerThread != null) {
					mMediaPlayerThread.stopExecution();
				}
			} finally {
				// The reference is cleared even if stopExecution throws, so a later stop never
				// works on an old thread.
				mMediaPlayerThread = null;
			}

			// stop and release each have their own try, so release still runs when stop throws.
			// Clearing mMediaPlayer afterwards is what the timer, the seek handler and the polling
			// thread check to see that playback is over.
			if (mMediaPlayer != null) {
				// #
				try {
					mMediaPlayer.stop();
				} catch (Exception e) {
				}
				// #
				try {
					mMediaPlayer.release();
				} catch (Exception e) {
				}
				//
				mMediaPlayer = null;
			}
		} catch (Exception e) {
			AppLog.logException(CLASS_NAME, "performActionSTOP",
					"Can not stop the playback.", e.toString());
		}

		//
		copyDataToView();
		displayView();
	}

	// Operational procedure to perform the send function
	private void performActionSend() {
		// ***
		// Stops the playback action
		performActionStop();

		// ***
		// Sends the sound file by e-mail
		try {
			// *
			// File must exist
			if (AppTools.isFileExist(mCurrentData.getFileName()) == false) {
				displayErrorMessage(getResources().getString(
						R.string.error_message_sound_file_not_found));
			} else {
				// *
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.setType("audio/mp4");
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "" }); // email
				emailIntent.putExtra(Intent.EXTRA_CC, new String[] {});
				emailIntent.putExtra(Intent.EXTRA_SUBJECT,
						"Private life defender");
				// The placeholders "123456789" and "AAAAAAAAAA" in the string resources are
				// swapped out with replaceFirst, a regex replacement; the number and the contact
				// description go in with replace, which takes '$' and '\' as they are.
				emailIntent.putExtra(
						Intent.EXTRA_STREAM,
						Uri.parse(AppTools.getIoFilePath(mCurrentData
								.getFileName())));
				// *
				String strText = getResources().getString(
						R.string.email_text_send_sound_file__header);
				strText = strText + "\n";
				strText = strText
						+ getResources()
								.getString(
										R.string.email_text_send_sound_file__date)
								.replaceFirst(
										"123456789",
										AppTools.calenderToYyyyMmDd(mCurrentData
												.getCreationTime()));
				strText = strText + "\n";
				strText = strText
						+ getResources()
								.getString(
										R.string.email_text_send_sound_file__time)
								.replaceFirst(
										"123456789",
										AppTools.calenderToHhMmSs(mCurrentData
												.getCreationTime()));
				strText = strText + "\n";
				if (mCurrentData.isIncoming() == true) {
					strText = strText
							+ getResources()
									.getString(
											R.string.email_text_send_sound_file__incoming_call_type);
					strText = strText + "\n";
				} else {
					strText = strText
							+ getResources()
									.getString(
											R.string.email_text_send_sound_file__outgoing_call_type);
					strText = strText + "\n";
				}
				// Number type (numbers without item are unknown or private)
				int iNumberType = -1;
				if (mPhoneNumberItem != null) {
					iNumberType = mPhoneNumberItem.getNumberType();
				} else if (mCurrentData.isPrivateNumber() == false) {
					iNumberType = -2;
				}
				switch (iNumberType) {
				// Only reached when mPhoneNumberItem is set, because with no item the type is
				// always -1 or -2, and both have their own case.
				default:
					strText = strText
							+ getResources()
									.getString(
											R.string.email_text_send_sound_file__number_type_other);
					strText = strText + "\n";
					//
					strText = strText
							+ getResources()
									.getString(
											R.string.email_text_send_sound_file__phone_number)
									.replace("123456789",
											mPhoneNumberItem.getPhoneNumber());
					strText = strText + "\n";
					//
					strText = strText
							+ getResources()
									.getString(
											R.string.email_text_send_sound_file__contact_description)
									.replace(
											"AAAAAAAAAA",
											mPhoneNumberItem
													.getContactDescription());
					strText = strText + "\n";
					break;
				case -1:
					strText = strText
							+ getResources()
									.getString(
											R.string.email_text_send_sound_file__number_type_private);
					strText = strText + "\n";
					break;
				case -2:
					strText = strText
							+ getResources()
									.getString(
											R.string.email_text_send_sound_file__number_type_unknown);
					strText = strText + "\n";
					break;
				case -3:
					strText = strText
							+ getResources()
									.getString(
											R.string.email_text_send_sound_file__number_type_payphone);
					strText = strText + "\n";
					break;
				}
				//
				strText = strText
						+ getResources()
								.getString(
										R.string.email_text_send_sound_file__duration)
								.replaceFirst(
										"123456789",
										AppTools
												.shortDurationToString(mCurrentData
														.getDuration()));
				strText = strText + "\n";

				// *
				emailIntent.putExtra(Intent.EXTRA_TEXT, strText);
				// ActivityNotFoundException is caught first so that a missing mail app gets its
				// own message instead of the general send failure.
				try {
					mContext.startActivity(Intent.createChooser(emailIntent,
							getResources().getString(
									R.string.title_message_send_log_by_email)));
				} catch (ActivityNotFoundException e) {
					//
					Toast.makeText(
							mContext,
							getResources()
									.getString(
											R.string.error_message_no_email_client_installed),
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					//
					Toast.makeText(
							mContext,
							getResources().getString(
									R.string.error_message_email_not_sended),
							Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			//
			Toast.makeText(
					mContext,
					getResources().getString(
							R.string.error_message_email_not_sended),
					Toast.LENGTH_SHORT).show();
		}
	}

	// Performs the action Add contact to phone contacts
	private void performActionAddContact() {
		// Stop the playback
		performActionStop();
		//
		try {
			try {
				for (int i = mListeners.size() - 1; i >= 0; i--) {
					try {
						mListeners.get(i).onAddContact(this,
								mCurrentData.getPhoneNumber());
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {
			}
		} catch (Exception e) {
		}
	}

	// Performs the action PHONE
	private void performActionPhone() {
		// Stop all the previous action
		performActionStop();
		//
		try {
			// Cancel the outgoing call recording
			try {
				// Any pending outgoing-call recording request is cancelled first, so that a plain
				// call is not picked up by it.
				if (mPhoneNumberList != null) {
					mPhoneNumberList.notifyToCancelOutgoingCallRecording();
				}
			} catch (Exception e) {
			}
			// *
			// Start the call
			String strUriString = "tel:" + mCurrentData.getPhoneNumber();
			Intent intent = new Intent(Intent.ACTION_CALL,
					Uri.parse(strUriString));
			getContext().startActivity(intent);
			//
			AppLog.logInfo("Simple phone call started.");
		} catch (Exception e) {
			// Log for the error
			AppLog.logException(CLASS_NAME, "performActionPhone",
					"Can not start a phone call.", e.toString());
		}
	}

	// Performs the action PHONE AND RECORD
	private void performActionPhoneAndRecord() {
		// Stop all the previous action
		performActionStop();
		//
		try {
			// Request the recording of the outgoing call
			if (mPhoneNumberList != null) {
				// The record request, with the number and the current time, must be sent before
				// the call starts. If starting the call fails, the request is cancelled again
				// below.
				mPhoneNumberList.notifyToRecordOutgoingCall(
						mCurrentData.getPhoneNumber(),
						System.currentTimeMillis());
			}
		} catch (Exception e) {
			// Log for the error
			AppLog.logException(CLASS_NAME, "performActionPhone",
					"Can not start a phone call.", e.toString());
		}
		// *
		try {
			// Start the call
			String strUriString = "tel:" + mCurrentData.getPhoneNumber();
			Intent intent = new Intent(Intent.ACTION_CALL,
					Uri.parse(strUriString));
			getContext().startActivity(intent);
			//
			AppLog.logInfo("Recorded phone call started.");
		} catch (Exception e) {
			// Log for the error
			AppLog.logException(CLASS_NAME, "performActionPhoneAndRecord",
					"Can not start a recorded phone call.", e.toString());
			// The call can not be recorded
			// Cancel the outgoing call recording
			try {
				// Undoes the record request made above, because no call was placed.
				if (mPhoneNumberList != null) {
					mPhoneNumberList.notifyToCancelOutgoingCallRecording();
				}
			} catch (Exception ee) {
			}
		}
	}

	// Initializes the form with basics view
	private void initialize() {
		// Creates and displays the new view
		mInflater = LayoutInflater.from(getContext());
		// Attached to this layout, so findViewById below finds the inflated children.
		mInflater.inflate(R.layout.view_call_record_detail, this, true);

		// Sets fields
		// Number Type
		imgNumberType = (ImageView) findViewById(R.id.numberType);

		// Buttons
		btnPrevious = (ImageButton) findViewById(R.id.button_previous);
		btnPrevious.setOnClickListener(this);
		btnAddContact = (ImageButton) findViewById(R.id.button_add_contact);
		btnAddContact.setOnClickListener(this);
		btnSend = (ImageButton) findViewById(R.id.button_send);
		btnSend.setOnClickListener(this);

		// Phone number
		lblPhoneNumber = (TextView) findViewById(R.id.phoneNumberLabel);
		edtPhoneNumber = (TextView) findViewById(R.id.phoneNumber);
		edtContactDescription = (TextView) findViewById(R.id.contactDescription);
		lblCallDuration = (TextView) findViewById(R.id.callDurationLabel);
		edtCallDuration = (TextView) findViewById(R.id.callDuration);
		lytPanelMediaPlayer = (LinearLayout) findViewById(R.id.panel_media_player);
		btnPlay = (ImageButton) findViewById(R.id.button_play);
		btnPlay.setOnClickListener(this);
		btnPause = (ImageButton) findViewById(R.id.button_pause);
		btnPause.setOnClickListener(this);
		btnStop = (ImageButton) findViewById(R.id.button_stop);
		btnStop.setOnClickListener(this);
		edtMediaPlayerDuration = (TextView) findViewById(R.id.mediaPlayerDuration);
		edtMediaPlayerElapsedTime = (TextView) findViewById(R.id.mediaPlayerElapsedTime);
		edtMediaPlayerRemainingTime = (TextView) findViewById(R.id.mediaPlayerRemainingTime);
		seekMediaPlayer = (SeekBar) findViewById(R.id.seekMediaPlayer);
		seekMediaPlayer.setOnSeekBarChangeListener(this);
		btnPhone = (ImageButton) findViewById(R.id.button_phone);
		btnPhone.setOnClickListener(this);
		btnPhoneAndRecord = (ImageButton) findViewById(R.id.button_phone_and_record);
		btnPhoneAndRecord.setOnClickListener(this);
	}

	// Display MEDIA PLAYER data information from mCurrentData to the view
	private void copyDataToView_MediaPlayer() {
		try {
			// bChanged makes sure the text fields and seek bar are written only when a value
			// really changed, so the 500 ms refresh does no needless work.
			boolean bChanged = false;

			// Check and set button states
			// Is the sound file found ?
			if (mSoundFileFound == false) {
				// ***
				// Remove the current playing
				if (mPlaybackDuration != -1) {
					bChanged = true;
					mPlaybackDuration = -1;
					mPlaybackPosition = -1;
					mMediaPlayerDuration = "--:--";
					mMediaPlayerElapsedTime = "";
					mMediaPlayerRemainingTime = "";
				}
			} else {
				// Sound file found
				// *
				if (mPlaybackDuration != mCurrentData.getDuration()) {
					bChanged = true;
					mPlaybackDuration = mCurrentData.getDuration();
					mMediaPlayerDuration = AppTools
							.shortDurationToString(mPlaybackDuration);
				}

				// *
				switch (mMode) {
				default:
					break;
				case MODE_STOP:
					mMediaPlayerSeekBarLocked = false;
					//
					if (mPlaybackPosition != -1) {
						bChanged = true;
						mPlaybackPosition = -1;
						mMediaPlayerElapsedTime = "";
						mMediaPlayerRemainingTime = "";
					}
					if (mMediaPlayerTotalTime.equals(mMediaPlayerDuration) == false) {
						bChanged = true;
						mMediaPlayerTotalTime = mMediaPlayerDuration;
					}
					break;
				case MODE_PLAY:
				case MODE_PAUSE:
					try {
						if (mMediaPlayer != null) {
							// *
							long lPlaybackPosition = mMediaPlayer
									.getCurrentPosition();

							if (mPlaybackPosition != lPlaybackPosition) {
								bChanged = true;
								mPlaybackPosition = lPlaybackPosition;
								mMediaPlayerElapsedTime = AppTools
										.shortDurationToString(mPlaybackPosition);
								// Remaining time is the record duration minus the player position,
								// never below 0. For example, 65000 - 70000 gives 0. The two
								// values are subtracted directly, so both must use the player's
								// unit, milliseconds.
								mMediaPlayerRemainingTime = AppTools
										.shortDurationToString(Math
												.max(0,
														mCurrentData
																.getDuration()
																- mPlaybackPosition));
							}
							// The total time is shown only while stopped. During play or pause it
							// is blanked, and elapsed and remaining times are shown instead.
							if (mMediaPlayerTotalTime.length() != 0) {
								bChanged = true;
								mMediaPlayerTotalTime = "";
							}
						} else {
							if (mPlaybackPosition != -1) {
								bChanged = true;
								mPlaybackPosition = -1;
								mMediaPlayerElapsedTime = "";
								mMediaPlayerRemainingTime = "";
							}
							if (mMediaPlayerTotalTime
									.equals(mMediaPlayerDuration) == false) {
								bChanged = true;
								mMediaPlayerTotalTime = mMediaPlayerDuration;
							}
						}
					} catch (Exception e) {
					}
					break;
				}
			}
			if (bChanged) {
				//
				edtCallDuration.setText(mMediaPlayerDuration);
				//
				edtMediaPlayerDuration.setText(mMediaPlayerTotalTime);
				edtMediaPlayerElapsedTime.setText(mMediaPlayerElapsedTime);
				edtMediaPlayerRemainingTime.setText(mMediaPlayerRemainingTime);
				//
				if ((0 <= mPlaybackPosition)
						&& (mPlaybackPosition <= mPlaybackDuration)) {
					// While the user drags the thumb, the refresh leaves the seek bar alone so it
					// does not jump back.
					if (mMediaPlayerSeekBarLocked == false) {
						seekMediaPlayer.setMax((int) mPlaybackDuration);
						seekMediaPlayer.setProgress((int) mPlaybackPosition);
					}
				} else {
					seekMediaPlayer.setMax(0);
					seekMediaPlayer.setProgress(0);
				}
			}
		} catch (Exception e) {
		}
	}

	// Display the data from mCurrentData to the view
	private void copyDataToView() {
		// *
		try {
			// Phone number
			mPhoneNumberItem = null;
			if (mPhoneNumberList != null) {
				mPhoneNumberItem = mPhoneNumberList.get(mCurrentData
						.getPhoneNumber());
			}

			// Sets the icon according to the call type
			switch (mCurrentData.getCallType()) {
			default:
				break;
			case CallRecordItem.CALL_RECORDED:
			case CallRecordItem.CALL_NOT_RECORDED:
				// *
				imgNumberType
						.setImageResource((mCurrentData.isIncoming() == true) ? R.drawable.icon_incoming_call
								: R.drawable.icon_outgoing_call);
				break;
			case CallRecordItem.CALL_REJECTED:
				// *
				imgNumberType.setImageResource(R.drawable.icon_rejected_call);
				break;
			case CallRecordItem.CALL_MISSED:
				// *
				imgNumberType.setImageResource(R.drawable.icon_missed_call);
				break;
			}

			//
			edtPhoneNumber.setText(mCurrentData.getPhoneNumber());
			int iNumberType = -1;
			if (mPhoneNumberItem != null) {
				iNumberType = mPhoneNumberItem.getNumberType();
			} else {
				if (mCurrentData.isPrivateNumber() == false) {
					iNumberType = -2;
				}
			}
			switch (iNumberType) {
			default:
				// Reset the contact description
				if (mPhoneNumberItem == null) {
					edtContactDescription.setText("");
				} else {
					edtContactDescription.setText(mPhoneNumberItem
							.getContactDescription());
				}
				// Sets phone number
				edtPhoneNumber.setText(mCurrentData.getPhoneNumber());
				break;
			case -2:
				// Sets the contact description
				edtContactDescription.setText(mCurrentData.getPhoneNumber());
				break;
			case -1:
				// Sets the contact description
				edtContactDescription.setText(getResources().getString(
						R.string.phone_number_type_description__private));
				break;
			case -3:
				// Sets the contact description
				edtContactDescription.setText(getResources().getString(
						R.string.phone_number_type_description__payphone));
				break;
			}
			// *
			copyDataToView_MediaPlayer();
		} catch (Exception e) {
		}
		// *
		copyDataToView_MediaPlayer();
	}

	// Copy the data from the view to mCurrentData
	private void copyViewToData() {
		// *
		// The view has no editable data to copy
	}

	// Display the view
	private void displayView() {
		try {
			// Hide the keyboard
			View focusView = getFocusedChild();
			// The keyboard is hidden only when a child holds the focus.
			if (focusView != null) {
				InputMethodManager imm = (InputMethodManager) getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(focusView.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
		}

		// Display data information
		try {
			int iNumberType = -1;
			if (mPhoneNumberItem != null) {
				iNumberType = mPhoneNumberItem.getNumberType();
			} else {
				if (mCurrentData.isPrivateNumber() == false) {
					iNumberType = -2;
				}
			}
			// Autorized or forbidden
			switch (iNumberType) {
			default:
				lblPhoneNumber.setVisibility(View.VISIBLE);
				edtPhoneNumber.setVisibility(View.VISIBLE);
				break;
			case -2:
			case -1:
			case -3:
				lblPhoneNumber.setVisibility(View.GONE);
				edtPhoneNumber.setVisibility(View.GONE);
				break;
			}
			// Recorded playback
			switch (mCurrentData.getCallType()) {
			default:
				break;
			case CallRecordItem.CALL_RECORDED:
			case CallRecordItem.CALL_NOT_RECORDED:
				lblCallDuration.setVisibility(View.VISIBLE);
				edtCallDuration.setVisibility(View.VISIBLE);
				break;
			case CallRecordItem.CALL_REJECTED:
				lblCallDuration.setVisibility(View.GONE);
				edtCallDuration.setVisibility(View.GONE);
				break;
			case CallRecordItem.CALL_MISSED:
				lblCallDuration.setVisibility(View.GONE);
				edtCallDuration.setVisibility(View.GONE);
				break;
			}
			// *
			if ((mCurrentData.getCallType() == CallRecordItem.CALL_RECORDED)
					&& (mSoundFileFound == true)) {
				// Display MEDIA PLAYER components
				try {
					lblCallDuration.setVisibility(View.VISIBLE);
					edtCallDuration.setVisibility(View.VISIBLE);
					lytPanelMediaPlayer.setVisibility(View.VISIBLE);
					// sub-mode
					switch (mMode) {
					default:
						break;
					case MODE_STOP:
						btnPlay.setEnabled(true);
						btnPause.setEnabled(false);
						btnStop.setEnabled(false);
						seekMediaPlayer.setEnabled(false);
						break;
					case MODE_PREPARE_PLAYING:
						btnPlay.setEnabled(false);
						btnPause.setEnabled(false);
						btnStop.setEnabled(false);
						seekMediaPlayer.setEnabled(false);
						break;
					case MODE_PLAY:
						btnPlay.setEnabled(false);
						btnPause.setEnabled(true);
						btnStop.setEnabled(true);
						seekMediaPlayer.setEnabled(true);
						break;
					case MODE_PAUSE:
						btnPlay.setEnabled(true);
						btnPause.setEnabled(false);
						btnStop.setEnabled(true);
						seekMediaPlayer.setEnabled(true);
						break;
					}
				} catch (Exception ee) {
				}
			} else {
				// Hide MEDIA PLAYER components
				try {
					// This block runs after the call-type switch and has the final say. Duration
					// fields stay visible only for call type 0 with an existing file, so types 3
					// and 0 without a file end up hidden here.
					lblCallDuration.setVisibility(View.GONE);
					edtCallDuration.setVisibility(View.GONE);
					lytPanelMediaPlayer.setVisibility(View.GONE);
				} catch (Exception ee) {
				}
			}
			// DATA mode
			switch (mMode) {
			default:
				break;
			case MODE_STOP:
				btnPrevious.setEnabled(true);
				btnAddContact
						.setEnabled(iNumberType == -2);
				// Mailing needs an existing file.
				btnSend.setEnabled(mSoundFileFound == true);
				switch (iNumberType) {
				default:
					btnPhone.setEnabled(false);
					btnPhoneAndRecord.setEnabled(false);
					break;
				// Calling is allowed only when the derived number type is 0 or -3.
				case 0:
				case -3:
					btnPhone.setEnabled(true);
					btnPhoneAndRecord.setEnabled(true);
					break;
				}
				break;
			// While the player is being prepared, every action is disabled so that nothing can
			// release the player under the async prepare.
			case MODE_PREPARE_PLAYING:
				btnPrevious.setEnabled(false);
				btnAddContact.setEnabled(false);
				btnSend.setEnabled(false);
				btnPhone.setEnabled(false);
				btnPhoneAndRecord.setEnabled(false);
				break;
			case MODE_PLAY:
				btnPrevious.setEnabled(true);
				btnAddContact
						.setEnabled(iNumberType == -2);
				btnSend.setEnabled(true);
				btnPhone.setEnabled(false);
				btnPhoneAndRecord.setEnabled(false);
				break;
			case MODE_PAUSE:
				btnPrevious.setEnabled(true);
				btnAddContact
						.setEnabled(iNumberType == -2);
				btnSend.setEnabled(true);
				// Unlike in PLAY, calling is allowed while paused, and both phone actions stop
				// playback first.
				btnPhone.setEnabled(true);
				btnPhoneAndRecord.setEnabled(true);
				break;
			}
		} catch (Exception e) {
			// Manages the exception
			AppLog.logException(CLASS_NAME, "displayView",
					"Can not set the view.", e.toString());
		}
	}

	// *****************************************************************************************
	// * INTERFACE ViewInterface
	// *****************************************************************************************
	// FREE
	public void free() {
		try {
			// After this no listener is notified, including by the discard dialog.
			mListeners.clear();
		} catch (Exception e) {
		}
	}

	// Adds a listener
	public void addListener(Listener l) {
		try {
			// Adds a listener (avoids the duplication)
			if (mListeners.contains(l) == false) {
				mListeners.add(l);
			}
		} catch (Exception e) {
		}
	}

	// Removes a listener
	public void removeListener(Listener l) {
		try {
			// Removes the listener
			if (mListeners.contains(l)) {
				mListeners.remove(l);
			}
		} catch (Exception e) {
		}
	}

	// Set call record data item
	public void setData(PhoneNumberList phoneNumberList, CallRecordItem data,
			PurchaseList purchases) {
		// *
		// Phone number list
		mPhoneNumberList = phoneNumberList;

		// Set current and previous
		mData = data;
		// Both working copies start from the same record, so performActionPrevious asks for a
		// discard only if mCurrentData changes afterwards.
		mCurrentData.set(mData);
		mPreviousData.set(mData);

		// Purchases
		mPurchases = purchases;

		// Check if the sound file is found
		try {
			// Any failure here, including missing data, leaves the file treated as absent. That
			// hides the player panel and disables Send.
			mSoundFileFound = AppTools.isFileExist(data.getFileName());
		} catch (Exception e) {
			mSoundFileFound = false;
		}
	}

	// Get call record data item
	public CallRecordItem getData() {
		// Returns the object given to setData, not the working copy mCurrentData.
		return mData;
	}

	// INITIALIZATION OF THE VIEW
	public void initializeProcess() {
		// Temporarily disable events management
		mLocked = true;
		//
		copyDataToView();
		displayView();
		// Enable again events management
		mLocked = false;
	}

	// CONTINUATION OF THE VIEW
	public void continueProcess() {
		// Temporarily disable events management
		mLocked = true;
		//
		copyDataToView();
		displayView();
		// Enable again events management
		mLocked = false;
	}

	// Update only the MediaPlayer fields
	public void updateMediaPlayerDisplay() {
		copyDataToView_MediaPlayer();
	}

	// *****************************************************************************************
	// * INTERFACE View.OnClickListener
	// *****************************************************************************************
	// Click management
	public void onClick(View v) {
		// If the callback is not subject to a lock due to on-going processing
		if (mLocked == false) {
			// Lock the screen
			mLocked = true;
			// **************************************
			// Performs the operational processing
			if (v == btnPrevious) {
				performActionPrevious();
			} else if (v == btnSend) {
				//
				copyViewToData();
				copyDataToView();
				displayView();
				//
				performActionSend();
			} else if (v == btnAddContact) {
				//
				copyViewToData();
				copyDataToView();
				displayView();
				//
				performActionAddContact();
			} else if (v == btnPlay) {
				//
				copyViewToData();
				copyDataToView();
				displayView();
				//
				performActionPlay();
			} else if (v == btnPause) {
				//
				copyViewToData();
				copyDataToView();
				displayView();
				//
				performActionPause();
			} else if (v == btnStop) {
				//
				copyViewToData();
				copyDataToView();
				displayView();
				//
				performActionStop();
			} else if (v == btnPhone) {
				//
				performActionPhone();
			} else if (v == btnPhoneAndRecord) {
				//
				performActionPhoneAndRecord();
			} else {
				// Any other view only refreshes the display.
				copyViewToData();
				//
				copyDataToView();
				displayView();
			}
			// Unlock the screen
			mLocked = false;
		}
	}

	// *****************************************************************************************
	// * INTERFACE ViewInterface
	// *****************************************************************************************
	// OnTimerMotion
	public boolean onTimerMotion() {
		try {
			switch (mMode) {
			default:
			case MODE_STOP:
			case MODE_PREPARE_PLAYING:
			case MODE_PAUSE:
				break;
			// Returns true only while playing with a live player, which tells the caller that the
			// display was refreshed.
			case MODE_PLAY:
				// Update only if the play is running
				copyDataToView_MediaPlayer();
				if (mMediaPlayer != null) {
					copyDataToView_MediaPlayer();
					return true;
				}
				break;
			}
		} catch (Exception e) {
			// Manage the exception
			if (mErrorLogged == false) {
				// Logs only the first failure of this view. Later failures are silent.
				mErrorLogged = true;
				AppLog.logException(CLASS_NAME, "onTimerMotion",
						"Can not process the event.", e.toString());
			}
		}
		return false;
	}

	// Key Back pressed callback
	public void onKeyBackPressed() {
		// If the callback is not subject to a lock due to on-going processing
		if (mLocked == false) {
			// Locks the screen
			mLocked = true;
			//
			performActionPrevious();
			// Unlock the screen
			mLocked = false;
		}
	}

	// Menu creation callback
	public boolean onCreateMenu(MenuInflater inflater, Menu menu) {
		// Authorize menu creation
		if (mLocked == false) {
			// Locks the screen
			mLocked = true;
			// Specific menu for the form
			// * no specific menu
			//
			mLocked = false;
		}
		// No menu of its own.
		return false;
	}

	// Menu props up callback
	public boolean onMenuOpened() {
		// Authorize menu creation
		return false;
	}

	// Menu item selected callback
	public boolean onMenuItemSelected(int id) {
		// * no specific menu
		return false;
	}

	// Broadcast event callback
	public void onBroadcastEvent() {
		// *
		// All the previous action must be stopped
		performActionStop();
	}

	// Purchase is finished
	public void onPurchaseFinished(int result, int sku, String errorMessage) {
	}

	// Inventory is finished
	public void onInventoryFinished(int result, int sku, String errorMessage) {
	}

	/*********************************************************************
	 * EVENTS FOR THE MEDIA PLAYER
	 **********************************************************************/
	public void onStopTrackingTouch(SeekBar seekBar) {
		mMediaPlayerSeekBarLocked = false;
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
		// Stays set for the whole drag. Stop and MODE_STOP clear it.
		mMediaPlayerSeekBarLocked = true;
	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only moves made by the user seek. The display refresh calls setProgress with fromUser
		// false, so it never starts a seek loop.
		if ((fromUser == true) && (mLocked == false)) {
			// If the callback is not subject to a lock
			mLocked = true;
			// *
			try {
				// A seek is allowed only within 0..duration and while a player exists, whether
				// playing or paused.
				if ((0 <= progress) && (progress <= mPlaybackDuration)
						&& (mMediaPlayer != null)) {
					mPlaybackPosition = progress;
					mMediaPlayer.seekTo(progress);
				}
			} catch (Exception e) {
			}
			// Unlock the screen
			mLocked = false;
		}
	}

	// Playback completion callback
	public void onCompletion(MediaPlayer mp) {
		// If the callback is not subject to a lock
		if (mLocked == false) {
			// Lock the screen
			mLocked = true;
			// *
			// Stop playback
			performActionStop();
			// Unlock the screen
			mLocked = false;
		}
	}
}
