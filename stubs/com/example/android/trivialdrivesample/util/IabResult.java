/*
 * Stand-in for the billing helper's result type: a store response code and its message.
 */
package com.example.android.trivialdrivesample.util;

public class IabResult
{
	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message)
	{
		mResponse = response;
		// Kept as given; the sample appends a response description.
		mMessage = message;
	}

	public int getResponse()
	{
		return mResponse;
	}

	public String getMessage()
	{
		return mMessage;
	}

	public boolean isSuccess()
	{
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}
}
