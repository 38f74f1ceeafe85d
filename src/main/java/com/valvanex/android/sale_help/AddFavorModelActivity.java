/*
 * A two-level picker for favourite modules. The root list is the children of "-1". Clicking a root
 * item of type 0 swaps in its children, and any other click toggles that item's selection in the
 * adapter. Back from a child list restores the root. The finish button saves the adapter's changes
 * and returns RESULT_OK. Lists are cached by parent id, so revisiting a level does not query
 * ApplicationSupport again.
 */
package com.valvanex.android.sale_help;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.leaf.library.util.AdapterUtil;
import com.valvanex.android.sale_help.adapter.AddFavModelAdapter;
import com.valvanex.android.sale_help.common.ShActivity;
import com.valvanex.android.sale_help.domain.ModuleDomain;
import com.valvanex.android.sale_help.support.ApplicationSupport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddFavorModelActivity extends ShActivity implements AdapterView.OnItemClickListener{

    /**
     * True while the root list is shown; onBackPressed uses it to decide between leaving and going
     * up a level.
     */
    private boolean isRoot = true;
    private AddFavModelAdapter adapter;
    private Map<String, List<ModuleDomain>> cache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_favor_model);
        View view = setCommonCustomerActionBar(true);
        View finishBtn = view.findViewById(R.id.finishBtn);
        finishBtn.setVisibility(View.VISIBLE);
        finishBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                saveChanges();//保存更改
            }
        });
        // Must exist before the getDatasById call below, which reads it.
        cache = new HashMap<String, List<ModuleDomain>>();
        ListView listView = (ListView) this.findViewById(R.id.listView1);
        List<ModuleDomain> root = this.getDatasById("-1");
        adapter = new AddFavModelAdapter(this);
        AdapterUtil.addAll(adapter, root);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ModuleDomain item = (ModuleDomain) adapterView.getItemAtPosition(position);
        //判断该模块是否存在下级节点
        if(!"-1".equals(item.getParent_id()) || item.getType() != 0){
            // Toggled by id; the adapter holds the change until saveAllChanges.
            adapter.toggleChanges(item.getId());
            this.adapter.notifyDataSetChanged();
            return;
        }
        //以下级节点替换适配器内容
        List<ModuleDomain> childs = this.getDatasById(item.getId());
        // The list is replaced rather than stacked, so navigation is only ever one level deep.
        this.adapter.clear();
        AdapterUtil.addAll(adapter,childs);
        this.adapter.notifyDataSetChanged();
        this.isRoot = false;
    }

    @Override
    public void onBackPressed() {
        //在根节点上
        if(isRoot){
            super.onBackPressed();
        }else{
            List<ModuleDomain> root = this.getDatasById("-1");
            this.adapter.clear();
            AdapterUtil.addAll(adapter,root);
            this.adapter.notifyDataSetChanged();
            this.isRoot = true;
        }
    }


    /**
     * 保存所有修改
     */
    private void saveChanges(){
        // Saved before RESULT_OK so the caller can reload its favourites on return.
        adapter.saveAllChanges();
        this.setResult(RESULT_OK);
        this.finish();
    }

    /**
     * 根据ID加载数据
     * @param id
     * @return
     */
    public List<ModuleDomain> getDatasById(String id){
        List<ModuleDomain> list;
        // containsKey is used, so whatever getChildModules returned, even empty, is reused for
        // that id.
        if(cache.containsKey(id)){
            list = this.cache.get(id);
        }else{
            list = ApplicationSupport.getChildModules(id);
            this.cache.put(id, list);
        }
        return list;
    }

}
