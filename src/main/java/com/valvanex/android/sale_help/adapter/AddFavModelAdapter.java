/*
 * Lists modules as rows in which the user ticks or unticks favourites, and hands the result to
 * ApplicationSupport when saved. The favourite ids are read once, when the adapter is built, into
 * oldFavs. Each tap goes through toggleChanges, which keeps in changes the ids whose state now
 * differs from that list. getView shows a box as checked when its id is in exactly one of the two
 * collections. saveAllChanges passes both collections to saveFavModules.
 */
package com.valvanex.android.sale_help.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.leaf.library.widget.RemoteImageView;
import com.valvanex.android.sale_help.R;
import com.valvanex.android.sale_help.constants.Configs;
import com.valvanex.android.sale_help.domain.ModuleDomain;
import com.valvanex.android.sale_help.support.ApplicationSupport;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AddFavModelAdapter extends ArrayAdapter<ModuleDomain> {

    /**
     * Holds the ids toggled an odd number of times since construction; an id toggled twice drops
     * out again, so only real differences from oldFavs remain.
     */
    private Set<String> changes = new HashSet<String>();

    private List<String> oldFavs = ApplicationSupport.getFavModuleIds();

    public AddFavModelAdapter(Context context) {
        super(context, 0);
    }

    /**
     * Only flips the membership of moduleId in changes; the adapter is not notified here, so a
     * redraw of the list depends on the caller.
     */
    public void toggleChanges(String moduleId) {
        if (changes.contains(moduleId)) {
            changes.remove(moduleId);
        } else {
            changes.add(moduleId);
        }
    }

    public void saveAllChanges() {
        ApplicationSupport.saveFavModules(oldFavs, changes);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ModuleDomain item = getItem(position);
        int lastPos = getCount() - 1;

        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_add_favor_model, null);

            holder.textView1 = (TextView) convertView.findViewById(R.id.textView1);
            holder.line = convertView.findViewById(R.id.line);
            holder.iconImage = (RemoteImageView) convertView.findViewById(R.id.iconImage);
            holder.checkBox1 = (CheckBox) convertView.findViewById(R.id.checkBox1);
            holder.arrow = convertView.findViewById(R.id.arrowImage);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.textView1.setText(item.getCname());

        // Hides the divider under the last row only; every other row shows it again, which also
        // resets rows recycled from the last position.
        if (position == lastPos) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }

        String icon = item.getIcon();
        if (TextUtils.isEmpty(icon)) {
            holder.iconImage.setImageResource(R.drawable.empty_module);
        } else {
            // Clears the recycled row's old image first, so it does not show the previous item's
            // icon while the new one loads from the server-relative path.
            holder.iconImage.setImageDrawable(null);
            holder.iconImage.asyncLoadImage(Configs.serverUrl() + icon, true,
                    R.drawable.empty_module);
        }

        // Top-level modules (parent id "-1") of type 0 get an arrow instead of a checkbox, so no
        // box is offered for them.
        if ("-1".equals(item.getParent_id()) && item.getType() == 0) {
            holder.checkBox1.setVisibility(View.GONE);
            holder.arrow.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox1.setVisibility(View.VISIBLE);
            holder.arrow.setVisibility(View.GONE);
        }

        String id = item.getId();
        boolean isChange = changes.contains(id);
        boolean isOldShow = oldFavs.contains(id);

        // Checked means the id is in oldFavs or in changes but not in both. For example, a saved
        // favourite toggled once shows unchecked, and a new one toggled once shows checked.
        if ((isOldShow && !isChange) || (!isOldShow && isChange)) {
            holder.checkBox1.setChecked(true);
        } else {
            holder.checkBox1.setChecked(false);
        }

        return convertView;
    }

    static class ViewHolder {
        TextView textView1;
        CheckBox checkBox1;
        View line;
        View arrow;
        RemoteImageView iconImage;
    }

}
