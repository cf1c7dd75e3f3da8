/*
 * Runs one product-counting screen. The caller passes a CounterInfo and a section name. The user
 * scans or types a barcode, the product found through the application's shared connection is
 * shown, and a new count entered for it is saved back through that connection. onCreate binds
 * views, reads the extras and resets the form, and only then attaches listeners, so reset can
 * clear the barcode field before its text watcher exists. The fields productInfo, barcodeText and
 * calculatedCount carry state between the search, the count field's watcher and the save button,
 * and reset clears the form and recomputes progress after each save or barcode edit.
 */
package counter.kacc.mn;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

public class ProductActivity extends AppCompatActivity {
    private EditText barCode;
    private EditText newCount;
    private TextView productName;
    private TextView productPrice;
    private TextView sectionName;
    private TextView remained;
    private TextView totalCount;
    private TextView amount;
    private TextView title;
    private Button close;
    private Button save;
    private ImageView search;
    private LinearLayout mainSection;
    private SeekBar progressBar;
    private LogUtil logUtil;
    private UtilMain mainUtil;

    /**
     * Counting session passed in by the caller; its date ID and record ID key the progress refresh
     * in updateCounterInfo, and it goes with every save.
     */
    private CounterInfo counter;
    /**
     * Barcode last searched; reset sets it to the empty string, which both blocks saving and stops
     * the barcode watcher from resetting again.
     */
    private String barcodeText;
    /**
     * Product currently shown; reset does not clear it, so save also relies on the barcode checks
     * to refuse a cleared form.
     */
    private ProductInfo productInfo;
    /**
     * Previously counted quantity of the shown product, parsed from CALCULATED in
     * setFoundProductInfo and shown beside the running total.
     */
    private double calculatedCount;
    private MySQLConnection connection;
    private LocalVariables localVariables;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);

        // Views must be bound before setValues writes to them, and setValues runs before
        // setListeners so the barcode clearing inside reset fires no watcher.
        init();
        setValues();
        setListeners();
    }

    private void init(){
        barCode = findViewById(R.id.barcode);
        newCount = findViewById(R.id.newCount);
        productName = findViewById(R.id.productName);
        productPrice = findViewById(R.id.productPrice);
        sectionName = findViewById(R.id.sectionName);
        remained = findViewById(R.id.remained);
        totalCount = findViewById(R.id.totalCount);
        amount = findViewById(R.id.amount);
        title = findViewById(R.id.title);
        close = findViewById(R.id.close);
        save = findViewById(R.id.save);
        search = findViewById(R.id.search);
        mainSection = findViewById(R.id.mainSection);
        progressBar = findViewById(R.id.progress);
    }

    /**
     * Accepts the screen only when the extras hold both CounterInfo and SectionName. A missing
     * bundle, a missing key or any exception logs, toasts and calls finish. finish closes the
     * screen later but does not stop this method, so the close listener and setListeners still
     * run.
     */
    private void setValues(){
        logUtil = new LogUtil("ProductActivity");
        logUtil.showLogStart("setValues");

        mainUtil = new UtilMain(this);
        try {
            Bundle extras = getIntent().getExtras();

            localVariables = (LocalVariables) getApplication();
            if (extras != null) {
                if (extras.containsKey("CounterInfo") && extras.containsKey("SectionName")) {
                    counter = (CounterInfo) extras.getSerializable("CounterInfo");
                    // If the key is present but holds null, nothing is shown and reset is skipped.
                    if (counter != null) {
                        sectionName.setText(extras.getString("SectionName"));
                        title.setText(counter.getDateID() + "\n" + counter.getDescription());
                        barcodeText = "1";
                        // reset overwrites the barcodeText just set with the empty string and
                        // pulls fresh progress for this counter.
                        reset();
                    }
                } else {
                    logUtil.showLogError("setValues", "CounterInfo гэсэн шошготой өгөгдөл өмнөх activity -аас  дамжиж ирээгүй байна.");
                    mainUtil.showToastLong("CounterInfo гэсэн шошготой өгөгдөл өмнөх activity -аас  дамжиж ирээгүй байна.");
                    finish();
                }
            } else {
                logUtil.showLogError("setValues", "Ямар нэгэн өгөгдөл өмнөх activity -аас  дамжиж ирээгүй байна.");
                mainUtil.showToastLong("Ямар нэгэн өгөгдөл өмнөх activity -аас  дамжиж ирээгүй байна.");
                finish();
            }
        } catch (Exception e) {
            logUtil.showLogError("setValues", e);
            mainUtil.showToastLong("setValues Алдаа: " + e.getMessage());
            finish();
        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        logUtil.showLogEnd("setValues");
    }

    private void setListeners(){
        logUtil.showLogStart("setListeners");
        // Searches when the editor reports a key event, acting only on its ACTION_DOWN half so the
        // key-up does not search a second time, or when the keyboard's search action fires;
        // returning false leaves the event to default handling.
        barCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                logUtil.showLogStart("barCode.onEditorAction");
                try{

                    if (keyEvent != null) {
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                            barcodeText = textView.getText().toString();
                            findProductInfoByBarcode();
                        }
                    }else if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        barcodeText = textView.getText().toString();
                        findProductInfoByBarcode();
                    }
                    logUtil.showLogEnd("barCode.onEditorAction");
                } catch (Exception e) {
                    mainUtil.showToastLong("barCode.onEditorAction Алдаа: " + e.getMessage());
                    logUtil.showLogError("barCode.onEditorAction", e);
                }

                return false;
            }
        });

        // Refuses to save until a product is shown, a barcode has been searched and the new count
        // parses to a non-zero number. For example, a new count of 3 on a product whose CALCULATED
        // is "5" shows a total of 8.0 and stores "3.0" as QUANTITY.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logUtil.showLogStart("save.onClick");
                try{
                    if(productInfo == null){
                        mainUtil.showAlert("Бараагаа эхлээд ол");
                        return;
                    }

                    if(barcodeText == null){
                        mainUtil.showAlert("Баркодоор бараагаа эхлээд ол");
                        return;
                    }

                    if(barcodeText.equalsIgnoreCase("")){
                        mainUtil.showAlert("Баркодоор бараагаа эхлээд ол");
                        return;
                    }

                    if(getNewCount() == 0){
                        mainUtil.showAlert("Шинэ тооллогын дүн 0 байж болохгүй");
                        return;
                    }
                    double totalCount = getNewCount() + Double.valueOf(productInfo.getCALCULATED());
                    ProductActivity.this.totalCount.setText("Тооллого нийт: " + totalCount);

                    // Only the newly entered amount goes into QUANTITY, not the total. A
                    // successful save resets the form, while a false result leaves everything in
                    // place for another try.
                    productInfo.setQUANTITY(String.valueOf(getNewCount()));

                    if(localVariables.connection.saveProductInfo(counter, barcodeText, productInfo, localVariables.user)){
                        mainUtil.showToastLong("Амжилттай хадгаллаа");
                        reset();
                    }

                } catch (Exception e) {
                    logUtil.showLogError("save.onClick", e);
                    mainUtil.showToastLong("save.onClick Алдаа: " + e.getMessage());
                }
                logUtil.showLogEnd("save.onClick");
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
                // The text is taken as typed; findProductInfoByBarcode trims it before the lookup.
                barcodeText = barCode.getText().toString();
                findProductInfoByBarcode();
                logUtil.showLogEnd("search.onClick");
            }
        });

        newCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            // Recomputes the running total on each edit, and an empty field, as after reset,
            // changes nothing. For the one measure ID checked here, text ending in a dot or comma
            // is skipped, which leaves the previous total in place while a decimal is half typed.
            @Override
            public void afterTextChanged(Editable editable) {
                logUtil.showLogStart("newCount.afterTextChanged");
                try {
                    if (editable.length() != 0) {
                        String lastChar = newCount.getText().toString().substring(newCount.getText().toString().length() - 1, newCount.getText().toString().length());
                        if(productInfo.getMEASURERECID().equalsIgnoreCase("1111110000000011")){
                            if(lastChar.equalsIgnoreCase(".")|| lastChar.equalsIgnoreCase(",")){
                                return;
                            }
                        }

                        Double totalCount = getNewCount() + Double.valueOf(productInfo.getCALCULATED());
                        ProductActivity.this.totalCount.setText("Тооллого нийт: " + totalCount);

                        // Replaces the text set just above, so the label shows the earlier count
                        // and the new total; for example, an earlier 5.0 and a new 2 give 5.0 and
                        // 7.0.
                        ProductActivity.this.totalCount.setText("Тооллого өмнөх: " + calculatedCount + " нийт: " + totalCount);
                    }
                } catch (Exception e) {
                    logUtil.showLogError("newCount.afterTextChanged", e);
                }
                logUtil.showLogEnd("newCount.afterTextChanged");
            }
        });

        barCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            // Any edit after a search clears the form, so a shown product cannot be saved against
            // a changed barcode. Typing into an already cleared form does nothing, because
            // barcodeText is then empty.
            @Override
            public void afterTextChanged(Editable editable) {
                logUtil.showLogStart("barCode.afterTextChanged");
                try{
                    if(!barcodeText.equalsIgnoreCase("")){
                        reset();
                    }
                }catch (Exception e){
                    mainUtil.showToastLong("barCode.afterTextChanged Алдаа: " + e.getMessage());
                    logUtil.showLogError("barCode.afterTextChanged", e);
                }
                logUtil.showLogEnd("barCode.afterTextChanged");
            }
        });

        logUtil.showLogEnd("setListeners");
    }

    /**
     * Parses the trimmed count field and returns 0 for empty text or for text Double.valueOf
     * rejects, with a toast for the latter. A comma decimal such as "2,5" therefore counts as 0,
     * and save refuses it.
     */
    private double getNewCount(){
        logUtil.showLogStart("getNewCount");
        double newAmount = 0;
        String amount = newCount.getText().toString();
        if(amount != null){
            amount = newCount.getText().toString().trim();
            try {
                if(!amount.equalsIgnoreCase("")) {
                    newAmount = Double.valueOf(amount);
                }
            } catch (Exception e) {
                mainUtil.showToastLong("getNewCount Алдаа: " + e.getMessage());
                logUtil.showLogError("getNewCount", e);
            }
        }
        logUtil.showLogEnd("getNewCount");
        return newAmount;
    }

    /**
     * Looks up the trimmed barcode through the shared connection and treats an empty
     * connection.error as success. A null result opens ChoosePopup with request code 1 so the user
     * can go on with an unknown barcode, and a found product is displayed at once.
     */
    private void findProductInfoByBarcode(){
        logUtil.showLogStart("findProductInfoByBarcode");
        if(barcodeText == null){
            mainUtil.showToastLong("Баркод null гэж зааж байна");
            return;
        }
        if(barcodeText.equalsIgnoreCase("")){
            mainUtil.showToastLong("Баркод хоосон байна");
            return;
        }

        productInfo = localVariables.connection.getProductInfo(barcodeText.trim(), counter);
        if(localVariables.connection.error.equalsIgnoreCase("")){
            if(productInfo == null) {
                Intent intent = new Intent(this, ChoosePopup.class);
                intent.putExtra("Text",barcodeText + " ийм баркодтой бараа алга байна\nТа цааш үргэлжлүүлэх үү?");
                startActivityForResult(intent, 1);
            }else {
                logUtil.showLogEnd("findProductInfoByBarcode");
                setFoundProductInfo();
            }
        }else {
            mainUtil.showAlert("Хайлт хийхэд алдаа гарлаа");
            mainUtil.showToastLong("Алдаа: " + localVariables.connection.error);
        }
        logUtil.showLogEnd("findProductInfoByBarcode");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result, whatever the request code, shows a new empty ProductInfo whose numeric
        // fields are "0", so the form opens with zero price, stock and earlier count, and the name
        // placeholder.
        if(resultCode == RESULT_OK) {
            productInfo = new ProductInfo();
            setFoundProductInfo();
        }
    }

    /**
     * Marks the barcode field green and fills in the name, price, stock (from TCC2) and earlier
     * count. If price, TCC2 or CALCULATED fails to parse, it toasts and returns before the count
     * section is made visible.
     */
    private void setFoundProductInfo(){
        barCode.setBackground(getResources().getDrawable(R.drawable.layout_border_green));
        barCode.setTextColor(getResources().getColor(android.R.color.white));
        if(productInfo.getITEMNAME().equalsIgnoreCase("")){
            productName.setText("Барааны нэр алга");
        }else{
            productName.setText(productInfo.getITEMNAME());
        }

        double price;
        try{
            price = Double.valueOf(productInfo.getPRICE());
        }catch (Exception e){
            logUtil.showLogError("findProductInfoByBarcode", e);
            mainUtil.showToastLong("findProductInfoByBarcode Алдаа: " + e.getMessage());
            return;
        }
        productPrice.setText("Үнэ: " + mainUtil.formatDoubleHundred(price) + "₮");

        double remainedCount = 0;
        calculatedCount = 0;
        try{
            remainedCount = Double.valueOf(productInfo.getTCC2());
            calculatedCount = Double.valueOf(productInfo.getCALCULATED());
        }catch (Exception e){
            logUtil.showLogError("findProductInfoByBarcode", e);
            mainUtil.showToastLong("findProductInfoByBarcode Алдаа: " + e.getMessage());
            return;
        }
        remained.setText("Үлдэгдэл : " + mainUtil.formatDouble(remainedCount));
        // Before any new count is typed, the earlier count and the total are the same number.
        totalCount.setText("Тооллого өмнөх: " + calculatedCount + " нийт: " + calculatedCount);

        mainSection.setVisibility(View.VISIBLE);
        newCount.requestFocus();
        showSoftKeyboard(newCount);
        save.setBackgroundColor(getResources().getColor(android.R.color.holo_green_dark));
    }

    /**
     * Asks for the keyboard only when the view actually takes focus; SHOW_IMPLICIT lets the system
     * decline the request.
     */
    public void showSoftKeyboard(View view) {
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Refetches the counters for the user and this counter's date and copies the counting figure
     * from the one with the same record ID, so the progress computed in reset reflects saves just
     * made.
     */
    private void updateCounterInfo(){
        logUtil.showLogStart("updateCounterInfo");

        ArrayList<CounterInfo> counters = localVariables.connection.getCounterInfos(localVariables.user, counter.getDateID());
        for (CounterInfo theInfo : counters) {
            if (counter.getRecID().equalsIgnoreCase(theInfo.getRecID())) {
                counter.setCounting(theInfo.getCounting());
            }
        }

        logUtil.showLogEnd("updateCounterInfo");
    }

    /**
     * Returns the screen to its waiting state: the barcode is cleared and unmarked, the product
     * fields are zeroed and the count section is hidden, with progress recomputed from fresh
     * counter data.
     */
    private void reset(){
        logUtil.showLogStart("reset");
        barCode.setBackground(getResources().getDrawable(R.drawable.layout_border));
        barCode.setTextColor(getResources().getColor(R.color.colorTextLight));
        // Must be cleared before barCode.setText below, so the nested change that setText triggers
        // sees an empty barcodeText and the watcher does not call reset again.
        barcodeText="";
        barCode.setText("");
        save.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        updateCounterInfo();
        try{
            // The operands are integers, so this is integer division; for example, counting 37 of
            // counted 120 gives 3700/120 = 30. A counted of 0 throws ArithmeticException, and the
            // catch shows 0%.
            int counted =  (counter.getCounting()*100) / counter.getCounted();
            progressBar.setProgress(counted);
            amount.setText("Тооллогын гүйцэтгэл : "+ counted + "%");
        }catch (Exception e){
            progressBar.setProgress(0);
            amount.setText("Тооллогын гүйцэтгэл : "+ "0" + "%");
            logUtil.showLogError("reset", e);
            mainUtil.showToastLong("reset Алдаа: " + e.getMessage());
        }

        productName.setText("Барааны нэр");

        productPrice.setText("0₮");
        remained.setText("0");
        newCount.setText("");
        totalCount.setText("Тооллого - Өмнөх: 0 Нийт: 0");
        mainSection.setVisibility(View.INVISIBLE);
        logUtil.showLogEnd("reset");
    }
}
