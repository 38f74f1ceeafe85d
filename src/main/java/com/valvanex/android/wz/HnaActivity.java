/*
 * Takes the user down four nested levels, xf, wg, wgdy and ly, each picked in SelectActivity, and
 * then opens BuildingActivity for the chosen ly. Each pick sends SelectActivity a SearchEntity
 * holding all the levels above it. A level's button alerts instead of opening until the level
 * above is set. Changing a higher level clears every level below it, so the final search never
 * pairs a building with a parent it was not picked under.
 */
package com.valvanex.android.wz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.valvanex.android.sale_help.R;
import com.valvanex.android.sale_help.common.ShActivity;
import com.valvanex.android.wz.entity.OrgEntity;
import com.valvanex.android.wz.entity.SearchEntity;

public class HnaActivity extends ShActivity implements OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wz_activity_hna);
		setCommonCustomerActionBar();
		
		findViewById(R.id.xfBtn).setOnClickListener(this);
		findViewById(R.id.wgBtn).setOnClickListener(this);
		findViewById(R.id.wgdyBtn).setOnClickListener(this);
		findViewById(R.id.lyBtn).setOnClickListener(this);
		findViewById(R.id.searchBtn).setOnClickListener(this);
		
		xfText = (TextView) findViewById(R.id.xfText);
		wgText = (TextView) findViewById(R.id.wgText);
		wgdyText = (TextView) findViewById(R.id.wgdyText);
		lyText = (TextView) findViewById(R.id.lyText);
	}
	
	/**
	 * Request codes that route each SelectActivity result back to the level it fills; they must
	 * stay distinct.
	 */
	final private int request_xf = 1;
	final private int request_wg = 2;
	final private int request_wgdy = 3;
	final private int request_ly = 4;
	
	private TextView xfText, wgText, wgdyText, lyText;
	private OrgEntity xf, wg, wgdy, ly;

	@Override
	public void onClick(View v) {
		// Example: tapping wgBtn while xf is null only shows an alert. Once xf is set,
		// SelectActivity gets new SearchEntity(xf), and its result returns under request_wg.
		switch (v.getId()) {
		case R.id.xfBtn:
			startActivityForResult(new Intent(this, SelectActivity.class)
					.putExtra("SEARCH", new SearchEntity()), 
					request_xf);
			break;
		case R.id.wgBtn:
			if (xf == null) {
				alert("请先选择县分");
				return;
			}
			startActivityForResult(new Intent(this, SelectActivity.class)
					.putExtra("SEARCH", new SearchEntity(xf)), 
					request_wg);
			break;
		case R.id.wgdyBtn:
			if (wg == null) {
				alert("请先选择网格");
				return;
			}
			startActivityForResult(new Intent(this, SelectActivity.class)
					.putExtra("SEARCH", new SearchEntity(xf, wg)), 
					request_wgdy);
			break;
		case R.id.lyBtn:
			if (wgdy == null) {
				alert("请先选择网格单元");
				return;
			}
			startActivityForResult(new Intent(this, SelectActivity.class)
					.putExtra("SEARCH", new SearchEntity(xf, wg, wgdy)), 
					request_ly);
			break;
		case R.id.searchBtn:
			if (ly == null) {
				alert("请先选择楼宇");
				return;
			}
			startActivity(new Intent(this, BuildingActivity.class)
					.putExtra("SEARCH", new SearchEntity(xf, wg, wgdy, ly)));
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick, meaning any result other than RESULT_OK, changes nothing.
		switch (resultCode) {
		case Activity.RESULT_OK:
			OrgEntity orgEntity = (OrgEntity) data.getSerializableExtra("RESULT");
			switch (requestCode) {
			case request_xf:
				// When OrgEntity.equals reports a different value, wg, wgdy and ly and their texts
				// are wiped. Picking the same xf again keeps them. On the first pick the lower
				// levels are still empty, so the reset changes nothing visible.
				if (!orgEntity.equals(xf)) { // 改变了县分 后面都重置
					wg = null;
					wgdy = null;
					ly = null;
					wgText.setText("");
					wgdyText.setText("");
					lyText.setText("");
				}

				xf = orgEntity;
				xfText.setText(xf.getName());
				break;
			case request_wg:
				if (!orgEntity.equals(wg)) {
					wgdy = null;
					ly = null;
					wgdyText.setText("");
					lyText.setText("");
				}
				
				wg = orgEntity;
				wgText.setText(wg.getName());
				break;
			case request_wgdy:
				if (!orgEntity.equals(wgdy)) {
					ly = null;
					lyText.setText("");
				}
				
				wgdy = orgEntity;
				wgdyText.setText(wgdy.getName());
				break;
			// ly has no level below it, so it is simply replaced.
			case request_ly:
				ly = orgEntity;
				lyText.setText(ly.getName());
				break;
			}
			break;

		default:
			break;
		}
	}

}
