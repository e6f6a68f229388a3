/*
 * A TextView that sets its typeface from the Montserrat-Regular.ttf asset name when it is inflated
 * from XML.
 */
package rendanix.palestro.com.rendanix.font;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class TvpoiretOne extends TextView {
    private final static String asset = "Montserrat-Regular.ttf";


    /**
     * No font is applied here, so only views inflated from XML get Montserrat.
     */
    public TvpoiretOne(Context context) {
        super(context);
    }

    public TvpoiretOne(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, asset);
    }

    public TvpoiretOne(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, asset);
    }

    /**
     * Sets the typeface that TypeFace.get returns for the given asset name, and always returns
     * true.
     */
    public boolean setCustomFont(Context ctx, String asset) {
        setTypeface(TypeFace.get(ctx, asset));

        return true;
    }

}
