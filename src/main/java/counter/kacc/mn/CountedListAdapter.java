/*
 * Binds a list of counted products to rows that show each item's name and its quantity as a whole
 * number, reusing recycled row views.
 */
package counter.kacc.mn;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CountedListAdapter extends ArrayAdapter<CountedProduct>{
	private LogUtil logUtil;
	private Activity context;
	private List<CountedProduct> mainList=new ArrayList<CountedProduct>();
	private UtilMain mainUtil;

	public CountedListAdapter(Activity ctxt,ArrayList<CountedProduct> list) {
		// The layout resource 0 is never used, because getView inflates its own row layout.
		super(ctxt, 0, list);
		logUtil=new LogUtil("CountedListAdapter");
		mainUtil=new UtilMain(ctxt);
		context=ctxt;
		mainList=list;
	}
	@Override
	public int getCount() {
		// The count comes from the list passed to the constructor, which is also the list the
		// superclass holds.
		return mainList.size();
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CountedProduct info = mainList.get(position);
		if (convertView == null) {
		  convertView = LayoutInflater.from(getContext()).inflate(R.layout.listview_item_counted, parent, false);
		}
		TextView tvName = convertView.findViewById(R.id.productName),
			tvCount=convertView.findViewById(R.id.productCount);
		tvName.setText(info.getITEMNAME());
		// The quantity is stored as text, parsed as a double and truncated toward zero, so "3.75"
		// shows 3 and "-2.5" shows -2. A non-numeric value throws NumberFormatException, and a
		// null one throws NullPointerException.
		int count=(int)Double.valueOf(info.getQUANTITY()).doubleValue();
		tvCount.setText(String.valueOf(count));
		return convertView;
	}
}
