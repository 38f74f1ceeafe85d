/*
 * Shows the user's common-use modules in a grid, followed by a trailing null cell that opens
 * AddFavorModelActivity; tapping a real module launches it through ShUtil. A long press puts the
 * host IndexTabActivity into edit mode. The public startEdit, saveChanges and cancleEdit switch
 * the adapter between normal and delete mode. In delete mode, taps drop modules from the shown
 * list and collect their IDs in changes, which saveChanges applies to the stored favorites before
 * reloading. cancleEdit reloads without applying them. Each reload reads the list from
 * ApplicationSupport again and appends the null add cell.
 */
package com.valvanex.android.sale_help.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.leaf.library.util.AdapterUtil;
import com.valvanex.android.base.BaseFragment;
import com.valvanex.android.sale_help.AddFavorModelActivity;
import com.valvanex.android.sale_help.IndexTabActivity;
import com.valvanex.android.sale_help.R;
import com.valvanex.android.sale_help.adapter.CommonUseModuleAdapter;
import com.valvanex.android.sale_help.common.ShUtil;
import com.valvanex.android.sale_help.domain.ModuleDomain;
import com.valvanex.android.sale_help.support.ApplicationSupport;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CommonUseModuleFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private GridView grid;
    private CommonUseModuleAdapter adapter;
    private ModuleDomain item;
    /**
     * 0 means normal mode and 1 means delete mode; these are the only values assigned, and the
     * adapter is told of each change.
     */
    private int isDelete = 0;
    /**
     * Current grid contents, always ending with one null entry for the add cell; delete-mode taps
     * remove from this list in place.
     */
    private List<ModuleDomain> modules;
    /**
     * IDs removed since the last startEdit; the favorite store changes only when saveChanges
     * passes them on.
     */
    private Set<String> changes = new HashSet<String>();

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_index, null);

        grid = (GridView) view.findViewById(R.id.gridView1);
        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position,
                                           long id) {
                boolean isFirst = false;
                IndexTabActivity act = (IndexTabActivity) getActivity();
                // Only the long press that starts editing returns true and consumes the event;
                // while already editing it returns false.
                if (!act.isInEdit()) {
                    isFirst = true;
                    act.startEdit();
                }
                return isFirst;
            }
        });


        adapter = new CommonUseModuleAdapter(getActivity());
        modules = ApplicationSupport.getCommonUseModules();
        // onItemClick treats a null item as the add cell rather than a module.
        modules.add(null);

        AdapterUtil.addAll(adapter, modules);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        item = (ModuleDomain) adapterView.getItemAtPosition(position);

        if (isDelete == 0) {
            if (item != null) {
                ShUtil.lanuchModule(getActivity(), item);
            } else {
                Intent intent = new Intent(getActivity(), AddFavorModelActivity.class);
                // Request code 1 is not checked on return; onActivityResult reloads on any
                // RESULT_OK.
                startActivityForResult(intent, 1);
            }
        }
        //如果是删除模式就直接取消收藏
        if (isDelete == 1) {
            if (item != null) {
                changes.add(item.getId());
                modules.remove(item);
                adapter.clear();
                AdapterUtil.addAll(adapter, modules);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is examined, so any canceled or other result leaves the grid as it is.
        switch (resultCode) {
            case Activity.RESULT_OK:
                modules = ApplicationSupport.getCommonUseModules();
                modules.add(null);
                adapter.clear();
                AdapterUtil.addAll(adapter, modules);
                adapter.notifyDataSetChanged();
                break;

            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void startEdit() {
        isDelete = 1;
        adapter.setIsDelete(isDelete);
        adapter.notifyDataSetChanged();
        // Clearing here starts each edit session with an empty set, so IDs left over from a
        // cancelled session are dropped.
        changes.clear();
    }

    public void saveChanges() {
        List<String> olds = ApplicationSupport.getFavModuleIds();
        // Passes the stored favorite IDs together with the collected removals, for example olds
        // [a, b, c] with changes {b}.
        ApplicationSupport.removeFavModules(olds, changes);//删除常用模块
        isDelete = 0;
        adapter.setIsDelete(isDelete);
        modules = ApplicationSupport.getCommonUseModules();
        modules.add(null);
        adapter.clear();
        AdapterUtil.addAll(adapter, modules);
        adapter.notifyDataSetChanged();
    }

    public void cancleEdit() {
        // Reloading from ApplicationSupport brings back any module removed during the session, and
        // changes is left for the next startEdit to clear.
        modules = ApplicationSupport.getCommonUseModules();
        modules.add(null);
        isDelete = 0;
        adapter.setIsDelete(isDelete);
        adapter.clear();
        adapter.addAll(modules);
        adapter.notifyDataSetChanged();
    }

}
