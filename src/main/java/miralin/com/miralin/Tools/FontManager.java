package miralin.com.miralin.Tools;

import android.content.Context;
import android.graphics.Typeface;

public class FontManager {

    public static final String ROOT = "fonts/",
            FONTODOTRACK = ROOT + "icomoon.ttf";

    /**
     * Get the {@link Typeface} from a font file in the assets.
     *
     * @param context
     * @param font    asset path of the font (e.g. {@link #FONTODOTRACK})
     * @return {@link Typeface}
     */
    public static Typeface getTypeface(Context context, String font) {
        // Builds a new Typeface on every call. The path is relative to assets, e.g.
        // "fonts/icomoon.ttf".
        return Typeface.createFromAsset(context.getAssets(), font);
    }

}
