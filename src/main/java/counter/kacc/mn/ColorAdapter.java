/*
 * Builds palette rows through ArrayAdapter, which writes each ColorModel's toString, its name,
 * into the text view; getView and getDropDownView both pass that row to paint, so closed and
 * opened spinner rows show the colour.
 */
package counter.kacc.mn;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Shows each colour by its name, with the row painted in that colour.
 */
public class ColorAdapter extends ArrayAdapter<ColorModel> {

	public ColorAdapter(Context context, int resource, int textViewResourceId, List<ColorModel> colors) {
		super(context, resource, textViewResourceId, colors);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return paint(position, super.getView(position, convertView, parent));
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return paint(position, super.getDropDownView(position, convertView, parent));
	}

	private View paint(int position, View row) {
		// parseColor takes codes such as "#FFEB3B" and throws on text it cannot parse.
		row.setBackgroundColor(Color.parseColor(getItem(position).getColor()));
		return row;
	}
}
