package counter.kacc.mn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UtilMain {
	/**
	 * activity context
	 */
	private Activity context;
	private LogUtil logUtil;
	
	/**
	 * ProgressDialog for showing progress
	 */
	public ProgressDialog progressDialog;
	public String progressDialogFirstText;
	public String progressDialogSecondText;
	/**
	 * Handler class for getting message data from thread
	 */
	public Handler utilHandler;
	
	/**
	 * SimpleDateFormat keeps state while formatting and parsing, so this shared instance is meant
	 * for one thread at a time.
	 */
	private SimpleDateFormat dateFormat;
	
	/**
	 * Calendar for using date and time functions
	 */
	private Calendar currentCalendar;
	
	public UtilMain (Activity ctx) {
		context = ctx;
		CreateValues();
	}
	
	private void CreateValues() {
		// The log tag is prefixed with the owning activity's name, so entries show which screen
		// used this helper.
		logUtil = new LogUtil(context.getLocalClassName()+".UtilMain");
		logUtil.showLogStart("CreateValues()");
		
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		
		// Initialize ProgressDialog
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			progressDialog = new ProgressDialog(new ContextThemeWrapper(context,
	                android.R.style.Theme_Holo_Light_Dialog));
		} else {
			progressDialog = new ProgressDialog(context);
		}
		progressDialog.setMessage("Уншиж байна");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The total will be 100.
		progressDialog.setProgress(0);
		// This is the default max when the overload without max is used.
		progressDialog.setMax(100);
		
		// Handler() binds to the Looper of the thread running this constructor, so UtilMain must
		// be built on the UI thread for handleMessage to touch dialogs.
		utilHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				Bundle bundle = msg.getData();
				// Branches are checked in order, so a bundle with current and max is always a
				// progress update, even if it also carries "error" or "showAlert". "second" alone
				// only updates the elapsed-time line.
				if(bundle.containsKey("current") && bundle.containsKey("max")) {
					int current = bundle.getInt("current");
					int max = bundle.getInt("max");
					if(bundle.containsKey("second")) {
						int second = bundle.getInt("second");
						progressDialog.setMessage("Гүйцэтгэл: " + current + "/" + max + "\n" + second + " секунд өнгөрч байна.");
					} else {
						progressDialog.setMessage("Гүйцэтгэл: " + current + "/" + max);
					}
					progressDialog.setProgress(current);
					
				} else if(bundle.containsKey("error")) {
					// A missing "function" key reads as null and prints as "null" in the message.
					String functionName = bundle.getString("function");
					String errorText = bundle.getString("error");
					dismissProgressDialog();
					// The settings question is shown before the error alert, so the alert opens on
					// top and is read first, with the question left underneath.
					AskToJumpToSettingActivity();
					showAlert(functionName + " хэсэг дээр алдаа гарлаа\nАлдаа: " + errorText);
				} else if (bundle.containsKey("showAlert")) {
					String errorText = bundle.getString("showAlert");
					showAlert(errorText);
				} else if(bundle.containsKey("second")) {
					int second = bundle.getInt("second");
					progressDialog.setMessage(progressDialogFirstText + "\n" + second + " секунд өнгөрч байна.");
				}
			}
		};
	}
	
	/**
	 * send message to UI thread
	 * @param bundle
	 */
	public void sendMessageToHandler(Bundle bundle) {
		logUtil.showLogStart("sendMessage(Bundle bundle)");
		
		Message msg = utilHandler.obtainMessage();
		msg.setData(bundle);
		utilHandler.sendMessage(msg);
		
		logUtil.showLogEnd("sendMessage(Bundle bundle)");
	}
	
	/**
	 * This puts a String value, so only text keys such as "error" or "showAlert" make sense here.
	 * Bundle.getInt reads 0 from a String value, so numeric keys need the Bundle overload.
	 */
	public void sendMessageToHandler(String key, String text) {
		logUtil.showLogStart("sendMessage(String key, String text)");
		
		Message msg = utilHandler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString(key, text);
		msg.setData(bundle);
		utilHandler.sendMessage(msg);
		
		logUtil.showLogEnd("sendMessage(String key, String text)");
	}
	
	public void showProgressDialog(String title, String text) {
		progressDialog.setTitle(title);
		progressDialogFirstText = text;
		progressDialog.setMessage(text);
		// ProgressDialog reads its style when it is first built, so only the style set before its
		// first show() takes effect.
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}
	
	public void showProgressDialog(String title, String text, int max) {
		progressDialog.setTitle(title);
		progressDialogFirstText = text;
		progressDialog.setMessage(text);
		// Progress sent through utilHandler is measured against this max.
		progressDialog.setMax(max);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}
	
	public void dismissProgressDialog() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	/**
	 *  show Alert message with OK button
	 */
	public void showAlert(String str) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle("Анхаар");
		alertDialog.setMessage(str);
		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Хаах", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.show();
	}
	
	/**
	 *  show Error Alert message with OK button
	 */
	public void showErrorAlert(String functionName, Exception ex) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle("Анхаар");
		// An exception with no message shows as "null" through correctTextValue.
		alertDialog.setMessage(correctTextValue(functionName) + "\n АЛДАА: " + correctTextValue(ex.getMessage()));
		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Хаах", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Unlike showAlert, closing this alert also finishes the activity.
				context.finish();
			}
		});
		alertDialog.show();
	}
	
	public void showErrorAlert(String functionName, String errorMessage) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle("Анхаар");
		alertDialog.setMessage(correctTextValue(functionName) + "\n АЛДАА: " + correctTextValue(errorMessage));
		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Хаах", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				context.finish();
			}
		});
		alertDialog.show();
	}
	
	/**
	 *  show Alert message with OK button
	 *  and close activity on press OK
	 */
	public void AlertExit(String str) {	
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle("Анхаар");
		alertDialog.setMessage(str);
		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Хаах", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				context.finish();
			}
		});
		alertDialog.show();
	}
	
	/**
	 * show Alert message with Yes and No button
	 * on YES button click close activity
	 */
	public void AlertExitToSure() {				
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle("Анхаар");
		alertDialog.setMessage("Та гарахдаа итгэлтэй байна уу?");
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Үгүй", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Тийм", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				context.finish();
			}
		});
		alertDialog.show();
	}
	
	/**
	 * show Alert message with Ok and Cancel buttons
	 * on Ok button click jump to SettingActivity for setting config parameters
	 */
	public void AskToJumpToSettingActivity() {				
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle("Асуулга");
		alertDialog.setMessage("Та тохиргоо хэсэгрүү зочилж дотоод сүлжээний тохиргоо хийх үү?");
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Үгүй", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Тийм", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(context, SettingActivity.class);
				// The result returns to this activity's onActivityResult with request code 1.
				context.startActivityForResult(intent, 1);
			}
		});
		alertDialog.show();
	}
	
	/**
	 * Show Toast for long period of time
	 * @param txt 'Show Toast' text
	 */
	public void showToastLong(String txt) {
		Toast.makeText(context, txt, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Show Toast for short period of time
	 * @param txt 'Show Toast' text
	 */
	public void showToast(String txt) {
		Toast.makeText(context, txt, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * get current date and time as Calendar
	 * @return current date and time as Calendar
	 */
	public Calendar getCurrentCalendar() {
		// Each call takes a fresh current time and overwrites the stored calendar.
		currentCalendar = Calendar.getInstance();
		return currentCalendar;
	}
	
	/**
	 * Format calendar as yyyy-MM-dd
	 * @return formatted date. Otherwise it is empty String
	 */
	public String CalendareToString(Calendar calendar) {
		String result = "";
		try {
			// A null calendar throws here and yields "".
			result = dateFormat.format(calendar.getTime());
		} catch (Exception ex) {
			
		}
		return result;
	}
	
	/**
	 * Parse yyyy-MM-dd text to Date
	 * @return parsed Date. Otherwise it is null
	 */
	public Date StringToDate(String dateString) {
		Date result = null;
		try {
			// Unparseable text or null gives null. The default format is lenient, so "2020-13-01"
			// rolls over into the next year instead of failing.
			result = dateFormat.parse(dateString);
		} catch (Exception e) {
					
		}
		return result;
	}
	
	/**
	 * save UserInfo to JSON file
	 * @param user UserInfo object
	 * @return boolean that determine if result is true of false
	 */
	public boolean SaveUserInfoToFile(UserInfo user) {
		logUtil.showLogStart("SaveUserInfoToFile(UserInfo user)");
		try {
			Gson gson = new Gson();
			String jsonString = gson.toJson(user);
			
			String filename = "userInfo.txt";
			// getExternalFilesDir returns null when external storage is unavailable. Saving and
			// reading both fall back to the internal files dir the same way, so they find the same
			// file only while that availability is unchanged.
			File path = context.getExternalFilesDir(null);
			if (path == null) {
				path = context.getFilesDir();
			}
			File file = this.createFile(jsonString, path.getAbsolutePath() + "/" + filename);
			if (file == null) {
				logUtil.showLogEnd("SaveUserInfoToFile(UserInfo user)");
				return false;
			}
			 
			logUtil.showLogEnd("SaveUserInfoToFile(UserInfo user)");
			return true;
		} catch (Exception ex) {
			logUtil.showLogError("SaveUserInfoToFile(UserInfo user)", ex);
			return false;
		}
	}
	
	public boolean SaveConnectionConfig(ConnectionConfig config) {
		Gson gson = new Gson();
		String jsonString = gson.toJson(config);
		
		String filename = "connectionConfig.txt";
		File path = context.getExternalFilesDir(null);
		if (path == null) {
			path = context.getFilesDir();
		}
		File file = createFileWithoutToast(jsonString, path.getAbsolutePath() + "/" + filename);
		if (file != null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * get saved UserInfo from JSON file
	 * @return UserInfo object if result is true. Otherwise it is null
	 */
	public UserInfo getSavedUserInfo() {
		UserInfo result = null;
		File path = context.getExternalFilesDir(null);
		if (path == null) {
			path = context.getFilesDir();
		}
		Uri uri = Uri.fromFile(new File(path.getAbsolutePath() + "/userInfo.txt"));
		String jsonString = readTextFile(uri);
		
		Gson gson = new Gson();
		try {
			// A missing file makes readTextFile return "", and Gson yields null for empty input,
			// so this returns null after an error toast.
			result = gson.fromJson(jsonString, UserInfo.class);
		} catch (Exception ex) {
			showToastLong("Алдаа: " + ex.getMessage());
		}
		return result;
	}
	
	public ConnectionConfig getConnectionConfig() {
		ConnectionConfig result = null;
		File path = context.getExternalFilesDir(null);
		if (path == null) {
			path = context.getFilesDir();
		}
		Uri uri = Uri.fromFile(new File(path.getAbsolutePath() + "/connectionConfig.txt"));
		String jsonString = readTextFile(uri);
		
		Gson gson = new Gson();
		try {
			result = gson.fromJson(jsonString, ConnectionConfig.class);
		} catch (Exception ex) {
			showToastLong("Алдаа: " + ex.getMessage());
		}
		return result;
	}
	
	/**
	 * Saving JSON String to a text file
	 * @param jsonString JSON formatted in String type
	 * @param pathTofile Path to text file with file name
	 * @return File object. If result is true, it is store text file. Otherwise, it is null
	 */
	private File createFile(String jsonString, String pathTofile) {
		File file = new File(pathTofile);			
		
		try {				
			// FileWriter truncates an existing file, so each save replaces the previous contents.
			// Any failure returns null.
			Writer output = new BufferedWriter(new FileWriter(file));
			output.write(jsonString);
			output.close();
			return file;
		} catch (Exception ex) {
			return null;
		}
	}
	
	private File createFileWithoutToast(String jsonString, String pathTofile) {
		File file = new File(pathTofile);			
		
		try {				
			Writer output = new BufferedWriter(new FileWriter(file));
			output.write(jsonString);
			output.close();
			return file;
		} catch (Exception ex) {
			return null;
		}
	}
	
	/**
	 * Read JSON from text file
	 * @param uri Uri of text file
	 * @return JSON in String type. Otherwise it is empty String.
	 */
	private String readTextFile(Uri uri) {
		BufferedReader reader = null;
		StringBuilder builder = new StringBuilder();
		try {
			reader = new BufferedReader(new InputStreamReader(context.getContentResolver().openInputStream(uri)));
	
			String line = "";
			// readLine strips line breaks, so lines are joined with no separator. This works for
			// single-line JSON.
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
	
		} catch (IOException e) {
			showToastLong("Алдаа: " + e.getMessage());
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					showToastLong("Алдаа: " + e.getMessage());
					e.printStackTrace();
				}
			}
		}
		return builder.toString();
	}
	
	public String formatDoubleHundred(double d) {
		Double dValue = round(d, 2);
		// %.2f uses the default locale and may print "2,67". Switching the comma to '.' lets
		// Double.valueOf parse it, since %.2f adds no grouping.
		String temp = String.format("%.2f", dValue).replace(",", ".");
		return getSeparatedAmount(Double.valueOf(temp));
	}
	
	private double round(double unrounded, int precision) {
	    // Negative precision is rejected before BigDecimal is built.
	    if (precision < 0)
	        throw new IllegalArgumentException();

	    // new BigDecimal(double) keeps the exact binary value. For example, 2.675 is stored just
	    // below that, so HALF_UP gives 2.67.
	    BigDecimal bd = new BigDecimal(unrounded);
	    BigDecimal rounded = bd.setScale(precision, RoundingMode.HALF_UP);
	    return rounded.doubleValue();
	}
	
	/**
	 * Get separated amount of item. Ex. 100,000,000
	 * @param item amount
	 * @return Separated String amount
	 */
	public String getSeparatedAmount(double item) {
		// Grouping is forced to ',' and the decimal separator to '.', whatever the locale. The default
		// format keeps at most 3 fraction digits and drops trailing zeros, for example 1234567.50
		// becomes "1,234,567.5".
		DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
		DecimalFormatSymbols symbol = formatter.getDecimalFormatSymbols();
		symbol.setGroupingSeparator(',');
		symbol.setDecimalSeparator('.');
		formatter.setDecimalFormatSymbols(symbol);
		return formatter.format(item);
	}
	
	public String formatDouble(double d) {
		Double dValue = round(d, 2);
		// Always two decimals with '.', no grouping, for example 3.1 becomes "3.10".
		return String.format("%.2f", dValue).replace(",", ".");
	}

	/**
	 * Null becomes "null", blank or whitespace-only becomes "empty", and anything else is trimmed,
	 * for example "  x " becomes "x".
	 */
	public String correctTextValue(String value) {
		String result = value;
		if (result == null) {
			result = "null";
		} else {
			result = result.trim();
		}
		if (result.equalsIgnoreCase("")) {
			result = "empty";
		}
		logUtil.showLogState("correctTextValue", "result: " + result);
		return result;
	}
}
