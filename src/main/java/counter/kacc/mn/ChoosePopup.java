/*
 * Shows a yes/close dialog whose message comes from the launching Intent. A serialized CounterInfo
 * turns it into a deletion prompt for that counter, and a "Text" extra is shown as given. Anything
 * else ends the screen through AlertExit. Pressing yes with a counter asks the application's
 * shared connection to remove it for the current user; pressing yes without a counter only reports
 * RESULT_OK to the caller.
 */
package counter.kacc.mn;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ChoosePopup extends Activity {
	private TextView message;
	private Button yes,close;
	private CounterInfo counter;
	private LocalVariables localVariables;
	private LogUtil logUtil;
	private UtilMain mainUtil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_popup);
		// Init must run first, because setValues writes into the message view that Init looks up.
		Init();
		setValues();
		setListeners();
	}
	private void Init(){
		message=findViewById(R.id.message);
		yes=findViewById(R.id.yes);
		close=findViewById(R.id.close);
	}
	private void setValues() {
		logUtil = new LogUtil("ChoosePopup");
		mainUtil = new UtilMain(this);
		try {
			Bundle extras=getIntent().getExtras();
			localVariables=(LocalVariables)getApplication();
			if(extras!=null){
				
				// The CounterInfo extra is checked first, so when both keys are present the "Text"
				// extra is ignored.
				if(extras.containsKey("CounterInfo")){
					counter=(CounterInfo)extras.getSerializable("CounterInfo");
					message.setText(counter.getDescription()+" тооллогыг та устгах уу?");
				}else if(extras.containsKey("Text")){
					String text=extras.getString("Text");
					if(text==null){
						mainUtil.AlertExit("Дамжиж ирсэн бичвэр хоосон байна ");
					}
					if(text.equalsIgnoreCase("")){
						mainUtil.AlertExit("Дамжиж ирсэн бичвэр хоосон байна ");
					}
					message.setText(text);
				}else{
					mainUtil.AlertExit("Мэдээлэл дамжиж ирсэнгүй ");
				}
				
			}else{
				mainUtil.AlertExit("Мэдээлэл дамжиж ирсэнгүй ");
			}
		} catch (Exception ex) {
			mainUtil.AlertExit("ChoosePopup Алдаа: "+ex.getMessage());
		}
	}
	private void setListeners() {
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// This finishes without calling setResult, so the caller receives Android's
				// default RESULT_CANCELED.
				finish();				
			}
		});
		yes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(counter==null){
					setResult(RESULT_OK);
					finish();
				}else if(localVariables.connection.removeCounterInfo(counter,localVariables.user)){
					mainUtil.showAlert(counter.getDescription()+" нэртэй тооллого амжилттай устгагдлаа");
					setResult(RESULT_OK);
					finish();
				}else{
					mainUtil.showToastLong(counter.getDescription()+" нэртэй тооллого амжилттай устгагдсангүй");
				}
			}
		});
	}

}
