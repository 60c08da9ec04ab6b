/*
 * Builds the phone's Swing window, which runs as an applet or, through main, inside a JFrame with
 * the program arguments as its command line. main sets isStandalone and commandline before calling
 * init, because getParameter and the log text depend on them. init passes the setup to
 * ConfigLoader and then restarts the uploads listed in the shared PhoneSettings. The getters and
 * setters let other code read and fill the login fields. Logging and settings go through common:
 * PutToDebugLog and QuariviaTick skip their work while it is null, but LoadSettings,
 * LoadVolumeSettings, parseDOCParams, ProcessCfgvideo and TranslateGUI use it directly, so it must
 * be set before they run.
 */
package quarivia;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The phone's window: an applet that also runs standalone. The components are fields, laid out by
 * jbInit(); init() hands the setup to ConfigLoader.
 */
public class QuariVia extends JApplet {

    /**
     * The shared settings and log engine. It is null until something assigns it, and init passes
     * its current value to ConfigLoader.
     */
    PhoneSettings common = null;
    /**
     * Chooses system properties over applet parameters in getParameter and changes the environment
     * log line. main sets it to true before init runs.
     */
    boolean isStandalone = false;
    /** The command line as CRLF-separated name=value lines, starting with a CRLF. */
    String commandline = "";
    int modulestatus = 0;
    Locale deflocale = null;
    int[] blinkinglines = null;
    Thread mainthread = null;
    Timer maintimer = null;
    boolean wpthreadrunning = false;
    int runtimerdone = 0;
    int sipstackstartfrom = 0;
    /**
     * Any positive value asks for a save. The next QuariviaTick resets it to 0 and creates one
     * ConfigTask, so several requests between two ticks give a single task.
     */
    long asynccfgsave = 0;
    /**
     * Filled by LoadSettings from the stored "cfgfileversion", with 0 passed as the default.
     */
    int loadedcfgfileversion = 0;
    int generatedhkeys = 0;
    /**
     * Shown by the Logs button (jButton16) only when it is non-null at the time of the click.
     */
    LogFrame logframe = null;
    /** Receive the status events of PhoneSettings.notifyEvent. */
    final List<Consumer<String>> eventListeners = new CopyOnWriteArrayList<Consumer<String>>();

    boolean iscompact = false;
    boolean auto_call = false;
    int auto_register = 0;
    boolean auto_capabilityrequest = false;
    boolean auto_natkeepalive = false;
    boolean hascalltosetting = false;
    boolean wrongserveraddress = false;
    boolean usestatuscolors = true;
    String cfgproxyaddress = "";
    String usr_proxydomainandport = "";
    String origproxyaddress = "";
    String serverdomainandport = "";
    String color_background = "";
    String color_label_background = "";
    String color_label_foreground = "";
    String color_edit_background = "";
    String color_edit_foreground = "";
    String color_buton_background = "";
    String color_buton_foreground = "";
    String color_other_foreground = "";
    Color deftextcolor = Color.black;

    JLabel label1 = new JLabel("Password");
    JLabel label2 = new JLabel("Username");
    JLabel label3 = new JLabel("Call to");
    JLabel label4 = new JLabel("Server");
    JLabel label5 = new JLabel(" ");
    JLabel label7 = new JLabel(" ");
    JLabel jLabel1 = new JLabel("Auth username");
    JLabel jLabel2 = new JLabel("Speaker");
    JLabel jLabel3 = new JLabel("Microphone");
    JLabel jLabel4 = new JLabel("Display name");
    JLabel jLabel1xx = new JLabel(" ");
    /**
     * The getters below trim these texts; the password field is the exception.
     */
    JTextField field_server = new JTextField();
    JTextField field_username = new JTextField();
    JPasswordField field_password = new JPasswordField();
    JTextField field_authusername = new JTextField();
    JTextField field_displayname = new JTextField();
    JTextField field_callto = new JTextField();
    JCheckBox jCheckBox1 = new JCheckBox("Show login", true);
    JButton button1 = new JButton("Call");
    JButton button2 = new JButton("Account");
    JButton button3 = new JButton("Send");
    JButton button4 = new JButton("Clear");
    JButton button5 = new JButton("Chat");
    JButton jButton1 = new JButton("1");
    JButton jButton2 = new JButton("2");
    JButton jButton3 = new JButton("3");
    JButton jButton4 = new JButton("4");
    JButton jButton5 = new JButton("5");
    JButton jButton6 = new JButton("6");
    JButton jButton7 = new JButton("7");
    JButton jButton8 = new JButton("8");
    JButton jButton9 = new JButton("9");
    JButton jButton10 = new JButton("*");
    JButton jButton11 = new JButton("0");
    JButton jButton12 = new JButton("#");
    JButton jButton13 = new JButton("Chat");
    JButton jButton14 = new JButton("Login");
    JButton jButton15 = new JButton("Register");
    JButton jButton16 = new JButton("Logs");
    JButton jButton17 = new JButton("Transfer");
    JButton jButton18 = new JButton("Hold");
    JButton jButton19 = new JButton("Mute");
    JButton jButton20 = new JButton("F1");
    JButton jButton21 = new JButton("F2");
    JButton jButton22 = new JButton("F3");
    JButton jButton23 = new JButton("Audio");
    JButton jButton24 = new JButton("F4");
    JButton jButton25 = new JButton("Hangup");
    /**
     * These three buttons are created without text, yet each still takes a slot in the button
     * grid.
     */
    JButton jButton26 = new JButton();
    JButton jButton27 = new JButton();
    JButton jButton28 = new JButton();
    JButton jButton29 = new JButton("Debug");
    JButton jButton30 = new JButton("Redial");
    JButton jButton31 = new JButton("Conference");
    /**
     * Each slider runs from 0 to 100 and starts at 50. LoadVolumeSettings uses jSlider1 for the
     * speaker and jSlider2 for the microphone.
     */
    JSlider jSlider1 = new JSlider(0, 100, 50);
    JSlider jSlider2 = new JSlider(0, 100, 50);
    JSlider jSlider3 = new JSlider(0, 100, 50);
    JSlider jSlider4 = new JSlider(0, 100, 50);
    JTextArea jTextArea1 = new JTextArea(4, 30);
    /**
     * The text area is wrapped here, and jbInit adds the scroll pane rather than the area itself.
     */
    JScrollPane jScrollPane1 = new JScrollPane(jTextArea1);

    /** The arguments as the command line: CRLF-separated, starting with a CRLF; "" for none. */
    static String commandLine(String[] args) {
        // Example: {"a=1", "b=2"} gives "\r\na=1\r\nb=2\r\n", and an empty array gives "".
        StringBuilder cl = new StringBuilder(args.length > 0 ? "\r\n" : "");
        for (String a : args) cl.append(a).append("\r\n");
        return cl.toString();
    }

    public static void main(String[] args) {
        // Built before invokeLater so that the Swing task captures a final value.
        final String cl = commandLine(args);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                QuariVia phone = new QuariVia();
                // Must be set before init, which may read parameters or the command line through
                // this object.
                phone.isStandalone = true;
                phone.commandline = cl;
                JFrame window = new JFrame("QuariVia");
                // Closing the window ends the whole JVM.
                window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                window.getContentPane().add(phone);
                // pack runs after init so the frame takes the size of whatever init has laid out.
                phone.init();
                window.pack();
                window.setVisible(true);
            }
        });
    }

    @Override
    public void init() {
        // On the first init, common is still the field's initial null.
        new ConfigLoader(this, common).init();
        // the uploads that failed before are retried once
        if (common != null && common.uploadRetry > 0) {
            // The list is read as comma-separated pairs, and the second item of each pair is
            // passed first. Example: "a,b,c,d" starts (b, a) and (d, c). An odd trailing item is
            // skipped because the loop needs i + 1 < length.
            String[] list = common.pendingUploads.split(",");
            for (int i = 0; i + 1 < list.length; i += 2) {
                // Each thread starts at once, so the uploads run side by side.
                new HttpUploadThread(list[i + 1], list[i], common, common.keepRecFiles, true).start();
            }
        }
    }

    /** Lays out the components. */
    void jbInit() {
        // Zero rows and two columns: each label sits beside its field, and rows are added as
        // components arrive.
        JPanel login = new JPanel(new GridLayout(0, 2));
        login.add(label4);
        login.add(field_server);
        login.add(label2);
        login.add(field_username);
        login.add(label1);
        login.add(field_password);
        login.add(jLabel1);
        login.add(field_authusername);
        login.add(jLabel4);
        login.add(field_displayname);
        login.add(label3);
        login.add(field_callto);
        login.add(jCheckBox1);
        login.add(label7);
        // The grid fills row by row in array order. The 33 buttons give five full rows of six and
        // a last row of three. button3, button4 and button5 go to the chat panel instead.
        JPanel buttons = new JPanel(new GridLayout(0, 6));
        for (JButton b : new JButton[] {button1, jButton25, button2, jButton14, jButton15, jButton13, jButton1, jButton2, jButton3,
                jButton4, jButton5, jButton6, jButton7, jButton8, jButton9, jButton10, jButton11, jButton12, jButton16, jButton17,
                jButton18, jButton19, jButton20, jButton21, jButton22, jButton23, jButton24, jButton26, jButton27, jButton28,
                jButton29, jButton30, jButton31}) {
            buttons.add(b);
        }
        JPanel volume = new JPanel(new GridLayout(0, 2));
        volume.add(jLabel2);
        volume.add(jSlider1);
        volume.add(jLabel3);
        volume.add(jSlider2);
        // The last two sliders share one row with no label.
        volume.add(jSlider3);
        volume.add(jSlider4);
        JPanel chat = new JPanel(new BorderLayout());
        chat.add(jScrollPane1, BorderLayout.CENTER);
        JPanel chatButtons = new JPanel();
        chatButtons.add(button5);
        chatButtons.add(button3);
        chatButtons.add(button4);
        chat.add(chatButtons, BorderLayout.SOUTH);
        chat.add(volume, BorderLayout.NORTH);
        JPanel status = new JPanel(new GridLayout(0, 1));
        status.add(jLabel1xx);
        status.add(label5);
        // Replaces the content pane's layout. Four regions are filled and EAST stays empty.
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(login, BorderLayout.NORTH);
        getContentPane().add(buttons, BorderLayout.CENTER);
        getContentPane().add(chat, BorderLayout.SOUTH);
        getContentPane().add(status, BorderLayout.WEST);
        // logframe is read when the button is clicked, so a frame assigned after jbInit is still
        // shown.
        jButton16.addActionListener(e -> {
            if (logframe != null) logframe.setVisible(true);
        });
    }

    public void PutToDebugLog(int level, String msg) {
        // With common null, the message is dropped.
        if (common != null) common.log(level, msg);
    }

    public void SetStatusText(String text) {
        // jLabel1xx is the status line in the west panel; tests compare its text directly.
        jLabel1xx.setText(text);
        PutToDebugLog(3, "EVENT,status: " + text);
    }

    public String GetFieldServer() { return field_server.getText().trim(); }
    public String GetFieldUsername() { return field_username.getText().trim(); }
    public String GetFieldAuthusername() { return field_authusername.getText().trim(); }
    public String GetFieldDisplayname() { return field_displayname.getText().trim(); }
    public String GetFieldCallto() { return field_callto.getText().trim(); }
    /**
     * Not trimmed, so leading and trailing spaces in a password are kept.
     */
    public String GetFieldPwd() { return new String(field_password.getPassword()); }

    /** Sets the server field; the reason goes to the log. */
    public void SetFieldServer(String server, boolean fromConfig, int reason) {
        field_server.setText(server);
        // serverdomainandport keeps the untrimmed text, while GetFieldServer returns it trimmed.
        serverdomainandport = server;
        PutToDebugLog(5, "EVENT,server set to " + server + " (" + reason + ")");
    }

    public void SetFieldCallto(String callto, boolean fromConfig) {
        field_callto.setText(callto);
    }

    public void SetFieldUsername(String s) { field_username.setText(s); }
    public void SetFieldAuthusername(String s) { field_authusername.setText(s); }
    public void SetFieldDisplayname(String s) { field_displayname.setText(s); }
    public void SetFieldPwd(String s) { field_password.setText(s); }

    /** An applet parameter, or a system property when standalone, as a number. */
    public int getParameter(String name, int def) {
        try {
            // Standalone reads a -Dname system property, and otherwise reads an applet parameter.
            // Any Throwable thrown along the way, including from toInt, returns def.
            return PhoneSettings.toInt(isStandalone ? System.getProperty(name) : getParameter(name), def);
        } catch (Throwable e) {
            return def;
        }
    }

    /** Applies the parameters of the document URL: a=1&b=2. */
    public void parseDOCParams(String params) {
        // Example: "a=1&=x&&b=%20" sets only a to 1. "=x" and the empty pair fail eq < 1, and b
        // decodes to a space that trims to "". URLDecoder also turns "+" into a space.
        for (String pair : params.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 1) continue;
            try {
                String key = URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8.name()).trim();
                String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8.name()).trim();
                // Empty values never reach setParameter, so the setting keeps its earlier value.
                if (value.length() > 0) common.setParameter(key, common.processValue(value), false, 0x30a, false);
            } catch (Throwable e) {
                // A bad escape such as "%zz" makes the decoder throw. That pair is logged and the
                // remaining pairs are still applied.
                common.logError(3, "doc param " + pair, e);
            }
        }
    }

    /** The periodic work of the main timer: the settings save that asynccfgsave asks for. */
    public void QuariviaTick() {
        if (asynccfgsave > 0 && common != null) {
            // Cleared before the task is created, so one request yields one ConfigTask.
            asynccfgsave = 0;
            new ConfigTask(common, 47);
        }
    }

    /** Reads the version of the stored values. */
    public void LoadSettings() {
        // Needs common to be set, with no null check.
        loadedcfgfileversion = common.getIntSetting("cfgfileversion", 0);
    }

    public void LoadVolumeSettings(boolean speaker) {
        JSlider slider = speaker ? jSlider1 : jSlider2;
        // The slider's current value is passed as the fallback, and the result is written back to
        // the same slider.
        slider.setValue(common.loadVolume(speaker, slider.getValue()));
    }

    public void LogEnvironment() {
        PutToDebugLog(3, "EVENT,java " + System.getProperty("java.version") + " on " + System.getProperty("os.name") + " "
                + System.getProperty("os.arch") + (isStandalone ? ", standalone" : ", applet"));
    }

    /** No page script is reachable from this program, so there is nothing to connect to. */
    public void InitJSObj() {
        PutToDebugLog(5, "EVENT,no javascript object" + (isStandalone ? " when standalone" : ""));
    }

    /** The cfgvideo level, def when not given. */
    public int ProcessCfgvideo(int def) {
        // Reads through common, which must be non-null.
        return common.getInt("cfgvideo", def);
    }

    public void SetCodec(String codec) { PutToDebugLog(5, "EVENT,codec " + codec); }
    public void SetPrefCodec(String codec) { PutToDebugLog(5, "EVENT,preferred codec " + codec); }
    public void SetVCodec(String codec) { PutToDebugLog(5, "EVENT,video codec " + codec); }
    public void SetPrefVCodec(String codec) { PutToDebugLog(5, "EVENT,preferred video codec " + codec); }
    public void API_SetAChange() { PutToDebugLog(3, "EVENT,api change a"); }
    public void API_SetBChange() { PutToDebugLog(3, "EVENT,api change b"); }

    /** Labels follow the language of the settings. */
    public void TranslateGUI() {
        // Only these eight buttons are translated. Each is translated from its current text, so a
        // second call translates text that is already translated.
        for (JButton b : new JButton[] {button1, button2, jButton13, jButton14, jButton15, jButton16, jButton23, jButton25}) {
            b.setText(common.translate(b.getText()));
        }
    }
}
