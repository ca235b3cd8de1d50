/*
 * Robolectric tests of AccountInfoView, the header that shows the signed-in user, together with
 * its sheet activity, sign-out, and the account info screen. Each test signs a user in through
 * SignedInUser, and tearDown forgets that user so the next test starts signed out. Asynchronous
 * steps are waited on with SignedInUser.await, which takes a condition. The tests cover sign-out
 * from the sheet, reattaching the view, a user-info broadcast that arrives while the host is
 * stopped, and an error dialog raised after the account screen is recreated.
 */
package com.intuit.iip.accountinfo.ui;

import static com.intuit.qbes.mobilescanner.snapnstore.realm.SignedInUser.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.intuit.iip.accountinfo.listeners.AccountInfoSignOutListener;
import com.intuit.iip.accountinfo.model.AccountInfoWebViewModel;
import com.intuit.qbes.mobilescanner.snapnstore.authorization.AuthManager;
import com.intuit.qbes.mobilescanner.snapnstore.authorization.LogoutListener;
import com.intuit.qbes.mobilescanner.snapnstore.realm.SignedInUser;
import com.intuit.spc.authorization.R;
import com.intuit.spc.authorization.handshake.AuthorizationState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The account header of a signed-in user, its sheet, and sign-out from the sheet. */
@RunWith(RobolectricTestRunner.class)
public class AccountInfoViewTest {
    private static final String USERNAME = "kim@example.com";

    @After
    public void tearDown() throws Exception {
        // Runs after every test, failed ones included, so one test's signed-in user never carries
        // into the next.
        SignedInUser.forget();
    }

    @Test
    public void showsTheSignedInUserAndSignsOutFromTheSheet() throws Exception {
        SignedInUser.signIn(USERNAME);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AccountInfoView view = new AccountInfoView(host);
        // The listener forwards sign-out to AuthManager's asynchronous logout with empty
        // callbacks; the test watches the authorization state instead.
        view.setAccountInfoSignOutListener(new AccountInfoSignOutListener() {
            @Override
            public void performSignOut() {
                AuthManager.getInstance().logoutAsync(new LogoutListener() {
                    @Override
                    public void onLogoutSuccess() {
                    }

                    @Override
                    public void onLogoutFailure(Object error) {
                    }
                });
            }
        });
        host.setContentView(view);
        // No name is known yet, so the user ID stands in its place.
        assertEquals(USERNAME, ((TextView) view.findViewById(R.id.accountInfoUserIdTextView)).getText().toString());
        // The avatar letter is the upper-cased first character of the user ID shown above.
        assertEquals("K", ((TextView) view.findViewById(R.id.accountInfoAvatarTextView)).getText().toString());

        view.performClick();
        // Clicking the header starts the sheet activity; Robolectric records the intent rather
        // than launching it, so the test builds the activity from that intent.
        Intent sheetIntent = shadowOf(host).getNextStartedActivity();
        assertEquals(AccountInfoSheetActivity.class.getName(), sheetIntent.getComponent().getClassName());
        AccountInfoSheetActivity sheetActivity = Robolectric.buildActivity(AccountInfoSheetActivity.class, sheetIntent).setup().get();
        // The sheet is a dialog fragment tagged "javaClass" that appears only after a wait, hence
        // the await before reading it.
        await(() -> sheetActivity.getSupportFragmentManager().findFragmentByTag("javaClass") != null);
        Dialog sheet = ((DialogFragment) sheetActivity.getSupportFragmentManager().findFragmentByTag("javaClass")).getDialog();
        assertNotNull(sheet);
        TextView sheetUserId = sheet.findViewById(R.id.accountInfoSheetUserIdTextView);
        assertEquals(USERNAME, sheetUserId.getText().toString());

        sheet.findViewById(R.id.accountInfoSheetSignOutButton).performClick();
        // Sign-out first asks for confirmation in an AlertDialog; its positive button confirms.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After confirming, the client must reach SIGNED_OUT and the sheet activity must finish
        // before the header is checked.
        await(() -> AuthManager.getInstance().getAuthorizationClient().getAuthorizationState() == AuthorizationState.SIGNED_OUT);
        await(sheetActivity::isFinishing);
        // The header no longer shows the signed-out user.
        await(() -> view.findViewById(R.id.accountInfoUserIdTextView).getVisibility() == View.GONE);
        // With no user left, the full-name line falls back to the default title string.
        assertEquals(host.getString(R.string.authclient_account_info_default_title),
                ((TextView) view.findViewById(R.id.accountInfoFullNameTextView)).getText().toString());
    }

    @Test
    public void showsTheUserAgainWhenAttachedAgain() throws Exception {
        SignedInUser.signIn(USERNAME);
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AccountInfoView view = new AccountInfoView(host.get());
        host.get().setContentView(view);
        // Setting other content detaches the view and setting it back reattaches it, so the user
        // ID must be shown again after a detach and reattach.
        host.get().setContentView(new FrameLayout(host.get()));
        host.get().setContentView(view);
        assertEquals(USERNAME, ((TextView) view.findViewById(R.id.accountInfoUserIdTextView)).getText().toString());
        // Detaches the view, so its receiver does not outlive the test.
        host.destroy();
    }

    @Test
    public void takesUserInfoThatArrivesAfterTheViewIsRemoved() throws Exception {
        SignedInUser.signIn(USERNAME);
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AccountInfoView view = new AccountInfoView(host.get());
        host.get().setContentView(view);
        // Info fetched while the screen is stopped waits for it to start again.
        host.pause().stop();
        // The broadcast goes out through LocalBroadcastManager while the host is stopped; idling
        // the main looper delivers it.
        LocalBroadcastManager.getInstance(host.get()).sendBroadcast(new Intent(AccountInfoView.EVENT_USER_INFO_FETCH_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) view.getParent()).removeView(view);
        // The view is already out of the hierarchy when the activity starts again, yet it must
        // still show the user from the info that came while stopped.
        host.start();
        assertEquals(USERNAME, ((TextView) view.findViewById(R.id.accountInfoUserIdTextView)).getText().toString());
    }

    @Test
    public void theWidgetsErrorAfterARotationShowsOnTheNewScreen() throws Exception {
        SignedInUser.signIn(USERNAME);
        ActivityController<AccountInfoActivity> controller = Robolectric.buildActivity(AccountInfoActivity.class).setup();
        // recreate destroys the activity and builds a new instance, as a rotation does;
        // controller.get() then returns the new one.
        controller.recreate();
        Fragment page = controller.get().getSupportFragmentManager().findFragmentById(R.id.accountInfoFragment);
        // The page's view is a WebView; waiting for a loaded URL means the page has begun loading.
        await(() -> shadowOf((WebView) page.getView()).getLastLoadedUrl() != null);
        // The WebView's context must wrap the recreated activity, not the destroyed one.
        assertSame(controller.get(), ((ContextWrapper) page.getView().getContext()).getBaseContext());

        // Posting an exception to the view model's hydration-failed event is expected to raise an
        // error dialog.
        new ViewModelProvider(page).get(AccountInfoWebViewModel.class).getHydrationFailedEvent().setValue(new Exception("offline"));
        Context shownOn = ShadowDialog.getLatestDialog().getContext();
        // Dialog contexts can be nested wrappers, so the loop unwraps base contexts until it
        // reaches an Activity, which must be the recreated one.
        while (!(shownOn instanceof Activity)) {
            shownOn = ((ContextWrapper) shownOn).getBaseContext();
        }
        assertSame(controller.get(), shownOn);
    }
}
