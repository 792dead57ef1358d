/*
 * Tests signing in from the drawer header, editing the display name, logging out, and how saveUser
 * merges users. The tests set the FirebaseAuth current user directly, including one whose session
 * is expired, and read uploaded records from the test server's data() under users and the uid.
 * Sign-in and name editing are driven by taking the recorded start-for-result intent and
 * delivering a result back. After sign-in the header shows the name, the user record is uploaded,
 * and the photo becomes a rounded drawable.
 */
package com.braterio.app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.braterio.app.AppTestBase;
import com.braterio.app.R;
import com.braterio.app.main.HomeActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SignInProfileTest extends AppTestBase {

    private static JsonObject uploaded(String uid) {
        // Returns null until a user with this uid has been uploaded, which the waitFor calls rely
        // on.
        return server.data().getAsJsonObject("users").getAsJsonObject(uid);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idles the main looper so work posted by the click has run before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void headerSignsInThenOpensProfile() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        header.findViewById(R.id.fl_header).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(home).getNextStartedActivityForResult();
        // Sign-in is requested with request code 123 and the sign-in action; delivering a result
        // for that intent completes it.
        assertEquals(123, signIn.requestCode);
        assertEquals("com.firebase.ui.auth.SIGN_IN", signIn.intent.getAction());

        String photo = server.url() + "/img/ann.png";
        // Ann is made the current user before the result is delivered, and the header then shows
        // her name at once.
        FirebaseAuth.getInstance().setCurrentUser(new FirebaseUser("u7", "Ann", Uri.parse(photo)));
        shadowOf(home).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        assertEquals("Ann", ((TextView) header.findViewById(R.id.tv_name)).getText().toString());
        waitFor(() -> uploaded("u7") != null);
        assertEquals("Ann", uploaded("u7").get("userName").getAsString());
        assertEquals(photo, uploaded("u7").get("headImage").getAsString());
        ImageView icon = header.findViewById(R.id.iv_icon);
        // The photo is fetched from the test server, so the icon is checked by polling.
        waitFor(() -> icon.getDrawable() instanceof RoundedBitmapDrawable);

        // Once signed in, a second tap on the header opens ProfileActivity instead of sign-in.
        header.findViewById(R.id.fl_header).performClick();
        assertEquals(ProfileActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profileEditsNameAndLogsOut() {
        FirebaseUser bea = new FirebaseUser("u8", "Bea", null);
        FirebaseAuth.getInstance().setCurrentUser(bea);
        // autoLogin loads Bea into UserManager, so the profile screen shows her name on start.
        UserManager.getInstance().autoLogin();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("Bea", text(profile, R.id.tv_name));
        tap(profile, R.id.ll_edit_btn);
        ShadowActivity.IntentForResult edit = shadowOf(profile).getNextStartedActivityForResult();
        // The recorded intent is built into a real EditNameActivity, which fills in the current
        // name.
        EditNameActivity editor = Robolectric.buildActivity(EditNameActivity.class, edit.intent).setup().get();
        EditText input = editor.findViewById(R.id.et_input_name);
        assertEquals("Bea", input.getText().toString());

        input.setText("");
        tap(editor, R.id.tv_cancel_delete);
        assertEquals("please input your name", ShadowToast.getTextOfLatestToast());
        // An empty name only toasts and keeps the editor open.
        assertFalse(editor.isFinishing());

        input.setText("Bo");
        FirebaseUser expired = new FirebaseUser("u8", "Bea", null);
        expired.expireSession();
        // With an expired session the update fails: a toast, the dialog no longer showing, and the
        // editor still open.
        FirebaseAuth.getInstance().setCurrentUser(expired);
        tap(editor, R.id.tv_cancel_delete);
        waitFor(() -> "update failed, please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(editor.isFinishing());

        FirebaseAuth.getInstance().setCurrentUser(bea);
        tap(editor, R.id.tv_cancel_delete);
        waitFor(editor::isFinishing);
        // Success finishes the editor with result code 1122 and renames the FirebaseUser;
        // delivering that code to the profile refreshes its name and uploads "Bo".
        assertEquals(1122, shadowOf(editor).getResultCode());
        assertEquals("Bo", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        shadowOf(profile).receiveResult(edit.intent, 1122, null);
        assertEquals("Bo", text(profile, R.id.tv_name));
        waitFor(() -> uploaded("u8") != null);
        assertEquals("Bo", uploaded("u8").get("userName").getAsString());

        tap(profile, R.id.btn_logout);
        // Logout resets the shown name and the UserManager data to "Login" with an empty uid,
        // clears beLogin, signs out of FirebaseAuth and finishes the profile.
        assertEquals("Login", text(profile, R.id.tv_name));
        assertTrue(profile.isFinishing());
        UserData user = UserManager.getInstance().userData;
        assertEquals("", user.getUid());
        assertEquals("Login", user.getUserName());
        assertFalse(UserManager.beLogin);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void userWithoutPhotoKeepsTheOldIcon() {
        UserManager manager = UserManager.getInstance();
        manager.saveUser(new FirebaseUser("u1", "Cy", Uri.parse("http://x/cy.png")));
        manager.saveUser(new FirebaseUser("u2", "Di", null));
        assertEquals("u2", manager.userData.getUid());
        assertEquals("Di", manager.userData.getUserName());
        // The second user has no photo, so uid and name are replaced but the head icon saved for
        // u1 is kept.
        assertEquals("http://x/cy.png", manager.userData.getHeadIcon());
    }
}
