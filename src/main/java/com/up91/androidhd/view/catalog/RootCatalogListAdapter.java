/*
 * Turns a list of Catalog items into rows that show each name and a detail line. The detail line
 * fills the catalog_detail string with the done count, the new count and the correct percentage.
 * Rows are recycled through a ViewHolder kept as the view's tag.
 */
package com.up91.androidhd.view.catalog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.up91.androidhd.c1632.R;
import com.up91.androidhd.domain.Catalog;
import com.up91.common.android.view.adapter.SimpleListAdapter;

import java.util.List;

/**
 * 根目录列表：每行显示目录名和题量统计。
 */
public class RootCatalogListAdapter extends SimpleListAdapter<Catalog> {
	private String mDetailPattern;

	public RootCatalogListAdapter(Context context, List<Catalog> data) {
		super(context, data);
		// The pattern is read once, so getView does not look up the resource for every row.
		mDetailPattern = context.getResources().getString(R.string.catalog_detail);
	}

	private class ViewHolder {
		TextView tvTitle;
		TextView tvDetail;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Only new rows are inflated and searched for their child views; recycled rows reuse the
		// holder stored in their tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.level_one_listitem, null);
			vh = new ViewHolder();
			vh.tvTitle = (TextView) convertView.findViewById(R.id.tv_catalog_title);
			vh.tvDetail = (TextView) convertView.findViewById(R.id.level_one_lv_descp);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		Catalog catalog = getItem(position);
		vh.tvTitle.setText(catalog.getName());
		// The pattern takes three arguments in this order. The percentage is truncated to an int,
		// so 66.67 shows as 66.
		vh.tvDetail.setText(String.format(mDetailPattern, catalog.getDoneCount(),
				catalog.getNewCount(), (int) catalog.getCorrectInPercent()));
		return convertView;
	}
}
