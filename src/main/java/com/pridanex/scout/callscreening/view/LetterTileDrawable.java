/*
 * Draws a placeholder contact avatar: a rectangle or circle filled with a color chosen from the
 * identifier's hash, with the display name's first letter, upper-cased and centred, when that
 * letter is ASCII. The first instance loads the palette, default color, font color and letter
 * ratio from resources into static fields and sets up the shared static text paint; later
 * instances reuse them. Callers set contact info, shape, scale and type before the drawable is
 * drawn.
 */
package com.pridanex.scout.callscreening.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.pridanex.scout.callscreening.R;

public class LetterTileDrawable extends Drawable {
    private final String TAG = LetterTileDrawable.class.getSimpleName();
    /**
     * Holds the alpha given through setAlpha; drawTile copies that alpha onto the shared text
     * paint.
     */
    private final Paint paint;
    private Context context;

    private String identifier;
    private String displayName;
    /**
     * Shared by every instance, so drawTile sets its color, alpha and text size again on each
     * draw.
     */
    private final static Paint textPaint = new Paint();

    /**
     * Type 3 always gets the default color, whatever the identifier.
     */
    private int contactType = 1;
    private float scale = 1.0f;
    /**
     * A fraction of the bounds height that is added to the letter's baseline.
     */
    private float verticalOffset = 0.0f;
    private final static char[] letterBuffer = new char[1];
    private static final Rect textBounds = new Rect();
    private boolean isCircle = false;
    private static TypedArray letterTileColors;
    private static int defaultColor;
    private static int fontColor;
    private static float tileRatio;


    public LetterTileDrawable(Context context, Resources res) {
        super();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        this.context = context;
        // Loaded only once, behind this null check, so the Resources passed to the first instance
        // supply the values for all later ones.
        if (letterTileColors == null) {
            letterTileColors = res.obtainTypedArray(R.array.letter_tile_colors);
            defaultColor = res.getColor(R.color.avatar_default_color);
            fontColor = res.getColor(R.color.letter_tile_font_color);
            // A base and pbase of 1 give the plain fraction, which drawTile multiplies by the
            // tile's smaller side.
            tileRatio = res.getFraction(R.dimen.letter_to_tile_ratio, 1, 1);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setAntiAlias(true);
        }
    }

    private void drawTile(Canvas canvas) {
        textPaint.setColor(pickColor(identifier));
        // This has to follow setColor, because setColor also replaces the alpha with the color's
        // own.
        textPaint.setAlpha(paint.getAlpha());

        final Rect bounds = getBounds();
        // Using the smaller side keeps a circle inside the bounds. For example, bounds of 100x60
        // give a circle of radius 30 at the centre.
        final int minDimension = Math.min(bounds.width(), bounds.height());
        if (isCircle) {
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), minDimension / 2, textPaint);
        } else {
            canvas.drawRect(bounds, textPaint);
        }
        // A name that starts with a digit or a non-ASCII letter gets only the colored background.
        if (!TextUtils.isEmpty(displayName) && isAsciiLetter(displayName.charAt(0))) {
            letterBuffer[0] = Character.toUpperCase(displayName.charAt(0));
            // For example, with scale 1, ratio 0.5 and a smaller side of 60, the text size is 30
            // pixels.
            textPaint.setTextSize(scale * tileRatio * minDimension);
            textPaint.getTextBounds(letterBuffer, 0, 1, textBounds);
            textPaint.setColor(fontColor);
            // The measured glyph rises above the baseline, so adding half its height to the centre
            // puts the letter's middle at the tile's centre.
            canvas.drawText(letterBuffer, 0, 1, bounds.centerX(), bounds.centerY() +
                    verticalOffset * bounds.height() + textBounds.height() / 2, textPaint);
        }
    }

    public static boolean isAsciiLetter(char c) {
        return 'A' <= c && c <= 'Z' || 'a' <= c && c <= 'z';
    }

    public static boolean startsWithLetter(final String name) {
        if (name != null && !name.isEmpty()) {
            return isAsciiLetter(name.charAt(0));
        }
        return false;
    }

    private int pickColor(String identifier) {
        // String.hashCode() is stable across Java versions, so the same
        // identifier always maps to the same color.
        if (TextUtils.isEmpty(identifier) || contactType == 3) {
            return defaultColor;
        }
        // The index is the absolute hash modulo the palette size. For example, a hash of -7 with 8
        // colors gives index 7.
        final int colorIndex = Math.abs(identifier.hashCode()) % letterTileColors.length();
        return letterTileColors.getColor(colorIndex, defaultColor);
    }

    public int getColor() {
        return pickColor(identifier);
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setIsCircle(boolean set) {
        isCircle = set;
    }

    public void setContactType(int value) {
        contactType = value;
    }

    public void setContactInfo(String name, String identifier) {
        this.displayName = name;
        this.identifier = identifier;
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        // Invisible or zero-size bounds skip drawing entirely.
        if (!isVisible() || bounds.isEmpty()) {
            return;
        }
        drawTile(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }


    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
