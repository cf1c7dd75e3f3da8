/*
 * Fills a vertical container with one row for each entry of the application-wide color list. Each
 * row shows the color name on a background parsed from the entry's stored color string.
 */
package counter.kacc.mn;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ColorPopupActivity extends Activity {
	private LocalVariables localVariables;
	private  LogUtil logUtil;
	private LinearLayout mother;
	private UtilMain mainUtil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_color_popup);
		init();
		setValues();
	}
	private void init(){
		mother=findViewById(R.id.mother);
	}
	private void setValues(){
		logUtil=new LogUtil("ColorPopupActivity");
		logUtil.showLogStart("setValues()");
		localVariables=(LocalVariables)getApplication();
		mainUtil=new UtilMain(this);
		ArrayList<ColorModel> colors=localVariables.colors;
		// Rows are added in list order, and an empty list leaves the container blank.
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse, and
		// nothing here catches it.
		for(ColorModel theColor:colors){
			View child=getLayoutInflater().inflate(android.R.layout.simple_list_item_1, null);
			TextView name=(TextView)child;
			name.setText(theColor.getName());
			// For this one color name the label text is forced to black; every other row keeps the
			// item layout's default text color.
			if(theColor.getName().equalsIgnoreCase("Цагаан")){
				name.setTextColor(getResources().getColor(android.R.color.black));
			}
			child.setBackgroundColor(Color.parseColor(theColor.getColor()));
			mother.addView(child);
		}
		logUtil.showLogEnd("setValues()");
	}
	private void setListeners(){
		
	}
	/**
	 * Compares names case-insensitively and returns the color string of the first matching entry,
	 * or null when no entry matches.
	 */
	private String colorCodeFromRainbow(String name){
		for(ColorModel theColor:localVariables.colors){
			if(theColor.getName().equalsIgnoreCase(name))
				return theColor.getColor();
		}
		return null;
	}
}
