/*
 * Shows WordEntry rows with a number, word, title and check box, styled by the entry's number and
 * the ad-display preference. The row's four views are cached in a ViewHolder stored as the row's
 * tag, so a recycled row skips the lookups. The number acts as a row kind: -2, -1 and 0 each get
 * their own colors and word text, and any other value returns the row unchanged.
 */
package com.zalrotro.korea.wordlist;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalrotro.korea.phone.total.ia.R;
import com.zalrotro.korea.prefs.GamePrefs;

import java.util.ArrayList;

public class WordCheckAdapter extends ArrayAdapter<WordEntry> {

	private Context context;
	private int layoutRes;
	private ArrayList<WordEntry> items;

	public WordCheckAdapter(Context context, int layout, ArrayList<WordEntry> items) {
		// The list is not handed to the superclass, so the count and each row's data come from the
		// items field instead.
		super(context, layout);
		this.context = context;
		this.layoutRes = layout;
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

	/**
	 * Set as the row's tag when it is inflated and read back on every call, for fresh and recycled
	 * rows alike.
	 */
	class ViewHolder {
		TextView wordNumber;
		TextView word;
		TextView korean;
		CheckBox checkBox;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layoutRes, null);
			holder.wordNumber = (TextView) convertView.findViewById(R.id.word_number);
			holder.word = (TextView) convertView.findViewById(R.id.word);
			holder.korean = (TextView) convertView.findViewById(R.id.kor);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.word_check);
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		int dot = items.get(position).getNumber();
	
		switch (dot) {
		case -2:
			holder.word.setTextColor(Color.parseColor("#acacac"));
			holder.korean.setTextColor(Color.parseColor("#acacac"));
			holder.wordNumber.setText(" ");
			if (GamePrefs.getDisplayAd()) {
				holder.word.setText("예정");
			} else {
				holder.word.setText("Not");
			}
			break;
		case -1:
			holder.word.setTextColor(Color.parseColor("#808080"));
			holder.korean.setTextColor(Color.parseColor("#2f4f4f"));
			holder.wordNumber.setText(" ");
			if (GamePrefs.getDisplayAd()) {
				holder.word.setText("학습용");
			}
			break;
		case 0:
			holder.korean.setTextColor(Color.parseColor("#acacac"));
			holder.wordNumber.setText(" ");
			if (!GamePrefs.getDisplayAd()) {
				holder.word.setTextColor(Color.parseColor("#ffffff"));
			} else {
				holder.word.setTextColor(Color.parseColor("#acacac"));
				holder.word.setText("미구매");
			}
			break;
		default:
			return convertView;
		}
		
		// Reached only for numbers -2, -1 and 0; the title and check state are copied from the
		// entry so a recycled row shows this entry's values.
		holder.korean.setText(items.get(position).getTitle());
		holder.checkBox.setChecked(items.get(position).isChecked());
		
		return convertView;
	}

	
}
