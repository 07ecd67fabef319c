package carbone.software.application.privatelifedefender;

import android.content.Context;
import android.view.View;
import android.widget.ViewFlipper;

import java.util.ArrayList;

/* ****************************************
 * View stack management over a ViewFlipper.
 *
 * New views are pushed and displayed from the right.
 * Previous views are reached back to the left.
 *
 *
 **************************************** */

public class UicViewFlipper
{
	// -------------------------------------------------------------------------
	// CONSTANTS

	// Logger display TAG.
	public static final String CLASS_NAME = UicViewFlipper.class.getName();

	// -------------------------------------------------------------------------
	// MEMBERS

	private Context mContext = null;
	private ViewFlipper mFlipper = null;
	/**
	 * Stack of shown views; the last entry is the top and is the view on screen. Child i of the
	 * flipper holds stack entry i, but after a multi-step flipToLeft the flipper keeps the
	 * children above the new top until the next flip trims them.
	 */
	private ArrayList<View> mStack = new ArrayList<View>();

	// -------------------------------------------------------------------------
	// LIFECYCLE

	public UicViewFlipper(Context context, ViewFlipper flipper)
	{
		// Instanciate class members.
		mContext = context;
		mFlipper = flipper;
	}

	// End of constructor.

	// -------------------------------------------------------------------------
	// INTERNAL MANAGEMENT

	private boolean push(View v)
	{
		boolean result = false;

		try
		{
			// ArrayList.add always returns true, so false only reports a thrown exception.
			result = mStack.add(v);
		}
		catch (Exception e)
		{
			;
		}

		return result;
	}

	// End of push.

	// -------------------------------------------------------------------------

	private View pop()
	{
		View result = null;

		try
		{
			// On an empty stack the index is -1, remove throws and the exception is swallowed, so
			// pop returns null and leaves the stack unchanged.
			result = mStack.remove(mStack.size() - 1);
		}
		catch (Exception e)
		{
			;
		}

		return result;
	}

	// End of pop.

	// -------------------------------------------------------------------------
	// PUBLIC MANAGEMENT

	public View getCurrentView()
	{
		View result = null;
		int count;

		try
		{
			// Count items.
			count = mStack.size();

			// Public reference to the top element.
			result = (count == 0) ? null : mStack.get(count - 1);
		}
		catch (Exception e)
		{
			;
		}

		return result;
	}

	// End of getCurrentView.

	// -------------------------------------------------------------------------

	public int getViewCount()
	{
		return mStack.size();
	}

	// End of getViewCount.

	// -------------------------------------------------------------------------

	public void setMainView(View v)
	{
		try
		{
			// Clear the stack first.
			mStack.clear();

			// Add the element.
			mStack.add(v);

			// Clear view list.
			mFlipper.removeAllViews();

			// Display the main view.
			mFlipper.addView(v);
			mFlipper.setDisplayedChild(0);

		}
		catch (Exception e)
		{
			;
		}
	}

	// End of setMainView.

	// -------------------------------------------------------------------------

	public void flipToRight(View v)
	{
		try
		{
			int iCount = mStack.size();

			// ---------------------------------------------------------
			// INITIALIZATION
			// ---------------------------------------------------------

			// Initialization of the ViewFlipper representation
			//   Clear extra views (should not be there).
			//   Take into account the stack count.
			while (mFlipper.getChildCount() > iCount)
			{
				// Drop trailing children beyond the stack size, such as those left by a multi-step
				// flipToLeft, so the new view becomes the child right after the current top.
				mFlipper.removeViewAt(mFlipper.getChildCount() - 1);
			}
			// Update stack.
			push(v);

			// iCount was taken before push. With an empty stack, both stack and flipper are
			// rebuilt to hold v alone, shown at index 0 without animation.
			if (iCount == 0)
			{
				// Initialization.
				// Only one element.
				mStack.clear();
				mStack.add(v);

				// Clear view list.
				mFlipper.removeAllViews();

				// Display the main view.
				mFlipper.addView(v);
				mFlipper.setDisplayedChild(0);
			}
			else
			{
				// Add the child in the ViewFlipper.
				mFlipper.addView(v);

				// Set view transition
				if (mFlipper.getChildCount() > 1)
				{
					// Set view transition
					mFlipper.setInAnimation(mContext, R.anim.slide_in_from_right);
					mFlipper.setOutAnimation(mContext, R.anim.slide_out_to_left);

					// Display next view.
					// This will take into account an new item in the Flipper.
					mFlipper.showNext();
				}
			}
		}
		catch (Exception e)
		{
			// Record the exception.
			AppLog.logException(CLASS_NAME, "flipToRight", "Can not flip the views.", e.toString());
		}

		// ---------------------------------------------------------
		// PROCESS INITIALIZATION
		// ---------------------------------------------------------
		// Initialize the process.
		try
		{
			// Runs even when the flip failed. The top view must implement ViewInterface; otherwise
			// the cast throws and is only logged.
			ViewInterface vItf = (ViewInterface) getCurrentView();
			if (vItf != null)
			{
				vItf.initializeProcess();
			}
		}
		catch (Exception e)
		{
			// Record the exception.
			AppLog.logException(CLASS_NAME, "flipToRight", "Can not initialize the process.", e.toString());
		}
	}

	// End of flipToRight.

	// -------------------------------------------------------------------------

	public void flipToLeft(View v)
	{
		try
		{
			int iCount = mStack.size();
			// -1 when v is not in the stack.
			int iPos = mStack.indexOf(v);

			// ---------------------------------------------------------
			// ACTION FLIP
			// ---------------------------------------------------------

			// Initialization of the ViewFlipper representation
			//   Clear extra views (should not be there).
			//   Take into account the stack count.
			while (mFlipper.getChildCount() > iCount)
			{
				mFlipper.removeViewAt(mFlipper.getChildCount() - 1);
			}

			if ((iCount == 0) || (iPos < 0))
			{
				// No stack or does not exist in current stack.
				// Clean and initialize.

				// Initialization.
				// Only one element.
				mStack.clear();
				mStack.add(v);

				// Clear view list.
				mFlipper.removeAllViews();

				// Display the main view.
				mFlipper.addView(v);
				mFlipper.setDisplayedChild(0);
			}
			else
			{
				// v is right below the top: one pop and an animated step back.
				if (iPos == (iCount - 2))
				{
					// Single return to previous.
					// Use the Flipper.

					// Update stack count.
					pop();

					// Set view transition
					mFlipper.setInAnimation(mContext, R.anim.slide_in_from_left);
					mFlipper.setOutAnimation(mContext, R.anim.slide_out_to_right);

					// Display previous view.
					mFlipper.showPrevious();
				}
				else
				{
					// Multi return to previous.
					// Reset the flipper.

					// Update stack according to desired position.
					while (getCurrentView() != v)
					{
						// iPos >= 0 means v is in the stack, so this stops at v. If v is already
						// the top, nothing is popped. Children above iPos stay in the flipper
						// until the next trim.
						pop();
					}

					// Display the last view (no animation).
					mFlipper.setDisplayedChild(iPos);
				}
			}
		}
		catch (Exception e)
		{
			// Record the exception.
			AppLog.logException(CLASS_NAME, "flipToLeft", "Can not flip the views.", e.toString());
		}

		// ---------------------------------------------------------
		// PROCESS CONTINUATION
		// ---------------------------------------------------------
		// Continue the process.
		try
		{
			ViewInterface vItf = (ViewInterface) getCurrentView();
			if (vItf != null)
			{
				vItf.continueProcess();
			}
		}
		catch (Exception e)
		{
			// Record the exception.
			AppLog.logException(CLASS_NAME, "flipToLeft", "Can not continue the process.", e.toString());
		}
	}

	// End of flipToLeft.

	// -------------------------------------------------------------------------

	public void flipToPrevious()
	{
		try
		{
			int iCount = mStack.size();

			// ---------------------------------------------------------
			// ACTION FLIP
			// ---------------------------------------------------------

			// Initialization of the ViewFlipper representation
			//   Clear extra views (should not be there).
			//   Take into account the stack count.
			while (mFlipper.getChildCount() > iCount)
			{
				mFlipper.removeViewAt(mFlipper.getChildCount() - 1);
			}

			// A single-entry stack is left as is, yet continueProcess is still called on that view
			// below.
			if (iCount > 1)
			{
				// Single return to previous.
				// Use the Flipper.

				// Update stack count.
				pop();

				// Set view transition
				mFlipper.setInAnimation(mContext, R.anim.slide_in_from_left);
				mFlipper.setOutAnimation(mContext, R.anim.slide_out_to_right);

				// Display previous view.
				mFlipper.showPrevious();
			}
		}
		catch (Exception e)
		{
			// Record the exception.
			AppLog.logException(CLASS_NAME, "flipToLeft", "Can not flip the views.", e.toString());
		}

		// ---------------------------------------------------------
		// PROCESS CONTINUATION
		// ---------------------------------------------------------
		// Continue the process.
		try
		{
			ViewInterface vItf = (ViewInterface) getCurrentView();
			if (vItf != null)
			{
				vItf.continueProcess();
			}
		}
		catch (Exception e)
		{
			// Record the exception.
			AppLog.logException(CLASS_NAME, "flipToLeft", "Can not continue the process.", e.toString());
		}
	}

	// End of flipToPrevious.

	// -------------------------------------------------------------------------
}
