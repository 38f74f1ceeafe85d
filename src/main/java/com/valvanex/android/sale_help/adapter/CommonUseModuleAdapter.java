/*
 * Fills a grid of module tiles from ModuleDomain items, where a null item stands for an "add" tile
 * with a fixed icon and caption. isDelete, set from outside through setIsDelete, switches the
 * delete badge on every real tile: 1 shows it and 0 hides it. Icons are fetched from the server by
 * path, with a placeholder when a module has none.
 */
package com.valvanex.android.sale_help.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.leaf.library.widget.RemoteImageView;
import com.valvanex.android.sale_help.R;
import com.valvanex.android.sale_help.constants.Configs;
import com.valvanex.android.sale_help.domain.ModuleDomain;

public class CommonUseModuleAdapter extends ArrayAdapter<ModuleDomain> {
    /**
     * 是否进入了修改模式
     */
    private int isDelete = 0;

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public CommonUseModuleAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(getContext(), R.layout.item_new_app_list_grid_child_large, null);
            holder.nameText = (TextView) view.findViewById(R.id.moduleNameText);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        ModuleDomain module = getItem(position);

        // Only the name view is cached in the holder, so the icon and the delete badge are looked
        // up again on every call.
        RemoteImageView iconImage = (RemoteImageView) view.findViewById(R.id.iconImage);
        ImageView del = (ImageView) view.findViewById(R.id.edit_del);
        // A null item renders the add tile: the badge is hidden whatever isDelete is, and the icon
        // and caption are fixed.
        if (module == null) {
            del.setVisibility(ImageView.GONE);
            iconImage.setImageResource(R.drawable.ico_add_y);
            holder.nameText.setText("添加");
        } else {
            holder.nameText.setText(module.getCname());

            String icon = module.getIcon();

            // Values of isDelete other than 0 or 1 match neither check and leave the badge as a
            // recycled view last had it.
            if (isDelete == 1) {
                del.setVisibility(ImageView.VISIBLE);
            }

            if (isDelete == 0) {
                del.setVisibility(ImageView.GONE);
            }

            if (TextUtils.isEmpty(icon)) {
                iconImage.setImageResource(R.drawable.empty_module);
            } else {
                iconImage.setImageDrawable(null);
                iconImage.asyncLoadImage(Configs.serverUrl() + icon, true, R.drawable.empty_module);
            }
        }

        return view;
    }

    static class ViewHolder {
        TextView nameText;
    }
}
