/*
 * Groups the View and Presenter interfaces of the speed reading screen.
 */
package com.mellavel.mvp.reader.ui.component.training.speedReading

interface SpeedContract {

    interface View

    interface Presenter

}
