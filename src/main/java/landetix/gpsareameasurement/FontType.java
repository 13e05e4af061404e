/*
 * A text span that draws and measures text with a given Typeface object instead of a family name,
 * faking bold or italic when the paint's previous style had them and the new typeface lacks them.
 */
package landetix.gpsareameasurement;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class FontType extends TypefaceSpan
{

	private final Typeface typeface;

	public FontType(String family, Typeface type)
	{
		super(family);
		typeface = type;
	}

	private static void applyTypeface(Paint paint, Typeface tf)
	{
		Typeface old = paint.getTypeface();
		int oldStyle = old == null ? 0 : old.getStyle();
		int newStyle = tf.getStyle();
		// Style bits set in the old style but not the new one. Old BOLD_ITALIC (3) over a NORMAL
		// typeface gives 3, so both fake bold and a -0.25 skew are applied.
		int fake = oldStyle & ~newStyle;
		if ((fake & Typeface.BOLD) != 0)
		{
			paint.setFakeBoldText(true);
		}
		if ((fake & Typeface.ITALIC) != 0)
		{
			paint.setTextSkewX(-0.25f);
		}
		paint.setTypeface(tf);
	}

	@Override
	public void updateDrawState(TextPaint ds)
	{
		applyTypeface(ds, typeface);
	}

	@Override
	public void updateMeasureState(TextPaint paint)
	{
		applyTypeface(paint, typeface);
	}
}
