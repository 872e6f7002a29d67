package com.mellavel.mvp.reader.ui.component.training.concentration.newConcentration.model;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.mellavel.mvp.reader.util.Utils;

public class LoadingBarWithBorders extends ProgressBar {

    public LoadingBarWithBorders(int width, int height) {
        super(0, 1.6f, 0.1f, false, new ProgressBar.ProgressBarStyle());

        getStyle().background = Utils.getColoredDrawable(width, height, Color.valueOf("#34495e"));
        // The knob starts with zero width, while background and knobBefore span the full width. knob
        // and knobBefore share one colour and background has another.
        getStyle().knob = Utils.getColoredDrawable(0, height, Color.valueOf("#2ecc71"));
        getStyle().knobBefore = Utils.getColoredDrawable(width, height, Color.valueOf("#2ecc71"));

        setWidth(width);
        setHeight(height);
        setValue(0.1f);
        setAnimateDuration(0.25f);
    }
}
