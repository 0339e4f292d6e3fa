/*
 * Turns a list of names into rows. The count and the items come straight from the list it was
 * given, and each row's id is its position.
 */
package com.zenrira.wifilist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landetro.myeoecca.R;

import java.util.ArrayList;

/**
 * 扫描到的wifi列表，每行一个名字
 */
public class WifiListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<String> names;

	public WifiListAdapter(Context context, ArrayList<String> names) {
		this.mContext = context;
		this.names = names;
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates a row only when there is none to recycle; a reused row just has its text
			// replaced, so stale text can't remain.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.videolist, parent, false);
		}
		((TextView) convertView.findViewById(R.id.video_selectName)).setText(names.get(position));
		return convertView;
	}
}
