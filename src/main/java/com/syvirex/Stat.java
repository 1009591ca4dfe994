/*
 * Holds one stat kind together with its integer value.
 */
package com.syvirex;

public class Stat {
	public SpecialEnum Type;
	public int Value;
}
