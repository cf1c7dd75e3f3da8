/*
 * Shows the products counted for a CounterInfo passed in the Intent. The list is fetched from the
 * application's shared connection on the calling thread, and then a progress dialog opens and two
 * background threads start. One thread posts code 1 to this activity's handler, which attaches a
 * CountedListAdapter on the main thread, and then closes the dialog. The other thread sends
 * progress bundles to UtilMain's handler every 100 ms until the dialog stops showing. Without a
 * CounterInfo extra, only the toolbar and title are set.
 */
package counter.kacc.mn;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import java.util.ArrayList;

public class CountedProductActivity extends AppCompatActivity {
	private Handler handle;
	private ListView list;
	private CounterInfo info;
	private LocalVariables localVariables;
	private LogUtil logUtil;
	private Toolbar toolbar;

	private UtilMain mainUtil;
	ArrayList<CountedProduct> productList;
	/**
	 * This is the upper bound reported to the progress dialog; setValues assigns it before either
	 * thread reads it.
	 */
	int max=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logUtil=new LogUtil("CountedProductActivity");
		logUtil.showLogStart("onCreate()");
		mainUtil=new UtilMain(this);
		try{
			setContentView(R.layout.activity_counted_product);
			init();
			setValues();
		}catch(Exception ex){
			logUtil.showLogError("onCreate()",ex);
			mainUtil.showToastLong("onCreate Алдаа: "+ex.getMessage());
		}
		logUtil.showLogEnd("onCreate()");
	}

	private void init(){
		list=findViewById(R.id.mainList);
		toolbar=findViewById(R.id.toolbar);
	}

	private void setValues(){
		localVariables=(LocalVariables)getApplication();
		final Bundle extras=getIntent().getExtras();
		try{
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			setTitle("Тоолсон бараа");
			max=70091070;
			if(extras!=null&&extras.containsKey("CounterInfo")){
				info=(CounterInfo)extras.getSerializable("CounterInfo");
				setTitle("Тооллого: "+info.getDescription());
				// This fetch runs before the dialog appears, so its duration is not covered by the
				// progress display.
				productList=localVariables.connection.getCountedProductList(info,localVariables.user);
				mainUtil.showProgressDialog("Өгөгдөл боловсруулж байна", "Та түр хүлээнэ үү", max);
				// The handler must exist before the first thread starts, because
				// sendMessageToHandler posts through it immediately.
				generateBaseHandler();
				new Thread(new Runnable() {
					public void run() {
						try {
							sendMessageToHandler("code", 1);
							mainUtil.progressDialog.dismiss();
						} catch (Exception ex) {
							mainUtil.sendMessageToHandler("error", ex.getMessage());
						}
					}
				}).start();
				new Thread(new Runnable() {
					public void run() {
						int second = 0;
						try {
							while (mainUtil.progressDialog.isShowing()) {
								Thread.sleep(100);
								// This counts 100 ms ticks rather than seconds, so after ten
								// passes it reads 10.
								second += 1;
								Bundle bundle = new Bundle();
								bundle.putInt("current", productList.size());
								bundle.putInt("max", max);
								bundle.putInt("second", second);
								mainUtil.sendMessageToHandler(bundle);
							}
							mainUtil.dismissProgressDialog();
						} catch (Exception ex) {
							mainUtil.sendMessageToHandler("function", "CountedProductActivity.Thread.Run");
							mainUtil.sendMessageToHandler("error", ex.getMessage());
						}
					}
				}).start();
			}
		}catch(Exception ex){
			logUtil.showLogError("setValues()",ex);
			mainUtil.showToastLong("setValues Алдаа: "+ex.getMessage());
		}
		logUtil.showLogEnd("setValues()");
	}
	protected void onResume() {
		super.onResume();
	}
	private void setListeners(){}
	private void generateBaseHandler(){
		// The no-argument Handler binds to the current thread's Looper. Because it is created here
		// on the main thread, handleMessage can safely touch the ListView.
		handle=new Handler(){
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				Bundle bundle=msg.getData();
				if(bundle.containsKey("code")) {
					int code = bundle.getInt("code");
					if (code == 1) {
						CountedListAdapter adapter= new CountedListAdapter(CountedProductActivity.this, productList);
						list.setAdapter(adapter);
					}
				}
			}
		};
	}
	/**
	 * Wraps one int under the given key in a Bundle and posts it to the handle field, which stays
	 * null until generateBaseHandler has run.
	 */
	protected void sendMessageToHandler(String code,int number){
		logUtil.showLogStart("sendMessage(String code,int number)");
		Message msg=handle.obtainMessage();
		Bundle bundle=new Bundle();
		bundle.putInt(code, number);
		msg.setData(bundle);
		handle.sendMessage(msg);
		logUtil.showLogEnd("sendMessage(String code,int number)");
	}
}
