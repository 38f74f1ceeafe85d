/*
 * Lays out the same three kinds of row as BuildingAdapter, but a room row holds a List of
 * RoomSimpleEntity shown in three fixed RoomView slots. The adapter itself is the click listener
 * for every slot. getView tags each slot with its row position, and onClick maps the clicked
 * slot's id to a list index. It then reads that row's list back through getItem and passes the
 * chosen room to OnItemClick. A list longer than three shows only its first three rooms.
 */
package com.valvanex.android.wz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valvanex.android.sale_help.R;
import com.valvanex.android.sale_help.widget.RoomView;
import com.valvanex.android.wz.entity.RoomSimpleEntity;
import com.valvanex.android.wz.entity.UnitEntity;

import java.util.List;

public class BuildingAdapterBack extends ArrayAdapter<Object> implements View.OnClickListener {

	public final int viewTypeUtil = 0;
	public final int viewTypeFloor = 1;
	public final int viewTypeRoom = 2;

	private OnItemClick onItemClick;

	/**
	 * Callback that receives the single room tapped within a row.
	 */
	public interface OnItemClick {
		void onItemClick(RoomSimpleEntity building);
	}

	public BuildingAdapterBack(Context context, OnItemClick onItemClick) {
		super(context, 0);
		// onClick calls this callback directly, so a non-null callback is needed whenever slots
		// can be tapped.
		this.onItemClick = onItemClick;
	}

	@Override
	public int getViewTypeCount() {
		// This count must equal the number of distinct values from getItemViewType, or recycled
		// views could come back with the wrong layout.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		Object item = getItem(position);
		// Every item that is not a UnitEntity or a String is treated as a room row, and getView
		// casts it to a List of RoomSimpleEntity.
		if (item instanceof UnitEntity) {
			return viewTypeUtil;
		} else if (item instanceof String) {
			return viewTypeFloor;
		} else {
			return viewTypeRoom;
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		Object item = getItem(position);

		switch (type) {
			case viewTypeUtil:
				if (convertView == null) {
					// Recycling keeps view types apart, so an existing convertView here already
					// uses the unit layout.
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.wz_item_unit, null);
				}
				TextView textView1 = (TextView) convertView.findViewById(R.id.textView1);
				TextView textView2 = (TextView) convertView.findViewById(R.id.textView2);

				UnitEntity utilEntity = (UnitEntity) item;

				textView1.setText(utilEntity.getTitle());
				textView2.setText("单元名称：" + utilEntity.getUtilName());

				break;
			case viewTypeFloor:
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.wz_item_floor, null);
				}
				TextView floorName = (TextView) convertView.findViewById(R.id.floorName);
				floorName.setText((String) item);
				break;
			default:
				// The slot views are found and their listeners set only once per inflated row;
				// each later bind changes only tags, content and visibility.
				BuildingAdapterBack.ViewHolder3 viewHolder3 = null;
				if (convertView == null) {
					viewHolder3 = new BuildingAdapterBack.ViewHolder3();
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.wz_item_rooms, null);

					viewHolder3.room1 = (RoomView) convertView.findViewById(R.id.room1);
					viewHolder3.room2 = (RoomView) convertView.findViewById(R.id.room2);
					viewHolder3.room3 = (RoomView) convertView.findViewById(R.id.room3);

					viewHolder3.room1.setOnClickListener(this);
					viewHolder3.room2.setOnClickListener(this);
					viewHolder3.room3.setOnClickListener(this);
					convertView.setTag(viewHolder3);
				} else {
					viewHolder3 = (BuildingAdapterBack.ViewHolder3) convertView.getTag();
				}
				// The position tags are refreshed on every bind because a recycled row may now
				// stand for a different position, and onClick depends on them to find the right
				// list.
				viewHolder3.room1.setTag(position);
				viewHolder3.room2.setTag(position);
				viewHolder3.room3.setTag(position);
				List<RoomSimpleEntity> buildings = (List<RoomSimpleEntity>) item;
				if (buildings != null) {
					int size = buildings.size();
					// The list size decides how many slots are shown. For example, 2 rooms fill
					// room1 and room2 and hide room3, while 5 rooms reach the default case and
					// show indices 0 to 2. Hiding the unused slots matters because a recycled row
					// may still display rooms from a longer list.
					switch (size) {
						case 0:
							viewHolder3.room1.setVisibility(View.GONE);
							viewHolder3.room2.setVisibility(View.GONE);
							viewHolder3.room3.setVisibility(View.GONE);
							break;
						case 1:
							viewHolder3.room1.setInfo(buildings.get(0));
							viewHolder3.room1.setVisibility(View.VISIBLE);
							viewHolder3.room2.setVisibility(View.GONE);
							viewHolder3.room3.setVisibility(View.GONE);
							break;
						case 2:
							viewHolder3.room1.setInfo(buildings.get(0));
							viewHolder3.room2.setInfo(buildings.get(1));
							viewHolder3.room1.setVisibility(View.VISIBLE);
							viewHolder3.room2.setVisibility(View.VISIBLE);
							viewHolder3.room3.setVisibility(View.GONE);
							break;
						default:
							viewHolder3.room1.setInfo(buildings.get(0));
							viewHolder3.room2.setInfo(buildings.get(1));
							viewHolder3.room3.setInfo(buildings.get(2));
							viewHolder3.room1.setVisibility(View.VISIBLE);
							viewHolder3.room2.setVisibility(View.VISIBLE);
							viewHolder3.room3.setVisibility(View.VISIBLE);
					}
				}
				break;
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Only the three slots are given this listener in getView, so one of the cases below
		// always replaces the -1.
		int index = -1;
		switch (v.getId()) {
			case R.id.room1:
				index = 0;
				break;
			case R.id.room2:
				index = 1;
				break;
			case R.id.room3:
				index = 2;
				break;
		}
		// The tag holds the row position set in getView. For example, tapping room2 in row 7
		// resolves to getItem(7).get(1). Hidden slots are GONE and cannot be tapped, so the index
		// stays within the list size.
		Integer pos = (Integer) v.getTag();
		List<RoomSimpleEntity> item = (List<RoomSimpleEntity>) getItem(pos);
		RoomSimpleEntity building = item.get(index);
		onItemClick.onItemClick(building);
	}

	public static class ViewHolder1 {
		TextView textView1;
		TextView textView2;
	}

	public static class ViewHolder2 {
		TextView floorName;
	}

	public static class ViewHolder3 {
		RoomView room1;
		RoomView room2;
		RoomView room3;
	}
}
