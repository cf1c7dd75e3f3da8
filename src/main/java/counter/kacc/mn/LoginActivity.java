/*
 * Drives the login screen: at start it checks for a network, loads the saved server config into a
 * database connection, and pre-fills credentials saved earlier. Pressing enter looks the user up
 * through that connection and compares the typed password. It can save the user, then reads the
 * device identifier and calls an external HTTP service with the token, brand-model and identifier,
 * and only a 200 reply opens HomeActivity. Shared state lives in static fields of LocalVariables:
 * the click handler reads connection and token and writes UserId, Password and user. The settings
 * button opens SettingActivity, and an OK result reloads the connection.
 */
package counter.kacc.mn;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LoginActivity extends Activity {
    private Button enter;
    private EditText password;
    private EditText userId;
    private ImageView settings;
    private ProgressDialog progressDialog;
    private CheckBox remember;

    private UserInfo theUser;
    private UtilMain mainUtil;
    private LogUtil logUtil;
    private MySQLConnection connection;
    private LocalVariables localVariables;


    /**
     * Filled by notifyImei just before each registration request. It holds "null" when the device
     * returns no identifier, and stays empty while the phone-state permission is not granted on
     * API 23 and above.
     */
    private String imeiCode;
    String device_brand, device_name;
    /**
     * Body of the last non-200 reply, written on the OkHttp callback thread and read later by the
     * UI-thread runnable in externalServerErrorAlert.
     */
    String externalServerErrorText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logUtil = new LogUtil("LoginActivity");
        mainUtil = new UtilMain(this);
        logUtil.showLogStart("onCreate()");
        // init must run before setValues and setListeners, since both use the views it looks up.
        // Any exception from the three is logged and shown as a toast instead of ending the
        // activity.
        try {

            setContentView(R.layout.activity_login);
            init();
            setValues();
            setListeners();

        } catch (Exception ex) {
            logUtil.showLogError("onCreate()", ex);
            mainUtil.showToastLong("onCreate() Алдаа: " + ex.getMessage());
        }
        logUtil.showLogEnd("onCreate()");
    }

    private void init() {
        logUtil.showLogStart("init()");
        enter = findViewById(R.id.enter);
        password = findViewById(R.id.password);
        userId = findViewById(R.id.userId);
        remember = findViewById(R.id.remember);
        settings = findViewById(R.id.settings);
        logUtil.showLogEnd("init()");
    }

    private void setValues() {
        logUtil.showLogStart("setValues()");
        // The cast assumes the application object is a LocalVariables. notifyConnection runs next,
        // so LocalVariables.connection and token are set before any click.
        localVariables = ((LocalVariables) this.getApplication());
        notifyConnection();

        device_brand = Build.BRAND;
        // Spaces are stripped because brand and model become one URL path segment; for example, a
        // model "Pixel 4" becomes "Pixel4".
        device_brand = device_brand.replace(" ","");
        device_name = Build.MODEL;
        device_name = device_name.replace(" ","");


        // A non-null saved user fills both fields and ticks remember, so the user only has to
        // press enter.
        theUser = mainUtil.getSavedUserInfo();
        if (theUser != null) {
            LocalVariables.user = theUser;
            userId.setText(theUser.getUserId());
            password.setText(theUser.getPassword());
            remember.setChecked(true);
        }
        logUtil.showLogEnd("setValues()");
    }

    private void setListeners() {
        enter.setOnClickListener(new View.OnClickListener() {
            // Kept across clicks; each click overwrites it with the latest server lookup.
            UserInfo localUser;

            @Override
            public void onClick(View v) {
                logUtil.showLogStart("enter.onClick");

                // Without a connection from notifyConnection, no lookup is attempted.
                if (LocalVariables.connection != null) {
                    if (userId.getText() == null) {
                        mainUtil.showAlert("Хэрэглэгчийн нэр Null гэж зааж байна.");
                    } else if (userId.getText().toString().trim().equalsIgnoreCase("")) {
                        mainUtil.showAlert("Хэрэглэгчийн нэр хоосон байна.");
                    } else {
                        // Stored trimmed in the shared statics, so spaces around the typed name or
                        // password never reach the lookup or the password comparison.
                        LocalVariables.UserId = userId.getText().toString().trim();

                        if (password.getText() == null)
                            LocalVariables.Password = "";
                        else
                            LocalVariables.Password = password.getText().toString().trim();

                        if (!LocalVariables.UserId.equalsIgnoreCase("")) {
                            localUser = LocalVariables.connection.getUserDataFromServerForFirst(LocalVariables.UserId);

                            if (localUser == null) {
                                // A null user with an empty ConnectionResult is treated as an
                                // unknown user name; any text in ConnectionResult is shown as a
                                // network error instead.
                                if (LocalVariables.connection.ConnectionResult.length() == 0) {
                                    mainUtil.showAlert("Хэрэглэгчийн нэр буруу байна.");
                                } else
                                mainUtil.showAlert("Дотоод сүлжээний алдаа гарлаа\nАлдаа: " + LocalVariables.connection.ConnectionResult);
                                return;
                            } else {


                                // Both sides are trimmed and compared case-sensitively, so a
                                // stored " Abc" matches a typed "Abc" but not "abc".
                                if (!localUser.getPassword().trim().equals(LocalVariables.Password)) {
                                    mainUtil.showAlert("Нууц үг буруу байна.");
                                } else {
                                    LocalVariables.user = localUser;
                                    // A failed save only warns; the login still goes on.
                                    if (remember.isChecked()) {
                                        if (!mainUtil.SaveUserInfoToFile(LocalVariables.user))
                                            mainUtil.showAlert("Хэрэглэгчийн мэдээллийг хадгалах файл үүссэнгүй");
                                    }
                                    // notifyImei must run before the URL is built, because the URL
                                    // embeds imeiCode.
                                    notifyImei();
                                    // Register this device with the external server; HomeActivity opens on success
                                    sendRequest("http://counter-service.example/inventory/counter/"+ LocalVariables.token +"/"+device_brand+"-"+device_name +"/"+ imeiCode +"/");


                                }
                            }
                        }
                    }
                } else {
                    mainUtil.showAlert("Сервертэй холбогдоогүй байна.");
                }
            }
        });

        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, SettingActivity.class);
                startActivityForResult(intent, 1);
            }
        });
    }


    private void notifyConnection() {
        logUtil.showLogStart("notifyConnection");
        // A connection on either Wifi or mobile counts. Only when neither is connected or
        // connecting is AlertExit called, and execution still goes on to read the config below.
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if ((wifi != null && wifi.isConnectedOrConnecting()) || (mobile != null && mobile.isConnectedOrConnecting())) {
        } else {
            logUtil.showLogEnd("notifyConnection");
            mainUtil.AlertExit("Wifi асааж дотоод сүлжээндээ холбогдоно уу.");
        }

        // A missing config leaves LocalVariables.connection as it was.
        ConnectionConfig currentConfig = mainUtil.getConnectionConfig();
        if (currentConfig != null) {
            LocalVariables.ipAddress = currentConfig.getIpAddress();
            LocalVariables.token = currentConfig.getCode();

            MySQLConnection myTempConnection = new MySQLConnection(currentConfig);
            // Only a connection whose activate() succeeds is published to LocalVariables. On
            // failure its ConnectionResult text is shown and the previous value stays.
            if (myTempConnection.activate()) {
                LocalVariables.connection = myTempConnection;
            } else {
                mainUtil.showAlert("Дотоод сүлжээний алдаа гарлаа\nАлдаа: " + myTempConnection.ConnectionResult);
            }
        } else {
            mainUtil.showToastLong("Өмнө нь хадгалсан серверийн тохиргоо алга");
        }
        logUtil.showLogEnd("notifyConnection");
    }

    /**
     * Posts a bundle with "function" and "error" keys through UtilMain's handler. The function
     * entry is always the fixed label, and the error text passes through correctTextValue first.
     */
    private void finishMySQLConnectionLoading(String functionName, String errorMessage) {
        logUtil.showLogStart("finishMySQLConnectionLoading");
        Bundle bundle = new Bundle();
        bundle.putString("function", "MySQLConnection.activate()");
        bundle.putString("error", mainUtil.correctTextValue(errorMessage));
        mainUtil.sendMessageToHandler(bundle);
        logUtil.showLogEnd("finishMySQLConnectionLoading");
    }

    /**
     * Same bundle shape as the method above, but it uses the caller's function name.
     */
    private void showErrorAlertByHandler(String functionName, String errorMessage) {
        logUtil.showLogStart("showErrorAlertByHandler");
        Bundle bundle = new Bundle();
        bundle.putString("function", functionName);
        bundle.putString("error", mainUtil.correctTextValue(errorMessage));
        mainUtil.sendMessageToHandler(bundle);
        logUtil.showLogEnd("showErrorAlertByHandler");
    }

    /**
     * Unlike the two methods above, it puts the text under the single key showAlert instead of
     * function and error.
     */
    private void showAlertViaHandler(String errorMessage) {
        logUtil.showLogStart("showErrorAlertByHandler");
        Bundle bundle = new Bundle();
        bundle.putString("showAlert", mainUtil.correctTextValue(errorMessage));
        mainUtil.sendMessageToHandler(bundle);
        logUtil.showLogEnd("showErrorAlertByHandler");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any request code with RESULT_OK reloads the saved config, so a server set in
        // SettingActivity takes effect without a restart.
        if (resultCode == Activity.RESULT_OK) {
            mainUtil.showAlert("Холболт амжилттай бүртгэгдлээ");
            notifyConnection();
        }
    }


    private void sendRequest(String url) {

        // A new client is built for each call. enqueue runs the request off the main thread and
        // calls back on a background thread, hence runOnUiThread for any UI work.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is only logged; the user gets no alert and stays on the login
                // screen.
                Log.d("ResponseData", "Failed");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once, before the status check, so each branch can reuse it as
                // error text.
                final String responseData = response.body().string();

                // Only 200 opens HomeActivity; 203, 401, 404 and every other code take the same
                // path, which shows the body.
                if (response.code() == 200) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                            startActivity(intent);
                            mainUtil.showToast("Амжилттай нэвтэрлээ'");
                        }
                    });
                } else if (response.code() == 203) {
                    externalServerErrorText = responseData;
                    externalServerErrorAlert();
                } else if (response.code() == 401) {
                    externalServerErrorText = responseData;
                    externalServerErrorAlert();
                } else if (response.code() == 404) {
                    externalServerErrorText = responseData;
                    externalServerErrorAlert();
                } else {
                    externalServerErrorText = responseData;
                    externalServerErrorAlert();
                }
            }
        });
    }



    private void externalServerErrorAlert() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The brand, model and identifier that were sent are shown next to the server's
                // text.
                mainUtil.showAlert("Гадаад серверээс өгсөн алдаа: " + "\n" + "Brand : "+ device_brand+  "\n Device : "+device_name +"\n Imei : "+imeiCode+"\n Error: "+externalServerErrorText);


            }
        });
    }




    private void notifyImei() {
        imeiCode = "";

        // From API 23 the phone-state permission is checked at runtime. If it is missing, it is
        // requested with request code 10 and imeiCode stays empty for this click.
        if (Build.VERSION.SDK_INT >= 23) {
            int readPhoneStatePermissionCheck;
            readPhoneStatePermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);

            if (readPhoneStatePermissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 10);
            } else {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                // getImei exists from API 26 (O); older versions fall back to getDeviceId.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    imeiCode = telephonyManager.getImei();
                } else {
                    imeiCode = telephonyManager.getDeviceId();
                }
                // Null or empty results become the literal text "null", so the URL segment is not
                // blank once the identifier has been read.
                if (imeiCode == null) {
                    imeiCode = "null";
                }
                if (imeiCode.length() == 0) {
                    imeiCode = "null";
                }
            }
        } else {

            // Below API 23 the permission is granted at install, so the identifier is read
            // directly with the same null and empty handling.
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            String IMEI;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                IMEI = telephonyManager.getImei();
            } else {
                IMEI = telephonyManager.getDeviceId();
            }

            if (IMEI == null) {
                IMEI = "null";
            }

            if (IMEI.length() == 0) {
                IMEI = "null";
            }
            imeiCode = IMEI;
        }
    }
}
