/*
 * Shows a list of two parallax demo labels and opens the matching activity when one is tapped.
 * onCreate builds the label list. onCreateView feeds that list to a SubcategoryAdapter and
 * registers this fragment as the item click listener. onItemClick then maps the tapped label's
 * text to an activity class.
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

import com.quanorio.hero.ParallaxActivity;
import com.quanorio.hero.ParallaxKenBurnsActivity;
import com.quanorio.hero.R;
import com.quanorio.hero.adapter.SubcategoryAdapter;

import java.util.ArrayList;
import java.util.List;

public class ParallaxEffectsFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ListView mListView;
    private List<String> mParallaxEffects;

    public static ParallaxEffectsFragment newInstance() {
        ParallaxEffectsFragment f = new ParallaxEffectsFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list is built once per fragment instance, before onCreateView needs it for the
        // adapter.
        mParallaxEffects = new ArrayList<>();
        mParallaxEffects.add("Parallax with Ken Burns effect");
        mParallaxEffects.add("Parallax");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_paralax, container, false);

        mListView = (ListView) v.findViewById(R.id.list_view);
        mListView.setAdapter(new SubcategoryAdapter(getActivity(), mParallaxEffects));
        mListView.setOnItemClickListener(this);

        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the same list handed to the adapter, so it selects the tapped
        // label.
        String effect = mParallaxEffects.get(position);
        Intent intent = null;

        // Matching is on exact label text, so these strings must stay identical to those added in
        // onCreate; a label matching neither leaves intent null, and the tap does nothing.
        if (effect.equals("Parallax with Ken Burns effect")) {
            intent = new Intent(getActivity(), ParallaxKenBurnsActivity.class);

        } else if (effect.equals("Parallax")) {
            intent = new Intent(getActivity(), ParallaxActivity.class);
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

}
