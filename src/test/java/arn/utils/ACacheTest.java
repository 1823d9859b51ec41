package arn.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quavitia.custom.BehaviorTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/** ACache as the behaviour record and the online-source tasks use it (a plain Application gives the cache dir). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ACacheTest {

    /** The behaviour record is kept in ACache until cleared; a debug copy of a reply sits beside a stored value. */
    @Test
    public void cacheKeepsObjectsUntilClearedAndDebugCopiesApart() {
        Application app = RuntimeEnvironment.getApplication();
        BehaviorTools tools = new BehaviorTools();
        tools.openApp(app);
        assertTrue(tools.getBehavior(app).contains("\"runtime\":[{\"open\":"));
        tools.clear(app);
        assertEquals("null", tools.getBehavior(app));

        ACache cache = ACache.get(app, "ximalaya");
        ArrayList<String> parsed = new ArrayList<String>(Arrays.asList("a", "b"));
        cache.put("CategoriesList", parsed);
        cache.putDebug("CategoriesList", "[\"a\",\"b\"]");
        assertEquals(parsed, cache.getAsObject("CategoriesList"));
        assertNull(cache.getAsObject("missing"));
    }
}
