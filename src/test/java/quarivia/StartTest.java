/*
 * Checks how the phone's startup combines settings from ini files and from command-line arguments,
 * and how stored values carry across restarts. Before each test, setUp restores the static
 * settings to their defaults and makes the test's temporary folder both the working and the home
 * folder, so any ini file written there is the one startup reads. Each test starts the phone
 * through TestSupport.start, asserts on its fields, and then stops it. Tests that start the phone
 * more than once call reset between starts so that static state from the earlier run does not
 * carry over.
 */
package quarivia;

import static org.junit.Assert.*;

import java.io.File;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StartTest {

    /**
     * Each test gets its own folder, which is deleted afterwards, so ini files and stored values
     * from one test never reach another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    File dir;

    @Before
    public void setUp() throws Exception {
        dir = tmp.getRoot();
        // Both the static settings and the folder properties must be reset before init runs, or a
        // file or value left by an earlier test could be read.
        TestSupport.reset(dir);
    }

    @Test
    public void startAppliesConfigFileAndCommandLine() throws Exception {
        // The ini file supplies the login fields and the command line adds only callto, so each
        // assertion shows which of the two sources the field came from.
        TestSupport.write(new File(dir, "wpcfg.ini"), "serveraddress=sip.example.test\nusername=alice\npassword=secret\ndisplayname=Alice\n");
        QuariVia phone = TestSupport.start("callto=bob");
        assertEquals("sip.example.test", phone.GetFieldServer());
        assertEquals("alice", phone.GetFieldUsername());
        assertEquals("secret", phone.GetFieldPwd());
        assertEquals("Alice", phone.GetFieldDisplayname());
        assertEquals("bob", phone.GetFieldCallto());
        assertTrue(phone.field_server.isVisible());
        assertTrue(phone.maintimer.isRunning());
        assertEquals(2, phone.modulestatus);
        // Stopping halts the timer, closes the log window and waits for pending ConfigTask saves,
        // so nothing writes into the folder after it is removed.
        TestSupport.stop(phone);
    }

    @Test
    public void compactLayoutLogWindowAndPlaceholderServer() throws Exception {
        // The compact layout is expected to hide the server and login fields and show jButton14
        // instead. The placeholder server address is expected to count as unset, leaving the field
        // empty and showing the "not configured" label. logview=3 is expected to open the log
        // window.
        QuariVia phone = TestSupport.start("compact=true", "logview=3", "loglevel=5", "serveraddress=YOURSIPDOMAIN.COM");
        assertFalse(phone.field_server.isVisible());
        assertFalse(phone.field_username.isVisible());
        assertFalse(phone.field_password.isVisible());
        assertTrue(phone.jButton14.isVisible());
        assertEquals("", phone.GetFieldServer());
        assertEquals("Serveraddress is not configured", phone.jLabel1xx.getText());
        assertTrue(phone.logframe.isVisible());
        // Gives the log lines time to reach the window's text before it is read.
        Thread.sleep(300);
        assertTrue(phone.logframe.text.getText().contains("EVENT,"));
        TestSupport.stop(phone);
    }

    @Test
    public void commandLineQuotingSeparatorsAndComments() throws Exception {
        // Exercises the parser with a quoted key and value that have spaces around '=', with ':'
        // as the separator, and with '#' and '-' prefixes. It also checks an explicitly empty
        // quoted value and a key with nothing after '='.
        QuariVia phone = TestSupport.start("\"displayname\" = \"Alice Smith\"", "callto:bob", "#username=x", "-username=y", "username=\"\"", "a=");
        assertEquals("Alice Smith", phone.GetFieldDisplayname());
        assertEquals("bob", phone.GetFieldCallto());
        assertEquals("", phone.GetFieldUsername());
        // "a=" is expected to store key a with an empty value, which is read back through
        // common.getString.
        assertEquals("", phone.common.getString("a", ""));
        TestSupport.stop(phone);
    }

    @Test
    public void nullClearsAndDefOrUndefinedKeepFileValues() throws Exception {
        TestSupport.write(new File(dir, "wpcfg.ini"), "serveraddress=sip.example.test\nusername=alice\ndisplayname=Alice\n");
        // NULL clears the value from the file, while DEF and undefined both keep it.
        QuariVia phone = TestSupport.start("displayname=NULL", "username=DEF", "serveraddress=undefined");
        assertEquals("", phone.GetFieldDisplayname());
        assertEquals("alice", phone.GetFieldUsername());
        assertEquals("sip.example.test", phone.GetFieldServer());
        TestSupport.stop(phone);
    }

    @Test
    public void configFileSearchOrder() throws Exception {
        // With the home folder set to dir, the file under .quarivia is the only config present,
        // and its server value must be used.
        TestSupport.write(new File(dir, ".quarivia/wpcfg.ini"), "serveraddress=user.example.test\n");
        QuariVia phone = TestSupport.start();
        assertEquals("user.example.test", phone.GetFieldServer());
        TestSupport.stop(phone);

        TestSupport.reset(dir);
        TestSupport.write(new File(dir, "wpcfg.ini"), "serveraddress=work.example.test\n");
        // The second file in the working folder adds username alongside wpcfg.ini, so values from
        // both files are merged.
        TestSupport.write(new File(dir, "wpcfgsf.ini"), "username=second\n");
        phone = TestSupport.start();
        assertEquals("work.example.test", phone.GetFieldServer());
        assertEquals("second", phone.GetFieldUsername());
        TestSupport.stop(phone);

        TestSupport.reset(dir);
        // Removes the working-folder copy so that the only wpcfgsf.ini is the one in the
        // application's folder, taken from a fresh PhoneSettings.appDir.
        new File(dir, "wpcfgsf.ini").delete();
        File besideJar = new File(new PhoneSettings().appDir, "wpcfgsf.ini");
        TestSupport.write(besideJar, "username=beside\n");
        try {
            phone = TestSupport.start();
            assertEquals("beside", phone.GetFieldUsername());
            TestSupport.stop(phone);
        } finally {
            // That folder lies outside the temporary folder, so the file is deleted here even if
            // an assertion fails.
            besideJar.delete();
        }
    }

    @Test
    public void storedValuesSurviveRestartAndChangedCommandLineResetsThem() throws Exception {
        QuariVia phone = TestSupport.start("callto=bob");
        // The command line is hashed framed by CRLF pairs; that hash is what a later PhoneSettings
        // must report under oldcommandline.
        String hash = phone.common.hash("\r\ncallto=bob\r\n");
        phone.common.storeValue("marker", "kept");
        phone.asynccfgsave = PhoneSettings.createAsyncSave();
        // Installing an async save and running one tick writes the stored values; stop then waits
        // for that write to finish.
        phone.QuariviaTick();
        TestSupport.stop(phone);

        TestSupport.reset(dir);
        // A bare PhoneSettings reads the stored values without starting the phone.
        PhoneSettings restarted = new PhoneSettings();
        assertEquals(hash, restarted.getStoredValue("oldcommandline", ""));
        assertEquals("kept", restarted.getStoredValue("marker", ""));

        TestSupport.reset(dir);
        phone = TestSupport.start("callto=bob");
        assertEquals("kept", phone.common.getStoredValue("marker", ""));
        TestSupport.stop(phone);

        TestSupport.reset(dir);
        // A different command line hashes differently, so the stored marker is expected to be
        // cleared.
        phone = TestSupport.start("callto=carol");
        assertEquals("", phone.common.getStoredValue("marker", ""));
        TestSupport.stop(phone);
    }

    @Test
    public void changedServerDetailsResetStoredValues() throws Exception {
        TestSupport.write(new File(dir, "wpcfg.ini"), "serveraddress=a.example.test\n");
        QuariVia phone = TestSupport.start();
        phone.common.storeValue("marker", "kept");
        phone.asynccfgsave = PhoneSettings.createAsyncSave();
        phone.QuariviaTick();
        TestSupport.stop(phone);

        TestSupport.reset(dir);
        phone = TestSupport.start();
        assertEquals("kept", phone.common.getStoredValue("marker", ""));
        TestSupport.stop(phone);

        TestSupport.reset(dir);
        TestSupport.write(new File(dir, "wpcfg.ini"), "serveraddress=b.example.test\n");
        // Changing only the server address in wpcfg.ini clears the stored marker, and
        // oldserverdetails then records the new address.
        phone = TestSupport.start();
        assertEquals("", phone.common.getStoredValue("marker", ""));
        assertEquals("b.example.test", phone.common.getStoredValue("oldserverdetails", ""));
        assertEquals("b.example.test", phone.GetFieldServer());
        TestSupport.stop(phone);
    }
}
