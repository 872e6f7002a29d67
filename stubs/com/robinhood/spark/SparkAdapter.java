// Stand-in for Robinhood Spark's SparkAdapter (not served by any registry): the abstract adapter
// that feeds a spark line its points.
package com.robinhood.spark;

public abstract class SparkAdapter {

    public abstract int getCount();

    public abstract Object getItem(int index);

    public abstract float getY(int index);
}
