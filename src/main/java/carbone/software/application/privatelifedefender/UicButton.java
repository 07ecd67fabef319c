/*
 * Android View holding integer position and size fields that start at 0, 0, 24 and 24.
 */
package carbone.software.application.privatelifedefender;

import android.content.Context;
import android.view.View;

public class UicButton extends View
{
	// Attributes.
	private int mLeft = 0;
	private int mTop = 0;
	private int mWidth = 24;
	private int mHeight = 24;

	// Methods.
	public UicButton(Context context)
	{
		super(context);
	}
}
