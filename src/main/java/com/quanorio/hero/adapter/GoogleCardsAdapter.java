/*
 * Shows a list of DummyModel items as cards, each row holding one image loaded from the item's
 * image URL through ImageUtil. Rows are inflated once and recycled, with the image view kept in a
 * ViewHolder on the row's tag.
 */
package com.quanorio.hero.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.quanorio.hero.R;
import com.quanorio.hero.model.DummyModel;
import com.quanorio.hero.util.ImageUtil;

import java.util.List;

public class GoogleCardsAdapter extends ArrayAdapter<DummyModel> {

    private LayoutInflater mInflater;
    private static class ViewHolder {

        public ImageView image;
    }

    public GoogleCardsAdapter(final Context context, final List<DummyModel> items) {
        super(context, 0, items);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public long getItemId(final int position) {
        // Row ids come from the model's own id, so they follow the item rather than its position.
        return getItem(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_google_cards, parent, false);

            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final DummyModel model = getItem(position);

        // Runs on every bind, recycled or not, so the image view is pointed at this position's
        // URL.
        ImageUtil.displayImage(holder.image, model.getImageURL(), null);
        return convertView;
    }

}
