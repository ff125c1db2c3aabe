/*
 * Walks the account screens from the launcher, login, register and settings menu, typing into
 * fields, clicking, and checking toasts, alerts, Session values and the server's sys_login reply.
 * The static helpers are shared with SYS_SupportTest: next() takes the next started intent and
 * builds its screen, click() drains the main looper so that posted work finishes, and row() taps
 * one entry of the settings menu list. Because TestServer.signIn makes AsyncTasks run on the
 * calling thread, a click's request has answered before the assertions run, except where a test
 * swaps the executor itself.
 */
package com.jalrera.kiss.view10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrera.kiss.view10.util.Session;
import com.jalrera.kiss.view10.util.util2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Account jobs: register, log in, log out, change password, account settings, help and about. */
@RunWith(RobolectricTestRunner.class)
public class SYS_AccountTest {

    /** The next screen the activity started, built from that intent as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // The intent is consumed, so a second call on the same activity sees the following start
        // or null, and null makes i.getComponent() throw.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling the main looper runs what the click posted, such as toasts or dialogs, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String alert() {
        // Only the most recent dialog is read, so each check must follow the click that raised
        // that dialog.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static String emr() {
        // Builds the command endpoint from the stored URL, which TestServer sets to
        // host:port/base. The result is an https URL to emr-command.php on the stub server.
        return "https://" + Session.Get_Value(Session.PREFERENCES.URL) + "/u-emr/emr-command.php";
    }

    /** A new account on the server through the app's own register call, then signed in as a login would. */
    static String registerAndSignIn(String prefix) throws Exception {
        // signInNewUser registers the account with fixed profile values; overwriting the name, age
        // and sex here gives the settings test known values to read back.
        String username = TestServer.signInNewUser(prefix);
        Session.Put_Value(Session.PREFERENCES.LAST_NAME, "Sam Sys");
        Session.Put_Value(Session.PREFERENCES.AGE, "30");
        Session.Put_Value(Session.PREFERENCES.SEX, "f");
        return username;
    }

    static Activity row(Activity menu, int position) {
        ListView list = menu.findViewById(R.id.list_view);
        // populateItems lays out the list's rows so that getChildAt returns a view instead of
        // null.
        shadowOf(list).populateItems();
        // The position is passed as both position and id, and the menu's click handler opens a
        // different screen for each row. The menu is returned so that next() can read the intent
        // it started.
        list.performItemClick(list.getChildAt(position), position, position);
        return menu;
    }

    private SYS_Register registerScreen() throws Exception {
        // With empty credentials the launcher starts the login screen, and its not-registered
        // label leads to registration.
        TestServer.signIn("", "");
        ENANO_Launch launcher = Robolectric.buildActivity(ENANO_Launch.class).setup().get();
        SYS_Login login = next(launcher, SYS_Login.class);
        click(login, R.id.label_not_registered);
        return next(login, SYS_Register.class);
    }

    @Test
    public void registerFromTheLoginScreen() throws Exception {
        SYS_Register reg = registerScreen();
        type(reg, R.id.txt_username, "sys6-new");
        type(reg, R.id.txt_password, "pw1234");
        type(reg, R.id.label_general_displayname, "Nora New");
        type(reg, R.id.txt_age, "33");
        ((Spinner) reg.findViewById(R.id.spinner_sex)).setSelection(1);
        // The spinner selection is dispatched through the main looper, so idling here lets the
        // screen record it before the register click.
        shadowOf(Looper.getMainLooper()).idle();
        click(reg, R.id.btn_register);

        assertEquals(reg.getString(R.string.ok_register), ShadowToast.getTextOfLatestToast());
        assertEquals(ENANO_Launch.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
        assertTrue(reg.isFinishing());
        assertEquals("sys6-new", Session.Get_Value(Session.PREFERENCES.USERNAME));
        assertEquals("pw1234", Session.Get_Value(Session.PREFERENCES.PASSWORD));
        assertEquals("Nora New", Session.Get_Value(Session.PREFERENCES.LAST_NAME));
        assertEquals("33", Session.Get_Value(Session.PREFERENCES.AGE));
        assertEquals("f", Session.Get_Value(Session.PREFERENCES.SEX));
        String mrn = Session.Get_Value(Session.PREFERENCES.MRN);
        // The server's sys_login reply echoes the MRN, name, sex and age that the register screen
        // sent, separated by tildes; spinner index 1 came back as "f".
        assertEquals("|OK|" + mrn + "~Nora New~f~33|\r",
                util2.enano_execute_cmd(emr(), "sys_login", "sys6-new", "pw1234", reg));
    }

    @Test
    public void registerRefusesEmptyFieldsAndATakenUsername() throws Exception {
        SYS_Register reg = registerScreen();
        type(reg, R.id.txt_password, "pw1234");
        // Only the password is filled in, so the username check fails first.
        click(reg, R.id.btn_register);
        assertEquals(reg.getString(R.string.error_invalid_username), ShadowToast.getTextOfLatestToast());

        type(reg, R.id.txt_username, "sys6-nopw");
        type(reg, R.id.txt_password, "");
        click(reg, R.id.btn_register);
        assertEquals(reg.getString(R.string.error_invalid_password), ShadowToast.getTextOfLatestToast());

        // demo is the seeded account, so registering it again is refused. USERNAME stays empty and
        // no screen is started.
        type(reg, R.id.txt_username, "demo");
        type(reg, R.id.txt_password, "other");
        click(reg, R.id.btn_register);
        assertEquals(reg.getString(R.string.error_already_exist), ShadowToast.getTextOfLatestToast());
        assertEquals("", Session.Get_Value(Session.PREFERENCES.USERNAME));
        assertEquals(null, shadowOf(reg).getNextStartedActivity());
    }

    @Test
    public void loginStoresTheProfile() throws Exception {
        TestServer.signIn("", "");
        // While signed out, the launcher's first start is the login screen, which next() builds
        // from the launcher's intent.
        SYS_Login login = next(Robolectric.buildActivity(ENANO_Launch.class).setup().get(), SYS_Login.class);
        type(login, R.id.txt_username, "demo");
        type(login, R.id.txt_password, "demo1234");
        click(login, R.id.btn_ok);

        assertEquals(login.getString(R.string.ok_login), ShadowToast.getTextOfLatestToast());
        assertEquals(ENANO_Launch.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("demo", Session.Get_Value(Session.PREFERENCES.USERNAME));
        assertEquals("demo1234", Session.Get_Value(Session.PREFERENCES.PASSWORD));
        // The MRN, name, sex and age are the seeded demo profile, as stored from the server's
        // login reply.
        assertEquals("000100", Session.Get_Value(Session.PREFERENCES.MRN));
        assertEquals("Demo User", Session.Get_Value(Session.PREFERENCES.LAST_NAME));
        assertEquals("m", Session.Get_Value(Session.PREFERENCES.SEX));
        assertEquals("45", Session.Get_Value(Session.PREFERENCES.AGE));
    }

    @Test
    public void loginWithAWrongPasswordFails() throws Exception {
        TestServer.signIn("", "");
        SYS_Login login = Robolectric.buildActivity(SYS_Login.class).setup().get();
        type(login, R.id.txt_username, "demo");
        type(login, R.id.txt_password, "wrong");
        click(login, R.id.btn_ok);

        assertEquals(login.getString(R.string.error_login_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        assertEquals("", Session.Get_Value(Session.PREFERENCES.USERNAME));
    }

    @Test
    public void logoutForgetsTheAccount() throws Exception {
        TestServer.signInDemo();
        SYS_Main menu = Robolectric.buildActivity(SYS_Main.class).setup().get();
        // Menu row 0 logs out: it clears the stored credentials and starts the login screen.
        next(row(menu, 0), SYS_Login.class);
        assertEquals("", Session.Get_Value(Session.PREFERENCES.USERNAME));
        assertEquals("", Session.Get_Value(Session.PREFERENCES.PASSWORD));
    }

    @Test
    public void changePassword() throws Exception {
        String user = registerAndSignIn("sys6-chpw");
        // Menu row 1 opens the password change screen for the signed-in user.
        SYS_Change_Password chpw = next(row(Robolectric.buildActivity(SYS_Main.class).setup().get(), 1),
                SYS_Change_Password.class);
        assertEquals(user, text(chpw, R.id.txt_old_username));
        type(chpw, R.id.txt_new_password1, "newpw99");
        type(chpw, R.id.txt_new_password2, "newpw99");
        click(chpw, R.id.btn_ok);

        assertEquals(chpw.getString(R.string.ok_change_password), ShadowToast.getTextOfLatestToast());
        assertTrue(chpw.isFinishing());
        // Logging in with the new password shows that the server stored it, not just the phone.
        assertTrue(util2.enano_execute_cmd(emr(), "sys_login", user, "newpw99", chpw).startsWith("|OK|"));
        // the app's next requests sign in with the new password
        assertEquals("newpw99", Session.Get_Value(Session.PREFERENCES.PASSWORD));
    }

    @Test
    public void changePasswordRefusesUnequalOrShortEntries() throws Exception {
        TestServer.signInDemo();
        SYS_Change_Password chpw = Robolectric.buildActivity(SYS_Change_Password.class).setup().get();
        type(chpw, R.id.txt_new_password1, "abc123");
        type(chpw, R.id.txt_new_password2, "abc124");
        click(chpw, R.id.btn_ok);
        // Entries that do not match raise an alert rather than a toast.
        assertEquals(chpw.getString(R.string.error_password_notequal), alert());

        type(chpw, R.id.txt_new_password1, "a");
        type(chpw, R.id.txt_new_password2, "a");
        click(chpw, R.id.btn_ok);
        // Equal one-letter entries pass the equality check but fail the input check.
        assertEquals(chpw.getString(R.string.error_invalid_input), alert());
        // The demo account still logs in with its old password, so neither refused entry reached
        // the server.
        assertTrue(util2.enano_execute_cmd(emr(), "sys_login", "demo", "demo1234", chpw).startsWith("|OK|"));

        // cancelled while the request runs: its answer shows no alert on the closed screen
        ActivityController<SYS_Change_Password> closing = Robolectric.buildActivity(SYS_Change_Password.class).setup();
        // Tasks are collected instead of run, so the request stays pending while the screen is
        // cancelled and destroyed.
        List<Runnable> running = new ArrayList<>();
        // This override stays in force for the rest of the test and replaces the run-on-caller
        // executor that signIn set.
        ShadowPausedAsyncTask.overrideExecutor(running::add);
        type(closing.get(), R.id.txt_new_password1, "abc123");
        type(closing.get(), R.id.txt_new_password2, "abc124");
        click(closing.get(), R.id.btn_ok);
        click(closing.get(), R.id.btn_cancel);
        closing.pause().stop().destroy();
        // Clears the earlier alerts so that the final null check sees only dialogs raised after
        // the held task runs.
        ShadowAlertDialog.reset();
        // Runs the held request after the screen is gone; the idle on the next line then drains
        // whatever its reply posted.
        running.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void accountSettingsShowStoreAndSendTheProfile() throws Exception {
        String user = registerAndSignIn("sys6-parm");
        String url = Session.Get_Value(Session.PREFERENCES.URL);
        String mrn = Session.Get_Value(Session.PREFERENCES.MRN);
        // Menu row 2 opens the account settings screen.
        SYS_Set_Parm parm = next(row(Robolectric.buildActivity(SYS_Main.class).setup().get(), 2), SYS_Set_Parm.class);
        assertEquals(user, text(parm, R.id.txt_username));
        assertEquals("Sam Sys", text(parm, R.id.txt_name));
        assertEquals("30", text(parm, R.id.txt_age));
        // Session holds "f", and the screen shows it as Female.
        assertEquals("Female", text(parm, R.id.txt_sex));
        assertEquals(mrn, text(parm, R.id.txt_mrn));
        assertEquals(url, text(parm, R.id.txt_url));

        type(parm, R.id.txt_name, "Sam Changed");
        ((Spinner) parm.findViewById(R.id.txt_spinner_metric)).setSelection(1);
        ((Spinner) parm.findViewById(R.id.txt_spinner_language)).setSelection(2);
        // Metric index 1 and language index 2 are stored as "No" and "Traditional Chinese", and
        // choosing "No" for metric also sets MGDL to "1".
        click(parm, R.id.btn_ok);
        assertEquals(parm.getString(R.string.ok_sys_set_parm), ShadowToast.getTextOfLatestToast());
        assertTrue(parm.isFinishing());
        assertEquals("Sam Changed", Session.Get_Value(Session.PREFERENCES.LAST_NAME));
        assertEquals("No", Session.Get_Value(Session.PREFERENCES.METRIC));
        assertEquals("1", Session.Get_Value(Session.PREFERENCES.MGDL)); // mg/dL on the reading screens
        assertEquals("Traditional Chinese", Session.Get_Value(Session.PREFERENCES.LANGUAGE));
        // The reply now carries the new name and an upper-case F, where after registration it gave
        // f.
        assertEquals("|OK|" + mrn + "~Sam Changed~F~30|\r",
                util2.enano_execute_cmd(emr(), "sys_login", user, "pw1234", parm));

        // The server's language and metric (sys_getparm) win over the ones stored on this phone.
        Session.Put_Value(Session.PREFERENCES.METRIC, "Yes");
        Session.Put_Value(Session.PREFERENCES.LANGUAGE, "English");
        SYS_Set_Parm again = Robolectric.buildActivity(SYS_Set_Parm.class).setup().get();
        // Spinner items are the displayed strings, so getSelectedItem compares directly with the
        // stored text.
        assertEquals("No", ((Spinner) again.findViewById(R.id.txt_spinner_metric)).getSelectedItem());
        assertEquals("Traditional Chinese", ((Spinner) again.findViewById(R.id.txt_spinner_language)).getSelectedItem());
    }

    @Test
    public void helpListsTheAccountTopicsAndAboutShowsTheVersion() throws Exception {
        TestServer.signInDemo();
        SYS_Main menu = Robolectric.buildActivity(SYS_Main.class).setup().get();
        // Menu row 3 opens help.
        SYS_Help help = next(row(menu, 3), SYS_Help.class);
        ListView topics = help.findViewById(R.id.help_list_view);
        shadowOf(topics).populateItems();
        // Nine topics. Each tapped topic must open a page whose title is the topic text and whose
        // content is not empty.
        assertEquals(9, topics.getCount());
        for (int i = 0; i < topics.getCount(); i++) {
            topics.performItemClick(topics.getChildAt(i), i, i);
            // next() consumes each page's intent in turn, so the loop checks one started screen
            // per tap.
            SYS_Help_More page = next(help, SYS_Help_More.class);
            assertEquals(topics.getItemAtPosition(i), text(page, R.id.help_title));
            assertTrue(text(page, R.id.help_content).length() > 0);
        }

        // Menu row 4 opens About, and its version text is compared as an exact string.
        SYS_About about = next(row(menu, 4), SYS_About.class);
        assertEquals("1.0.53", text(about, R.id.txt_version));
    }
}
