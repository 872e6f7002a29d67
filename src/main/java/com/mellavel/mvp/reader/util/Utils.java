/*
 * Static libGDX drawing helpers; the private constructor prevents instances.
 */
package com.mellavel.mvp.reader.util;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

public class Utils {

    private Utils() {
    }

    public static Drawable getColoredDrawable(int width, int height, Color color) {
        Pixmap mask = new Pixmap(width, height, Pixmap.Format.RGBA8888);
        mask.setColor(color);
        mask.fill();
        Drawable drawable = new TextureRegionDrawable(new TextureRegion(new Texture(mask)));
        // The Texture has already taken the pixels from the pixmap, so the pixmap can be released
        // while the texture lives on in the returned drawable.
        mask.dispose();
        return drawable;
    }

}
