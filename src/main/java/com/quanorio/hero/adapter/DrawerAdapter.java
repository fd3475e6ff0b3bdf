/*
 * Supplies navigation drawer rows from a list of DrawerItem, inflating one of two row layouts
 * chosen by a flag fixed at construction. Each new row caches its icon and title views in a
 * ViewHolder stored as the view's tag, so recycled rows skip the lookups and only their text is
 * rebound.
 */
package com.quanorio.hero.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanorio.hero.R;
import com.quanorio.hero.model.DrawerItem;

import java.util.List;

public class DrawerAdapter extends BaseAdapter {
    private List<DrawerItem> mDrawerItems;
    private LayoutInflater mInflater;
    /**
     * True selects the first layout, which also shows the item's icon text; false uses the second
     * layout and leaves the icon view untouched.
     */
    private final boolean mIsFirstType;

    private static class ViewHolder {
        public TextView icon;
        public TextView title;
    }

    public DrawerAdapter(final Context context, final List<DrawerItem> items, final boolean isFirstType) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDrawerItems = items;
        mIsFirstType = isFirstType;
    }

    @Override
    public int getCount() {
        return mDrawerItems.size();
    }

    @Override
    public Object getItem(final int position) {
        return mDrawerItems.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Row ids are the items' own tags, not their positions.
        return mDrawerItems.get(position).getTag();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            if (mIsFirstType) {
                convertView = mInflater.inflate(R.layout.list_view_item_navigation_drawer_1, parent, false);
            }
            else {
                convertView = mInflater.inflate(R.layout.list_view_item_navigation_drawer_2, parent, false);
            }

            holder = new ViewHolder();
            holder.icon = (TextView) convertView.findViewById(R.id.icon);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);

        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        final DrawerItem item = mDrawerItems.get(position);


        // Only the first layout's icon is set; with the second layout this adapter never writes to
        // that view.
        if (mIsFirstType) {
            holder.icon.setText(item.getIcon());
        }

        holder.title.setText(item.getTitle());

        return convertView;
    }

}
