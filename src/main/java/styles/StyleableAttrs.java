package styles;

import landetix.gpsareameasurement.R;

/**
 * The attributes of the MyComponent styleable (res/values/attrs.xml). Index 0 is fontName, the
 * asset path of the font.
 */
public class StyleableAttrs {
    public static final int[] MyComponent = R.styleable.MyComponent;
}
