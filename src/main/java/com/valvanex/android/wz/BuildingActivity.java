/*
 * Lists the rooms of one building chosen on the search screen. onCreate reads the SearchEntity
 * passed as "SEARCH" and wires the list. onResume then queries the building through
 * BuildingSupport each time the screen comes back, so a record saved in RoomActivity appears on
 * return. The reply map gives the title under "buildName" and the rows under "body".
 */
package com.valvanex.android.wz;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.leaf.library.util.AdapterUtil;
import com.leaf.library.widget.LoadingView;
import com.valvanex.android.base.Response;
import com.valvanex.android.sale_help.R;
import com.valvanex.android.sale_help.common.CommonCallback;
import com.valvanex.android.sale_help.common.ShActivity;
import com.valvanex.android.sale_help.constants.RequestEnum;
import com.valvanex.android.wz.adapter.BuildingAdapter;
import com.valvanex.android.wz.entity.RoomSimpleEntity;
import com.valvanex.android.wz.entity.SearchEntity;
import com.valvanex.android.wz.support.BuildingSupport;

import java.util.List;
import java.util.Map;

/* 楼宇房间列表
 */
public class BuildingActivity extends ShActivity {

	private TextView titleText;
	private SearchEntity searchParams;
	private BuildingAdapter adapter;
	private LoadingView loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wz_activity_building);

		View actionBar = setCommonCustomerActionBar();
		titleText = (TextView) actionBar.findViewById(R.id.titleText);
		loadingView = (LoadingView) findViewById(R.id.loadingView);
		loadingView.showLoading();
		
		ListView listView1 = (ListView) findViewById(R.id.listView1);
		adapter = new BuildingAdapter(this, new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list can hold objects other than rooms; only a RoomSimpleEntity row opens
				// RoomActivity, which gets it as the "ROOM" extra.
				Object item = parent.getItemAtPosition(position);
				if (item instanceof RoomSimpleEntity) { // 房间信息
					startActivity(new Intent(BuildingActivity.this, RoomActivity.class).
							putExtra("ROOM", (RoomSimpleEntity) item));
				}
			}
		});
		listView1.setAdapter(adapter);

		// Read in onCreate so it is ready before onResume, the first place it is used.
		searchParams = (SearchEntity) getIntent().getSerializableExtra("SEARCH");
	}
	
	@Override
	protected void onResume() {
		doSearch();
		super.onResume();
	}

	/**
	 * Clears the adapter before adding the reply, so repeated resumes do not stack duplicate rows.
	 * A null body leaves the list empty.
	 */
	private void doSearch() {
		new BuildingSupport(this, new Handler(new CommonCallback<Map<String, Object>>(this) {
			@Override
			public void onSuccess(RequestEnum request, String msg, Map<String, Object> body) {
				loadingView.stopLoading();
				if (body != null) {
					String buildName = (String) body.get("buildName");
					titleText.setText(buildName);

					@SuppressWarnings("unchecked")
					List<Object> datas = (List<Object>) body.get("body");

					adapter.clear();
					AdapterUtil.addAll(adapter, datas);
					adapter.notifyDataSetChanged();
				} else {
					adapter.clear();
				}
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onFail(RequestEnum request, Response response) {
				// Leaves the current rows in place and shows the server message in the loading
				// view.
				loadingView.showLoadFail(response.getMsg(), false);
			}
		})).asyncQueryBuilding(RequestEnum.WZ_QUERYBUILDING, searchParams);
	}

}
