/*
 * Lists three fixed gallery labels and opens a gallery screen for the tapped one. onCreate builds
 * the labels, onCreateView binds them to the ListView through SubcategoryAdapter, and onItemClick
 * sends row 1 to the subcategory activity with DummyContent's dogs data. Every other row goes to
 * the category activity with its label.
 */
package com.quanorio.hero.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quanorio.hero.ImageGalleryCategoryActivity;
import com.quanorio.hero.ImageGallerySubcategoryActivity;
import com.quanorio.hero.R;
import com.quanorio.hero.adapter.SubcategoryAdapter;
import com.quanorio.hero.util.DummyContent;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link Fragment} representing the image galleries list.
 */
public class ImageGalleryFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ListView mListView;
    /**
     * Row labels. Their order fixes the positions onItemClick checks, with the dogs subcategory at
     * index 1.
     */
    private List<String> mImageGalleries;

    public static ImageGalleryFragment newInstance() {
        return new ImageGalleryFragment();
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ImageGalleryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built once per fragment instance, before onCreateView binds the list to it.
        mImageGalleries = new ArrayList<String>();
        mImageGalleries.add("Category 1 (Animals)");
        mImageGalleries.add("Subcategory 1 (Dogs)");
        mImageGalleries.add("Category 2 (Music)");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_image_gallery, container, false);

        // Set the adapter
        mListView = (ListView) view.findViewById(R.id.list_view);
        mListView.setAdapter(new SubcategoryAdapter(getActivity(), mImageGalleries));
        // The fragment itself handles taps, so positions map straight to mImageGalleries indices.
        mListView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        //"Subcategory 1 (Dogs)"
        if (position == 1){
            // Inserting a label before index 1 would send a different row to this branch.
            Intent intent = new Intent(getActivity(), ImageGallerySubcategoryActivity.class);
            // The extra is keyed by the target activity's class name.
            intent.putExtra(ImageGallerySubcategoryActivity.class.getName(), DummyContent.getImageGalleryDogsSubcategory());
            startActivity(intent);
            return;
        }

        // Rows 0 and 2 reach here and pass their label text, for example "Category 2 (Music)".
        String category = mImageGalleries.get(position);

        Intent intent = new Intent(getActivity(), ImageGalleryCategoryActivity.class);
        intent.putExtra(ImageGalleryCategoryActivity.class.getName(), category);
        startActivity(intent);
    }

}
