/*
 * Holds one pet bonus: its effect and its min-to-max value range.
 */
package com.syvirex;

public class PetBuff {
    public BuffEffect Effect;
    public float Min;
    public float Max;
}
