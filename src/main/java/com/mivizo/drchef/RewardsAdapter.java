/*
 * Binds a list of RewardsSearch items to a ListView, giving each item one row_reward row that
 * shows its reason, points and two date strings. getView reuses recycled rows through a ViewHolder
 * kept in the row's tag, so the four TextViews are looked up once per inflated row and not on
 * every bind. Item ids are simply positions.
 */
package com.mivizo.drchef;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class RewardsAdapter extends BaseAdapter {
	/**
	 * Being static, this list is shared by every RewardsAdapter instance, and each constructor
	 * call replaces it.
	 */
	private static ArrayList<RewardsSearch> searchArrayList;
	private LayoutInflater mInflater;
	private Context ctx;

	RewardsAdapter(Context context, ArrayList<RewardsSearch> results) {
		ctx = context;
		searchArrayList = results;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return searchArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return searchArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids are not stable across refills of the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A null convertView means no row is available for reuse, so one is inflated and its
		// holder is attached through the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_reward, parent, false);

			holder = new ViewHolder();
			holder.tv_Reward_Reason = (TextView) convertView.findViewById(R.id.tv_Reward_Reason);
			holder.tv_Reward_Points = (TextView) convertView.findViewById(R.id.tv_Reward_Points);
			holder.tv_Rewarded_On = (TextView) convertView.findViewById(R.id.tv_Rewarded_On);
			holder.tv_Expiry_On = (TextView) convertView.findViewById(R.id.tv_Expiry_On);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_Reward_Reason.setText(searchArrayList.get(position).getReason_Desc());
		// Converted to text because setText with an int argument would be treated as a string
		// resource id.
		holder.tv_Reward_Points.setText(String.valueOf(searchArrayList.get(position).getReward_Points()));
		holder.tv_Rewarded_On.setText(searchArrayList.get(position).getRewarded_DateTime());
		holder.tv_Expiry_On.setText(searchArrayList.get(position).getExpiry_DateTime());

		return convertView;
	}

	static class ViewHolder {
		TextView tv_Reward_Reason;
		TextView tv_Reward_Points;
		TextView tv_Rewarded_On;
		TextView tv_Expiry_On;
	}
}
