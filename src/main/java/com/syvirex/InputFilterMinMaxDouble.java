package com.syvirex;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Refuses an edit whose resulting text is not a decimal number from min to max; an empty result
 * gets past it.
 */
public class InputFilterMinMaxDouble implements InputFilter
{
	private double _min;
	private double _max;
	
	public InputFilterMinMaxDouble(double min, double max)
	{
		_min = min;
		_max = max;
	}
	
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	{
		String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
		if (result.length() == 0)
			return null;
		try
		{
			double value = Parse(result);
			if (value >= _min && value <= _max)
				return null;
		}
		catch (NumberFormatException e) { }
		return "";
	}
	
	protected double Parse(String text)
	{
		return Double.parseDouble(text);
	}
}
