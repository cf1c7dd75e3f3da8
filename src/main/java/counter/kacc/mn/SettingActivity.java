/*
 * Settings screen that collects a server address, database name and code, can scan the local Wi-Fi
 * subnet for reachable hosts, and saves the connection only after it has been tested. onCreate
 * looks up the views, then setValues fills the form from the application-wide LocalVariables and
 * builds a main-thread handler, then setListeners wires the buttons. The subnet scan and the
 * connection test each run on their own thread and report mostly through the handler with message
 * codes 1, 2 and 3. Both threads share one progress dialog, which is shown before either of them
 * starts.
 */
package counter.kacc.mn;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;

public class SettingActivity extends Activity {
	private EditText ipAddress,databaseName,code;
	private Button close,add;
	private Spinner ipDevices;
	private String ipText,databaseText,codeText;
	/**
	 * Hosts found by the scan; a new list replaces it at the start of each scan, and hosts are
	 * appended only on the main thread through handler posts.
	 */
	private ArrayList<String> devices;
	private Handler thehandler;
	private ProgressDialog progress;
    private LocalVariables localVariables;
    private LogUtil logUtil;
    private UtilMain mainUtil;
    private ImageView sync;
    /**
     * Last host suffix probed by the scan, from 1 to 254, read by the handler to work out the
     * percentage in the progress message.
     */
    private int procent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		setTitle("Тохиргоо");
		// init must run first because setValues writes to the views it looks up, and setValues
		// creates logUtil, which setListeners uses at once.
		init();
		setValues();
		setListeners();
	}
	
	private void init(){
		ipAddress=findViewById(R.id.ipAddress);
		databaseName=findViewById(R.id.databaseName);
		code=findViewById(R.id.code);
		close=findViewById(R.id.close);
		add=findViewById(R.id.add);
		ipDevices=findViewById(R.id.ipDevices);
		sync=findViewById(R.id.sync);
		
	}
	
	private void setValues(){
        logUtil = new LogUtil("SettingActivity");
        mainUtil = new UtilMain(this);
        logUtil.showLogStart("setValues");
        // The Application object holds the previously saved ipAddress and token that prefill the
        // form.
        localVariables = ((LocalVariables) getApplication());
        logUtil.showLogEnd("setValues");
		devices = new ArrayList<String>();
		procent=0;
        // On API 11 and later the dialog gets the Holo light dialog theme; older devices use the
        // activity's own theme.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
        	progress = new ProgressDialog(new ContextThemeWrapper(SettingActivity.this,android.R.style.Theme_Holo_Light_Dialog));
        } else {
        	progress = new ProgressDialog(this);
        }
		progress.setMessage("Сүлжээрүү хандаж байна");
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The spinner style with indeterminate mode does not draw a numeric bar, so scan progress
		// is written into the message as a percentage instead.
		progress.setIndeterminate(true);
		progress.setProgress(0);
		progress.setMax(255);
        // A saved address seeds both the spinner, as its only entry, and the text field, so either
        // input mode starts with it.
        if (!localVariables.ipAddress.equalsIgnoreCase("")) {
            devices.add(localVariables.ipAddress);
    		ArrayAdapter<String> theAdapter = new ArrayAdapter<String>(SettingActivity.this, R.layout.spinner_layout, devices);
            ipAddress.setText(localVariables.ipAddress);
               
            ipDevices.setAdapter(theAdapter);
            ipDevices.setSelection(0);
        }
        if (!localVariables.token.equalsIgnoreCase("")) {
            code.setText(localVariables.token);
        }
		thehandler = new Handler(Looper.getMainLooper()) {
		    	@Override
		    	public void handleMessage(Message inputMessage) {
		    		// Code 1 rebuilds the spinner from the current devices list and reselects the
		    		// saved address; if several entries match case-insensitively the last one
		    		// wins, and an empty list leaves the previous adapter in place.
		    		if(inputMessage.what==1){
		    			if(devices.size()>0){
			    			ArrayAdapter<String> theAdapter = new ArrayAdapter<String>(SettingActivity.this, R.layout.spinner_layout, devices);
			    		    ipDevices.setAdapter(theAdapter);
			    		    for(int i=0;i< devices.size();i++){
			    		    	if(localVariables.ipAddress!=null){
			    		    		if(!localVariables.ipAddress.equalsIgnoreCase("")){
			    		    			if(devices.get(i).equalsIgnoreCase(localVariables.ipAddress)){
			    		    				ipDevices.setSelection(i);
			    		    			}
			    		    		}
			    		    	}
			    		    }
		    			}
			    		
			    		if(progress.isShowing()){
			    			// Integer percentage of 255: procent 128 gives 12800/255 = 50%, and
			    			// the last host, 254, gives 99%.
			    			progress.setMessage("Сүлжээний мэдээлэлтэй холбогдож байна.\n Гүйцэтгэл: "+(procent*100 /255)+"%");
			    		}
		    		}
		    		// Code 2 follows a successful connection test and save.
		    		if(inputMessage.what==2){
		    			mainUtil.showAlert("Дотоод сүлжээтэй холбогдсон");
		    			if(progress.isShowing()){
		    				progress.dismiss();
		    			}
		    		}
		    		// Code 3 carries the error text to show in obj.
		    		if(inputMessage.what==3){
		    			if(progress.isShowing()){
		    				progress.dismiss();
		    			}
		    			mainUtil.showAlert(inputMessage.obj.toString());
		    		}
		    	}
		    };
		
	}
	
	/**
	 * Turns the integer address reported by DHCP into a dotted string and cuts off the last octet,
	 * giving the prefix that checkHosts appends 1 to 254 to.
	 */
	public  String FormatIP(int IpAddress)
	{
	    //LittleEndian conversion
	    String ipString = android.text.format.Formatter.formatIpAddress(IpAddress);
	    char[] ch = ipString.toCharArray();
	    int i=0;
	    // strip the last octet, keeping the trailing '.'
	    for (int j = ch.length - 1; j >= 0; j--) {
	        if (ch[j] == '.') {
	            ipString = ipString.substring(0, ipString.length() - i);
	            break;
	        }
	        i++;
	    }
	    return ipString;
	}
	
	
	/**
	 * Probes subnet+1 through subnet+254 one after another on a new thread, each with a 100 ms
	 * reachability timeout, so a pass over silent hosts can take around 25 seconds.
	 */
	public void checkHosts(final String subnet){

		try{
			// A fresh list for each scan drops hosts from the earlier scan; the next code-1
			// message shows the new list.
			devices = new ArrayList<String>(); 
			Thread t = new Thread(){
										  		
										  	    public void run(){
										    		for(int i=1;i<255;i++){
										    			logUtil.showLogState("checkHosts", "procent: "+i);
										    			procent=i;
										    			// Sent before each probe so the progress text and
										    			// the spinner update as the scan advances.
										    			Message msg = thehandler.obtainMessage(1,"YES");
										    			msg.sendToTarget();
										    			String host=subnet+i;
										    			try {

															if(InetAddress.getByName(host).isReachable(100)){
																// The add is posted so the list changes only on the
																// main thread, which also reads it to build the
																// adapter.
																thehandler.post(new Runnable(){
																	public void run(){ devices.add(host); }
																});
															}
														} catch (IOException e) {
															e.printStackTrace();
															// A failed lookup dismisses the dialog, but the loop
															// goes on to the remaining hosts.
															if(progress.isShowing()){
												    			progress.dismiss();
												    		}
														}
										    		}
										    		progress.setProgress(254);
										    		if(progress.isShowing()){
										    			progress.dismiss();
										    		}
									    			// This message is queued after every earlier add
									    			// post, so this refresh shows all hosts found.
									    			Message msg = thehandler.obtainMessage(1,"YES");
									    			msg.sendToTarget();
										    	}
										 };
	
			t.start();
		}catch(Exception ex){
	    	logUtil.showLogError("checkHosts",ex);
	    	if(progress.isShowing()){
    			progress.dismiss();
    		}
	    }

	}
	/**
	 * The subnet comes from the current Wi-Fi DHCP address.
	 */
	private void showIpList(){
		progress.show();
		WifiManager wifiManager= (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo d = wifiManager.getDhcpInfo();
		checkHosts(FormatIP(d.ipAddress));
	}
	private void setListeners(){
        logUtil.showLogStart("setListeners");
		close.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v){
				// Leaves without saving anything.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		sync.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				// Switching to the spinner also changes where the save button reads the address
				// from.
				ipDevices.setVisibility(View.VISIBLE);
			    ipAddress.setVisibility(View.GONE);
			    showIpList();
			}
		});
		
		add.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v){
		        mainUtil.showToastLong("Хадгалах товч дарагдлаа");
				// The address comes from whichever input is visible: the text field until sync is
				// pressed, then the selected spinner entry, which is null when the spinner is
				// empty and then fails the check below.
				if(ipAddress.getVisibility()==View.VISIBLE){
					ipText= ipAddress.getText().toString();
				}else{
					ipText= (String) ipDevices.getSelectedItem();
				}	
				databaseText=databaseName.getText().toString();
				codeText=code.getText().toString();
				if(ipText!=null&&databaseText!=null&&codeText!=null){
					// All three values must be non-blank after trimming, and the trimmed forms are
					// what go into ConnectionConfig.
					if(!ipText.trim().equalsIgnoreCase("")&&!databaseText.trim().equalsIgnoreCase("")&&!codeText.trim().equalsIgnoreCase("")){
						if(!progress.isShowing()){
							progress.show();
						}
						Thread t = new Thread(new Runnable(){
										  		
										  	    // Only a successful activate followed by a
										  	    // successful save ends the activity with RESULT_OK;
										  	    // every other path sends code 3 with a message and
										  	    // leaves the screen open.
										  	    public void run(){
										  	    	try{
										  	    	    ConnectionConfig config = new ConnectionConfig(ipText.trim(),databaseText.trim(),codeText.trim());
										  	            MySQLConnection connection = new MySQLConnection(config);
										  	            if(connection.activate()){
										  	            	if(mainUtil.SaveConnectionConfig(config)){
															Message msg = thehandler.obtainMessage(2,"YES");
															msg.sendToTarget();
											    			setResult(RESULT_OK);
											    			finish();
											    		
										              }
										              else{
											    			Message msg = thehandler.obtainMessage(3,"Серверийн мэдээллийг хадгалах файл үүссэнгүй");
											    			msg.sendToTarget();
										    		   }
										            } else {
										            	Message msg = thehandler.obtainMessage(3,"Алдаа: "+connection.ConnectionResult);
										    			msg.sendToTarget();
										            }
										  	    	}catch(Exception ex){
										  	    		Message msg = thehandler.obtainMessage(3,"Алдаа: "+ex.getMessage());
										    			msg.sendToTarget();
										  	    	}
										    	 }
										   });
										   t.start();
					}else{
						logUtil.showLogError("setListeners", "ipAddress or databaseName or Зөвшөөрлийн код= xooxon baina.");
						mainUtil.showToastLong("ipAddress эсвэл databaseName талбар эсвэл Зөвшөөрлийн код хоосон байна.");
					}
				}else{
					logUtil.showLogError("setListeners", "ipAddress or databaseName==null baina");
					mainUtil.showToastLong("ipAddress эсвэл databaseName==null эсвэл Зөвшөөрлийн код=null байна.");
				}
				
			}
		});
        logUtil.showLogEnd("setListeners");
	}
}
