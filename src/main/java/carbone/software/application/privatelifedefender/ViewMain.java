/*
 * Inflates the main screen into this LinearLayout, wires five image buttons and an options menu to
 * actions, and passes each action on to the registered Listener objects. Each action first sets
 * the mode, refreshes the info text and the buttons' enabled states, and then calls the listeners
 * from the last registered to the first. Any exception a listener throws is swallowed. Call
 * setData before the view is displayed, because displayView reads the license to decide whether
 * the buy button is enabled. In action mode all buttons stay disabled until continueProcess or
 * initializeProcess puts the view back into normal mode.
 */
package carbone.software.application.privatelifedefender;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

public class ViewMain extends LinearLayout
                      implements View.OnClickListener,
                                 ViewInterface {
    /**
     * Tag passed to AppLog so that logged exceptions name this class.
     */
    public static final String CLASS_NAME = ViewMain.class.getName();

    /**
     * In normal mode the buttons are enabled; in action mode all five are disabled, so taps are
     * ignored while a listener handles an action.
     */
    private static final int MODE_NORMAL = 0;
    private static final int MODE_ACTION = 1;

    /**
     * Callbacks fired by the perform methods, each receiving this view; onLog is reached only from
     * the menu, never from a button.
     */
    public interface Listener {
        public void onMenu(ViewMain view);
        public void onPhoneNumberList(ViewMain view);
        public void onCallRecordList(ViewMain view);
        public void onBuy(ViewMain view);
        public void onSettings(ViewMain view);
        public void onLog(ViewMain view);
    }

    private Context mContext = null;
    private LayoutInflater mInflater = null;
    /**
     * Only onMenuItemSelected checks this flag, so a menu selection that arrives while
     * initializeProcess, continueProcess or another selection is running is dropped.
     */
    private boolean mLocked = false;

    private ImageButton btnMenu = null;
    private ImageButton btnPhoneNumberList = null;
    private ImageButton btnCallRecordList = null;
    private ImageButton btnBuy = null;
    private ImageButton btnSettings = null;
    private ScrollView scrlTextInfo = null;
    private TextView edtTextInfo = null;
    /**
     * Needed by displayView in normal mode to decide whether the buy button is enabled.
     */
    private AppLicense mLicense = null;

    private int mMode = MODE_NORMAL;

    private ArrayList<Listener> mListeners = new ArrayList<Listener>();

    /**
     * All three constructors store the context before initialize, because inflation uses it.
     */
    public ViewMain(Context context) {
        super(context);
        this.mContext = context;
        initialize();
    }

    public ViewMain(Context context, AttributeSet attrs) {
        super(context, attrs);
         this.mContext = context;
         initialize();
    }

    public ViewMain(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        initialize();
    }

    /**
     * The contains check keeps each listener registered at most once, so it is notified once per
     * action.
     */
    public void addListener(Listener clsListener) {
        try {
            if (! mListeners.contains(clsListener)) {
                mListeners.add(clsListener);
            }
        } catch (Exception clsException) {
            // Do nothing.
        }
    }

    public void removeListener(Listener clsListener) {
        try {
            if (mListeners.contains(clsListener)) {
                mListeners.remove(clsListener);
            }
        } catch (Exception clsException) {
            // Do nothing.
        }
    }

    public void setData(AppLicense clsLicense) {
        mLicense = clsLicense;
    }

    /**
     * Forces normal mode, so every button except possibly buy is enabled.
     */
    public void initializeProcess() {
        mLocked = true;

        // Display the default view.
        mMode = MODE_NORMAL;
        copyDataToView();
        displayView();

        mLocked = false;
    }

    /**
     * Any action mode falls back to normal, which re-enables the buttons and re-evaluates the buy
     * button against the current license.
     */
    public void continueProcess() {
        mLocked = true;

        switch (mMode) {
            case MODE_ACTION:
                mMode = MODE_NORMAL;
                break;
        }
        copyDataToView();
        displayView();

        mLocked = false;
    }

    /**
     * Inflating with attachToRoot set to true makes the layout's widgets children of this view, so
     * findViewById on this view finds them. Each id must exist and have the cast type, or
     * construction throws.
     */
    private void initialize() {
        // Inflate this view.
        mInflater = LayoutInflater.from(mContext);
        mInflater.inflate(R.layout.view_main, this, true);

        btnMenu = (ImageButton)findViewById(R.id.button_menu);
        btnMenu.setOnClickListener(this);

        btnPhoneNumberList = (ImageButton)findViewById(R.id.button_main_phone_number_list);
        btnPhoneNumberList.setOnClickListener(this);

        btnCallRecordList = (ImageButton)findViewById(R.id.button_main_call_record_list);
        btnCallRecordList.setOnClickListener(this);

        btnBuy = (ImageButton)findViewById(R.id.button_main_buy);
        btnBuy.setOnClickListener(this);

        btnSettings = (ImageButton)findViewById(R.id.button_main_settings);
        btnSettings.setOnClickListener(this);

        scrlTextInfo = (ScrollView)findViewById(R.id.scroller_info);

        edtTextInfo = (TextView)findViewById(R.id.informationText);
    }

    /**
     * Shows the same string resource whatever the mode.
     */
    private void copyDataToView() {
        edtTextInfo.setText(getResources().getString(R.string.text_informations));
    }

    private void displayView() {
        try {
            switch (mMode) {
                case MODE_NORMAL:
                    btnMenu.setEnabled(true);
                    btnPhoneNumberList.setEnabled(true);
                    btnCallRecordList.setEnabled(true);
                    // Buy stays enabled only while the full license is not granted. For example,
                    // once a purchase grants it, the next displayView call, such as the one from
                    // onPurchaseFinished, disables the button.
                    btnBuy.setEnabled(! mLicense.isLicenseFullGranted(getContext()));
                    btnSettings.setEnabled(true);
                    break;

                case MODE_ACTION:
                    btnMenu.setEnabled(false);
                    btnPhoneNumberList.setEnabled(false);
                    btnCallRecordList.setEnabled(false);
                    btnBuy.setEnabled(false);
                    btnSettings.setEnabled(false);
                    break;
            }
        } catch (Exception clsException) {
            AppLog.logException(CLASS_NAME, "displayView",
                                "Can not display the view.",
                                clsException.toString());
        }
    }

    /**
     * The menu button is the only button action that keeps normal mode, so the buttons stay
     * enabled while its listeners run.
     */
    private void performActionMenu() {
        mMode = MODE_NORMAL;
        copyDataToView();
        displayView();

        // Listeners are walked by index from the end, so the newest is notified first. A listener
        // that removes itself during its callback only shifts entries that were already visited.
        int nIndex = 0;
        try {
            nIndex = mListeners.size() - 1;
        } catch (Exception clsException) {
            return;
        }
        for (; nIndex >= 0; nIndex--) {
            try {
                mListeners.get(nIndex).onMenu(this);
            } catch (Exception clsException) {
                // Do nothing.
            }
        }
    }

    private void performActionPhoneNumberList() {
        // Entering action mode disables every button before the listeners run, so a second tap
        // cannot start another action until the mode is reset.
        mMode = MODE_ACTION;
        copyDataToView();
        displayView();

        int nIndex = 0;
        try {
            nIndex = mListeners.size() - 1;
        } catch (Exception clsException) {
            return;
        }
        for (; nIndex >= 0; nIndex--) {
            try {
                mListeners.get(nIndex).onPhoneNumberList(this);
            } catch (Exception clsException) {
                // Do nothing.
            }
        }
    }

    private void performActionCallRecordList() {
        mMode = MODE_ACTION;
        copyDataToView();
        displayView();

        int nIndex = 0;
        try {
            nIndex = mListeners.size() - 1;
        } catch (Exception clsException) {
            return;
        }
        for (; nIndex >= 0; nIndex--) {
            try {
                mListeners.get(nIndex).onCallRecordList(this);
            } catch (Exception clsException) {
                // Do nothing.
            }
        }
    }

    private void performActionBuy() {
        mMode = MODE_ACTION;
        copyDataToView();
        displayView();

        int nIndex = 0;
        try {
            nIndex = mListeners.size() - 1;
        } catch (Exception clsException) {
            return;
        }
        for (; nIndex >= 0; nIndex--) {
            try {
                mListeners.get(nIndex).onBuy(this);
            } catch (Exception clsException) {
                // Do nothing.
            }
        }
    }

    private void performActionSettings() {
        mMode = MODE_ACTION;
        copyDataToView();
        displayView();

        int nIndex = 0;
        try {
            nIndex = mListeners.size() - 1;
        } catch (Exception clsException) {
            return;
        }
        for (; nIndex >= 0; nIndex--) {
            try {
                mListeners.get(nIndex).onSettings(this);
            } catch (Exception clsException) {
                // Do nothing.
            }
        }
    }

    /**
     * Reached only through the log menu item; like the other non-menu actions it disables the
     * buttons.
     */
    private void performActionLog() {
        mMode = MODE_ACTION;
        copyDataToView();
        displayView();

        int nIndex = 0;
        try {
            nIndex = mListeners.size() - 1;
        } catch (Exception clsException) {
            return;
        }
        for (; nIndex >= 0; nIndex--) {
            try {
                mListeners.get(nIndex).onLog(this);
            } catch (Exception clsException) {
                // Do nothing.
            }
        }
    }

    // ////////////////////////
    // Interface View.OnClickListener
    // ////////////////////////
    @Override
  	public void onClick(View clsButtonClicked) {
        // Matches by reference against the stored buttons; a click from any other view does
        // nothing.
        if (btnMenu == clsButtonClicked) {
            performActionMenu();
        } else if (btnPhoneNumberList == clsButtonClicked) {
            performActionPhoneNumberList();
        } else if (btnCallRecordList == clsButtonClicked) {
            performActionCallRecordList();
        } else if (btnBuy == clsButtonClicked) {
            performActionBuy();
        } else if (btnSettings == clsButtonClicked) {
            performActionSettings();
        }
    }

    // ////////////////////////
    // Interface ViewInterface
    // ////////////////////////
    @Override
    public boolean onTimerMotion() {
        // Returns false, so this view takes no part in timer handling.
        return false;
    }

    @Override
    public void onKeyBackPressed() {
    }

    @Override
    public boolean onCreateMenu(MenuInflater clsInflater, Menu clsMenu) {
        boolean bResult = false;
        int nIndex = 0;

        try {
            // Clearing first keeps items from being duplicated when the menu is built again.
            clsMenu.clear();
            clsInflater.inflate(R.menu.menu_main, clsMenu);
            for (nIndex = 0; nIndex < clsMenu.size(); nIndex++) {
                @SuppressWarnings("unused")
                MenuItem clsItem = clsMenu.getItem(nIndex);
                // Nothing to do.
            }
            // True only when inflation completed without an exception.
            bResult = true;
        } catch (Exception clsException) {
            AppLog.logException(CLASS_NAME, "onCreateMenu",
                                "Can not process the event.",
                                clsException.toString());
        }

        return bResult;
    }

    @Override
    public boolean onMenuOpened() {
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int nId) {
        boolean bResult = false;

        // While locked, the selection is ignored and false is returned, so the caller treats it as
        // not handled.
        if (! mLocked) {
            mLocked = true;

            try {
                // Handle item selection.
                switch (nId) {
                    // Only these three ids are handled; any other id leaves the result false.
                    case R.id.menu_item_phone_number_list:
                        performActionPhoneNumberList();
                        bResult = true;
                        break;

                    case R.id.menu_item_settings:
                        performActionSettings();
                        bResult = true;
                        break;

                    case R.id.menu_item_log:
                        performActionLog();
                        bResult = true;
                        break;
                }
            } catch (Exception clsException) {
                AppLog.logException(CLASS_NAME, "onCreateMenu",
                                    "Can not process the event.",
                                    clsException.toString());
            }

            // Unlocked even after a logged exception, because the catch does not rethrow;
            // otherwise all later selections would be dropped.
            mLocked = false;
        }

        return bResult;
    }

    @Override
    public void onBroadcastEvent() {
        // Recomputes the button states from the current mode and license.
        displayView();
    }

    @Override
    public void onPurchaseFinished(int result, int sku, String errorCode) {
        // A finished purchase may change the license, so the buy button is re-evaluated.
        displayView();
    }

    @Override
    public void onInventoryFinished(int result, int sku, String errorCode) {
        // An inventory result may show an already granted license, which disables the buy button
        // in normal mode.
        displayView();
    }
}

// ///// END OF FILE /////
