package com.syvirex;

/**
 * Refuses an edit whose resulting text is not a whole number from min to max; an empty result
 * gets past it.
 */
public class InputFilterMinMax extends InputFilterMinMaxDouble
{
	public InputFilterMinMax(int min, int max)
	{
		super(min, max);
	}
	
	@Override
	protected double Parse(String text)
	{
		return Integer.parseInt(text);
	}
}
