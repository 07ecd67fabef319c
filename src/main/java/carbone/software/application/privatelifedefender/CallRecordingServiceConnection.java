/*
 * Keeps a reference to the call recording service while the app is bound to it: onServiceConnected
 * takes it from the binder, onServiceDisconnected drops it, and getService hands it out, returning
 * null before the first connection and after a disconnect.
 */
package carbone.software.application.privatelifedefender;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

//**********************************************************************
public class CallRecordingServiceConnection implements ServiceConnection {
	//******************************************************************
	private CallRecordingService mService = null;

    //*************************	
    public void onServiceConnected(ComponentName className, IBinder binder) {
        // The cast throws ClassCastException if the bound service returns any other binder type.
        mService = ((CallRecordingServiceBinder) binder).getService();
    }

    //***************************************************	
    public void onServiceDisconnected(ComponentName className) {
        mService = null;
    }

    //***********************************************************
	public CallRecordingService getService() { return mService; }
	//***********************************************************
}
//**********************************************************************
