/*
 * Shows a fixed list of four strings and, when one is tapped, returns that string to the calling
 * activity as a result and closes. The caller must start this activity for a result and read the
 * "RESULT" extra. The same first three strings are the ones RoomAdapter compares against a room's
 * operator value.
 */
package com.valvanex.android.wz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valvanex.android.sale_help.R;
import com.valvanex.android.sale_help.common.ShActivity;

public class SelectYysActivity extends ShActivity implements OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wz_activity_select);
		setCommonCustomerActionBar();

		// The shared select layout includes a loading view, but this list is static, so the
		// loading view is hidden straight away.
		findViewById(R.id.loadingView).setVisibility(View.GONE);

		ListView listView = (ListView) findViewById(R.id.listView1);

		// RoomAdapter shows its empty icon for the last entry, because that value matches none of
		// the three strings it checks.
		String[] datas = new String[] { "电信", "移动", "联通", "未知" };

		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, datas);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reading the value back from the adapter means the result is exactly the tapped text; for
		// example, position 3 returns the last entry.
		String res = (String) parent.getItemAtPosition(position);
		Intent intent = new Intent();
		intent.putExtra("RESULT", res);

		// The result is set before finish so that the caller receives RESULT_OK with the extra in
		// onActivityResult.
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
