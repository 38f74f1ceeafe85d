/*
 * Shows one room as a list row: an operator icon, four service icons and the room name. Both
 * constructors inflate the layout into this LinearLayout and look up the child views once, so
 * setInfo can redraw the same row for any RoomSimpleEntity.
 */
package com.valvanex.android.sale_help.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvanex.android.sale_help.R;
import com.valvanex.android.wz.entity.RoomSimpleEntity;

public class RoomView extends LinearLayout {

	private ImageView imageView1, check_phone, check_tv, check_tel, check_wlan;
	private TextView textView1;

	public RoomView(Context context) {
		super(context);
		init();
	}

	public RoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.wz_item_room_item,
				this);
		check_phone = (ImageView) findViewById(R.id.check_phone);
		check_tv = (ImageView) findViewById(R.id.check_tv);
		check_tel = (ImageView) findViewById(R.id.check_tel);
		check_wlan = (ImageView) findViewById(R.id.check_wlan);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		textView1 = (TextView) findViewById(R.id.textView1);
	}

	/**
	 * Sets every icon again on each call, so a reused row never keeps the state of its previous
	 * room. The first two operator strings share one icon and the third has its own. Any other
	 * value, null included, gets the empty icon.
	 */
	public void setInfo(RoomSimpleEntity item) {
		String operator = item.getOperator();
		if ("移动".equals(operator) || "联通".equals(operator)) {
			imageView1.setImageResource(R.drawable.wz_icon_tw);
		} else if ("电信".equals(operator)) {
			imageView1.setImageResource(R.drawable.wz_icon_dx);
		} else {
			imageView1.setImageResource(R.drawable.wz_icon_empty);
		}
		
		// Each service count lights its icon only when it is non-null and above zero. For example,
		// a total of 2 shows the on icon, while null or 0 shows the off icon.
		Integer tv = item.getTotalItv();
		if (tv != null && tv > 0) {
			check_tv.setImageResource(R.drawable.wz_icon_tv_on);
		} else {
			check_tv.setImageResource(R.drawable.wz_icon_tv_off);
		}

		Integer wlan = item.getTotalLan();
		if (wlan != null && wlan > 0) {
			check_wlan.setImageResource(R.drawable.wz_icon_wlan_on);
		} else {
			check_wlan.setImageResource(R.drawable.wz_icon_wlan_off);
		}
		
		Integer tel = item.getTotalTelphone();
		if (tel != null && tel > 0) {
			check_tel.setImageResource(R.drawable.wz_icon_tel_on);
		} else {
			check_tel.setImageResource(R.drawable.wz_icon_tel_off);
		}
		
		Integer phone = item.getTotalMobile();
		if (phone != null && phone > 0) {
			check_phone.setImageResource(R.drawable.wz_icon_phone_on);
		} else {
			check_phone.setImageResource(R.drawable.wz_icon_phone_off);
		}
		
		textView1.setText(item.getRoomName());
	}

}
