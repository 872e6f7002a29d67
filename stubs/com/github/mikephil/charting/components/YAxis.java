// Stand-in for MPAndroidChart's YAxis (not served by any registry): keeps the label and grid-line
// switches it is given; the stand-in chart draws no axes.
package com.github.mikephil.charting.components;

public class YAxis {

    private boolean drawLabels = true;
    private boolean drawGridLines = true;

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }
}
