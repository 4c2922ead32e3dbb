package zaldator.banjiralerts.global;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads Roboto typefaces from the app's assets "fonts" folder, creating a new Typeface on every
 * call.
 */
public class Fonts {
    Context context = null;

    public Fonts(Context context) {
        this.context = context;
    }

    public Typeface getRobotoLight() {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
    }

    public Typeface getRobotoCondensed() {
        return Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
    }
}
