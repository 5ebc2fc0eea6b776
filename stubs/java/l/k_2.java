// Stand-in for AndroidX AppCompatEditText (R8 name k_2): a plain EditText.
package l;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class k_2 extends EditText {
    public k_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
