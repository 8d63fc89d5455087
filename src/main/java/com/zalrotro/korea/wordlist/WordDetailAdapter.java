/*
 * Binds WordDetail rows to a list, showing number, word, a korean text and a check box according
 * to each item's status. Rows are recycled through a ViewHolder stored as the view's tag, and the
 * count and row data come from the items list kept by the constructor rather than from the
 * superclass.
 */
package com.zalrotro.korea.wordlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalrotro.korea.phone.total.ia.R;

import java.util.ArrayList;

public class WordDetailAdapter extends ArrayAdapter<WordDetail> {
	
	private Context context;
	
	private int layoutRes;
	
	private ArrayList<WordDetail> items;
	
	public WordDetailAdapter(Context context, int res, ArrayList<WordDetail> items) {
		super(context, res);
		this.context = context;
		layoutRes = res;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	class ViewHolder {
		TextView wordNumber;
		TextView word;
		TextView korean;
		CheckBox checkBox;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layoutRes, null);
			holder.wordNumber = (TextView) convertView.findViewById(R.id.word_number);
			holder.word = (TextView) convertView.findViewById(R.id.word);
			holder.korean = (TextView) convertView.findViewById(R.id.kor);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.word_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Status 1 shows the korean text, selected when the item is checked; 0 sets the text but
		// keeps it invisible, so the row keeps its space; 2 and 3 set only number and word and
		// leave the korean view untouched; any other status returns the row unchanged.
		switch (items.get(position).getStatus()) {
		case 1:
			// Concatenating with an empty string turns the int into text, since setText with an
			// int would look up a resource id.
			holder.wordNumber.setText(""+items.get(position).getNumber());
			holder.word.setText(items.get(position).getWord());
			holder.korean.setVisibility(View.VISIBLE);
			if (items.get(position).isChecked()) {
				holder.korean.setSelected(true);
			} else {
				holder.korean.setSelected(false);
			}
			holder.korean.setText(items.get(position).getKorean());
			break;
		case 0:
			holder.wordNumber.setText(""+items.get(position).getNumber());
			holder.word.setText(items.get(position).getWord());
			holder.korean.setVisibility(View.INVISIBLE);
			holder.korean.setText(items.get(position).getKorean());
			break;
		case 2:
		case 3:
			holder.wordNumber.setText(""+items.get(position).getNumber());
			holder.word.setText(items.get(position).getWord());
			break;
		default:
			return convertView;
		}
		
		// Not reached for the default status, which returns early.
		holder.checkBox.setChecked(items.get(position).isChecked());
		
		return convertView;
	}
	
}
