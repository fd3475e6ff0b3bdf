/*
 * Inflates a layout with five image views and passes each one to ImageUtil.displayImage. The
 * address for each is built from the image host base in resources joined with one fixed relative
 * path. The fragment keeps no state between calls, and its lifecycle overrides only call through
 * to the superclass.
 */
package com.quanorio.hero.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.quanorio.hero.R;
import com.quanorio.hero.util.ImageUtil;

import java.util.List;

/**
 * Displays five image views, all filled from the same picture on the image host; the list,
 * refresh and click handlers do nothing.
 */
public class NewsListFragment extends Fragment implements
        AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private ListView mListView;
    private List<String> mImageGalleries;
    /**
     * Uses the same preference file name as the other fragments in this package, though this class
     * never reads it.
     */
    public static final String PREFS_DETAILS = "MatDespatch.Hero.Details";
    public static int CONNECTION_TIMEOUT = 60;
    public static int DATARETRIEVAL_TIMEOUT = 30;

    public static NewsListFragment newInstance() {
        return new NewsListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.fragment_shape_image_views, container, false);

        final ImageView imageView1 = (ImageView) view.findViewById(R.id.image1);
        final ImageView imageView2 = (ImageView) view.findViewById(R.id.image2);
        final ImageView imageView3 = (ImageView) view.findViewById(R.id.image3);
        final ImageView imageView4 = (ImageView) view.findViewById(R.id.image4);
        final ImageView imageView5 = (ImageView) view.findViewById(R.id.image5);

        // The path is joined straight after the host string, so apiImageHost must end with a
        // separator for the address to be well formed.
        ImageUtil.displayImage(imageView1, getResources().getString(R.string.apiImageHost) + "uploads/broadcast/5b9b71bd4a23477dd9038287/1536913860342_16.png", null);

        ImageUtil.displayImage(imageView2, getResources().getString(R.string.apiImageHost) + "uploads/broadcast/5b9b71bd4a23477dd9038287/1536913860342_16.png", null);

        ImageUtil.displayImage(imageView3, getResources().getString(R.string.apiImageHost) + "uploads/broadcast/5b9b71bd4a23477dd9038287/1536913860342_16.png", null);

        ImageUtil.displayImage(imageView4, getResources().getString(R.string.apiImageHost) + "uploads/broadcast/5b9b71bd4a23477dd9038287/1536913860342_16.png", null);

        ImageUtil.displayImage(imageView5, getResources().getString(R.string.apiImageHost) + "uploads/broadcast/5b9b71bd4a23477dd9038287/1536913860342_16.png", null);

        return view;


    }

    /**
     * Nothing reloads on resume; the images are requested only when the view is created.
     */
    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Has an empty body, unlike the updateData in NewJobListFragment.
     */
    public void updateData() {

    }

    /**
     * No SwipeRefreshLayout is bound to this listener in this class.
     */
    @Override
    public void onRefresh() {

    }

    /**
     * No list in this layout has this listener set, so the method is never reached from here.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
