// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind.render;

import android.graphics.Paint;
import android.text.TextPaint;

import gov.nasa.worldwind.geom.Rect;

/** Measures text with its paint and scale; this stand-in has no GL text pipeline, so draw shows nothing. */
public class TextRenderer
{
    protected final TextPaint paint;
    protected float textScale;

    public TextRenderer(DrawContext dc, TextPaint paint, float textScale)
    {
        this.paint = paint;
        this.textScale = textScale;
    }

    public void setTextScale(float textScale)
    {
        this.textScale = textScale;
    }

    public void setColor(float[] rgba)
    {
    }

    public Rect getBounds(String text)
    {
        Paint.FontMetrics fm = this.paint.getFontMetrics();
        return new Rect(0, 0, this.paint.measureText(text) * this.textScale, (fm.descent - fm.ascent) * this.textScale);
    }

    public void draw(String text, int x, int y)
    {
    }
}
