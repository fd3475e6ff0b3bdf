/*
 * Reads a serializable list of DummyModel pictures from the intent, shows their count in the label
 * and one card per picture through GoogleCardsAdapter.
 */
package com.quanorio.hero;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorio.hero.adapter.GoogleCardsAdapter;
import com.quanorio.hero.model.DummyModel;

import java.util.ArrayList;

/**
 * A gallery subcategory: the pictures (DummyContent models) passed as the extra under this
 * class's name, one card each.
 */
public class ImageGallerySubcategoryActivity extends AppCompatActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_gallery);
        // The caller must put an ArrayList of DummyModel under this class's full name; the cast is
        // unchecked, so a list of another element type fails only when an element is read.
        ArrayList<DummyModel> pictures = (ArrayList<DummyModel>) getIntent()
                .getSerializableExtra(ImageGallerySubcategoryActivity.class.getName());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.gallery_title);

        ((TextView) findViewById(R.id.gallery_label)).setText(getString(R.string.gallery_count, pictures.size()));
        ListView listView = (ListView) findViewById(R.id.gallery_list);
        // Set before the adapter, so an empty list shows the gallery_empty view instead of rows.
        listView.setEmptyView(findViewById(R.id.gallery_empty));
        listView.setAdapter(new GoogleCardsAdapter(this, pictures));
    }
}
