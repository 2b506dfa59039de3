/*
 * Supplies list rows from a list of ResultItem, each row showing the rank with a trailing dot, the
 * name and the classic score. The list is kept in its own field rather than passed to
 * ArrayAdapter, so getCount and getView both read items directly.
 */
package com.welrerel.jq;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class ResultItemAdapter extends ArrayAdapter<ResultItem>   {

	private Context context;
	private List<ResultItem> items;
	private TextToSpeech mTts;
	
	public ResultItemAdapter(Context context, int textViewResourceId,List<ResultItem> items) {
		super(context, textViewResourceId);
		this.items = items;
		this.context=context;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The row layout is inflated only when no recycled view is given; a recycled row is
			// filled again below.
			v = vi.inflate(R.layout.row, null);
		}
		ResultItem item = items.get(position);
		if (item != null) {
			TextView rankText = (TextView) v.findViewById(R.id.rirank);
			TextView riname=(TextView) v.findViewById(R.id.riname);
			TextView ricscore=(TextView) v.findViewById(R.id.ricscore);

			rankText.setText(item.getRank() + ".");
			
			riname.setText(item.getName());
			ricscore.setText(item.getClassicScore());
		}
		return v;
	}

	/**
	 * @return the items
	 */
	public List<ResultItem> getItems() {
		return items;
	}

	@Override
	public int getCount() {
		// Needed because the superclass holds no items of its own.
		return items.size();
	}


}
