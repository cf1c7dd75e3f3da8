/*
 * Activity that only shows its layout and logs the start and end of onCreate; a failure while
 * setting the layout is logged and shown as a long toast rather than thrown.
 */
package counter.kacc.mn;

import android.app.Activity;
import android.os.Bundle;

public class Trushilt extends Activity {

    private UtilMain mainUtil;
    private LogUtil logUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        logUtil = new LogUtil("Trushilt");
        mainUtil = new UtilMain(this);
        logUtil.showLogStart("onCreate()");
		try{
            setContentView(R.layout.activity_trushilt);
    
		}catch(Exception ex)
		{
        	logUtil.showLogError("onCreate()", ex);
            mainUtil.showToastLong("onCreate() Алдаа: "+ex.getMessage());
            
		}
	    logUtil.showLogEnd("onCreate()");
	}
}
