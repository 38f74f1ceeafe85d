package com.valvanex.android.sale_help;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valvanex.android.sale_help.common.ShActivity;
import com.valvanex.android.sale_help.entity.UserLoginEntity;

import java.util.List;

/**
 * Chooser of the staff aliases in the extra "user"; the chosen one goes back as "user" with RESULT_OK.
 */
public class UserDialogActivity extends ShActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_dialog);
        @SuppressWarnings("unchecked")
        List<UserLoginEntity> users = (List<UserLoginEntity>) getIntent().getSerializableExtra("user");
        ListView userList = (ListView) findViewById(R.id.userList);
        // Each row shows the entity's toString().
        userList.setAdapter(new ArrayAdapter<UserLoginEntity>(this, android.R.layout.simple_list_item_1, users));
        userList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        // The whole entity goes back, so UserLoginEntity has to stay Serializable for putExtra.
        data.putExtra("user", (UserLoginEntity) parent.getItemAtPosition(position));
        setResult(RESULT_OK, data);
        finish();
    }
}
