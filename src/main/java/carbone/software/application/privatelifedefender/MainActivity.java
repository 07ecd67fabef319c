/*
 * Hosts every screen of the call-recording app in one view flipper and acts as the controller that
 * routes user, menu, key, timer, billing and service events between them. onCreate builds the
 * layout and ad banner, loads settings, phone numbers, purchases and the license from the
 * database, starts billing and shows the main screen. Each other screen is created on first use,
 * filled by setData and pushed with flipToRight, and its Previous or Cancel callback pops it with
 * flipToPrevious. onStart attaches to the recording service and starts a 100 ms redraw timer,
 * onStop cancels the timer, and onDestroy stops billing and detaches from the service and the log.
 */
package carbone.software.application.privatelifedefender;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.PopupMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the listener interface of every component it creates, so each view, the settings, the
 * billing and the recording service report back here and never to each other.
 */
public class MainActivity extends Activity implements
    CallRecordingService.Listener,
    ViewLog.Listener,
    ViewMain.Listener,
    AppBilling.Listener,
    AppSettings.Listener,
    ViewCallRecordList.Listener,
    ViewCallRecordDetail.Listener,
    ViewPhoneNumberList.Listener,
    ViewPhoneNumberDetail.Listener,
    ViewPurchaseList.Listener,
    ViewSettings.Listener
{
    /**
     * Passed as the class tag to the AppLog calls in this activity.
     */
    public static final String CLASS_NAME = MainActivity.class.getName();

    /**
     * Alias of this, so anonymous inner classes such as the service connection can hand over the
     * activity rather than themselves.
     */
    private MainActivity mInstance = this;
    /**
     * Checked in onStop to decide whether to unbind from the service, and cleared once it has
     * unbound.
     */
    private boolean mBound = false;
    private String mText = "";


    /**
     * Wraps the layout's ViewFlipper and tracks which screen is shown. Most handlers forward their
     * event to its current view, cast to ViewInterface. It is set in initialize; if that fails it
     * stays null and the handlers' calls on it throw inside their try blocks.
     */
    private UicViewFlipper mComponentFlipper = null;
    /**
     * Each screen field stays null until its getter creates it, and that one instance is then
     * reused, with fresh data, on every later visit.
     */
    private ViewMain mViewMain = null;
    /**
     * Panel from the layout that holds the banner; displayView shows or hides this panel rather
     * than the banner itself.
     */
    private LinearLayout lytAdvertising = null;
    private AdView mViewAd = null;
    private ViewLog mViewLog = null;
    private ViewSettings mViewSettings = null;

    private ViewCallRecordList mViewCallRecordList = null;
    private ViewCallRecordDetail mViewCallRecordDetail = null;

    private ViewPhoneNumberList mViewPhoneNumberList = null;
    private ViewPhoneNumberDetail mViewPhoneNumberDetail = null;

    private ViewPurchaseList mViewPurchaseList = null;
    private PopupMenu mPopupMenuMain = null;
    private MenuItem mMenuMainLog = null;
    
    /**
     * Defaults to true, so the banner panel stays visible if the settings cannot be read.
     */
    private boolean mShowAdvertisingBar = true;
    
    private AppDatabase mDatabase = null;
    private AppSettings mSettings = null;
    /**
     * These start as empty lists so the screens and the purchase loop in onBuy get non-null lists
     * even if loading in onCreate fails; a successful load replaces them with the database's
     * lists.
     */
    private PhoneNumberList mPhoneNumbers = new PhoneNumberList();
    private PurchaseList mPurchases = new PurchaseList();
    private AdmobPurchaseList mAdmobPurchases = new AdmobPurchaseList();
    /**
     * Stays null until onCreate loads it, and is handed to the main view.
     */
    private AppLicense mLicense = null;
    /**
     * Kept so that onActivityResult can pass purchase-flow results to it.
     */
    private IabHelper mBillingHelper = null;
    private AppBilling mBilling = null;

    /**
     * A new Timer is built in each onStart because onStop cancels the old one, and a cancelled
     * Timer cannot schedule tasks again.
     */
    private Timer mMotionTimer = null;
    /**
     * Written on the timer's background thread with the flipper's shown view, then read by the
     * Runnable that the timer posts to the UI thread.
     */
    private ViewInterface mCurrentView = null;

    /**
     * The binding creates the service and keeps it alive. The activity reaches the service through
     * the static RecordingService instance, not through the binder. The service is created after
     * the first onStart, so the activity starts listening to it here, once it is connected.
     */
    private ServiceConnection mConnection = new ServiceConnection()
    {
        // Runs on the main thread once the binding is up. The null check covers the case where the
        // static service instance is still unset.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            if (CallRecordingService.RecordingService != null)
                CallRecordingService.RecordingService.addListener(mInstance);
        }

        // Nothing is undone here; the activity's listener registration is removed only by
        // stopCallRecordingService.
        @Override
        public void onServiceDisconnected(ComponentName name)
        {

        }
    };

    /**
     * Acts only when there is no service instance or the instance reports STATE_IDLE. With no
     * instance, it binds and starts the service. With an idle instance, for example one started at
     * boot, it only registers the activity as a listener. If an instance exists in any other
     * state, the method returns without registering the activity.
     */
    private void startCallRecordingService()
    {
        /* nothing to do if the service is started */
        if (CallRecordingService.RecordingService == null ||
            CallRecordingService.RecordingService.getState() == CallRecordingService.STATE_IDLE)
        {
            /* the service is not started */

            Intent intent = null;

            if (CallRecordingService.RecordingService == null)
            {
                /* the service seems not to be started */

                try
                {
                    // If creating the intent fails, intent stays null and the startService step
                    // below is skipped.
                    intent = new Intent(mInstance, CallRecordingService.class);
                }
                catch (Exception error)
                {
                    AppLog.logException(CLASS_NAME, "startCallRecordingService", "Can not create the intent (for service).", error.toString());
                }

                /* connect to the service */
                try
                {
                    // The binding is made on the application context, and onDestroy unbinds on
                    // that same context, because an unbind must go to the context that made the
                    // binding. BIND_AUTO_CREATE creates the service if it does not exist yet.
                    if (!this.getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE))
                        AppLog.logError(CLASS_NAME, "startCallRecordingService", "Can not bind the activity (for service).");
                }
                catch (Exception error)
                {
                    AppLog.logException(CLASS_NAME, "startCallRecordingService", "Can not bind the activity.", error.toString());
                }

                /* start the service (if the service is already started, nothing is done) */
                if (intent != null)
                {
                    try
                    {
                        // Starting the service as well as binding it keeps it running after every
                        // binding has been released.
                        this.getApplicationContext().startService(intent);
                    }
                    catch (Exception error)
                    {
                        AppLog.logException(CLASS_NAME, "startCallRecordingService", "Can not start the service by the activity.", error.toString());
                    }
                }

                /* get event from the service */
                try
                {
                    // Service creation is asynchronous, so the static instance may not be set yet.
                    // In that case this call adds no listener; onServiceConnected adds it.
                    if (CallRecordingService.RecordingService != null)
                        CallRecordingService.RecordingService.addListener(this);
                }
                catch (Exception error)
                {
                    AppLog.logException(CLASS_NAME, "startCallRecordingService", "Can not set the activity as listener of the service (service started by the activity).", error.toString());
                }
            }
            else
            {
                /* the service is supposed to be already started (it was created by a boot received) */
                try
                {
                    // Reached when an instance already exists in STATE_IDLE; only the listener
                    // registration is needed.
                    CallRecordingService.RecordingService.addListener(this);
                }
                catch (Exception error)
                {
                    AppLog.logException(CLASS_NAME, "startCallRecordingService", "Can not set the activity as listener of the service (service started by boot).", error.toString());
                }
            }
        }
    }

    /**
     * Detaches the activity from the service's events only; the service itself keeps running.
     */
    private void stopCallRecordingService()
    {
        /* stop getting events from the service */
        try
        {
            if (CallRecordingService.RecordingService != null)
                CallRecordingService.RecordingService.removeListener(mInstance);
        }
        catch (Exception error)
        {
            AppLog.logException(CLASS_NAME, "stopCallRecordingService", "Can not remove the activity as listener of the service.", error.toString());
        }
    }

    /* show the log view */
    private void performActionLog()
    {
        // Creates the log screen if needed, reloads its data with setData so it shows current
        // entries, and then pushes it. Any failure is swallowed, and the current screen stays in
        // place.
        try
        {
            // The return value is ignored; the call fills mViewLog, which is checked below.
            getViewLog();

            if (mViewLog != null)
            {
                mViewLog.setData();
                mComponentFlipper.flipToRight(mViewLog);
            }
            
        }
        catch (Exception error)
        {

        }
    }

    //---------------------------------------------------------------------------------------------

    private ViewMain getViewMain()
    {
        // The activity registers as listener only when it creates the view, so repeated calls
        // never add it twice. The other screen getters below follow the same pattern.
        if (mViewMain == null)
        {
            mViewMain = new ViewMain(mInstance);
            mViewMain.addListener(this);
        }

        return mViewMain;
    }

    /**
     * Builds a smart banner with wrap-content size and asks for its first ad. Creation and loading
     * sit in separate try blocks, so a failed load still leaves the banner in place. If the
     * constructor itself throws, the field stays null and the next call tries to create it again.
     */
    private AdView getViewAd()
    {
        if (mViewAd == null)
        {
            try
            {
                mViewAd = new AdView(this);
                mViewAd.setAdSize(AdSize.SMART_BANNER);
                mViewAd.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                mViewAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            }
            catch (Exception error)
            {
                AppLog.logException(CLASS_NAME, "getViewAdd", "Can not create the banner.", error.toString());
            }
            try
            {
                if (mViewAd != null)
                {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mViewAd.loadAd(adRequest);
                }
            }
            catch (Exception error)
            {
                AppLog.logException(CLASS_NAME, "getViewAdd", "Can not load the ad.", error.toString());
            }
        }

        return mViewAd;
    }

    /**
     * Reused by performActionLog; onDestroy later removes this same instance from the application
     * log's listeners.
     */
    private ViewLog getViewLog()
    {
        if (mViewLog == null)
        {
            mViewLog = new ViewLog(mInstance);
            mViewLog.addListener(this);
        }

        return mViewLog;
    }

    private ViewCallRecordList getViewCallRecordList()
    {
        if (mViewCallRecordList == null)
        {
            mViewCallRecordList = new ViewCallRecordList(mInstance);
            mViewCallRecordList.addListener(this);
        }

        return mViewCallRecordList;
    }
    /**
     * One detail screen is shared by both the select and the add callbacks of the call record
     * list.
     */
    private ViewCallRecordDetail getViewCallRecordDetail()
    {
        if (mViewCallRecordDetail == null)
        {
            mViewCallRecordDetail = new ViewCallRecordDetail(mInstance);
            mViewCallRecordDetail.addListener(this);
        }

        return mViewCallRecordDetail;
    }

    private ViewPhoneNumberList getViewPhoneNumberList()
    {
        if (mViewPhoneNumberList == null)
        {
            mViewPhoneNumberList = new ViewPhoneNumberList(mInstance);
            mViewPhoneNumberList.addListener(this);
        }

        return mViewPhoneNumberList;
    }
    /**
     * Shared by three paths: selecting or adding in the phone number list, and adding a contact
     * from a call record detail.
     */
    private ViewPhoneNumberDetail getViewPhoneNumberDetail()
    {
        if (mViewPhoneNumberDetail == null)
        {
            mViewPhoneNumberDetail = new ViewPhoneNumberDetail(mInstance);
            mViewPhoneNumberDetail.addListener(this);
        }

        return mViewPhoneNumberDetail;
    }

    /**
     * Shared by onBuy and both onUpgradeLicence callbacks, each of which passes its own list of
     * items to offer.
     */
    private ViewPurchaseList getViewPurchaseList()
    {
        if (mViewPurchaseList == null)
        {
            mViewPurchaseList = new ViewPurchaseList(mInstance);
            mViewPurchaseList.addListener(this);
        }

        return mViewPurchaseList;
    }

    /**
     * Opened from the main view's settings callback.
     */
    private ViewSettings getViewSettings()
    {
        if (mViewSettings == null)
        {
            mViewSettings = new ViewSettings(mInstance);
            mViewSettings.addListener(this);
        }

        return mViewSettings;
    }

    /**
     * Each step has its own try block, so a failure in one still lets the later ones run. The
     * title feature is requested first because Android only accepts window features before content
     * is set.
     */
    private void initialize()
    {
        /* hide the title bar */
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        /* initialize view */
        try
        {
            setContentView(R.layout.activity_main);
        }
        catch (Exception error)
        {
            AppLog.logException(CLASS_NAME, "initialize", "Can not create the initialize the view (setContentView).", error.toString());
        }

        /* initialize view flipper */
        try
        {
            // The flipper must be wrapped after setContentView, since before that findViewById
            // finds no view_flipper.
            mComponentFlipper = new UicViewFlipper(mInstance, (ViewFlipper) this.findViewById(R.id.view_flipper));
        }
        catch (Exception error)
        {
            AppLog.logException(CLASS_NAME, "initialize", "Can not create the initialize the view (view flipper).", error.toString());
        }

        /* create and add advertising if possible */
        try
        {
            // The null check adds the banner only the first time, since a view can be added to
            // only one parent.
            if (lytAdvertising == null)
            {
                /* get the panel */
                lytAdvertising = (LinearLayout)findViewById(R.id.panel_advertising);

                /* add the ad view at the end */
                lytAdvertising.addView(getViewAd());
            }
        }
        catch (Exception error)
        {
            AppLog.logException(CLASS_NAME, "initialize", "Can not create the ad view.", error.toString());
        }

        /* set the listener for the ad view */
        try
        {
            // Returns the cached banner, or retries its creation if it failed earlier.
            getViewAd();
            if (mViewAd != null)
            {
                // Forwards each ad lifecycle event to mAdmobPurchases. Each call is wrapped, so a
                // failure there cannot escape the ad callback.
                mViewAd.setAdListener(new AdListener()
                {
                    @Override
                    public void onAdClosed()
                    {
                        try
                        {
                            if (mAdmobPurchases != null)
                                mAdmobPurchases.onAdClosed();
                        }
                        catch (Exception error2)
                        {

                        }

                        /* create the new ad */
                        try
                        {
                            // A new request is made after the ad is closed, so the banner keeps
                            // showing ads after the user returns.
                            AdRequest adRequest = new AdRequest.Builder().build();
                            mViewAd.loadAd(adRequest);
                        }
                        catch (Exception error2)
                        {

                        }

                    }

                    @Override
                    public void onAdFailedToLoad(int error)
                    {
                        try
                        {
                            if (mAdmobPurchases != null)
                                mAdmobPurchases.onAdFailedToLoad(error);
                        }
                        catch (Exception error2)
                        {

                        }
                    }

                    @Override
                    public void onAdLeftApplication()
                    {
                        try
                        {
                            if (mAdmobPurchases != null)
                                mAdmobPurchases.onAdLeftApplication();
                        }
                        catch (Exception error2)
                        {

                        }
                    }

                    @Override
                    public void onAdLoaded()
                    {
                        try
                        {
                            if (mAdmobPurchases != null)
                                mAdmobPurchases.onAdLoaded();
                        }
                        catch (Exception error2)
                        {

                        }
                    }

                    @Override
                    public void onAdOpened()
                    {
                        try
                        {
                            if (mAdmobPurchases != null)
                                mAdmobPurchases.onAdOpened();
                        }
                        catch (Exception error2)
                        {

                        }
                    }

                });

            }
        }
        catch (Exception error)
        {

        }
    }

    /**
     * Reads the flag from the static AppSettings.ApplicationSettings, not from mSettings. If that
     * read throws, the previous value, initially true, is kept.
     */
    private void copyDataToView()
    {
        /* get advertising bar setting */
        try
        {
            mShowAdvertisingBar = AppSettings.ApplicationSettings.isAdvertisingBarVisible();
        }
        catch (Exception error)
        {
            AppLog.logException(CLASS_NAME, "displayView", "Can not access to the settings.", error.toString());
        }
    }
    
    /**
     * Uses GONE rather than INVISIBLE, so a hidden panel takes no room in the layout. If the panel
     * was never found, the exception is logged and nothing changes.
     */
    private void displayView()
    {
        /* show/hide ad view */
        try
        {
            if (mShowAdvertisingBar)
                lytAdvertising.setVisibility(View.VISIBLE);
            else
                lytAdvertising.setVisibility(View.GONE);
        }
        catch (Exception error)
        {
            AppLog.logException(CLASS_NAME, "displayView", "Can not show/hide the ad view.", error.toString());
        }

    }

    //---------------------------------------------------------------------------------------------
    // Override callback

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The order matters: initialize must come before the main view is shown so the flipper
        // exists, and the database must load before billing so that setBilling below reaches the
        // loaded purchase list.
        super.onCreate(savedInstanceState);

        /* initialize the view */
        initialize();

        /* create (or open) the database */
        try
        {
            // If this or any later load throws, the fields not yet assigned keep their empty or
            // null defaults.
            mDatabase = AppDatabase.createDatabase(this);

            /* load data */
            mSettings = mDatabase.getSettings();
            // Registering here means every settings change calls onUpdated, which reapplies the
            // advertising bar flag.
            mSettings.addListener(this);
            mPhoneNumbers = mDatabase.getPhoneNumbers();

            mPurchases = mDatabase.getPurchases();
            mAdmobPurchases = mDatabase.getAdmobPurchases();
            mLicense = mDatabase.getLicense();
        }
        catch (Exception error)
        {
            AppLog.logException(CLASS_NAME, "onCreate", "Can not create the database.", error.toString());
        }

        /* start billing */
        try
        {
            // The helper is built with the app's billing public key and is used by
            // onActivityResult.
            mBillingHelper = new IabHelper(this, AppBilling.BILLING_PUBLIC_KEY);
        }
        catch (Exception error)
        {
            AppLog.logException(CLASS_NAME, "onCreate", "Can not create the billing helper.", error.toString());
        }
        mBilling = new AppBilling(this, mBillingHelper);
        mBilling.startBilling();
        // After this the activity receives purchase and inventory results and passes them to the
        // shown screen.
        mBilling.addListener(this);

        // Links whichever purchase list was loaded, or the empty default, to the billing
        // component.
        mPurchases.setBilling(mBilling);

        /* copy data to view */
        copyDataToView();

        /* set view */
        displayView();

        // The main screen is pushed with flipToLeft as the first page, and initializeProcess runs
        // only after it is in the flipper.
        getViewMain();
        if (mViewMain != null)
        {
            mViewMain.setData(mLicense);
            mComponentFlipper.flipToLeft(mViewMain);

            /* initialize the main view */
            mViewMain.initializeProcess();
        }
    }

    @Override
    protected void onDestroy()
    {
        /* close the billing if not yet done */
        try
        {
            // Each teardown step is wrapped, so a failure in one does not stop the rest.
            mBilling.stopBilling();
        }
        catch (Exception error)
        {

        }

        /* unbind from the service (the binding was made on the application context) */
        try
        {
            // The unbind uses the application context that made the binding. If no binding exists,
            // Android throws, and the catch absorbs it.
            getApplicationContext().unbindService(mConnection);
        }
        catch (Exception error)
        {

        }

        /* stop getting events from the service and the log, which outlive this activity */
        stopCallRecordingService();
        // The log screen is unregistered from the application log, whose lifetime is longer than
        // this activity's.
        AppLog.ApplicationLog.removeListener(mViewLog);

        super.onDestroy();
    }

    @Override
    protected void onStart()
    {
        // Runs each time the activity becomes visible, so the service listener and the redraw
        // timer are set up again after every onStop.
        super.onStart();

        startCallRecordingService();

        // The task runs on the Timer's background thread, so only the lookup of the shown view
        // happens there; the view itself is touched on the UI thread.
        TimerTask timerTaskMotion = new TimerTask()
        {
            @Override
            public void run()
            {
                try
                {
                    /* get the view */
                    mCurrentView = (ViewInterface)mComponentFlipper.getCurrentView();

                    if (mCurrentView != null)
                    {
                        /* invalidate the view */
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The view reports through onTimerMotion whether it changed, and
                                // it is invalidated, which forces a redraw, only when it did.
                                if (mCurrentView.onTimerMotion())
                                    ((View)mCurrentView).invalidate();
                            }
                        });
                    }
                }
                catch (Exception error)
                {

                }
            }
        };

        mMotionTimer = new Timer();
        // First run after 100 ms, then every 100 ms, so the shown view is asked up to ten times
        // per second.
        mMotionTimer.schedule(timerTaskMotion, 100, 100);
    }

    @Override
    protected void onStop()
    {
        // The finally block clears the field even if cancel throws, so the next onStart always
        // builds a new timer.
        super.onStop();

        try
        {
            if (mMotionTimer != null)
                mMotionTimer.cancel();
        }
        finally
        {
            mMotionTimer = null;
        }

        
        /* release the service */
        if (mBound)
        {
            // This unbind goes to the activity's own context, unlike the one in onDestroy.
            unbindService(mConnection);
            mBound = false;
        }
    }

    /**
     * Nothing beyond the default is saved; after recreation, onCreate shows the main screen again.
     */
    @Override
    public void onSaveInstanceState(Bundle saveInstanceState)
    {
        /* save the instance */
        super.onSaveInstanceState(saveInstanceState);
    }

    /**
     * Only the default restore runs; the screen stack is not restored.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        /* restore the instance */
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The billing helper gets the first chance at each result and returns true when it was one
        // of its purchase flows; any other result goes to the default handling.
        if (!mBillingHelper.handleActivityResult(requestCode, resultCode, data))
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Called before each menu display. The shown view inflates its own items, and the method
        // returns true only when the view reports it added some, since a false return keeps
        // Android from showing the menu.
        boolean result = false;

        try
        {
            /* get the current view */
            View currentView = mComponentFlipper.getCurrentView();
            if (currentView != null)
            {
                super.onCreateOptionsMenu(menu);
                MenuInflater inflater = getMenuInflater();
    
                /* send event to the application and its views */
                if (((ViewInterface)currentView).onCreateMenu(inflater, menu))
                {
                    result = true;
                }
            }
        }
        catch (Exception error)
        {
            AppLog.logException(CLASS_NAME, "onCreateOptionsMenu", "Can not send the event to the current view.", error.toString());
        }

        return result;
    }

    /* if this is not managed, do not open the options menu */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu)
    {
        /* show the options menu */
        super.onMenuOpened(featureId, menu);

        // The default handling runs first, then the shown view decides; with no view or on an
        // error, false is returned.
        try
        {
            /* get the current view */
            View currentView = mComponentFlipper.getCurrentView();
            if (currentView != null)
            {
                /* send event to the application and its views */
                return ((ViewInterface)currentView).onMenuOpened();
            }
        }
        catch (Exception error)
        {
            AppLog.logException(CLASS_NAME, "onMenuOpened", "Can not send the event to the current view.", error.toString());
        }

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The item id goes to the shown view; false lets Android handle the item.
        try
        {
            /* get the current view */
            View currentView = mComponentFlipper.getCurrentView();
            if (currentView != null)
            {
                /* send event to the application and its views */
                return ((ViewInterface)currentView).onMenuItemSelected(item.getItemId());
            }
        }
        catch (Exception error)
        {
            AppLog.logException(CLASS_NAME, "onOptionsItemSelected", "Can not send the event to the current view.", error.toString());
        }

        return false;
    }

    public void onButtonClicked(View sender)
    {
        switch (sender.getId())
        {
            default:
                break;
        }
    }



    /**
     * Only the shown screen is told about the service broadcast; the others get current data
     * through setData the next time they are opened.
     */
    @Override
    public void onBroadcastEvent(CallRecordingService sender)
    {
        try
        {
            View currentView = mComponentFlipper.getCurrentView();

            if(currentView != null)
                ((ViewInterface)currentView).onBroadcastEvent();
        }
        catch (Exception error)
        {

        }
    }

    /**
     * These call events need no handling in the activity; views learn of changes through
     * onBroadcastEvent.
     */
    @Override
    public void onIncomingCallDetected(CallRecordingService sender)
    {

    }

    @Override
    public void onIncomingCallRecording(CallRecordingService sender)
    {

    }

    @Override
    public void onIncomingCallRecorded(CallRecordingService sender)
    {

    }

    @Override
    public void onOutgoingCallDetected(CallRecordingService sender)
    {

    }

    @Override
    public void onOutgoingCallRecording(CallRecordingService sender)
    {

    }

    @Override
    public void onOutgoingCallRecorded(CallRecordingService sender)
    {

    }

    @Override
    public void onIncomingCallRejected(CallRecordingService sender)
    {

    }

    @Override
    public void onIncomingCallMissed(CallRecordingService sender)
    {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is always consumed, so the activity never finishes through this key; the shown view
        // decides what Back does, for example a detail screen flipping back. Every other key goes
        // to the default handling.
        boolean result = false;

        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            try
            {
                View currentView = mComponentFlipper.getCurrentView();

                if(currentView != null)
                    ((ViewInterface)currentView).onKeyBackPressed();
            }
            catch (Exception error)
            {

            }

            result = true;
        }
        else
        {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    //---------------------------------------------------------------------------------------------
    // Component ViewLog

    @Override
    public void onPrevious(ViewLog v)
    {
        // Pops the log screen and returns to the screen below it in the flipper.
        try
        {
            mComponentFlipper.flipToPrevious();
        }
        catch (Exception error)
        {

        }
    }

    //---------------------------------------------------------------------------------------------
    // Component ViewMain
    
    @Override
    public void onMenu(ViewMain v)
    {
        // Opening the menu triggers onPrepareOptionsMenu, which lets the shown view fill it.
        try
        {
            openOptionsMenu();
        }
        catch (Exception error)
        {

        }
    }

    @Override
    public void onPhoneNumberList(ViewMain v)
    {
        try
        {
            getViewPhoneNumberList();

            if (mViewPhoneNumberList != null)
            {
                // Data is passed again on every visit, so the list reflects numbers added since
                // the last time.
                mViewPhoneNumberList.setData(mPhoneNumbers, mPurchases);
                mComponentFlipper.flipToRight(mViewPhoneNumberList);
            }
        }
        catch (Exception error)
        {

        }
    }

    @Override
    public void onCallRecordList(ViewMain v)
    {
        try
        {
            getViewCallRecordList();

            if (mViewCallRecordList != null)
            {
                // Call records and notifications are read from the database on each visit; if
                // mDatabase is null, the call throws and the screen does not change.
                mViewCallRecordList.setData(mPhoneNumbers, mDatabase.getCallRecords(), mPurchases, mDatabase.getNotifications());
                mComponentFlipper.flipToRight(mViewCallRecordList);
            }
        }
        catch (Exception error)
        {

        }
    }

    @Override
    public void onBuy(ViewMain v)
    {
        try
        {
            getViewPurchaseList();

            if (mViewPurchaseList != null)
            {
                /* list of item not purchases */
                PurchaseList itemsToPurchase = new PurchaseList();

                // Walks ITEM_LIST from the last entry to the first and keeps only items not yet
                // granted. For example, with ITEM_LIST [A, B, C] and B granted, the offered list
                // is [C, A].
                for (int i = PurchaseItem.ITEM_LIST.length-1; i >= 0; i--)
                {
                    if (!mPurchases.isPurchaseGranted(PurchaseItem.ITEM_LIST[i]))
                        /* the item is not purchased */
                        itemsToPurchase.add(new PurchaseItem(PurchaseItem.ITEM_LIST[i]));
                }

                // Both lists go to the screen: the items to offer and the purchases already owned.
                mViewPurchaseList.setData(itemsToPurchase, mPurchases, mAdmobPurchases);
                mComponentFlipper.flipToRight(mViewPurchaseList);
            }
        }
        catch (Exception error)
        {

        }
    }

    @Override
    public void onSettings(ViewMain v)
    {
        try
        {
            getViewSettings();

            if (mViewSettings != null)
            {
                // The static settings instance is passed, the same one that copyDataToView reads.
                mViewSettings.setData(AppSettings.ApplicationSettings, mPurchases);
                mComponentFlipper.flipToRight(mViewSettings);
            }
        }
        catch (Exception error)
        {

        }
    }

    @Override
    public void onLog(ViewMain v)
    {
        performActionLog();
    }
    
    //---------------------------------------------------------------------------------------------
    // Component AppBilling

    @Override
    public void onPurchaseFinished(int result, int sku, String errorCode)
    {
        // Purchase results go to whichever screen is shown, usually the purchase list that started
        // the request.
        try
        {
            /* get the current view */
            View currentView = mComponentFlipper.getCurrentView();

            if (currentView != null)
                ((ViewInterface)currentView).onPurchaseFinished(result, sku, errorCode);

        }
        catch (Exception error)
        {

        }

    }
    
    @Override
    public void onInventoryFinished(int result, int sku, String errorCode)
    {
        try
        {
            /* get the current view */
            View currentView = mComponentFlipper.getCurrentView();

            // Inventory results follow the same route as purchase results.
            if (currentView != null)
                ((ViewInterface)currentView).onInventoryFinished(result, sku, errorCode);

        }
        catch (Exception error)
        {

        }
    }

    //---------------------------------------------------------------------------------------------
    // Component AppSettings
    @Override
    public void onUpdated(AppSettings item)
    {
        /* copy data to view (in case it is displayed, if not no problem) */
        copyDataToView();

        /* set view */
        displayView();
    }

    //---------------------------------------------------------------------------------------------
    // Component ViewCallRecordList
    @Override
    public void onPrevious(ViewCallRecordList v)
    {
        try
        {
            mComponentFlipper.flipToPrevious();
        }
        catch (Exception error)
        {

        }
    }

    @Override
    public void onItemSelected(ViewCallRecordList v, CallRecordItem i)
    {
        // A null item is ignored and the current screen stays.
        if (i != null)
        {
            try
            {
                getViewCallRecordDetail();
                if (mViewCallRecordDetail != null)
                {
                    mViewCallRecordDetail.setData(mPhoneNumbers, i, mPurchases);
                    mComponentFlipper.flipToRight(mViewCallRecordDetail);
                }
            }
            catch (Exception error)
            {
                AppLog.logException(CLASS_NAME, "onItemSelected(CallRecordItem)", "Can not load the detail view.", error.toString());
            }
        }
    }

    @Override
    public void onAddItem(ViewCallRecordList v, CallRecordItem i)
    {
        // Adding opens the same detail screen as selecting, filled with the new item supplied by
        // the list.
        if (i != null)
        {
            try
            {
                getViewCallRecordDetail();
                if (mViewCallRecordDetail != null)
                {
                    mViewCallRecordDetail.setData(mPhoneNumbers, i, mPurchases);
                    mComponentFlipper.flipToRight(mViewCallRecordDetail);
                }
            }
            catch (Exception error)
            {
                AppLog.logException(CLASS_NAME, "onAddItem(CallRecordItem)", "Can not load the detail view.", error.toString());
            }
        }
    }

    //---------------------------------------------------------------------------------------------
    // Component ViewCallRecordDetail
    @Override
    public void onSave(ViewCallRecordDetail v)
    {

    }

    @Override
    public void onCancel(ViewCallRecordDetail v)
    {
        try
        {
            // Leaves the call record detail without saving anything here.
            mComponentFlipper.flipToPrevious();
        }
        catch (Exception error)
        {

        }
    }

    @Override
    public void onAddContact(ViewCallRecordDetail v, String phoneNumber)
    {
        try
        {
            // An empty number is ignored. A null number throws inside the try and is only logged.
            if (phoneNumber.length() > 0)
            {
                getViewPhoneNumberDetail();
                if (mViewPhoneNumberDetail != null)
                {
                    // A fresh entry for the number is built with 0 as its first argument and the
                    // current time in milliseconds. onChanged later adds it to mPhoneNumbers if it
                    // reports itself as a new record.
                    PhoneNumberItem newItem = new PhoneNumberItem(0, phoneNumber, "", false, false, System.currentTimeMillis(), false);
                    mViewPhoneNumberDetail.setData(newItem, mPhoneNumbers, mPurchases);
                    mComponentFlipper.flipToRight(mViewPhoneNumberDetail);
                }
            }
        }
        catch (Exception error)
        {
            AppLog.logException(CLASS_NAME, "onItemSelected(PhoneNumberItem)", "Can not load the detail view.", error.toString());
        }
    }

    //---------------------------------------------------------------------------------------------
    // Component ViewPhoneNumberList

    @Override
    public void onPrevious(ViewPhoneNumberList v)
    {
        try
        {
            mComponentFlipper.flipToPrevious();
        }
        catch (Exception error)
        {

        }
    }

    @Override
    public void onItemSelected(ViewPhoneNumberList v, PhoneNumberItem i)
    {
        // A null item is ignored, as in the call record list.
        if (i != null)
        {
            try
            {
                getViewPhoneNumberDetail();
                if (mViewPhoneNumberDetail != null)
                {
                    mViewPhoneNumberDetail.setData(i, mPhoneNumbers, mPurchases);
                    mComponentFlipper.flipToRight(mViewPhoneNumberDetail);
                }
            }
            catch (Exception error)
            {
                AppLog.logException(CLASS_NAME, "onItemSelected(PhoneNumberItem)", "Can not load the detail view.", error.toString());
            }
        }
    }

    @Override
    public void onAddItem(ViewPhoneNumberList v, PhoneNumberItem i)
    {
        // The list supplies the new item; the detail screen edits it before onChanged decides
        // whether to add it.
        if (i != null)
        {
            try
            {
                getViewPhoneNumberDetail();
                if (mViewPhoneNumberDetail != null)
                {
                    mViewPhoneNumberDetail.setData(i, mPhoneNumbers, mPurchases);
                    mComponentFlipper.flipToRight(mViewPhoneNumberDetail);
                }
            }
            catch (Exception error)
            {
                AppLog.logException(CLASS_NAME, "onItemSelected(PhoneNumberItem)", "Can not load the detail view.", error.toString());
            }
        }
    }

    @Override
    public void onUpgradeLicence(ViewPhoneNumberList v, PurchaseList itemsToPurchase)
    {
        /* display purchase list */
        if (itemsToPurchase != null)
        {
            // Unlike onBuy, the items to offer come from the caller rather than being computed
            // here; a null list shows nothing.
            try
            {
                getViewPurchaseList();

                if (mViewPurchaseList != null)
                {
                    mViewPurchaseList.setData(itemsToPurchase, mPurchases, mAdmobPurchases);
                    mComponentFlipper.flipToRight(mViewPurchaseList);
                }
            }
            catch (Exception error)
            {
                AppLog.logException(CLASS_NAME, "onUpgradeLicence(PurchaseList)", "Can not load the detail view.", error.toString());
            }
        }
    }


    //---------------------------------------------------------------------------------------------
    // Component ViewPhoneNumberDetail

    @Override
    public void onChanged(ViewPhoneNumberDetail v, PhoneNumberItem i)
    {
        try
        {
            if (i != null)
            {
                // Only new records are added, since adding an existing item again would duplicate
                // it in the list.
                if (i.isNewRecord())
                    mPhoneNumbers.add(i);
            }

            // The detail screen is popped whether or not an item was passed.
            mComponentFlipper.flipToPrevious();
        }
        catch (Exception error)
        {

        }
    }

    @Override
    public void onCancel(ViewPhoneNumberDetail v)
    {
        try
        {
            mComponentFlipper.flipToPrevious();
        }
        catch (Exception error)
        {

        }
    }

    //---------------------------------------------------------------------------------------------
    // Component ViewPurchaseList
    @Override
    public void onPrevious(ViewPurchaseList v)
    {
        try
        {
            mComponentFlipper.flipToPrevious();
        }
        catch (Exception error)
        {

        }
    }

    @Override
    public void onInitiatePurchase(ViewPurchaseList v, PurchaseItem item)
    {
        try
        {
            AppLog.logInfo("Purchase request started.");

            // Only the item type is sent; the outcome comes back later through onPurchaseFinished.
            mBilling.requestPurchase(item.getItemType());
        }
        catch (Exception error)
        {

        }
    }

    //---------------------------------------------------------------------------------------------
    // Component Settings View

    @Override
    public void onPrevious(ViewSettings v)
    {
        try
        {
            mComponentFlipper.flipToPrevious();
        }
        catch (Exception error)
        {

        }
    }

    /* display purchase view */
    @Override
    public void onUpgradeLicence(ViewSettings v, PurchaseList itemsToPurchase)
    {
        /* display purchase list */
        if (itemsToPurchase != null)
        {
            // Same path as the phone number list's upgrade request, only reached from the settings
            // screen.
            try
            {
                getViewPurchaseList();

                if (mViewPurchaseList != null)
                {
                    mViewPurchaseList.setData(itemsToPurchase, mPurchases, mAdmobPurchases);
                    mComponentFlipper.flipToRight(mViewPurchaseList);
                }
            }
            catch (Exception error)
            {
                AppLog.logException(CLASS_NAME, "onUpgradeLicence(ViewSettings)", "Can not load the detail view.", error.toString());
            }
        }
    }
}
