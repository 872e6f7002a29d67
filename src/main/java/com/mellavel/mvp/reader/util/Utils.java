package com.mellavel.mvp.reader.util;

import com.badlogic.gdx.e.a.b.c_2;
import com.badlogic.gdx.e.a.b.i;
import com.badlogic.gdx.graphics.b_2;
import com.badlogic.gdx.graphics.g2d.j;
import com.badlogic.gdx.graphics.k;
import com.badlogic.gdx.graphics.m;

public class Utils {

    private Utils() {
    }

    public static c_2 getColoredDrawable(int width, int height, b_2 color) {
        k mask = new k(width, height, k.c_2.RGBA8888);
        mask.a(color);
        mask.a();
        // Each call creates a new texture of width by height pixels.
        c_2 drawable = new i(new j(new m(mask)));
        mask.c();
        return drawable;
    }

}
