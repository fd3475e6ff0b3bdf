/*
 * Shows the image gallery list in a plain activity and follows taps on its rows into the
 * subcategory and category screens. tap clicks a row and returns the intent that click started.
 * The test then builds the next screen from that intent so its labels can be read.
 */
package com.quanorio.hero.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorio.hero.ImageGalleryCategoryActivity;
import com.quanorio.hero.ImageGallerySubcategoryActivity;
import com.quanorio.hero.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageGalleryFragmentTest {

    /** Hosts a framework fragment in a plain activity and returns that activity. */
    static Activity host(android.app.Fragment fragment) {
        // setup takes the activity through its start lifecycle, so the fragment can be added with
        // a view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    static Intent tap(Activity activity, int row) {
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        // Clicks the laid-out child at the same index, which matches the adapter position only
        // while the list shows its top row first.
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        // Returns null when the click started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void dogsRowOpensItsPicturesAndOtherRowsTheirCategory() {
        Activity activity = host(ImageGalleryFragment.newInstance());
        assertEquals(3, ((ListView) activity.findViewById(R.id.list_view)).getCount());

        // Row 1 must open a subcategory screen and row 2 a category screen.
        Intent dogs = tap(activity, 1);
        assertEquals(ImageGallerySubcategoryActivity.class.getName(), dogs.getComponent().getClassName());
        Activity sub = Robolectric.buildActivity(ImageGallerySubcategoryActivity.class, dogs).setup().get();
        assertEquals("6 pictures", ((TextView) sub.findViewById(R.id.gallery_label)).getText().toString());
        assertEquals(6, ((ListView) sub.findViewById(R.id.gallery_list)).getCount());

        Intent music = tap(activity, 2);
        assertEquals(ImageGalleryCategoryActivity.class.getName(), music.getComponent().getClassName());
        Activity category = Robolectric.buildActivity(ImageGalleryCategoryActivity.class, music).setup().get();
        assertEquals("Category 2 (Music)", ((TextView) category.findViewById(R.id.gallery_label)).getText().toString());
    }
}
