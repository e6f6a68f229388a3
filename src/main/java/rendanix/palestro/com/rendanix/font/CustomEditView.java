/*
 * A TextView that sets its typeface from the dosis_bold.ttf asset name when it is inflated from
 * XML.
 */
package rendanix.palestro.com.rendanix.font;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class CustomEditView extends TextView {
    private final static String asset="dosis_bold.ttf";

    /**
     * Only the constructors that take attributes apply the custom font, so a view built in code
     * with just a Context keeps the default typeface.
     */
    public CustomEditView(Context context) {
        super(context);
    }

    public CustomEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, asset);
    }

    public CustomEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, asset);
    }

    /**
     * Applies whatever asset name is passed in, since the parameter hides the field. It always
     * returns true.
     */
    public boolean setCustomFont(Context ctx, String asset) {
        setTypeface(TypeFace.get(ctx, asset));

        return true;
    }

}
