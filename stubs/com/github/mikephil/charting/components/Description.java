// Stand-in for MPAndroidChart's Description (not served by any registry): only the type of
// LineChart's description, which the callers set to null (no description text).
package com.github.mikephil.charting.components;

public class Description {
}
