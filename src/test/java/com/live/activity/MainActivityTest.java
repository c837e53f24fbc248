/*
 * Robolectric checks on the main screen: a signed-in start shows the project list, the navigation
 * drawer's entries swap the fragment in R.id.main_content and set the action bar title, the back
 * key sends the app home, and a fragment put in by hand sets its own title. Each test builds
 * MainActivity afresh, and content() must be called after every switch because it runs the main
 * looper before reading the fragment.
 */
package com.live.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.widget.TextView;

import com.live.AppTest;
import com.live.api.SessionStore;
import com.live.flycadclient.R;
import com.live.fragment.AboutFragment;
import com.live.fragment.FeedBackFragment;
import com.live.fragment.HelpFragment;
import com.live.fragment.MeFragment;
import com.live.fragment.ModiyPasswordFragment;
import com.live.fragment.ProjectFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

    /**
     * Fragment transactions are committed by posting to the main looper, so the looper is idled
     * first; without it findFragmentById would still return the fragment from before the switch.
     */
    private Fragment content(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getFragmentManager().findFragmentById(R.id.main_content);
    }

    @Test
    public void drawerEntriesSwapInTheirPages() {
        // Saved before the activity is built, so the drawer header reads this phone number when it
        // is created.
        SessionStore.saveLogin("13800000000", "token");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the signature check fails here (no release key), so the screen is closing
        assertTrue(activity.isFinishing());
        assertTrue(content(activity) instanceof ProjectFragment);
        assertEquals("我的项目", activity.getSupportActionBar().getTitle());

        DrawerLayout drawer = activity.findViewById(R.id.main_drawer);
        NavigationView navigation = activity.findViewById(R.id.main_navigation);
        TextView user = navigation.getHeaderView(0).findViewById(R.id.login_user_info);
        assertEquals("13800000000", user.getText().toString());
        assertEquals(29, navigation.getMenu().size());

        // Opened without animation, so no frames need to run before the menu items are acted on.
        drawer.openDrawer(GravityCompat.START, false);
        navigation.getMenu().performIdentifierAction(R.id.navigation_item_help7, 0);
        assertTrue(content(activity) instanceof HelpFragment);
        // The help entry passes its number to HelpFragment as the int argument "type";
        // navigation_item_help7 gives 7.
        assertEquals(7, content(activity).getArguments().getInt("type"));
        navigation.getMenu().performIdentifierAction(R.id.navigation_item_about, 0);
        assertTrue(content(activity) instanceof AboutFragment);
        assertEquals("关于", activity.getSupportActionBar().getTitle());
        navigation.getMenu().performIdentifierAction(R.id.navigation_item_modify_password, 0);
        assertTrue(content(activity) instanceof ModiyPasswordFragment);
        navigation.getMenu().performIdentifierAction(R.id.navigation_item_feedback, 0);
        assertTrue(content(activity) instanceof FeedBackFragment);
        navigation.getMenu().performIdentifierAction(R.id.navigation_item_my_project, 0);
        assertTrue(content(activity) instanceof ProjectFragment);
    }

    @Test
    public void backKeyGoesHome() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // onKeyDown returning true means the key was consumed: the screen is not finished, and a
        // MAIN/HOME intent is started instead, which puts the app in the background.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void meFragmentOpensInMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getFragmentManager().beginTransaction().replace(R.id.main_content, new MeFragment()).commit();
        assertTrue(content(activity) instanceof MeFragment);
        assertEquals("我", activity.getSupportActionBar().getTitle());
    }
}
