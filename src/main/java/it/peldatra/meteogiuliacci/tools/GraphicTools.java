/*
 * Loads the app's fonts from assets into static fields and hands them out by numeric code, plus
 * screen size helpers. setTypeFace must run once with a context before getTypeFace, or the
 * returned fields are still null.
 */
package it.peldatra.meteogiuliacci.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;

public class GraphicTools
{
    public static Typeface regular;
    private static Typeface semibold;
    public static Typeface line4;
    public static Typeface fill5;
    private static Typeface line3;
    private static Typeface giuliacci;
    private static Typeface proximaNovaRegular;
    private static Typeface emoji;

    /**
     * Each call reloads every font from the assets' font folder and replaces the stored fields.
     */
    public static void setTypeFace(Context act)
    {
        regular = Typeface.createFromAsset(act.getAssets(), "font/OpenSans-Regular.ttf");
        semibold = Typeface.createFromAsset(act.getAssets(), "font/OpenSans-Semibold.ttf");
        line4 = Typeface.createFromAsset(act.getAssets(), "font/PeldatraLine-4.otf");
        line3 = Typeface.createFromAsset(act.getAssets(), "font/PeldatraLine-3.otf");
        fill5 = Typeface.createFromAsset(act.getAssets(), "font/PeldatraFill-5.otf");
        giuliacci = Typeface.createFromAsset(act.getAssets(), "font/Giuliacci-Regular.otf");
        emoji = Typeface.createFromAsset(act.getAssets(), "font/ss-emoji-microsoft.ttf");
    }

    /**
     * The code arrives as text: 0 semibold, 1 regular, 2 line4, 3 fill5, 4 line3, 5 giuliacci, 6
     * emoji, any other number null; non-numeric text throws NumberFormatException.
     */
    public static Typeface getTypeFace(String typeface)
    {
        int tfCode = Integer.parseInt(typeface);
        return (tfCode == 0) ? semibold :
                (tfCode == 1) ? regular :
                        (tfCode == 2) ? line4 :
                                (tfCode == 3) ? fill5 :
                                        (tfCode == 4) ? line3 :
                                                (tfCode == 5) ? giuliacci :
                                                        (tfCode == 6) ? emoji :
                                                                null;
    }

    /**
     * Pixel size of the default display as reported by getSize, which may exclude system
     * decorations; the height helper reads the same Point.
     */
    public static int getScreenWidth(Activity con)
    {
        Point p = new Point();
        con.getWindowManager().getDefaultDisplay().getSize(p);
        return p.x;
    }

    public static int getScreenHeight(Activity con)
    {
        Point p = new Point();
        con.getWindowManager().getDefaultDisplay().getSize(p);
        return p.y;
    }
}
