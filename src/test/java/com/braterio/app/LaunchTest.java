/*
 * Starts LaunchActivity against the stub server and checks which screen it hands off to. On a
 * first run it opens the guide, stores the screen size and replaces the user name. In the
 * background it then stores a start index for each video type, derived from the server's largest
 * vid of that type. On a later run, with stored state and a Firebase user, it opens home, marks
 * the user logged in and fetches no index.
 */
package com.braterio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.braterio.app.main.HomeActivity;
import com.braterio.app.user.UserManager;
import com.braterio.app.utils.U;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTestBase {

    private String launch() {
        // Seeds a name so the first-run test can see it replaced by "Login".
        UserManager.getInstance().userData.setUserName("x");
        LaunchActivity a = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Finishing marks the hand-off, and by then the next activity has been started.
        waitFor(a::isFinishing);
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstRunSavesScreenAndIndexesAndOpensGuide() {
        assertEquals(WelcomeActivity.class.getName(), launch());
        assertEquals(320, U.getPreferences("width", 0));
        assertEquals(470, U.getPreferences("height", 0));
        assertEquals("Login", UserManager.getInstance().userData.getUserName());
        Map<String, Integer> max = new HashMap<>();
        // Collects the largest vid of each type, e.g. type 1 with vids 900 and 1385 gives 1385.
        for (JsonElement v : server.data().getAsJsonArray("videos")) {
            max.merge(v.getAsJsonObject().get("type").getAsString(), v.getAsJsonObject().get("vid").getAsInt(), Math::max);
        }
        // The indexes arrive in the background, one "type" key per type.
        waitFor(() -> max.keySet().stream().allMatch(t -> U.getPreferences("type" + t, null) != null));
        max.forEach((t, m) -> {
            int start = Integer.parseInt(U.getPreferences("type" + t, null));
            // The stored start must lie 51 to 350 below that maximum: for 1385 that is 1035 to
            // 1334.
            assertTrue(t + ": " + start, start >= m - 350 && start <= m - 51);
        });
    }

    @Test
    public void laterRunWithStoredIndexOpensHomeWithoutFetching() {
        U.savePreferences("FirstIn", false);
        U.savePreferences("tagMax3", "3100");
        FirebaseAuth.getInstance().setCurrentUser(new FirebaseUser("u1", "Ann", null));
        assertEquals(HomeActivity.class.getName(), launch());
        assertEquals("Ann", UserManager.getInstance().userData.getUserName());
        assertTrue(UserManager.beLogin);
        long end = System.currentTimeMillis() + 1000;
        // Runs the looper for a full second so that any fetch would have had time to store type1.
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(U.getPreferences("type1", null));
    }
}
