/*
 * Hands bound clients the CallRecordingService instance itself, so a client in the same process
 * calls its methods directly once the binding connects.
 */
package carbone.software.application.privatelifedefender;

import android.os.Binder;

/**
 * The binder that CallRecordingService returns to the clients that bind to it.
 */
public class CallRecordingServiceBinder extends Binder
{
	private CallRecordingService mService = null;

	public CallRecordingServiceBinder(CallRecordingService service)
	{
		mService = service;
	}

	public CallRecordingService getService()
	{
		return mService;
	}
}
