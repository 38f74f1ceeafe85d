package com.leaf.library.util;

import android.widget.ArrayAdapter;

import java.util.Collection;

public class AdapterUtil {
    /** Adds every item to the adapter (ArrayAdapter.addAll needs API 11). */
    public static <T> void addAll(ArrayAdapter<T> adapter, Collection<? extends T> items) {
        if (items == null) {
            return;
        }
        // Turned off so the list redraws once; notifyDataSetChanged below turns it back on.
        adapter.setNotifyOnChange(false);
        for (T item : items) {
            adapter.add(item);
        }
        adapter.notifyDataSetChanged();
    }
}
