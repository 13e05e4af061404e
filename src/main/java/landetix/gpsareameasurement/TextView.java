package landetix.gpsareameasurement;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view whose typeface is an asset named by the view's XML attribute. The context-only
 * constructor applies no font.
 */
public class TextView extends AppCompatTextView {

    public TextView(Context context) {
        super(context);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyComponent, 0, 0);

        // The font name is null when the layout does not set it.
        String fontName = a.getString(R.styleable.MyComponent_fontName);
        a.recycle();

        applyFont(fontName);
    }

    public TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyComponent, 0, 0);

        String fontName = a.getString(R.styleable.MyComponent_fontName);
        a.recycle();

        applyFont(fontName);
    }

    // fontName is an asset path read from the view's styled attributes
    private void applyFont(String fontName) {
        // Font loading is skipped in the layout editor preview, and without a font name.
        if (!isInEditMode() && fontName != null)
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), fontName));
    }


}
