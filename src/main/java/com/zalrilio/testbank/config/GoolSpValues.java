/*
 * Eight string keys, one per unit from 1 to 8, each equal to its constant name in lower case, so
 * UNIT3_FIRST holds unit3_first.
 */
package com.zalrilio.testbank.config;

public interface GoolSpValues {
	public static final String UNIT1_FIRST = "unit1_first";
	public static final String UNIT2_FIRST = "unit2_first";
	public static final String UNIT3_FIRST = "unit3_first";
	public static final String UNIT4_FIRST = "unit4_first";
	public static final String UNIT5_FIRST = "unit5_first";
	public static final String UNIT6_FIRST = "unit6_first";
	public static final String UNIT7_FIRST = "unit7_first";
	public static final String UNIT8_FIRST = "unit8_first";
}
