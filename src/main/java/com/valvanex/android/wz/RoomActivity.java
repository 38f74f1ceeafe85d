/*
 * Edits the service and contact record of one room. onCreate takes the RoomSimpleEntity passed as
 * "ROOM", and initRoomInfo fetches its stored TwInfo and UserInfo, creating blank ones from the
 * room's codes when none come back. setInfo copies both into the form. On submit, getTwInfo and
 * getUserInfo write the edited form back into the same two objects, which doSubmit sends as JSON.
 * twInfo and userInfo are shared by all these steps and are set only when the query succeeds.
 */
package com.valvanex.android.wz;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.leaf.library.fragment.DatePickDialogFragment;
import com.leaf.library.fragment.DatePickDialogFragment.OnDatePicked;
import com.leaf.library.http.HttpHelper;
import com.leaf.library.util.CommonUtil;
import com.valvanex.android.base.BaseSupport;
import com.valvanex.android.base.Response;
import com.valvanex.android.sale_help.R;
import com.valvanex.android.sale_help.common.CommonCallback;
import com.valvanex.android.sale_help.common.ShActivity;
import com.valvanex.android.sale_help.constants.RequestEnum;
import com.valvanex.android.wz.entity.RoomInfosEntity;
import com.valvanex.android.wz.entity.RoomSimpleEntity;
import com.valvanex.android.wz.entity.TwInfo;
import com.valvanex.android.wz.entity.UserInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/* 房间信息查看与提交
 */
public class RoomActivity extends ShActivity implements OnClickListener {

	/**
	 * The room passed in; its gridUtil, building, util and room values key both the query and any
	 * newly created record.
	 */
	private RoomSimpleEntity room;
	private UserInfo userInfo;
	private TwInfo twInfo;
	private BaseSupport support;
	private TextView yysTeext;
	/**
	 * Request code for the operator picker, which returns a plain string.
	 */
	private final int REQUEST_YYS = 1;
	private EditText khmcText, tcText, ywhmText, cplxText, kdslText, twtcText,
	yxfText, yhyxText, lxrTeext, lxdhText;
	private TextView dqsjText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wz_activity_room);
		setCommonCustomerActionBar();
		khmcText = (EditText) findViewById(R.id.khmcText);
		tcText = (EditText) findViewById(R.id.tcText);
		ywhmText = (EditText) findViewById(R.id.ywhmText);
		yysTeext = (TextView) findViewById(R.id.yysTeext);
		cplxText = (EditText) findViewById(R.id.cplxText);
		kdslText = (EditText) findViewById(R.id.kdslText);
		twtcText = (EditText) findViewById(R.id.twtcText);
		yxfText = (EditText) findViewById(R.id.yxfText);
		dqsjText = (TextView) findViewById(R.id.dqsjText);
		yhyxText = (EditText) findViewById(R.id.yhyxText);
		lxrTeext = (EditText) findViewById(R.id.lxrTeext);
		lxdhText = (EditText) findViewById(R.id.lxdhText);

		room = (RoomSimpleEntity) getIntent().getSerializableExtra("ROOM");
		TextView roomNameText = (TextView) findViewById(R.id.roomNameText);
		roomNameText.setText(room.getRoomName());
		
		yysTeext.setText(room.getOperator());
		// With no key listener the operator field cannot be typed into; it changes only through
		// the picker opened by yysRow.
		yysTeext.setKeyListener(null);
		findViewById(R.id.yysRow).setOnClickListener(this);
		findViewById(R.id.submitBtn).setOnClickListener(this);
		findViewById(R.id.dqsjRow).setOnClickListener(this);
		
		// One dialog instance is reused for every pick, and the picked date is written straight
		// into dqsjText.
		datePickDialogFragment = new DatePickDialogFragment();
		datePickDialogFragment.setOnDatePicked(new OnDatePicked() {
			@Override
			public void onDatePicked(String tag, String date) {
				dqsjText.setText(date);
			}
		});
		
		initRoomInfo();
	}

	private void initRoomInfo() {

		// The support and its callback are created once and reused if initRoomInfo runs again.
		if (support == null) {
			support = new BaseSupport(this, new Handler(
					new CommonCallback<RoomInfosEntity>(this) {

						@Override
						public void onCallback(RequestEnum request,
								Response response) {
							// Closes the loading dialog on success and on failure, before the
							// shared callback dispatches the reply.
							dismissLoading();
							super.onCallback(request, response);
						}

						@Override
						public void onSuccess(RequestEnum request, String msg,
								RoomInfosEntity body) {
							if (body != null) {
								// Only the first entry of each list is used; a missing or empty
								// list leaves the field unchanged.
								List<TwInfo> twInfos = body.getTwInfo();
								if (twInfos != null && twInfos.size() > 0) {
									twInfo = twInfos.get(0);
								}

								List<UserInfo> userInfos = body.getUserInfo();
								if (userInfos != null && userInfos.size() > 0) {
									userInfo = userInfos.get(0);
								}
							}

							// Without a stored record, new objects carrying the room's codes are
							// built, so getTwInfo and getUserInfo still have something to fill.
							// Room and unit numbers become strings by concatenation.
							if (twInfo == null) {
								twInfo = new TwInfo();
								twInfo.setGridCode(room.getGridUtil());
								twInfo.setBulidCode(room.getBuilding());
								twInfo.setRoomCode("" + room.getRoom());
								twInfo.setUnitCode("" + room.getUtil());
								twInfo.setOperator(room.getOperator());
							}

							if (userInfo == null) {
								userInfo = new UserInfo();
								userInfo.setGridCode(room.getGridUtil());
								userInfo.setBulidCode(room.getBuilding());
								userInfo.setRoomCode("" + room.getRoom());
								userInfo.setUnitCode("" + room.getUtil());
							}

							setInfo();
						}

					}));
		}

		// The dialog keeps the form from being submitted before the record has come.
		showLoading();
		support.doAsyncPost(
				RequestEnum.WZ_QUERYROOM,
				HttpHelper.createParams("gridUtil", room.getGridUtil(),
						"building", room.getBuilding(), "util",
						"" + room.getUtil(), "room", "" + room.getRoom()),
				RoomInfosEntity.class);

	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (support != null) {
			support.cancleAllTasks();
		}
		finish();
	}

	/**
	 * Expects twInfo and userInfo to be set; it is called only from the query's onSuccess, after
	 * both are filled or created. The expiry is kept as epoch milliseconds and shown in FORMAT,
	 * and a null expiry leaves the field empty.
	 */
	private void setInfo() {
		cplxText.setText(twInfo.getProduct());
		kdslText.setText(twInfo.getRate());
		yysTeext.setText(twInfo.getOperator());
		twtcText.setText(twInfo.getPormName());
		yxfText.setText(twInfo.getConsume());
		String expDateStr = null;
		Long expDate = twInfo.getExpDate();
		if (expDate != null) {
			expDateStr = CommonUtil.formateDateToString(new Date(expDate), FORMAT);
		}
		dqsjText.setText(expDateStr);
		yhyxText.setText(twInfo.getRemark());

		lxrTeext.setText(userInfo.getContactor());
		lxdhText.setText(userInfo.getPhone());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yysRow:
			startActivityForResult(new Intent(this, SelectYysActivity.class),
					REQUEST_YYS);
			break;
		case R.id.dqsjRow:
			showDatePic(dqsjText.getText().toString());
			break;
		case R.id.submitBtn:
			doSubmit();
			break;
		}
	}
	private static final String FORMAT = "yyyy-MM-dd";
	private DatePickDialogFragment datePickDialogFragment;
	private void showDatePic(String date) {
		Bundle bundle = new Bundle();
		// Empty text sends no "DATE", so the picker opens without a preset date; the format is
		// always passed.
		if (!TextUtils.isEmpty(date)) {
			bundle.putString("DATE", date);
		}
		bundle.putString("FORMATE", FORMAT);
		
		datePickDialogFragment.setArguments(bundle);
		datePickDialogFragment.show(getSupportFragmentManager(), null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case Activity.RESULT_OK:
			String yys = data.getStringExtra("RESULT");
			switch (requestCode) {
			case REQUEST_YYS:
				yysTeext.setText(yys);
				break;
			}
			break;

		default:
			break;
		}
	}

	private TwInfo getTwInfo() {
		twInfo.setProduct(cplxText.getText().toString().trim());
		twInfo.setRate(kdslText.getText().toString().trim());
		twInfo.setOperator(yysTeext.getText().toString().trim());
		twInfo.setPormName(twtcText.getText().toString().trim());
		twInfo.setConsume(yxfText.getText().toString().trim());
		// Blank text clears the expiry, and text in FORMAT becomes epoch milliseconds. Text that
		// CommonUtil.toDate cannot parse returns null and keeps the previous expiry.
		String dqsjStr = dqsjText.getText().toString().trim();
		if (TextUtils.isEmpty(dqsjStr)) {
			twInfo.setExpDate(null);
		} else {
			Date d = CommonUtil.toDate(dqsjStr, FORMAT);
			if (d != null) {
				twInfo.setExpDate(d.getTime());
			}
		}
		twInfo.setRemark(yhyxText.getText().toString().trim());
		// Each submit stamps both records with the device's current time.
		twInfo.setUpdateDate(new Date().getTime());
		return twInfo;
	}

	private UserInfo getUserInfo() {
		userInfo.setContactor(lxrTeext.getText().toString().trim());
		userInfo.setPhone(lxdhText.getText().toString().trim());
		userInfo.setUpdateDt(new Date().getTime());
		return userInfo;
	}

	/**
	 * Both objects go into one map, keyed "userTwInfo" and "userInfo", and reach the server as one
	 * JSON string under "jsonData". Each submit uses its own BaseSupport, separate from the
	 * query's.
	 */
	private void doSubmit() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userTwInfo", getTwInfo());
		params.put("userInfo", getUserInfo());

		Gson gson = new Gson();
		String json = gson.toJson(params);
		showLoading();
		new BaseSupport(this, new Handler(
				new CommonCallback<RoomInfosEntity>(this) {

					@Override
					public void onCallback(RequestEnum request,
							Response response) {
						dismissLoading();
						super.onCallback(request, response);
					}
					
					@Override
					public void onSuccess(RequestEnum request, String msg,
							RoomInfosEntity body) {

						// Shows the server message and closes the screen. A building list that
						// opened this screen reloads in its onResume.
						alert(msg);
						finish();
					}
				})).doAsyncPost(RequestEnum.WZ_INSERTORUPDATEROOMINFO,
				HttpHelper.createParams("jsonData", json),
				RoomInfosEntity.class);
	}

}
