// Stand-in for the MPAndroidChart chart library (com.github.mikephil.charting), which no registry
// here serves: a small replacement holding only what the report screens call.
package com.github.mikephil.charting.utils;

/**
 * Turns a value into the text drawn for it.
 */
public interface ValueFormatter {
	String getFormattedValue(float value);
}
