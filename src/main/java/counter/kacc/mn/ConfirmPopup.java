/*
 * Only inflates its confirm layout; it reads no extras and wires no buttons.
 */
package counter.kacc.mn;

import android.app.Activity;
import android.os.Bundle;

public class ConfirmPopup extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_popup);
	}

}
