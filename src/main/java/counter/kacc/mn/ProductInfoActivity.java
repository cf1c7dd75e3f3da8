/*
 * Shows stock details for a scanned or typed barcode: the user enters a code, the activity asks
 * the shared database connection for matching product rows, then shows the first row's name and
 * price and one inflated row per section with its remaining count. The rows are summed into a
 * total. Setup runs in a fixed order: views are bound, then helpers and the initial state are set,
 * then listeners are attached. The barcodeText field links the listeners: it holds the last
 * searched code, and any edit after a search clears the screen.
 */
package counter.kacc.mn;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ProductInfoActivity extends AppCompatActivity {
	private EditText barCode;
	private Button close;
	private String barcodeText;

	private LocalVariables localVariables;
	private MySQLConnection connection;
	private UtilMain mainUtil;
	private LogUtil logUtil;

	private ArrayList<ProductInfo> productInfos;
	private LinearLayout mainSection, categorySection;
	private TextView productName, productPrice, totalCount;
	private double calculatedCount;

	private ImageView search;

	/**
	 * The order matters: setValues calls reset, which touches views bound in init, and
	 * setListeners uses the logUtil created in setValues.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_product_info);
		init();
		setValues();
		setListeners();
	}

	private void init() {
		barCode = findViewById(R.id.barcode);
		productName = findViewById(R.id.productName);
		productPrice = findViewById(R.id.productPrice);
		totalCount = findViewById(R.id.totalCount);
		close = findViewById(R.id.close);
		search = findViewById(R.id.search);

		mainSection = findViewById(R.id.mainSection);
		categorySection = findViewById(R.id.categorySection);
	}

	private void setValues() {
		logUtil = new LogUtil("ProductInfoActivity");
		logUtil.showLogStart("setValues");

		mainUtil = new UtilMain(this);

		// Any failure in this block, including a missing action bar, shows a toast and closes the
		// activity.
		try {
			localVariables = (LocalVariables) getApplication();
			setTitle("Барааны мэдээлэл");
			barcodeText = "1";

			reset();

			final ActionBar actionBar = getSupportActionBar();
			actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
		} catch (Exception ex) {
			logUtil.showLogError("setValues", ex);
			mainUtil.showToastLong("setValues Алдаа: " + ex.getMessage());
			finish();
		}

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		logUtil.showLogEnd("setValues");
	}

	private void setListeners() {
		logUtil.showLogStart("setListeners");

		barCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				logUtil.showLogStart("barCode.onEditorAction");

				try {
					if (event != null) {
						// Only ACTION_DOWN is handled, so a hardware Enter key searches once per
						// press and not again on key-up.
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							barcodeText = v.getText().toString();
							findProductInfoByBarcode();
						}
					} else if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						barcodeText = v.getText().toString();
						findProductInfoByBarcode();
					}

					logUtil.showLogEnd("barCode.onEditorAction");
				} catch (Exception ex) {
					mainUtil.showToastLong("barCode.onEditorAction Алдаа: " + ex.getMessage());
					logUtil.showLogError("barCode.onEditorAction", ex);
				}

				return false;
			}
		});

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logUtil.showLogStart("search.onClick");

				barcodeText = barCode.getText().toString();
				findProductInfoByBarcode();

				logUtil.showLogEnd("search.onClick");
			}
		});

		barCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			// After a search, barcodeText is non-empty, so the next edit clears the field and the
			// result; the typed character is lost too. Because reset sets barcodeText to "" before
			// calling setText(""), the nested afterTextChanged call sees an empty value and stops
			// there.
			@Override
			public void afterTextChanged(Editable s) {
				logUtil.showLogStart("barCode.afterTextChanged");

				try {
					if (!barcodeText.equalsIgnoreCase("")) {
						reset();
					}
				} catch (Exception ex) {
					mainUtil.showToastLong("barCode.afterTextChanged Алдаа: " + ex.getMessage());
					logUtil.showLogError("barCode.afterTextChanged", ex);
				}

				logUtil.showLogEnd("barCode.afterTextChanged");
			}
		});

		logUtil.showLogEnd("setListeners");
	}

	/**
	 * A null list from getProductList is treated as a query failure and reported with the
	 * connection's error text. An empty list means no product matched. The query uses the trimmed
	 * code, but the alert shows the code as typed.
	 */
	private void findProductInfoByBarcode() {
		logUtil.showLogStart("findProductInfoByBarcode");

		try {
			if (barcodeText == null) {
				mainUtil.showToastLong("Баркод null гэж зааж байна");
				return;
			}
			if (barcodeText.equalsIgnoreCase("")) {
				mainUtil.showToastLong("Баркод хоосон байна");
				return;
			}

			productInfos = localVariables.connection.getProductList(barcodeText.trim());

			if (productInfos == null) {
				mainUtil.showAlert("Хайлт хийхэд алдаа гарлаа");
				mainUtil.showToastLong("Алдаа: " + localVariables.connection.error);
				return;
			}

			if (productInfos.size() > 0) {
				logUtil.showLogEnd("findProductInfoByBarcode");
				setFoundProductInfo();
			} else {
				mainUtil.showAlert(barcodeText + " ийм баркодтой бараа алга байна");
			}
		} catch (Exception ex) {
			mainUtil.showToastLong("findProductInfoByBarcode Алдаа: " + ex.getMessage());
		}

		logUtil.showLogEnd("findProductInfoByBarcode");
	}

	/**
	 * Callers only reach this with a non-empty list. Name and price come from the first row. If
	 * the price fails to parse, the method returns before any section rows are built, so
	 * mainSection stays hidden.
	 */
	private void setFoundProductInfo() {
		barCode.setBackground(getResources().getDrawable(R.drawable.layout_border_green));
		barCode.setTextColor(getResources().getColor(android.R.color.white));

		if (productInfos.size() > 0) {
			productName.setText(productInfos.get(0).getITEMNAME());

			double price;

			try {
				price = Double.valueOf(productInfos.get(0).getPRICE());
			} catch (Exception ex) {
				logUtil.showLogError("findProductInfoByBarcode", ex);
				mainUtil.showToastLong("findProductInfoByBarcode Алдаа: " + ex.getMessage());
				return;
			}

			productPrice.setText("Үнэ: " + mainUtil.formatDoubleHundred(price) + "₮");
		}

		categorySection.removeAllViews();
		int counter = 0;

		// If a count fails to parse, rows already added remain, but the total and visibility are
		// not updated.
		for (ProductInfo info : productInfos) {
			double count;

			try {
				count = Double.valueOf(info.getTCC2());
			} catch (Exception ex) {
				logUtil.showLogError("setFoundProductInfo", ex);
				mainUtil.showToastLong("setFoundProductInfo Алдаа: " + ex.getMessage());
				return;
			}

			View childLayout = getLayoutInflater().inflate(R.layout.row_product, null);

			TextView remained = childLayout.findViewById(R.id.remained);
			TextView section = childLayout.findViewById(R.id.sectionName);

			remained.setText("Үлдэгдэл : " + mainUtil.formatDouble(count));
			section.setText(info.getTCSectionName());

			// Each count is rounded before summing, so counts 2.4 and 3.6 give 2 + 4 = 6, not 6.0
			// rounded once.
			counter += (int) Math.round(count);

			categorySection.addView(childLayout);
		}

		totalCount.setText("" + counter);
		mainSection.setVisibility(View.VISIBLE);
	}

	/**
	 * Restores the unsearched look: neutral border, placeholder name, zero price, and results
	 * hidden. INVISIBLE keeps the section's layout space.
	 */
	private void reset() {
		logUtil.showLogStart("reset");

		barCode.setBackground(getResources().getDrawable(R.drawable.layout_border));
		barCode.setTextColor(getResources().getColor(R.color.colorTextLight));
		barcodeText = "";
		barCode.setText("");
		productName.setText("Барааны нэр");
		productPrice.setText("0₮");
		mainSection.setVisibility(View.INVISIBLE);

		logUtil.showLogEnd("reset");
	}
}
