/*
 * Draws catalog rows for non-root levels: title, a detail line of done, new and correct-percent
 * counts, the total for the current scope, and an icon showing whether the catalog has children. A
 * row with a zero scope count is disabled: it uses the normal text colour and hides the icon, and
 * the ListView ignores taps on it. Rows are recycled through a ViewHolder stored as the row view's
 * tag.
 */
package com.up91.androidhd.view.catalog;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.up91.androidhd.c1632.R;
import com.up91.androidhd.domain.Catalog;
import com.up91.common.android.view.adapter.SimpleListAdapter;

import java.util.List;

public class NonRootCatalogListAdapter extends SimpleListAdapter<Catalog> {
	private Resources mRes;
	/**
	 * Both patterns are read once; the detail pattern takes three numbers and the total pattern
	 * takes one.
	 */
	private String mDetailPattern;
	private String mTotalByScopePattern;

	public NonRootCatalogListAdapter(Context context, List<Catalog> data) {
		super(context, data);

		mRes = context.getResources();
		mDetailPattern = mRes.getString(R.string.catalog_detail);
		mTotalByScopePattern = mRes.getString(R.string.catalog_total_count);
	}

	private class ViewHolder {
		TextView tvTitle;
		TextView tvDetail;
		TextView tvTotalByScope;
		ImageView ivHasChildren;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// A holder is made only for a freshly inflated row; a recycled convertView already carries
		// one as its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.level_two_listitem, null);

			vh = new ViewHolder();
			vh.tvTitle = (TextView) convertView.findViewById(R.id.level_two_list_item_title);
			vh.tvDetail = (TextView) convertView.findViewById(R.id.level_two_list_item_detail);
			vh.tvTotalByScope = (TextView) convertView.findViewById(R.id.level_two_list_item_amount);
			vh.ivHasChildren = (ImageView) convertView
					.findViewById(R.id.level_two_list_item_section);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		Catalog catalog = getItem(position);

		// Both branches set every colour and the icon visibility, because a recycled row may come
		// from a row in the other state.
		if (isEnabled(position)) {
			vh.tvTitle.setTextColor(mRes.getColor(R.color.head_radio_item));
			vh.tvDetail.setTextColor(mRes.getColor(R.color.head_time));
			vh.tvTotalByScope.setTextColor(mRes.getColor(R.color.head_title));
			vh.ivHasChildren.setVisibility(View.VISIBLE);
		} else {
			vh.tvTitle.setTextColor(mRes.getColor(R.color.text_nomal));
			vh.tvDetail.setTextColor(mRes.getColor(R.color.text_nomal));
			vh.tvTotalByScope.setTextColor(mRes.getColor(R.color.text_nomal));
			vh.ivHasChildren.setVisibility(View.INVISIBLE);
		}

		String title = catalog.getName();
		vh.tvTitle.setText(title);

		// The percentage is cast to int, which drops the fraction: 87.9 shows as 87.
		vh.tvDetail.setText(String.format(mDetailPattern, catalog.getDoneCount(),
				catalog.getNewCount(), (int) catalog.getCorrectInPercent()));

		vh.tvTotalByScope.setText(String.format(mTotalByScopePattern,
				catalog.getTotleCountByScope()));

		int sectionImage = catalog.hasChildren() ? R.drawable.is_section
				: R.drawable.is_no_section;
		vh.ivHasChildren.setBackgroundResource(sectionImage);

		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		Catalog item = getItem(position);
		// Example: a catalog with 0 questions in the current scope returns false, so its row is
		// greyed out and onListItemClick never receives it.
		return item.getTotleCountByScope() > 0;
	}
}
