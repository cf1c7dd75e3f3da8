/*
 * Popup activity for creating a new counting header. onCreate binds the views, then setValues
 * fills the date with today, loads sections from the shared server connection into one spinner and
 * the application's colour list into the other, and setListeners wires the two buttons. Insert
 * checks the name and date, builds a CounterInfo, saves it through the shared connection, appends
 * it to LocalVariables.counterInfos and finishes with RESULT_OK; cancel finishes with
 * RESULT_CANCELED.
 */
package counter.kacc.mn;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Date;

public class PopupCounterActivity extends Activity {

    private EditText date, counterName;
    private Spinner colorSpinner, sectionsView;
    private Button cancel, insert;
    private CounterInfo counter;
    private ArrayList<SectionModel> sections;
    private LocalVariables localVariables;
    private UtilMain mainUtil;
    private LogUtil logUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_popup_counter);

        this.colorSpinner = findViewById(R.id.color);
        this.counterName = findViewById(R.id.counterName);
        this.date = findViewById(R.id.counterDate);
        this.sectionsView = findViewById(R.id.sectionNames);
        this.cancel = findViewById(R.id.close);
        this.insert = findViewById(R.id.add);

        // setValues must come first because it creates logUtil, mainUtil and localVariables, which
        // setListeners and both click handlers use.
        setValues();
        setListeners();
    }

    private void setValues() {
        this.logUtil = new LogUtil("PopupCounterActivity");
        this.mainUtil = new UtilMain(this);
        try {
            // Defaults the date field to today in the format produced by CalendareToString; insert
            // later checks the text with StringToDate.
            this.date.setText(this.mainUtil.CalendareToString(this.mainUtil.getCurrentCalendar()));

            this.logUtil.showLogStart("setValues");

            // The Application object holds state shared across activities: the connection, the
            // logged-in user, the colours and the list of counting headers.
            this.localVariables = ((LocalVariables) getApplication());
            // A null connection means no server link was made, so sections are skipped and only a
            // toast is shown.
            if (this.localVariables.connection != null) {
                this.sections = this.localVariables.connection.getSectionInfos(this.localVariables.user, this.mainUtil);
                // null means getSectionInfos caught an exception (it has already shown its own
                // alert); an empty list means the server returned no sections.
                if (this.sections == null) this.mainUtil.showAlert("Тасгийн мэдээлэл авахад дотоод сервер алдаа өглөө");
                else {
                    if (this.sections.size() == 0) this.mainUtil.showAlert("Тасгийн жагсаалт 0 байна.");
                }

                // The adapter shows each SectionModel through its toString, and the spinner's
                // selected item is read back as a SectionModel on insert.
                ArrayAdapter<SectionModel> adapter = new ArrayAdapter<>(this, R.layout.spinner_layout, this.sections);
                this.sectionsView.setAdapter(adapter);
            } else {
                this.mainUtil.showToastLong("Сервертэй холбогдоогүй байна");
            }

            // Colours come from shared state, so this spinner is filled even when there is no
            // server connection.
            ArrayList<ColorModel> colors = this.localVariables.colors;

            ColorAdapter adapter = new ColorAdapter(this, R.layout.listitems_layout, R.id.title, colors);
            this.colorSpinner.setAdapter(adapter);

        } catch (Exception ex) {

            // Any exception while filling the form is logged and shown as a toast, so the popup
            // still opens.
            this.logUtil.showLogError("setValues", ex);

            this.mainUtil.showToastLong("setValues Алдаа: " + ex.getMessage());

        }
        this.logUtil.showLogEnd("setValues");
    }

    private void setListeners() {
        this.logUtil.showLogStart("setListeners");
        this.insert.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                logUtil.showLogStart("insert.onClick");
                try {
                    String dateText = date.getText().toString();
                    String nameText = counterName.getText().toString();
                    if (nameText == null) {
                        logUtil.showLogError("insert.onClick", "nameText null байна.");
                        mainUtil.showToast("Тооллогын нэр null байна");
                        return;
                    }
                    // Trimming means a name made only of spaces counts as empty and is rejected by
                    // the next check.
                    nameText = nameText.trim();
                    if (nameText.equalsIgnoreCase("")) {
                        logUtil.showLogError("insert.onClick", "nameText Хоосон байна.");
                        mainUtil.showToast("Тооллогын нэр бичээгүй байна");
                        return;
                    }
                    if (dateText == null) {
                        logUtil.showLogError("insert.onClick", "dateText null байна.");
                        mainUtil.showToast("Огноо null байна");
                        return;
                    }
                    dateText = dateText.trim();
                    if (dateText.equalsIgnoreCase("")) {
                        logUtil.showLogError("insert.onClick", "dateText Хоосон байна.");
                        mainUtil.showToast("Огноо бичээгүй байна");
                        return;
                    }
                    // StringToDate returns null for text it cannot parse, and the second toast
                    // shows the expected date pattern.
                    Date date = mainUtil.StringToDate(dateText);
                    if (date == null) {
                        logUtil.showLogError("insert.onClick", "dateText null байна.");
                        mainUtil.showToast("Огноог зөв хэлбэрээр бичээгүй байна");
                        mainUtil.showToastLong("жжжж-СС-ӨӨ хэлбэрээр бичнэ үү.");
                        return;
                    }
                    // With no sections loaded this is null, and getSectionRecID below throws,
                    // which the outer catch reports as a toast.
                    SectionModel theSection = (SectionModel) sectionsView.getSelectedItem();
                    // The saved date is the trimmed text, not the parsed Date, and the colour is
                    // the selected item's toString.
                    counter = new CounterInfo(
                            localVariables.user.getUserId(),
                            dateText,
                            theSection.getSectionRecID(),
                            nameText,
                            colorSpinner.getSelectedItem().toString()
                    );

                    // On failure the popup stays open, so the user can change the fields and try
                    // again.
                    if (!localVariables.connection.setCounterInfo(counter, localVariables.user)) {
                        mainUtil.showToast("Тооллого нэмэгдсэнгүй");
                        logUtil.showLogError("insert.onClick", "Тооллого нэмэгдсэнгүй");
                        return;
                    }
                    // The shared list may not exist yet, so it is created before the new header is
                    // appended.
                    if (localVariables.counterInfos == null) {
                        localVariables.counterInfos = new ArrayList<>();
                    }
                    localVariables.counterInfos.add(counter);
                    mainUtil.showToastLong("Амжилттай тооллого шинээр нэмлээ");

                    logUtil.showLogEnd("insert.onClick");
                    // RESULT_OK tells the launching activity that a header was added to
                    // localVariables.counterInfos.
                    setResult(RESULT_OK);
                    finish();
                } catch (Exception ex) {

                    logUtil.showLogError("insert.onClick", ex);
                    mainUtil.showToastLong("Тооллого нэмэгдсэнгүй. Алдаа: " + ex.getMessage());
                }
            }
        });
        this.cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Closing without saving reports RESULT_CANCELED and leaves the shared state
                // untouched.
                setResult(RESULT_CANCELED);

                finish();
            }
        });
        this.logUtil.showLogEnd("setListeners");
    }
}
