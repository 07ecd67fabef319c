/*
 * Android View that stores its position and size as layout measures, each with a value and a unit
 * that is either a percentage or pixels. The parent reference and the setLeft setter hold no
 * logic.
 */
package carbone.software.application.privatelifedefender;

import android.content.Context;
import android.view.View;

public class UiComponent extends View
{
	//
	public enum MesureType
	{
		PERCENT,
		PIXEL
	}

	static public class LayoutMesure
	{
		// Attributes.
		private MesureType mMesureType = MesureType.PERCENT;
		private double mValue = 0.0;

		// Methods.
		public LayoutMesure()
		{
		}
		public LayoutMesure(double value)
		{
			// Routine.
			mValue = value;
		}
		public LayoutMesure(MesureType mesureType, double value)
		{
			// Routine.
			mMesureType = mesureType;
			mValue = value;
		}

		//
		public MesureType getMesureType()
		{
			return(mMesureType);
		}

		//
		public double getValue()
		{
			return(mValue);
		}
	}

	// Attributes.
	private Context mContext = null;
	private UiComponent mParent = null;
	/**
	 * Left and top start at 0 and width and height at 10. All four use the PERCENT unit, which
	 * LayoutMesure selects when none is given.
	 */
	protected LayoutMesure mLeft = new LayoutMesure();
	protected LayoutMesure mTop = new LayoutMesure();
	protected LayoutMesure mWidth = new LayoutMesure(10.0);
	protected LayoutMesure mHeight = new LayoutMesure(10.0);

	// Methods.
	public UiComponent(Context context)
	{
		super(context);
		//
		mContext = context;
	}

	//
	public void setLeft(MesureType mesureType, double value)
	{
	}
}
