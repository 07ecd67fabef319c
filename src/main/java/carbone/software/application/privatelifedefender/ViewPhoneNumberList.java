package carbone.software.application.privatelifedefender;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Represents the view to display, view and manage a phone number list.
 * 
 * This class contains the user interface to show and manage a list of phone numbers.
 * 
 */
public class ViewPhoneNumberList extends LinearLayout
      implements ViewInterface, View.OnClickListener, PhoneNumberList.Listener, ViewPhoneNumberRow.Listener
{
   /** Class name, used by the log manager. */
   public static final String  CLASS_NAME  = ViewPhoneNumberList.class.getName();

   /** Mode used to display the view like a standard list. */
   private static final int    MODE_NORMAL                   = 0;

   /** Mode used to start to select items to delete. */
   private static final int    MODE_DELETION_INITIALIZE      = 1;

   /** Mode used to select the items to delete. */
   private static final int    MODE_DELETION_SELECT          = 2;

   /** Mode used to verify the items to delete. */
   private static final int    MODE_DELETION_VALIDATE        = 3;

   /** Mode used to confirm to delete the selected items. */
   private static final int    MODE_DELETION_CONFIRM         = 4;

   /** Mode used to ask to the user to upgrade its licence. It appears only when the list limit is reached. */
   private static final int    MODE_LICENCE_ASK_UPGRADE      = 5;

   /** Mode used while the listeners process the licence upgrade. */
   private static final int    MODE_LICENCE_CONFIRM_UPGRADE  = 6;

   /** Mode used when the licence upgrade is cancelled. */
   private static final int    MODE_LICENCE_CANCEL_UPGRADE   = 7;

   /** Mode used to start the synchronization with the device or the SIM card. */
   private static final int    MODE_SYNCHRONIZATION_INITIALIZE   = 8;

   /** Mode used to validate the import of the phone numbers from the device or the SIM card. */
   private static final int    MODE_IMPORT_PHONE_NUMBERS     = 9;

   /** Mode used to validate the export of the phone numbers to the device or the SIM card. */
   private static final int    MODE_EXPORT_PHONE_NUMBERS     = 10;

   /** Mode used when there is nothing to synchronize. */
   private static final int    MODE_NO_SYNCHRONIZATION       = 11;

   
   private Context         mContext         = null;

   private LayoutInflater  mInflater        = null;

   /**
    * Reentrancy guard: clicks, keys, menu events and row callbacks that arrive while it is true
    * are ignored, including row events raised by this view's own updates.
    */
   private boolean         mLocked          = false;

   private ImageButton     btnAdd           = null;
   private ImageButton     btnPrevious      = null;
   private ImageButton     btnValidate      = null;
   private ImageButton     btnDelete        = null;
   private ImageButton     btnSynchronize   = null;
   private ScrollView      scvList          = null;
   private LinearLayout    lytList          = null;

   /**
    * Until setData is called this view is not registered as a listener of this list.
    */
   private PhoneNumberList mList            = new PhoneNumberList();

   /**
    * List of items to process: the selected items to delete.
    */
   private PhoneNumberList mItemsToProcess         = new PhoneNumberList();

   /**
    * Filled by performActionSynchronize and cleared once the matching question is answered.
    */
   private PhoneNumberList mListToExport    = new PhoneNumberList();
   private PhoneNumberList mListToImport    = new PhoneNumberList();

   private PurchaseList         mPurchases         = new PurchaseList();
   private PurchaseList         mItemsToPurchase   = new PurchaseList();
   private FunctionalityList       mFunctionalitiesToGrant      = new FunctionalityList();

   /** Indicates if the list changed. */
   private boolean                  mListChanged                  = true;

   /**
    * Mode used to display this view. It is one of the MODE_ constants.
    */
   private int                      mMode                                = MODE_NORMAL;

   /** Listeners to the event of this view. */
   private ArrayList<Listener>      mListeners                           = new ArrayList<Listener>();


   /**
    * Constructor of ViewPhoneNumberList, called by the layout inflater.
    * 
    * @param context
    * The context where this object will be used.
    * 
    * @see Context
    */
   public ViewPhoneNumberList(Context context)
   {
      super(context);
      this.mContext = context;
      // initialize must run first: copyDataToView and displayView use lytList and the buttons it
      // looks up.
      this.initialize();
      this.copyDataToView();
      this.displayView();
   }

   
   /**
    * Constructor of ViewPhoneNumberList, called by the layout inflater.
    * 
    * @param context
    * The context where this object will be used.
    * 
    * @see Context
    */
   public ViewPhoneNumberList(Context context, AttributeSet attrs)
   {
      super(context, attrs);
      this.mContext = context;
      this.initialize();
      this.copyDataToView();
      this.displayView();
   }

   
   /**
    * Constructor of ViewPhoneNumberList, called by the layout inflater.
    * 
    * @param context
    * The context where this object will be used.
    * 
    * @see Context
    */
   public ViewPhoneNumberList(Context context, AttributeSet attrs, int defStyle)
   {
      super(context, attrs, defStyle);
      this.mContext = context;
      this.initialize();
      this.copyDataToView();
      this.displayView();
   }

   
   /**
    * Display an error box.
    * 
    * @param message The message to display in the error box.
    */
   private void displayErrorMessage(String message)
   {
      View view = LayoutInflater.from(this.mContext).inflate(R.layout.dialog_message_box_error, null);

      AlertDialog dlg = new AlertDialog.Builder(this.getContext()).create();

      dlg.setView(view);

      // The layout is expected to provide textTitle and textMessage; a missing one would throw
      // here.
      TextView edtTile = (TextView)view.findViewById(R.id.textTitle);
      edtTile.setText(this.getResources().getString(R.string.title_message_box_error));

      TextView edtMessage = (TextView)view.findViewById(R.id.textMessage);
      edtMessage.setText(message);

      // Not cancelable, so the dialog closes only through OK.
      dlg.setCancelable(false);

      dlg.setButton(DialogInterface.BUTTON_POSITIVE, this.getResources().getString(R.string.ok), new android.content.DialogInterface.OnClickListener()
                                 {
                                 public void onClick(DialogInterface dialog, int which)
                                 {
                                    dialog.dismiss();
                                 }
                                 });

      dlg.show();
   }


   /**
    * Display an information box.
    * 
    * @param title The title to display in the information box.
    * @param message The message to display in the information box.
    */
   private void displayInfoMessage(String title, String message)
   {
      View view = LayoutInflater.from(this.mContext).inflate(R.layout.dialog_message_box_success, null);

      AlertDialog dlg = new AlertDialog.Builder(this.getContext()).create();

      dlg.setView(view);

      TextView edtTile = (TextView)view.findViewById(R.id.textTitle);
      edtTile.setText(title);

      TextView edtMessage = (TextView)view.findViewById(R.id.textMessage);
      edtMessage.setText(message);

      dlg.setCancelable(false);

      dlg.setButton(DialogInterface.BUTTON_POSITIVE, this.getResources().getString(R.string.ok), new android.content.DialogInterface.OnClickListener()
                                 {
                                 public void onClick(DialogInterface dialog, int which)
                                 {
                                    // The OK button goes through continueToPerformAction; in
                                    // MODE_NO_SYNCHRONIZATION that falls to the default branch and
                                    // returns the view to MODE_NORMAL.
                                    continueToPerformAction(true);
                                    dialog.dismiss();
                                 }
                                 });

      dlg.show();
   }

   
   /**
    * Display a question to the user to confirm if he wants to delete items or not.
    */
   private void askConfirmationDeletion()
   {
      View view = LayoutInflater.from(this.mContext).inflate(R.layout.view_message_box_question, null);

      AlertDialog dlg = new AlertDialog.Builder(this.getContext()).create();

      dlg.setView(view);

      TextView edtTile = (TextView)view.findViewById(R.id.textTitle);
      edtTile.setText(this.getResources().getString(R.string.title_message_confirm_deletion));

      TextView edtMessage = (TextView)view.findViewById(R.id.textMessage);
      edtMessage.setText(this.getResources().getString(R.string.question_message_confirm_deletion));

      // Not cancelable: only its buttons leave the mode that it was shown in.
      dlg.setCancelable(false);
      dlg.setButton(DialogInterface.BUTTON_POSITIVE, this.getResources().getString(R.string.button_delete), new android.content.DialogInterface.OnClickListener()
                                 {
                                 public void onClick(DialogInterface dialog, int which)
                                 {
                                    confirmDeletion(true);
                                    dialog.dismiss();
                                 }
                                 });

      dlg.setButton(DialogInterface.BUTTON_NEGATIVE, this.getResources().getString(R.string.button_cancel), new android.content.DialogInterface.OnClickListener()
                                 {
                                 public void onClick(DialogInterface dialog, int which)
                                 {
                                    confirmDeletion(false);
                                    dialog.dismiss();
                                 }
                                 });

      dlg.show();
   }


   /**
    * Display a question to the user to confirm if he wants to upgrade the licence or not.
    */
   private void askConfirmationUpgrade()
   {
      View view = LayoutInflater.from(this.mContext).inflate(R.layout.dialog_message_box_confirmation, null);

      AlertDialog dlg = new AlertDialog.Builder(this.getContext()).create();

      dlg.setView(view);

      TextView edtTile = (TextView)view.findViewById(R.id.textTitle);
      edtTile.setText(this.getResources().getString(R.string.title_message_license_upgrade));

      TextView edtMessage = (TextView)view.findViewById(R.id.textMessage);
      edtMessage.setText(this.getResources().getString(R.string.question_message_low_level_license));

      // The detail text lists mFunctionalitiesToGrant, which performActionAdd fills together with
      // mItemsToPurchase; with nothing to buy the detail panel is hidden.
      if (this.mItemsToPurchase.size() != 0)
      {
         String strDetail = "";
         int iCount = this.mFunctionalitiesToGrant.size();
         for (int i=0; i<iCount; i++)
         {
            FunctionalityItem item = this.mFunctionalitiesToGrant.get(i);
            // Joins the entries with newlines and no trailing newline, so two entries give "A\nB".
            if (i < (iCount-1))
            {
               strDetail = strDetail + item.toString(this.getContext()) + "\n";
            }
            else
            {
               strDetail = strDetail + item.toString(this.getContext());
            }
         }

         TextView edtDetail = (TextView)view.findViewById(R.id.textDetail);
         edtDetail.setText(strDetail);
      }
      else
      {
         ScrollView panelDetail = (ScrollView)view.findViewById(R.id.panelDetail);
         panelDetail.setVisibility(View.GONE);
      }

      // Not cancelable: only its buttons leave the mode that it was shown in.
      dlg.setCancelable(false);
      dlg.setButton(DialogInterface.BUTTON_POSITIVE, this.getResources().getString(R.string.button_upgrade), new android.content.DialogInterface.OnClickListener()
                      {
                        public void onClick(DialogInterface dialog, int which)
                        {
                           confirmUpgrade(true);
                           dialog.dismiss();
                        }
                      });

      dlg.setButton(DialogInterface.BUTTON_NEGATIVE, this.getResources().getString(R.string.button_cancel), new android.content.DialogInterface.OnClickListener()
                      {
                        public void onClick(DialogInterface dialog, int which)
                        {
                           confirmUpgrade(false);
                           dialog.dismiss();
                        }
                      });

      dlg.show();
   }


   /**
    * Display a question to the user to confirm if he wants to import the phone numbers from the device or the SIM card, or 
    * if he wants to export this phone number list to the device.
    */
   private void askConfirmation(String title, String text, String details)
   {
      // The yes and no buttons both call continueToPerformAction, which acts on mMode at click
      // time, so mMode must be set before this dialog is shown.
      View view = LayoutInflater.from(this.mContext).inflate(R.layout.dialog_message_box_confirmation, null);

      AlertDialog dlg = new AlertDialog.Builder(this.getContext()).create();

      dlg.setView(view);

      TextView edtTile = (TextView)view.findViewById(R.id.textTitle);
      edtTile.setText(title);

      TextView edtMessage = (TextView)view.findViewById(R.id.textMessage);
      edtMessage.setText(text);

      TextView edtDetail = (TextView)view.findViewById(R.id.textDetail);
      edtDetail.setText(details);

      // Not cancelable: only its buttons leave the mode that it was shown in.
      dlg.setCancelable(false);
      dlg.setButton(DialogInterface.BUTTON_POSITIVE, this.getResources().getString(R.string.yes), new android.content.DialogInterface.OnClickListener()
                      {
                       public void onClick(DialogInterface dialog, int which)
                       {
                          continueToPerformAction(true);
                          dialog.dismiss();
                       }
                      });

      dlg.setButton(DialogInterface.BUTTON_NEGATIVE, this.getResources().getString(R.string.no), new android.content.DialogInterface.OnClickListener()
                      {
                       public void onClick(DialogInterface dialog, int which)
                       {
                          continueToPerformAction(false);
                          dialog.dismiss();
                       }
                      });

      dlg.show();
   }


   /**
    * Perform the action to manage the previous button.
    */
   private void performActionPrevious()
   {
      try
      {
         switch (this.mMode)
         {
          case MODE_NORMAL:
            // Normal mode
            for (int i=this.mListeners.size()-1; i>=0; i--)
            {
               try
               {
                  this.mListeners.get(i).onPrevious(this);
               }
               catch (Exception e)
               {
               }
            }
            break;
             
          case MODE_DELETION_INITIALIZE:
          case MODE_DELETION_SELECT:
            // Ask previous
            this.mMode = MODE_NORMAL;
            this.copyDataToView();
            this.displayView();
            break;
            
          default: // Nothing
         }
      }
      catch (Exception e)
      {
      }
   }


   /**
    * Start or cancel the selection of the items to delete.
    */
   private void performActionDelete()
   {
      try
      {
         switch (this.mMode)
         {
          case MODE_NORMAL:
            // Normal mode
            this.mMode = MODE_DELETION_INITIALIZE;
            this.copyDataToView();
            this.displayView();
            break;
             
          case MODE_DELETION_INITIALIZE:
            // Deletion initialization
            this.mMode = MODE_NORMAL;
            this.copyDataToView();
            this.displayView();
            break;
            
          default: // Nothing
         }
      }
      catch (Exception e)
      {
      }
   }


   /**
    * Process the validate action.
    */
   private void performActionValidate()
   {
      try
      {
         switch (this.mMode)
         {
          case MODE_DELETION_SELECT:
            // Ask selection validation
            this.mMode = MODE_DELETION_VALIDATE;
            this.displayView();
            
            // Verify selection
            this.mItemsToProcess.clear();
            try
            {
               int iCount = this.lytList.getChildCount();
               for (int i=0; i<iCount; i++)
               {
                  ViewPhoneNumberRow view = (ViewPhoneNumberRow)this.lytList.getChildAt(i);
                  if (view.isSelected())
                  {
                     this.mItemsToProcess.add(view.getData());
                  }
               }
            }
            catch (Exception e)
            {
            }
            
            // An empty selection ends deletion at once without asking for confirmation.
            if (this.mItemsToProcess.size() > 0)
            {
               // Ask deletion confirmation
               this.mMode = MODE_DELETION_CONFIRM;
               this.copyDataToView();
               this.displayView();
               
               // Display message
               this.askConfirmationDeletion();
            }
            else
            {
               // Cancel deletion
               this.mMode = MODE_NORMAL;
               this.copyDataToView();
               this.displayView();
            }
            
            break;
            
          default:  
            // Cancel deletion
            this.mMode = MODE_NORMAL;
            this.copyDataToView();
            this.displayView();
         }
      }
      catch (Exception e)
      {
         // Cancel deletion
         this.mMode = MODE_NORMAL;
         this.copyDataToView();
         this.displayView();
      }
   }


   /**
    * Dialog box callback when the user confirm or cancel the deletion of phone numbers.
    */
   private void confirmDeletion(boolean confirmed)
   {
      if (confirmed == true)
      {
         try
         {
            // Removes from the end of the selection; each removal may reach onItemRemoved, which
            // rebuilds the rows while this loop runs.
            for (int i=this.mItemsToProcess.size()-1; i>=0; i--)
            {
               this.mList.remove(this.mItemsToProcess.get(i));
            }
         }
         catch (Exception e)
         {
         }
      }
      
      // Clear the list
      this.mItemsToProcess.clear();
      
      // Normal mode
      this.mMode = MODE_NORMAL;
      this.copyDataToView();
      this.displayView();
   }
   
   
   /**
    * Dialog box callback when the user confirm or cancel the upgrade.
    */
   private void confirmUpgrade(boolean confirmed)
   {
      if (confirmed == true)
      {
         // Upgrade mode
         this.mMode = MODE_LICENCE_CONFIRM_UPGRADE;
         this.copyDataToView();
         this.displayView();
         
         // Callback
         try
         {
            // Listeners are called last to first so one that removes itself does not make the loop
            // skip another; here a throwing listener stops the calls to the ones after it.
            for (int i=this.mListeners.size()-1; i>=0; i--)
            {
               ((Listener)(this.mListeners.get(i))).onUpgradeLicence(this, this.mItemsToPurchase);
            }
         }
         catch (Exception e)
         {
         }
      }
      else
      {
         // Normal mode
         this.mMode = MODE_NORMAL;
         this.copyDataToView();
         this.displayView();
      }
   }
   
   
   /**
    * Process the addition of a new phone number.
    */
   private void performActionAdd()
   {
      try
      {
         // Counts identified numbers, not all list entries, so entries that
         // getIdentifiedNumberCount leaves out do not move the list into a higher tier.
         int iNbIdentifiedNumber = this.mList.getIdentifiedNumberCount();
         boolean bGranted = false;
         int iFunctionality; 

         // Initialize the list
         this.mItemsToPurchase.clear();
         this.mFunctionalitiesToGrant.clear();
         
         // Tiers by identified-number count: below 50 adding is always allowed; 50 to 99 checks
         // functionality 7, 100 to 199 checks 8, and 200 or more checks 9. For example, 120
         // identified numbers checks 8.
         if (iNbIdentifiedNumber < 50)
         {
            bGranted = true;
         }
         else if (
             (50 <= iNbIdentifiedNumber)
             &&
             (iNbIdentifiedNumber < 100))
         {
            iFunctionality = 7;
            bGranted = AppLicense.isFunctionalityGranted(this.getContext(), iFunctionality);
            if (!bGranted)
            {
               // Fills mItemsToPurchase from mPurchases, which setData replaces;
               // askConfirmationUpgrade and onUpgradeLicence read both lists filled here.
               AppLicense.getPossiblePurchasesToAquireFunctionality(this.mPurchases, iFunctionality, this.mItemsToPurchase);
               this.mFunctionalitiesToGrant.add(new FunctionalityItem(iFunctionality));
            }
         }
         else if (
             (100 <= iNbIdentifiedNumber)
             &&
             (iNbIdentifiedNumber < 200))
         {
            iFunctionality = 8;
            bGranted = AppLicense.isFunctionalityGranted(this.getContext(), iFunctionality);
            if (!bGranted)
            {
               AppLicense.getPossiblePurchasesToAquireFunctionality(this.mPurchases, iFunctionality, this.mItemsToPurchase);
               this.mFunctionalitiesToGrant.add(new FunctionalityItem(iFunctionality));
            }
         }
         else
         {
            iFunctionality = 9;
            bGranted = AppLicense.isFunctionalityGranted(this.getContext(), iFunctionality);
            if (!bGranted)
            {
               AppLicense.getPossiblePurchasesToAquireFunctionality(this.mPurchases, iFunctionality, this.mItemsToPurchase);
               this.mFunctionalitiesToGrant.add(new FunctionalityItem(iFunctionality));
            }
         }

         if (bGranted)
         {
            // Callback
            for (int i=this.mListeners.size()-1; i>=0; i--)
            {
               try
               {
                  // A new item is built inside the loop, so each listener gets its own instance
                  // rather than a shared one.
                  PhoneNumberItem item = new PhoneNumberItem(0,
                      "+XX XXXXXXXXXX", "Your contact name", true, false, System.currentTimeMillis(), false);
                  ((Listener)(this.mListeners.get(i))).onAddItem(this, item);
               }
               catch (Exception e)
               {
               }
            }
         }
         else
         {
            // Ask to upgrade the licence
            this.mMode = MODE_LICENCE_ASK_UPGRADE;
            this.displayView();
            
            // Display dialog box
            this.askConfirmationUpgrade();
         }
      }
      catch (Exception e)
      {
      }
   }
   
   
   /**
    * Perform the synchronization action.
    */
   private void performActionSynchronize()
   {
      // Start
      this.mMode = MODE_SYNCHRONIZATION_INITIALIZE;
      this.displayView();
      
      // Load numbers from SIM and device
      PhoneNumberList externalList = new PhoneNumberList();
      Cursor cursor = null;
      try
      {
         Uri lookupUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;     
         // Reads every phone entry of the device contacts, sorted by display name, taking the
         // number, the name and the row id.
         cursor = this.mContext.getContentResolver().query(lookupUri, new String[]{  ContactsContract.CommonDataKinds.Phone.DATA1, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone._ID }, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
         cursor.moveToFirst();     
         while (cursor.isAfterLast() == false)     
         {
            String  strNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
            
            // Keep only the printable characters
            String strPhoneNumber = "";
            int iCount = strNumber.length();
            for (int i=0; i<iCount; i++)
            {
               char c = strNumber.charAt(i);
               // Keeps only characters from 32 to 126 and from 192 up; control characters, DEL and
               // the range 127 to 191 are dropped. For example "06\t12 34" becomes "0612 34",
               // since the tab (9) is removed and the space (32) is kept. The upper bound is the largest
               // char value, so that test always holds.
               if (((32<=c) && (c<127))
                   ||
                   ((192<=c) && (c<=Character.MAX_VALUE)))
               {
                  strPhoneNumber = strPhoneNumber + c;
               }
            }
            
            if (strPhoneNumber.length() > 0)
            {
               // Convert the phone number to international if necessary
               strPhoneNumber = AppTools.convertPhoneNumberToInternational(this.mContext, strPhoneNumber);
               
               // Check if the phone number is valid or not
               if (   strPhoneNumber != null
                   && strPhoneNumber.length() > 0)
               {
                  // Keep only the printable characters
                  String strContact = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                  String  strContactDescription = "";
                  iCount = strContact.length();
                  for (int i=0; i<iCount; i++)
                  {
                     char c = strContact.charAt(i);
                     if (((32<=c) && (c<127))
                         ||
                         ((192<=c) && (c<=Character.MAX_VALUE)))
                     {
                        strContactDescription = strContactDescription + c;
                     }
                  }
                  
                  // A contact whose name is empty after filtering is skipped even when its number
                  // is valid.
                  if (strContactDescription.length() > 0)
                  {
                     PhoneNumberItem item = new PhoneNumberItem(0, strPhoneNumber, strContactDescription, false, false, System.currentTimeMillis(), false);
                     externalList.add(item);
                  }
               }
            }
            
            cursor.moveToNext();     
         }     
      }
      catch (Exception e)
      {
         AppLog.logException(CLASS_NAME, "performActionSynchronize", "Can not load the phone numbers from SIM card and device.", e.toString());
      }
      finally
      {
         if (cursor != null)
            cursor.close();
      }
      
      
      // List to import
      this.mListToImport.clear();
      try
      {
         int iCount = externalList.size();
         for (int i=0; i<iCount; i++)
         {
            PhoneNumberItem externalItem = externalList.get(i);
            // Only checks against mList, so one number found twice in the device contacts is
            // queued twice for import.
            if (this.mList.contains(externalItem.getPhoneNumber()) == false)
            {
               this.mListToImport.add(externalItem);
            }
         }
      }
      catch (Exception e)
      {
         AppLog.logException(CLASS_NAME, "performActionSynchronize", "Can not define the list to synchronize from SIM card and device.", e.toString());
      }

      
      // List to export
      this.mListToExport.clear();
      try
      {
         int iCount = this.mList.size();
         for (int i=0; i<iCount; i++)
         {
            PhoneNumberItem internalItem = this.mList.get(i);
            // Only items whose number type is 0 and whose number is missing from the device
            // contacts are offered for export.
            if (   (internalItem.getNumberType() == 0)
                && (externalList.contains(internalItem.getPhoneNumber()) == false))
            {
               this.mListToExport.add(internalItem);
            }
         }
      }
      catch (Exception e)
      {
         AppLog.logException(CLASS_NAME, "performActionSynchronize", "Can not define the list to synchronize to SIM card and device.", e.toString());
      }

      
      // Process either import or export, either nothing
      if (   (this.mListToExport.size() == 0)
          && (this.mListToImport.size() == 0))
      {
         this.performActionNoImport();
      }
      else
      {
         this.performActionValidateImport();
      }
   }
   
   
   /**
    * Synchronization message.
    */
   private void performActionNoImport()
   {
      // Set the mode
      this.mMode = MODE_NO_SYNCHRONIZATION;

      // Display dialog box
      String strTitle = this.getContext().getString(R.string.title_message_synchronization);
      String strText = this.getContext().getString(R.string.confirmation_message_no_synchronization);
      this.displayInfoMessage(strTitle, strText);
   }

   
   /**
    * Ask to import the phone numbers from the device or the SIM card. When the dialog box is closed, continueToPerformAction performs the action.
    */
   private void performActionValidateImport()
   {
      int iSize = this.mListToImport.size();
      if (iSize > 0)
      {
         // Set the mode
         this.mMode = MODE_IMPORT_PHONE_NUMBERS;
         
         // Display dialog box
         String strTitle = this.getContext().getString(R.string.title_message_confirm_import);
         // replaceFirst takes a regular expression, but "123456789" contains no special
         // characters, so its first occurrence in the text is replaced by the count, for example 3
         // gives "3".
         String strText = this.getContext().getString(R.string.question_message_confirm_import_phone_numbers).replaceFirst("123456789", String.valueOf(iSize));
         String strDetails = "";
         for (int i=0; i<iSize; i++)
         {
            if (i > 0)
            {
               strDetails = strDetails + "\n";
            }
            // Each line reads "name (number)", with lines separated by a newline and none after
            // the last.
            strDetails = strDetails + this.mListToImport.get(i).getContactDescription() + " (" + this.mListToImport.get(i).getPhoneNumber() + ")";
         }
         
         this.askConfirmation(strTitle, strText, strDetails);
      }
      else
      {
         this.performActionValidateExport();
      }
   }


   /**
    * Ask to export the phone numbers to the device. When the dialog box is closed, continueToPerformAction performs the action.
    */
   private void performActionValidateExport()
   {
      int iSize = this.mListToExport.size();

      if (iSize > 0)
      {
         // Set the mode
         this.mMode = MODE_EXPORT_PHONE_NUMBERS;
         
         // Display dialog box
         String strTitle = this.getContext().getString(R.string.title_message_confirm_export);
         String strText = this.getContext().getString(R.string.question_message_confirm_export_phone_numbers).replaceFirst("123456789", String.valueOf(iSize));
         String strDetails = "";
         for (int i=0; i<iSize; i++)
         {
            if (i > 0)
            {
               strDetails = strDetails + "\n";
            }
            strDetails = strDetails + this.mListToExport.get(i).getContactDescription() + " (" + this.mListToExport.get(i).getPhoneNumber() + ")";
         }
         this.askConfirmation(strTitle, strText, strDetails);
      }
      else
      {
         // Close
         this.mMode = MODE_NORMAL;
         this.displayView();
      }
   }


   /**
    * Action callback to continue the action depending on the mode.
    * 
    * @param confirmed Indicates if the user has clicked on the yes button or not.
    */
   private void continueToPerformAction(boolean confirmed)
   {
      switch (this.mMode)
      {
       // Import adds each queued item to mList. Whether confirmed or not, the queue is cleared and
       // the export question follows.
       case MODE_IMPORT_PHONE_NUMBERS:
         if (confirmed == true)
         {
            // Import
            try
            {
               int iCount = this.mListToImport.size();
               for (int i=0; i<iCount; i++)
               {
                  this.mList.add(this.mListToImport.get(i));
               }
            }
            catch (Exception e)
            {
            }
         }

         // Clear
         this.mListToImport.clear();

         // Ask to export
         this.performActionValidateExport();
         break;
         
       // Export writes each queued item through AppTools.exportContact and then returns to
       // MODE_NORMAL whatever the answer.
       case MODE_EXPORT_PHONE_NUMBERS:
         if (confirmed == true)
         {
            // Export
            try
            {
               int iCount = this.mListToExport.size();
               for (int i=0; i<iCount; i++)
               {
                  AppTools.exportContact(this.getContext(), this.mListToExport.get(i));
               }
            }
            catch (Exception e)
            {
            }
         }

         // Clear
         this.mListToExport.clear();

         // Close
         this.mMode = MODE_NORMAL;
         this.displayView();
         break;
         
       default: 
         // Close
         this.mMode = MODE_NORMAL;
         this.displayView();
         break;
      }
   }
   

   /**
    * Initialize the graphical objects to display the view before to connect the user events to the handler procedure.
    */
   private void initialize()
   {
      // Inflate
      this.mInflater = LayoutInflater.from(this.mContext);
      // Inflates into this layout itself, so the buttons and list are found with this view's
      // findViewById.
      this.mInflater.inflate(R.layout.view_phone_number_list, this, true);

      // Get the user interface items
      this.btnAdd = (ImageButton)findViewById(R.id.button_add);
      this.btnAdd.setOnClickListener(this);
      this.btnDelete = (ImageButton)findViewById(R.id.button_delete);
      this.btnDelete.setOnClickListener(this);
      this.btnPrevious = (ImageButton)findViewById(R.id.button_previous);
      this.btnPrevious.setOnClickListener(this);
      this.scvList = (ScrollView)findViewById(R.id.scroller_list_content);
      this.lytList = (LinearLayout)findViewById(R.id.layout_list_content);
      this.btnValidate = (ImageButton)findViewById(R.id.button_validate);
      this.btnValidate.setOnClickListener(this);
      this.btnSynchronize = (ImageButton)findViewById(R.id.button_synchronize);
      this.btnSynchronize.setOnClickListener(this);
   }


   /**
    * Fill the list object with the data.
    */
   private void copyListToView()
   {
      try
      {
         // Create the new rows to display the objects of the list.
         // Do not delete all the rows and recreate them if they already exist because it is a graphical object
         // that need memory.
         for (int i=0, iCount=this.mList.size(); i<iCount; i++)
         {
            PhoneNumberItem item = this.mList.get(i);
            
            // Find the row
            boolean bFound = false;
            ViewPhoneNumberRow view;
            for (int j=0, iChildCount=this.lytList.getChildCount(); j<iChildCount; j++)
            {
               view = (ViewPhoneNumberRow)this.lytList.getChildAt(j);
               // Rows are matched to items by reference, not by equality, so an equal but distinct
               // item object gets a new row and its old row is removed below.
               if (view.getData() == item)
               {
                  bFound = true;
                  break;
               }
            }
            
            if (!bFound)
            {
               // Create the row
               view = new ViewPhoneNumberRow(this.getContext());
               view.addListener(this);
               view.setData(item);
               
               // Add the row to the list at the position of the item when possible
               if (i < this.lytList.getChildCount())
               {
                  this.lytList.addView(view, i);
               }
               else
               {
                  this.lytList.addView(view);
               }
            }
         }
         
         // Delete the rows whose item does not exist anymore to save the memory.
         for (int i=this.lytList.getChildCount()-1; i>=0; i--)
         {
            ViewPhoneNumberRow view = (ViewPhoneNumberRow)this.lytList.getChildAt(i);
            boolean bFound = false;
            for (int j=0, iCount=this.mList.size(); j<iCount; j++)
            {
               PhoneNumberItem item = this.mList.get(j);
               if (view.getData() == item)
               {
                  bFound = true;
                  break;
               }
            }
            if (!bFound)
            {
               // Remove
               view.free();
               this.lytList.removeViewAt(i);
            }
         }
         
         // Update the display to show the odd rows with a different color
         boolean bOdd = true;
         for (int i=0; i<this.lytList.getChildCount(); i++)
         {
            ViewPhoneNumberRow view = (ViewPhoneNumberRow)this.lytList.getChildAt(i);
            view.setOdd(bOdd);
            if (bOdd)
            {
               bOdd = false;
            }
            else
            {
               bOdd = true;
            }
         }
      }
      catch (Exception e)
      {
         AppLog.logException(CLASS_NAME, "copyListToView", "Can not fill the list.", e.toString());
      }
   }


   /**
    * Fill the graphical objects to display the data.
    */
   private void copyDataToView()
   {
      try
      {
         // The flag is cleared before the rebuild, so a rebuild that throws is not retried until
         // setData sets it again. Only setData sets it; the item callbacks below rebuild directly.
         if (this.mListChanged)
         {
            this.mListChanged = false;
            this.copyListToView();
         }
      }
      catch (Exception e)
      {
      }

      try
      {
         // Set the display mode
         switch (this.mMode)
         {
          case MODE_NORMAL:
            for (int i=this.lytList.getChildCount()-1; i>=0; i--)
            {
               ((ViewPhoneNumberRow)this.lytList.getChildAt(i)).setSelectionMode(false);
            }
            break;
             
          // Setting MODE_DELETION_INITIALIZE and then calling this method is what moves the view
          // into MODE_DELETION_SELECT with every row cleared and in selection mode.
          case MODE_DELETION_INITIALIZE:
            this.mMode = MODE_DELETION_SELECT;
            for (int i=this.lytList.getChildCount()-1; i>=0; i--)
            {
               ((ViewPhoneNumberRow)this.lytList.getChildAt(i)).setSelectionMode(true);
               ((ViewPhoneNumberRow)this.lytList.getChildAt(i)).setSelected(false);
            }
            break;
            
          // Rebuilds mItemsToProcess from the rows so displayView can enable the validate button
          // only when at least one row is selected.
          case MODE_DELETION_SELECT:
            this.mItemsToProcess.clear();
            try
            {
               int iCount = this.lytList.getChildCount();
               for (int i=0; i<iCount; i++)
               {
                  ViewPhoneNumberRow view = (ViewPhoneNumberRow)this.lytList.getChildAt(i);
                  if (view.isSelected())
                  {
                     this.mItemsToProcess.add(view.getData());
                  }
               }
            }
            catch (Exception e)
            {
            }
            break;
            
          default: // Nothing
         }
      }
      catch (Exception e)
      {
      }
   }

   
   /**
    * Return the value of the fields.
    */
   public void copyViewToData()
   {
      // Nothing to do
   }
   
   
   /**
    * Provide the availability status of the delete action.
    * 
    * @return True if the delete action is available, false if it is not.
    */
   private boolean isActionDeleteAvailable()
   {
      boolean bAvailable = false;
      
      try
      {
         switch (this.mMode)
         {
          case MODE_NORMAL:
            // Deletion is offered only when there is at least one identified number, the same
            // count used by the add tiers.
            if (this.mList.getIdentifiedNumberCount() > 0)
            {
               bAvailable = true;
            }
            break;
                   
          default: 
            // Nothing
         }                  
      }
      catch (Exception e)
      {
      
      }
      
      return bAvailable;
   }


   /**
    * Provide the availability status of the add action.
    * 
    * @return True if the add action is available, false if it is not.
    */
   private boolean isActionAddAvailable()
   {
      boolean bAvailable = false;
      
      try
      {
         switch (this.mMode)
         {
          case MODE_NORMAL:
            bAvailable = true;
            break;
                   
          case MODE_DELETION_INITIALIZE:
          case MODE_DELETION_SELECT:
          case MODE_DELETION_VALIDATE:
          case MODE_DELETION_CONFIRM:
          case MODE_LICENCE_ASK_UPGRADE:
          case MODE_LICENCE_CONFIRM_UPGRADE:
          default: 
            // Nothing
         }                  
      }
      catch (Exception e)
      {
      
      }
      
      return bAvailable;
   }


   /**
    * Display the graphical objects of this component.
    */
   private void displayView()
   {
      // Hide the keyboard
      try
      {
         // The keyboard is hidden only when a child holds focus; otherwise there is no window
         // token to use.
         View view = this.getFocusedChild();
         if (view != null)
         {
            InputMethodManager imm = (InputMethodManager)this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
         }
      }
      catch (Exception e)
      {
      }

      // Accessibility depending on the display mode
      try
      {
         // Sets btnAdd from the mode first; the switch below overrides it in the listed modes.
         // Modes not listed, such as MODE_LICENCE_CONFIRM_UPGRADE or MODE_NO_SYNCHRONIZATION, keep
         // the other buttons as they were last set.
         this.btnAdd.setEnabled(this.isActionAddAvailable());
         
         switch (this.mMode)
         {
          case MODE_NORMAL:
            this.btnPrevious.setEnabled(true);
            this.btnAdd.setEnabled(true);
            this.btnDelete.setEnabled(true);
            this.btnValidate.setEnabled(false);
            this.btnSynchronize.setEnabled(true);
            break;
            
          case MODE_DELETION_INITIALIZE:
            this.btnPrevious.setEnabled(true);
            this.btnAdd.setEnabled(false);
            this.btnDelete.setEnabled(false);
            this.btnValidate.setEnabled(false);
            this.btnSynchronize.setEnabled(false);
            break;
            
          case MODE_DELETION_SELECT:
            this.btnPrevious.setEnabled(true);
            this.btnAdd.setEnabled(false);
            this.btnDelete.setEnabled(false);
            this.btnValidate.setEnabled(this.mItemsToProcess.size() > 0);
            this.btnSynchronize.setEnabled(false);
            break;
            
          // All buttons are disabled while a dialog or a synchronization step is pending, so no
          // second action can start before the callback runs.
          case MODE_SYNCHRONIZATION_INITIALIZE:
          case MODE_IMPORT_PHONE_NUMBERS:
          case MODE_EXPORT_PHONE_NUMBERS:
          case MODE_DELETION_VALIDATE:
          case MODE_DELETION_CONFIRM:
          case MODE_LICENCE_ASK_UPGRADE:
            this.btnPrevious.setEnabled(false);
            this.btnAdd.setEnabled(false);
            this.btnDelete.setEnabled(false);
            this.btnValidate.setEnabled(false);
            this.btnSynchronize.setEnabled(false);
            break;
            
          default:
            // Nothing 
         }
      }
      catch (Exception e)
      {
      }         
   }


   

   /**
    * Add a listener to the event provided by this view.
    * 
    * @param l The listener used by this view.
    * 
    * @see ViewPhoneNumberList.Listener
    */
   public void addListener(Listener l)
   {
      try
      {
         // A listener already registered is not added twice, so each is called once per event.
         if (this.mListeners.contains(l) == false)
         {
            this.mListeners.add(l);
         }
      }
      catch (Exception e)
      {
      }
   }


   /**
    * Remove a listener from the event provided by this view.
    * 
    * @param l The listener used by this view.
    * 
    * @see ViewPhoneNumberList.Listener
    */
   public void removeListener(Listener l)
   {
      try
      {
         if (this.mListeners.contains(l))
         {
            this.mListeners.remove(l);
         }
      }
      catch (Exception e)
      {
      }
   }
   
   
   /**
    * Fill the objects by the data to display and to process.
    * 
    * @param list The list of phone numbers to display and to manage.
    * @param purchases The object containing the purchases.
    */
   public void setData(PhoneNumberList list, PurchaseList purchases)
   {
      // Purchases are always replaced; the list is only swapped when it is a different reference,
      // moving this view's registration from the old list to the new one and forcing a row
      // rebuild.
      this.mPurchases = purchases;
      if (this.mList != list)
      {
         if (this.mList != null)
         {
            this.mList.removeListener(this);
         }
         this.mListChanged = true;
         this.mList = list;
         this.mList.addListener(this);
      }
   }
   

   
   /**
    * Initialize the action started by an external event (an event generated by the system or an user event 
    * that can be processed when another page is active).
    */
   public void initializeProcess()
   {
      // Initialize
      this.mLocked = true;
            
      // Normal mode
      this.mMode = MODE_NORMAL;
      this.copyDataToView();
      this.displayView();

      // Unlock
      this.mLocked = false;
   }
   
   
   /**
    * Proceed the action started by initializeProcess. This method must not call a blocking method because this method 
    * is stated in the main process of the application.
    */
   public void continueProcess()
   {
      // Both branches return to MODE_NORMAL; MODE_LICENCE_CONFIRM_UPGRADE set by confirmUpgrade
      // ends here.
      switch (this.mMode)
      {
       case MODE_LICENCE_CONFIRM_UPGRADE:
         // Normal mode
         this.mMode = MODE_NORMAL;
         this.copyDataToView();
         this.displayView();
         break;
            
       default:
         // Normal mode
         this.mMode = MODE_NORMAL;
         this.copyDataToView();
         this.displayView();
         break;
      }
   }



   /**
    * Process the click action of the buttons.
    * 
    * @param view The user interface view clicked by the user.
    */
   public void onClick(View view)
   {
      // Lock
      if (this.mLocked == false)
      {
         // The lock is released only when the chosen action returns normally.
         this.mLocked = true;
         
         // Update
         this.copyViewToData();
         this.copyDataToView();
         this.displayView();
         
         // Process
         if (view == this.btnPrevious)
         {
            this.performActionPrevious();
         }
         else if (view == this.btnAdd)
         {
            this.performActionAdd();
         }
         else if (view == this.btnValidate)
         {
            this.performActionValidate();
         }
         else if (view == this.btnDelete)
         {
            this.performActionDelete();
         }
         else if (view == this.btnSynchronize)
         {
            this.performActionSynchronize();
         }
         
         // Unlock
         this.mLocked = false;
      }
   }
   

   
   /**
    * Update the view after an item was added.
    * 
    * @param list The list modified by the application.
    * @param item The item added to the list.
    */
   public void onItemAdded(PhoneNumberList list, PhoneNumberItem item)
   {
      // Re-create the rows
      this.copyListToView();
      this.displayView();
   }

   
   /**
    * Update the view after an item was removed.
    * 
    * @param list The list modified by the application.
    * @param item The item removed from the list.
    */
   public void onItemRemoved(PhoneNumberList list, PhoneNumberItem item)
   {
      // Re-create the rows
      this.copyListToView();
      this.displayView();
   }

   
   /**
    * Update the view after an item was updated.
    * 
    * @param list The list modified by the application.
    * @param item The item updated in the list.
    */
   public void onItemUpdated(PhoneNumberList list, PhoneNumberItem item)
   {
      // Re-create the rows
      this.copyListToView();
      this.displayView();
   }



   /**
    * Callback of the event selected on a view row.
    * 
    * @param view Object raising this event.
    */
   public void onSelected(ViewPhoneNumberRow view)
   {
      if (this.mLocked == false)
      {
         this.mLocked = true;

         try
         {
            switch (this.mMode)
            {
             // Selecting a row opens it only in MODE_NORMAL; in selection modes the row handles
             // its own toggle.
             case MODE_NORMAL:
               // Callback
               for (int i=this.mListeners.size()-1; i>=0; i--)
               {
                  try
                  {
                     this.mListeners.get(i).onItemSelected(this, view.getData());
                  }
                  catch (Exception e)
                  {
                  }
               }
               break;
                
             default: // Nothing
            }
         }
         catch (Exception e)
         {
         }

         this.mLocked = false;
      }
   }


   /**
    * Callback of the event selected on a view content.
    * 
    * @param view Object raising this event.
    */
   public void onContentSelectionChanged(ViewPhoneNumberRow view)
   {
      if (this.mLocked == false)
      {
         this.mLocked = true;

         try
         {
            switch (this.mMode)
            {
             // Only deletion selection reacts, refreshing the selection so the validate button
             // follows it.
             case MODE_DELETION_SELECT:
               this.copyDataToView();
               this.displayView();
               break;
                
             default: // Nothing
            }
         }
         catch (Exception e)
         {
         }

         this.mLocked = false;
      }
   }



   /**
    * Timer motion event. Nothing to do.
    * 
    * @return true if the callback has processed the event, false if it has not processed the event.
    */
   public boolean onTimerMotion()
   {
      return false;
   }

   
   /**
    * Callback of the event back key pressed.
    */
   public void onKeyBackPressed()
   {
      // Lock
      if (this.mLocked == false)
      {
         this.mLocked = true;
         
         // Update
         this.copyViewToData();
         this.copyDataToView();
         this.displayView();
         
         // Back acts like the previous button, after the same refresh as a click.
         this.performActionPrevious();
         
         // Unlock
         this.mLocked = false;
      }
   }

   
   /**
    * Callback of the event menu pressed. This method loads the menu to display depending on the display mode of this view.
    * 
    * @param inflater Menu inflater used to transform the menu files.
    * @param menu Menu created and selected.
    * 
    * @return true if the menu must be displayed, false if it must not be displayed.
    */
   public boolean onCreateMenu(MenuInflater inflater, Menu menu)
   {
      if (this.mLocked == false)
      {
         this.mLocked = true;
         
         // Returns true only when the menu inflated; on failure the error is logged and false is
         // returned, with the lock released on both paths.
         try
         {
            menu.clear();
            inflater.inflate(R.menu.menu_phone_number_list, menu);

            // Define the active menu items
            for (int i=0; i<menu.size(); i++)
            {
               MenuItem item = menu.getItem(i);
               
               switch (item.getItemId())
               {
                case R.id.menu_item_delete:
                  item.setEnabled(this.isActionDeleteAvailable());
                  break;
                  
                case R.id.menu_item_add:
                  item.setEnabled(this.isActionAddAvailable());
                  break;
                  
                case R.id.menu_item_synchronize:
                  // Always available
                  break;
               }
            }
            
            // Unlock
            this.mLocked = false;

            return true;
         }
         catch (Exception e)
         {
            AppLog.logException(CLASS_NAME, "onCreateMenu", "Can not process the event.", e.toString());
         }
         
         // Unlock
         this.mLocked = false;
      }

      return false;
   }


   /**
    * Provides the operation done before to display the menu.
    * 
    * @return true to display the menu, false to not display the menu.
    */
   public boolean onMenuOpened()
   {
      return true;
   }


   /**
    * Callback of the event selected on a menu item.
    * 
    * @param id Menu ID defined by the file used to create the menu.
    * 
    * @return true if the event has been processed, false if it has been not processed.
    */
   public boolean onMenuItemSelected(int id)
   {
      if (this.mLocked == false)
      {
         this.mLocked = true;

         boolean bRet = false;
         
         // An unknown id returns false, and no action starts.
         switch (id)
         {
          case R.id.menu_item_delete:
            this.performActionDelete();
            bRet = true;
            break;
            
          case R.id.menu_item_add:
            this.performActionAdd();
            bRet = true;
            break;
            
          case R.id.menu_item_synchronize:
            this.performActionSynchronize();
            bRet = true;
            break;
         }

         // Unlock
         this.mLocked = false;
         
         return bRet;
      }
      
      return false;
   }


   /**
    * Callback of the broadcast event.
    */
   public void onBroadcastEvent() {}


   /**
    * Callback of the event purchase finished.
    * 
    * @param result Result of the action.
    * @param sku Item concerned by the action.
    * @param errorMessage Error message.
    */
   public void onPurchaseFinished(int result, int sku, String errorMessage) {}


   /**
    * Callback of the event inventory finished.
    * 
    * @param result Result of the action.
    * @param sku Item concerned by the action.
    * @param errorMessage Error message.
    */
   public void onInventoryFinished(int result, int sku, String errorMessage) {}


   /**
    * Interface used to manage the events raised by this component.
    */
   public interface Listener
   {
      /**
       * Callback after the user have added a new item.
       * 
       * @param view
       * Object triggering the event.
       * @param item
       * Item added by the user.
       */
      public abstract void onAddItem(ViewPhoneNumberList view, PhoneNumberItem item);
      
      /**
       * Callback after the user have selected an item to consult its details.
       * 
       * @param view
       * Object triggering the event.
       * @param item
       * Item selected by the user.
       */
      public abstract void onItemSelected(ViewPhoneNumberList view, PhoneNumberItem item);

      /**
       * Callback after the user have asked to display the previous page.
       * 
       * @param view
       * Object triggering the event.
       */
      public abstract void onPrevious(ViewPhoneNumberList view);

      /**
       * Callback after the user have decided to upgrade its licence.
       * 
       * @param view
       * Object triggering the event.
       * @param items
       * List of items to buy to upgrade the licence.
       */
      public abstract void onUpgradeLicence(
                                    ViewPhoneNumberList view,
                                    PurchaseList        items);
      
   }
}
