// Stand-in for MPAndroidChart's XAxis (not served by any registry): keeps the label position and
// granularity it is given; the stand-in chart draws no axes.
package com.github.mikephil.charting.components;

public class XAxis {

    public enum XAxisPosition {
        BOTH_SIDED
    }

    private XAxisPosition position;
    private float granularity;

    public XAxisPosition getPosition() {
        return position;
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public float getGranularity() {
        return granularity;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }
}
