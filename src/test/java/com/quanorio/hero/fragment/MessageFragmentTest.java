/*
 * Commits a message fragment into MainActivity and checks two things: it becomes the fragment in
 * content_frame, and its view sits directly under that container.
 */
package com.quanorio.hero.fragment;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quanorio.hero.MainActivity;
import com.quanorio.hero.R;
import com.quanorio.hero.Robo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

    @Test
    public void messagesOpenInMainActivity() throws Exception {
        MainActivity activity = Robo.startMain("0123456701", "aina1234");
        MessageFragment messages = MessageFragment.newInstance();
        activity.commitFragment(messages);
        // Idles the main looper so the committed transaction has run before the lookups.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(messages, activity.getSupportFragmentManager().findFragmentById(R.id.content_frame));
        assertSame(activity.findViewById(R.id.content_frame), messages.getView().getParent());
    }
}
