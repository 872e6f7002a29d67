package com.mellavel.mvp.reader.views

class LineChartView {

    /**
     * One point of a result chart: the value of one attempt.
     */
    class Data(val value: Int)
}
