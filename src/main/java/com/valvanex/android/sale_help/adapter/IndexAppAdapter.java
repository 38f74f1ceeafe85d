/*
 * Fills a grid of application tiles from ApplicationDomain items, each showing its name and an
 * icon. It uses the same tile layout as the module grid, but takes the icon value as a complete
 * address without the server prefix. It falls back to the placeholder when the icon is empty.
 */
package com.valvanex.android.sale_help.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.leaf.library.widget.RemoteImageView;
import com.valvanex.android.sale_help.R;
import com.valvanex.android.sale_help.domain.ApplicationDomain;

public class IndexAppAdapter extends ArrayAdapter<ApplicationDomain> {

    public IndexAppAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(getContext(), R.layout.item_new_app_list_grid_child_large, null);
            // Only the name view is held in the holder; the icon view is found again on each call.
            holder.nameText = (TextView) view.findViewById(R.id.moduleNameText);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        RemoteImageView iconImage = (RemoteImageView) view.findViewById(R.id.iconImage);
        ApplicationDomain app = getItem(position);
        holder.nameText.setText(app.getCname());

        String icon = app.getIcon();
        if (TextUtils.isEmpty(icon)) {
            iconImage.setImageResource(R.drawable.empty_module);
        } else {
            // Clearing first keeps a recycled tile from showing the previous app's icon until the
            // download completes.
            iconImage.setImageDrawable(null);
            iconImage.asyncLoadImage(icon, true, R.drawable.empty_module);
        }

        return view;
    }

    static class ViewHolder {
        TextView nameText;
    }
}
