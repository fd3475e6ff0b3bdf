package com.quanorio.hero;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A gallery category, named by the String extra under this class's name. The demo content has no
 * pictures for a category, so the list shows its empty text.
 */
public class ImageGalleryCategoryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_gallery);
        String category = getIntent().getStringExtra(ImageGalleryCategoryActivity.class.getName());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.gallery_title);

        ((TextView) findViewById(R.id.gallery_label)).setText(category);
        ListView listView = (ListView) findViewById(R.id.gallery_list);
        listView.setEmptyView(findViewById(R.id.gallery_empty));
    }
}
