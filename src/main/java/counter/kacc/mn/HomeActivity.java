/*
 * Lists the counts of one date for LocalVariables.user and sends each to the screens that act on
 * it. onCreate finds the views, puts today's date in the date field and fetches the sections once.
 * loadCounters then fetches the counts for the date field's text into the shared
 * LocalVariables.counterInfos and sets a new adapter over that list. loadCounters runs on every
 * onResume and on any editor action in the date field, so the list is reloaded on resume after the
 * add or delete popups return. The list click and both row buttons pass the row's CounterInfo
 * under the "CounterInfo" extra.
 */
package counter.kacc.mn;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists the logged-in user's counts of one date. A row opens the count for counting; its buttons
 * show what it holds or delete it.
 */
public class HomeActivity extends AppCompatActivity {
	private EditText date;
	private ListView counterList;
	private Button addCounter, productInfo, colorInfo;
	private LogUtil logUtil;
	private UtilMain mainUtil;
	private ArrayList<SectionModel> sections;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logUtil = new LogUtil("HomeActivity");
		mainUtil = new UtilMain(this);
		logUtil.showLogStart("onCreate()");
		// Order matters: init must fill the view fields before setValues writes the date and
		// setListeners attaches to them. Any exception stops the remaining steps and is only
		// logged and toasted, so the screen stays open.
		try {
			setContentView(R.layout.activity_home);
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
		date = findViewById(R.id.date);
		counterList = findViewById(R.id.counterList);
		addCounter = findViewById(R.id.addCounter);
		productInfo = findViewById(R.id.productInfo);
		colorInfo = findViewById(R.id.colorInfo);
	}

	private void setValues() {
		setTitle("Тооллого");
		date.setText(mainUtil.CalendareToString(mainUtil.getCurrentCalendar()));
		// Fetched only here, so a section added while this screen lives shows as an empty section
		// name until the screen is created again.
		sections = LocalVariables.connection.getSectionInfos(LocalVariables.user, mainUtil);
	}

	private void setListeners() {
		date.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				loadCounters();
				// Returning false leaves the action unconsumed, so its default handling still
				// runs; any action reloads the list, not only a particular key.
				return false;
			}
		});
		counterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Indexing the static list by position holds because loadCounters sets the adapter
				// over this very list each time it replaces it.
				CounterInfo info = LocalVariables.counterInfos.get(position);
				Intent intent = new Intent(HomeActivity.this, ProductActivity.class);
				intent.putExtra("CounterInfo", info);
				intent.putExtra("SectionName", sectionName(info));
				startActivity(intent);
			}
		});
		addCounter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(HomeActivity.this, PopupCounterActivity.class), 1);
			}
		});
		productInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomeActivity.this, ProductInfoActivity.class));
			}
		});
		colorInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomeActivity.this, ColorPopupActivity.class));
			}
		});
	}

	/**
	 * Runs on every return to this screen, so the list is fresh after a count is added, deleted or
	 * counted in another screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		loadCounters();
	}

	private void loadCounters() {
		logUtil.showLogStart("loadCounters");
		LocalVariables.counterInfos = LocalVariables.connection.getCounterInfos(LocalVariables.user, date.getText().toString().trim());
		counterList.setAdapter(new ArrayAdapter<CounterInfo>(this, R.layout.row_counter, R.id.description, LocalVariables.counterInfos) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				// ArrayAdapter has already put toString into the description view; the lines below
				// overwrite it and show progress as counting/counted, e.g. counting 1 and counted
				// 4 give "Тоолсон: 1/4".
				final CounterInfo info = getItem(position);
				((TextView) row.findViewById(R.id.description)).setText(info.getDescription());
				((TextView) row.findViewById(R.id.sectionName)).setText(sectionName(info));
				((TextView) row.findViewById(R.id.counting)).setText("Тоолсон: " + info.getCounting() + "/" + info.getCounted());
				row.setBackgroundColor(Color.parseColor(colorCode(info.getColorID())));
				// Listeners are set on every getView call because a recycled convertView still
				// carries the previous row's listeners, which captured a different info.
				row.findViewById(R.id.counted).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(HomeActivity.this, CountedProductActivity.class);
						intent.putExtra("CounterInfo", info);
						startActivity(intent);
					}
				});
				row.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(HomeActivity.this, ChoosePopup.class);
						intent.putExtra("CounterInfo", info);
						startActivityForResult(intent, 2);
					}
				});
				return row;
			}
		});
		logUtil.showLogEnd("loadCounters");
	}

	private String sectionName(CounterInfo info) {
		if (sections != null) {
			for (SectionModel section : sections) {
				if (section.getSectionRecID().equalsIgnoreCase(info.getSectionRecID()))
					return section.getSectionName();
			}
		}
		return "";
	}

	/**
	 * The code of the palette colour whose name the count stores; white for any other name.
	 */
	private String colorCode(String name) {
		// Case-insensitive, and the first match in palette order wins; e.g. "шар" gives "#FFEB3B",
		// while a null or unknown name falls through to white.
		for (ColorModel theColor : LocalVariables.colors) {
			if (theColor.getName().equalsIgnoreCase(name))
				return theColor.getColor();
		}
		return "#FFFFFF";
	}
}
