package com.mellavel.mvp.reader.ui.component.training.concentration.newConcentration.model;

import com.badlogic.gdx.e.a.a.b_2;
import com.mellavel.mvp.reader.util.Utils;

public class LoadingBarWithBorders extends b_2 {

    public LoadingBarWithBorders(int width, int height) {
        super(0, 1.6f, 0.1f, false, new b_2.a_2());

        getStyle().a = Utils.getColoredDrawable(width, height, com.badlogic.gdx.graphics.b_2.a("#34495e"));
        // Field c starts with zero width, while a and e span the full width. c and e share one
        // colour and a has another.
        getStyle().c = Utils.getColoredDrawable(0, height, com.badlogic.gdx.graphics.b_2.a("#2ecc71"));
        getStyle().e = Utils.getColoredDrawable(width, height, com.badlogic.gdx.graphics.b_2.a("#2ecc71"));

        setWidth(width);
        setHeight(height);
        setValue(0.1f);
        setAnimateDuration(0.25f);
    }
}
