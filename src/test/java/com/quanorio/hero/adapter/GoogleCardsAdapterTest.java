/*
 * Checks that the card adapter reports one entry per model from the dog gallery list and that a
 * card it builds ends up showing a picture from the test server. The test starts the server first,
 * then binds position 2 into a real parent attached to the activity.
 */
package com.quanorio.hero.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quanorio.hero.R;
import com.quanorio.hero.Robo;
import com.quanorio.hero.TestServer;
import com.quanorio.hero.model.DummyModel;
import com.quanorio.hero.util.DummyContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleCardsAdapterTest {

    @Test
    public void eachModelGetsACardWithItsServerPicture() throws Exception {
        TestServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<DummyModel> models = DummyContent.getImageGalleryDogsSubcategory();
        GoogleCardsAdapter adapter = new GoogleCardsAdapter(activity, models);
        // Count and item id are checked before any view is built, so they come from the model list
        // alone.
        assertEquals(models.size(), adapter.getCount());
        assertEquals(models.get(2).getId(), adapter.getItemId(2));

        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        View card = adapter.getView(2, null, parent);
        parent.addView(card);
        final ImageView image = (ImageView) card.findViewById(R.id.image);
        // The picture is set after getView returns, so the test waits for the drawable rather than
        // asserting at once.
        Robo.await(() -> image.getDrawable() != null);
    }
}
