/*
 * Lists the OrgEntity choices for one level and returns the tapped one to the caller. The caller's
 * SearchEntity under "SEARCH" is turned into request parameters, and the last stored local user's
 * account is added as "staffCode" before WZ_QUERYORG is posted. HnaActivity passes a SearchEntity
 * with more levels filled for each deeper pick, so this one screen serves every level.
 */
package com.valvanex.android.wz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.leaf.library.http.HttpHelper;
import com.leaf.library.util.AdapterUtil;
import com.leaf.library.widget.LoadingView;
import com.valvanex.android.base.BaseSupport;
import com.valvanex.android.base.Response;
import com.valvanex.android.sale_help.R;
import com.valvanex.android.sale_help.common.CommonCallback;
import com.valvanex.android.sale_help.common.ShActivity;
import com.valvanex.android.sale_help.constants.RequestEnum;
import com.valvanex.android.sale_help.dao.LocalUserDao;
import com.valvanex.android.sale_help.domain.LocalUserDomain;
import com.valvanex.android.wz.entity.OrgEntity;
import com.valvanex.android.wz.entity.SearchEntity;

import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/* 用于查询县分、网格等信息的通用Activity
 * 查询出的OrgEntity按升序排列后显示，选中项作为结果返回
 */
public class SelectActivity extends ShActivity implements OnItemClickListener {

	private ArrayAdapter<OrgEntity> adapter; // 通用Adapter即可
	private LoadingView loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wz_activity_select);
		setCommonCustomerActionBar();
		loadingView = (LoadingView) findViewById(R.id.loadingView);
		loadingView.showLoading();
		
		ListView listView1 = (ListView) findViewById(R.id.listView1);
		// The built-in one-line row shows each item through its toString().
		adapter = new ArrayAdapter<OrgEntity>(this, android.R.layout.simple_list_item_1);
		listView1.setAdapter(adapter);
		listView1.setOnItemClickListener(this);
		
		// 开始发起请求获取数据
		SearchEntity searchParams = (SearchEntity) getIntent().getSerializableExtra("SEARCH");
		
		List<NameValuePair> params = HttpHelper.getParamFromBean(searchParams, null);
		
		LocalUserDao dao = new LocalUserDao();
		LocalUserDomain lastUser = dao.getLastUser();
		String account = lastUser.getAccount();
		params.add(new BasicNameValuePair("staffCode", account));
		new BaseSupport(this, new Handler(new CommonCallback<List<OrgEntity>>(this) {
			@Override
			public void onSuccess(RequestEnum request, String msg, List<OrgEntity> body) {
				loadingView.stopLoading();
				// A null or empty reply stops the spinner and leaves the list blank with no
				// message. Sorting uses OrgEntity's own ordering, so rows appear in that order.
				if (body != null && body.size() > 0) {
					Collections.sort(body);
					AdapterUtil.addAll(adapter, body);
					adapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void onFail(RequestEnum request, Response response) {
				// Replaces the spinner with the server message; no result is returned until an
				// item is tapped.
				loadingView.showLoadFail(response.getMsg(), false);
			}
		})).doAsyncPost(RequestEnum.WZ_QUERYORG, params, OrgEntity.class);
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Returns the tapped entity as "RESULT" with RESULT_OK. Leaving with back sends no OK
		// result, which HnaActivity treats as no change.
		OrgEntity item = (OrgEntity) parent.getItemAtPosition(position);
		
		Intent data = new Intent().putExtra("RESULT", item);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

}
