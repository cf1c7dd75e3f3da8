package counter.kacc.mn;

import android.app.Application;

import java.util.ArrayList;

/**
 * The application: holds what the screens share while the app runs.
 */
public class LocalVariables extends Application {
	public static MySQLConnection connection;
	public static UserInfo user;
	public static String UserId = "";
	public static String Password = "";
	/**
	 * The saved server address and access code; "" until LoginActivity loads a saved config.
	 */
	public static String ipAddress = "";
	public static String token = "";
	/**
	 * The colours a count can be marked with, by the names the app shows.
	 */
	public static ArrayList<ColorModel> colors = new ArrayList<ColorModel>();
	/**
	 * The counts HomeActivity shows.
	 */
	public static ArrayList<CounterInfo> counterInfos;

	@Override
	public void onCreate() {
		super.onCreate();
		SessionManager.init(this);
		colors.clear();
		colors.add(new ColorModel("Цагаан", "#FFFFFF"));
		colors.add(new ColorModel("Шар", "#FFEB3B"));
		colors.add(new ColorModel("Улбар шар", "#FFB74D"));
		colors.add(new ColorModel("Улаан", "#EF5350"));
		colors.add(new ColorModel("Ягаан", "#F48FB1"));
		colors.add(new ColorModel("Ногоон", "#8BC34A"));
		colors.add(new ColorModel("Цэнхэр", "#64B5F6"));
		colors.add(new ColorModel("Саарал", "#BDBDBD"));
	}
}
