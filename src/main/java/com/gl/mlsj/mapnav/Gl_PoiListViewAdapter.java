/*
 * Adapts a list of POI search results to rows, each showing the item's title, latitude, longitude
 * and snippet. It keeps the caller's list object and indexes it by position.
 */
package com.gl.mlsj.mapnav;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.gl.mlsj.R;

import java.util.List;

/**
 * 地点搜索结果：每行填名称、纬度、经度和详细地址，点选时由Gl_PoiSearch读回
 */
public class Gl_PoiListViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<PoiItem> list;

	public Gl_PoiListViewAdapter(Context c, List<PoiItem> l) {
		mInflater = LayoutInflater.from(c);
		list = l;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused, and every field is rewritten below, so a recycled row shows nothing of
		// its previous item.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.gl_poisearch_item, null);
		}
		// The coordinates are written below as plain double text, so 39.9 becomes "39.9".
		PoiItem item = list.get(position);
		((TextView) convertView.findViewById(R.id.poititle)).setText(item.getTitle());
		((TextView) convertView.findViewById(R.id.vlatitudes)).setText(item.getLatLonPoint().getLatitude() + "");
		((TextView) convertView.findViewById(R.id.vlongitudes)).setText(item.getLatLonPoint().getLongitude() + "");
		((TextView) convertView.findViewById(R.id.fullnameAddress)).setText(item.getSnippet());
		return convertView;
	}
}
