/*
 * Flattens a building into one ListView with three kinds of row, chosen by the class of each item.
 * UnitEntity items become header rows, String items become floor rows, and every other item is
 * treated as a Set of RoomSimpleEntity. Each such Set is laid out in a nested GridView fed by a
 * RoomAdapter. The listener passed to the constructor is attached to every grid, so a tap on a
 * single room reaches it with the grid as the parent. Callers fill this adapter with the mixed
 * objects through ArrayAdapter's add methods.
 */
package com.valvanex.android.wz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.leaf.library.util.AdapterUtil;
import com.valvanex.android.sale_help.R;
import com.valvanex.android.wz.entity.RoomSimpleEntity;
import com.valvanex.android.wz.entity.UnitEntity;

import java.util.Set;

public class BuildingAdapter extends ArrayAdapter<Object> {

	public final int viewTypeUtil = 0;
	public final int viewTypeFloor = 1;
	public final int viewTypeRoom = 2;

	/**
	 * This listener may be null; in that case the grids get no item click listener.
	 */
	private AdapterView.OnItemClickListener onItemClickListener;

	public BuildingAdapter(Context context, AdapterView.OnItemClickListener onItemClickListener) {
		super(context, 0);
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only room rows are enabled, so header and floor rows ignore taps and show no selection
		// highlight.
		return getItemViewType(position) == viewTypeRoom ? true : false;
	}

	@Override
	public int getViewTypeCount() {
		// This count must match the three values returned by getItemViewType, so that ListView
		// only hands back a recycled view of the same kind.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// Any item that is neither a UnitEntity nor a String falls through to the room type, so it
		// must be a Set of RoomSimpleEntity for the cast in getView.
		Object item = getItem(position);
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
				// The view-type contract guarantees that a recycled view already has this layout.
				// No holder is stored for this kind, so the child views are looked up again on
				// every bind.
				if (convertView == null) {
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
				BuildingAdapter.ViewHolder3 viewHolder3 = null;
				// The grid and its RoomAdapter are created once per row view and kept in the tag;
				// later binds only replace the grid's data.
				if (convertView == null) {
					viewHolder3 = new BuildingAdapter.ViewHolder3();
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.wz_item_rooms2, null);

					viewHolder3.gridView1 = (GridView) convertView.findViewById(R.id.gridView1);
					viewHolder3.gridView1.setAdapter(new RoomAdapter(getContext()));
					if (onItemClickListener != null) {
						viewHolder3.gridView1.setOnItemClickListener(onItemClickListener);
					}
					convertView.setTag(viewHolder3);
				} else {
					viewHolder3 = (BuildingAdapter.ViewHolder3) convertView.getTag();
				}

				RoomAdapter adapter = (RoomAdapter) viewHolder3.gridView1.getAdapter();
				// Clearing first stops a recycled grid from keeping rooms from the row it showed
				// before; notifyDataSetChanged then redraws the cells.
				adapter.clear();
				AdapterUtil.addAll(adapter, (Set<RoomSimpleEntity>) item);
				adapter.notifyDataSetChanged();

				break;
		}
		return convertView;
	}

	public static class ViewHolder1 {
		TextView textView1;
		TextView textView2;
	}

	public static class ViewHolder2 {
		TextView floorName;
	}

	public static class ViewHolder3 {
		GridView gridView1;
	}
}
