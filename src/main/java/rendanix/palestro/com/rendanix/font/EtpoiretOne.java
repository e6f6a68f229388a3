/*
 * An EditText that sets its typeface from the Montserrat-Regular.ttf asset name when it is
 * inflated from XML.
 */
package rendanix.palestro.com.rendanix.font;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

@SuppressLint("AppCompatCustomView")
public class EtpoiretOne extends EditText {
    private final static String asset = "Montserrat-Regular.ttf";


    /**
     * This constructor skips setCustomFont, so a view created in code keeps the default typeface.
     */
    public EtpoiretOne(Context context) {
        super(context);
    }

    public EtpoiretOne(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, asset);
    }

    public EtpoiretOne(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, asset);
    }

    /**
     * Uses the asset argument, not the field of the same name, and the result is always true.
     */
    public boolean setCustomFont(Context ctx, String asset) {
        setTypeface(TypeFace.get(ctx, asset));

        return true;
    }

}
