/*
 * Binds each RoomSimpleEntity into a grid cell made of an operator icon, four on/off service icons
 * and the room name. The cell views are cached in a ViewHolder stored as the view's tag.
 * BuildingAdapter's nested grids clear and refill this adapter for each row they show.
 */
package com.valvanex.android.wz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvanex.android.sale_help.R;
import com.valvanex.android.wz.entity.RoomSimpleEntity;

public class RoomAdapter extends ArrayAdapter<RoomSimpleEntity> {

	public RoomAdapter(Context context) {
		super(context, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RoomAdapter.ViewHolder viewHolder = null;
		// A new cell inflates its layout and caches all six child views; a recycled cell reuses
		// the holder from its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.wz_item_room, null);

			viewHolder.check_phone = (ImageView) convertView.findViewById(R.id.check_phone);
			viewHolder.check_tv = (ImageView) convertView.findViewById(R.id.check_tv);
			viewHolder.check_tel = (ImageView) convertView.findViewById(R.id.check_tel);
			viewHolder.check_wlan = (ImageView) convertView.findViewById(R.id.check_wlan);
			viewHolder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
			viewHolder.textView1 = (TextView) convertView.findViewById(R.id.textView1);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (RoomAdapter.ViewHolder) convertView.getTag();
		}

		RoomSimpleEntity item = getItem(position);

		// The operator is compared with equals on the literal strings, so null or any other text
		// gets the empty icon. The first two literals share one icon, and the third has its own.
		String operator = item.getOperator();

		if ("移动".equals(operator) || "联通".equals(operator)) {
			viewHolder.imageView1.setImageResource(R.drawable.wz_icon_tw);
		} else if ("电信".equals(operator)) {
			viewHolder.imageView1.setImageResource(R.drawable.wz_icon_dx);
		} else {
			viewHolder.imageView1.setImageResource(R.drawable.wz_icon_empty);
		}

		// Each total counts as on only when it is non-null and positive; null, zero and negative
		// values show the off icon. For example, a getTotalItv() of 0 shows tv_off.
		Integer tv = item.getTotalItv();
		if (tv != null && tv > 0) {
			viewHolder.check_tv.setImageResource(R.drawable.wz_icon_tv_on);
		} else {
			viewHolder.check_tv.setImageResource(R.drawable.wz_icon_tv_off);
		}

		// The LAN total drives the wlan icon, and further down the telephone total drives
		// check_tel and the mobile total drives check_phone.
		Integer wlan = item.getTotalLan();
		if (wlan != null && wlan > 0) {
			viewHolder.check_wlan.setImageResource(R.drawable.wz_icon_wlan_on);
		} else {
			viewHolder.check_wlan.setImageResource(R.drawable.wz_icon_wlan_off);
		}

		Integer tel = item.getTotalTelphone();
		if (tel != null && tel > 0) {
			viewHolder.check_tel.setImageResource(R.drawable.wz_icon_tel_on);
		} else {
			viewHolder.check_tel.setImageResource(R.drawable.wz_icon_tel_off);
		}

		Integer phone = item.getTotalMobile();
		if (phone != null && phone > 0) {
			viewHolder.check_phone.setImageResource(R.drawable.wz_icon_phone_on);
		} else {
			viewHolder.check_phone.setImageResource(R.drawable.wz_icon_phone_off);
		}

		// Every branch above sets an image, so a recycled cell never keeps icons from the room it
		// showed before.
		viewHolder.textView1.setText(item.getRoomName());

		return convertView;
	}

	public static class ViewHolder {
		ImageView check_phone;
		ImageView check_tv;
		ImageView check_tel;
		ImageView check_wlan;
		ImageView imageView1;
		TextView textView1;
	}
}
