// Stand-in for MPAndroidChart's ViewPortHandler (not served by any registry): only the type named
// in IValueFormatter's signature; the stand-in chart has no view port to describe.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
