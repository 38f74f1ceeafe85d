/*
 * Fills a grid with ApplicationSupport.getNewModules and hands the tapped module to
 * ShUtil.lanuchModule. The list is loaded only in onInitView, so it is refreshed only when the
 * view is rebuilt. It shares the common-use adapter but adds no null add cell and offers no delete
 * mode.
 */
package com.valvanex.android.sale_help.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.leaf.library.util.AdapterUtil;
import com.valvanex.android.base.BaseFragment;
import com.valvanex.android.sale_help.R;
import com.valvanex.android.sale_help.adapter.CommonUseModuleAdapter;
import com.valvanex.android.sale_help.common.ShUtil;
import com.valvanex.android.sale_help.domain.ModuleDomain;
import com.valvanex.android.sale_help.support.ApplicationSupport;

import java.util.List;

public class NewestModuleFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private GridView grid;
    private CommonUseModuleAdapter adapter;

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_index, null);
        grid = (GridView) view.findViewById(R.id.gridView1);
        adapter = new CommonUseModuleAdapter(getActivity());
        List<ModuleDomain> modules = ApplicationSupport.getNewModules();

        AdapterUtil.addAll(adapter, modules);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ModuleDomain newModule = (ModuleDomain) adapterView.getItemAtPosition(position);
        // Null entries are ignored on tap, so such a cell launches nothing.
        if (newModule != null) {
            ShUtil.lanuchModule(getActivity(), newModule);
        }

    }


}
