package com.quanorio.hero.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * A plain list of labels, one text row each.
 */
public class SubcategoryAdapter extends ArrayAdapter<String> {

    public SubcategoryAdapter(Context context, List<String> labels) {
        super(context, android.R.layout.simple_list_item_1, labels);
    }
}
