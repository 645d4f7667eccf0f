/*
 * Checks BaseActivity's loading sequence with a minimal subclass that records each callback in a
 * list. settle pumps the main looper until the "fill" step appears, because loading runs off the
 * main thread. The first test expects load, add, find and fill in that order. The second test
 * recreates the activity and expects the add step to be gone, since the fragment manager restores
 * the fragment.
 */
package com.milafen.kmb.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.milafen.kmbui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The steps every screen goes through: its data is loaded off the UI thread (LoadDataTask), then
 * the content fragment is added, found and filled; after a configuration change the restored
 * fragment is kept, not added a second time.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityLoadTest {

    public static class Screen extends BaseActivity {
        public final List<String> steps = new ArrayList<>();
        public Fragment found;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.baselayout);
            // The saved state goes to the task; the second test shows initContent is skipped when
            // that state is restored.
            taskHolder.loadDataTask = new LoadDataTask(this, savedInstanceState);
            taskHolder.loadDataTask.execute();
        }

        @Override
        public void loadData() {
            // A different step is recorded on the main thread, so the list comparison fails with a
            // visible reason.
            steps.add(Looper.myLooper() == Looper.getMainLooper() ? "load on UI thread" : "load");
        }

        @Override
        public void initContent(Bundle savedInstanceState) {
            steps.add("add");
            loadContentFragment(new Fragment(), false);
        }

        @Override
        public void findContentFragment() {
            found = getSupportFragmentManager().findFragmentById(R.id.content_fragment);
            steps.add("find");
        }

        @Override
        public void loadControls() {
            steps.add("fill");
        }
    }

    private static Screen settle(ActivityController<Screen> controller) throws InterruptedException {
        Screen screen = controller.get();
        // Up to 200 rounds of a 10 ms sleep plus idling, about two seconds; a fill that never
        // comes shows in the assertion instead of hanging.
        for (int i = 0; i < 200 && !screen.steps.contains("fill"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return screen;
    }

    @Test
    public void loadsThenAddsFindsAndFillsTheContent() throws Exception {
        Screen screen = settle(Robolectric.buildActivity(Screen.class).setup());
        assertEquals(List.of("load", "add", "find", "fill"), screen.steps);
        // The fragment found is the very one in the container.
        assertSame(screen.getSupportFragmentManager().findFragmentById(R.id.content_fragment), screen.found);
    }

    @Test
    public void keepsTheRestoredFragmentAfterAConfigurationChange() throws Exception {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Screen first = settle(controller);
        Fragment before = first.found;
        Screen second = settle(controller.recreate());
        assertNotSame(first, second);
        // No "add": the restored fragment is kept rather than added again.
        assertEquals(List.of("load", "find", "fill"), second.steps);
        // Only the class is compared, because recreation builds new fragment objects.
        assertEquals(before.getClass(), second.found.getClass());
    }
}
