/*
 * Binds a list of WordItem objects to list rows, filling a number, word and explanation text view
 * from the item at each position; count, item and position lookups all read the list given to the
 * constructor.
 */
package com.zalrotro.korea.wordlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalrotro.korea.phone.total.ia.R;

import java.util.ArrayList;

public class WordAdapter extends ArrayAdapter<WordItem> {

	private LayoutInflater inflater;
	
	private Context context;
	
	private int layoutRes;
	
	private ArrayList<WordItem> items;
	
	public WordAdapter(Context context, int res, ArrayList<WordItem> items) {
		super(context, res, items);
		this.context = context;
		layoutRes = res;
		this.items = items;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getPosition(WordItem item) {
		// Searches from the end, so if equal items appear more than once the last position is
		// returned, and -1 if none matches.
		return items.lastIndexOf(item);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	@Override
	public WordItem getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			// A new row is inflated only when no recycled view is offered, and it is not attached
			// to the parent.
			v = inflater.inflate(layoutRes, null);
		}
		
		WordItem item = getItem(position);
		// Texts are set only for a non-null item; the number is turned into a String because an
		// int given to setText would be taken as a resource id.
		if (item != null) {
			TextView txt = (TextView) v.findViewById(R.id.number);
			txt.setText(String.valueOf(item.getNumber()));
			
			txt = (TextView) v.findViewById(R.id.word);
			txt.setText(item.getWord());
			
			txt = (TextView) v.findViewById(R.id.explain);
			txt.setText(item.getExplain());
		}
		
		return v;
	}
	
	

}
