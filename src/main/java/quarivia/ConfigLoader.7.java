package quarivia;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.Timer;

/**
 * Applies configuration to a QuariviaFrame once its settings are loaded.
 */
public class ConfigLoader {
    QuariviaFrame frame = null;
    PhoneSettings settings = null;
    boolean initDone = false;

    /**
     * Pushes the loaded parameters into the settings and the frame, then starts the main timer.
     * Each group sits in its own try block, so a failure skips only that group and is silently
     * dropped, except the chat block, which has no guard.
     */
    private void applySettings() {
        // apply SIP identity and password settings
        try {
            PhoneSettings.appUrl = settings.getParameter("wphoneappurl", PhoneSettings.appUrl);
            settings.realm = settings.getParameter("realm", settings.realm);
            settings.privacy = settings.getParameter("privacy", settings.privacy);
            settings.pReferredIdentity = settings.getParameter("p_referred_identity", settings.pReferredIdentity);
            settings.pAssertedIdentity = settings.getParameter("p_asserted_identity", settings.pAssertedIdentity);
            settings.remotePartyId = settings.getParameter("remote_party_id", settings.remotePartyId);

            settings.md5 = settings.readParameter("md5");
            // The value MD5AUTH counts the same as no md5 value.
            if (settings.md5.equalsIgnoreCase("MD5AUTH"))
                settings.md5 = "";
            settings.quariviaToJs = settings.getParameter("webphonetojs", "webphonetojs");
            // With an md5 value set, the password field is cleared and no password parameter is
            // read.
            if (settings.md5.length() > 0)
                frame.SetFieldPwd(""); // first clear the password field
            else {
                String spwd = settings.getParameter("password", settings.password);
                // Each lookup takes the previous result as its default, so the later parameter
                // name wins when both are given.
                spwd = settings.getParameter("f83bgg63sp", spwd).trim();
                // ignore the template placeholder values
                if (spwd != null && spwd.equals("PASSWORD") && settings.readParameter("username").equals("USERNAME"))
                    spwd = "";
                if (spwd != null)
                    spwd = spwd.trim();
                if (settings.passwordEncoding > 0)
                    spwd = settings.decodePassword(false, spwd);
                // An empty result keeps whatever the password field already holds.
                if (spwd == null || spwd.length() < 1)
                    spwd = frame.GetFieldPwd();
                frame.SetFieldPwd(spwd);
            }
        } catch (Throwable ex) {
        }
        try {
            // Mode 1 is resolved here into 2 or 3. The volume block below handles only 0, 3 and
            // everything else.
            if (settings.volumeControlMode == 1) {
                if (settings.advancedMode)
                    settings.volumeControlMode = 2;
                else
                    settings.volumeControlMode = 3;
            }
            String scallto = frame.GetFieldCallto();
            if (settings.defaultCallto.length() > 0)
                scallto = settings.defaultCallto;
            // The precedence runs upward: nwn7a3plgt, then to, destination, callto, defaultCallto,
            // and finally the current field value.
            scallto = settings.getParameter("callto", scallto);
            scallto = settings.getParameter("destination", scallto);
            scallto = settings.getParameter("to", scallto);
            scallto = settings.getParameter("nwn7a3plgt", scallto);
            if (scallto.length() > 0)
                frame.hascalltosetting = true;
            frame.SetFieldCallto(scallto, true);
        } catch (Throwable ex) {
        }
        try {
            if (settings.disableAccountButtons == true) {
                frame.button2.setEnabled(false);
                frame.jButton15.setEnabled(false);
                frame.jButton13.setEnabled(false);
            }
            // Compact layout shows jButton14/15 and hides the login fields, while the full layout
            // does the reverse. Both set jCheckBox1.
            if (frame.iscompact) {
                frame.jButton14.setVisible(true);
                frame.jButton15.setVisible(true);
                frame.label4.setVisible(false);
                frame.field_server.setVisible(false);
                frame.label1.setVisible(false);
                frame.field_password.setVisible(false);
                frame.jCheckBox1.setSelected(false);
                frame.label2.setVisible(false);
                frame.field_username.setVisible(false);
                frame.label1.setVisible(false);
                frame.field_password.setVisible(false);
                frame.jLabel4.setVisible(false);
                frame.jLabel1.setVisible(false);
                frame.field_displayname.setVisible(false);
                frame.field_authusername.setVisible(false);
            } else {
                frame.jButton14.setVisible(false);
                frame.jButton15.setVisible(false);
                frame.label4.setVisible(true);
                frame.field_server.setVisible(true);
                frame.label1.setVisible(true);
                frame.field_password.setVisible(true);
                frame.jCheckBox1.setSelected(true);
                frame.label2.setVisible(true);
                frame.field_username.setVisible(true);
                frame.label1.setVisible(true);
                frame.field_password.setVisible(true);
            }

            if (!settings.advancedMode) {
                frame.jButton20.setVisible(false);
                frame.jButton21.setVisible(false);
                frame.jButton22.setVisible(false);
                frame.jButton24.setVisible(false);
            } else {
                // show only as many extra buttons as configured
                if (settings.extraButtonCount < 1) {
                    frame.jButton20.setVisible(false);
                    frame.jButton21.setVisible(false);
                    frame.jButton22.setVisible(false);
                    frame.jButton24.setVisible(false);
                } else if (settings.extraButtonCount < 2) {
                    frame.jButton21.setVisible(false);
                    frame.jButton22.setVisible(false);
                    frame.jButton24.setVisible(false);
                } else if (settings.extraButtonCount < 3) {
                    frame.jButton22.setVisible(false);
                    frame.jButton24.setVisible(false);
                } else if (settings.extraButtonCount < 4) {
                    frame.jButton24.setVisible(false);
                }
            }
        } catch (Throwable ex) {
        }

        // hide the server field
        if (PhoneSettings.hideServer) {
            try {
                frame.label4.setVisible(false);
                frame.field_server.setVisible(false);
            } catch (Throwable ex) {
            }
        }
        // hide the login fields
        if (settings.hideLoginFields) {
            try {
                frame.field_username.setVisible(false);
                frame.field_password.setVisible(false);
                frame.field_server.setVisible(false);
                frame.jCheckBox1.setVisible(false);
                frame.label2.setVisible(false);
                frame.label1.setVisible(false);

            } catch (Throwable ex) {
            }
        }
        try {
            if (settings.showButton1 == false)
                frame.button1.setVisible(false);
            if (settings.showButton25 == false)
                frame.jButton25.setVisible(false);

            if (settings.showButton18 == false)
                frame.jButton18.setVisible(false);
                
            if (settings.showButton19 == false)
                frame.jButton19.setVisible(false);
                
            if (settings.showButton23 == false) {
                frame.jButton23.setVisible(false);
            }
            if (settings.button17Mode == 0) {
                frame.jButton17.setVisible(false);
            }

        } catch (Throwable ex) {
        }
        try {
            // Mode 0 hides every volume control. Mode 3 shows jSlider3/4 and the icon buttons, and
            // any other mode shows jSlider1/2 instead.
            if (settings.volumeControlMode == 0) {
                frame.jSlider1.setVisible(false);
                frame.jSlider2.setVisible(false);
                frame.jLabel2.setVisible(false);
                frame.jLabel3.setVisible(false);
                frame.jSlider3.setVisible(false);
                frame.jSlider4.setVisible(false);
                frame.jButton26.setVisible(false);
                frame.jButton27.setVisible(false);
            } else if (settings.volumeControlMode == 3) {
                frame.jSlider1.setVisible(false);
                frame.jSlider2.setVisible(false);
                frame.jLabel2.setVisible(false);
                frame.jLabel3.setVisible(false);
                if (settings.mediaMode >= 2 && PhoneSettings.guiEnabled) {
                    try {
                        ClassLoader classLoader = frame.getClass().getClassLoader();
                        URL url1 = classLoader.getResource("quarivia/speaker.jpg");
                        URL url2 = classLoader.getResource("quarivia/micro.jpg");
                        ImageIcon icon1 = new javax.swing.ImageIcon(url1);
                        frame.jButton26.setIcon(icon1);
                        ImageIcon icon2 = new javax.swing.ImageIcon(url2);
                        frame.jButton27.setIcon(icon2);

                    } catch (Throwable ex) {
                        settings.logError(4, "phone.icons", ex);
                        frame.jButton26.setVisible(false);
                        frame.jButton27.setVisible(false);
                    }
                }
            } else {
                frame.jSlider3.setVisible(false);
                frame.jSlider4.setVisible(false);
                frame.jButton26.setVisible(false);
                frame.jButton27.setVisible(false);
            }
            // Any serviceType up to 4 except -1 hides jButton15 and jButton13, including other
            // negative values.
            if ((PhoneSettings.serviceType != -1) && PhoneSettings.serviceType <= 4) {
                frame.jButton15.setVisible(false);
                frame.jButton13.setVisible(false);
            } else {
                if (PhoneSettings.serviceType == 4 || PhoneSettings.serviceType == 5) {
                    frame.jButton13.setText("SMS");
                }
            }
            // This runs after the layout block, so it hides jButton14 even when compact mode
            // showed it.
            if (settings.accountLevel < 2) {
                frame.jButton14.setVisible(false);
                frame.button2.setVisible(false);
            }
            if (settings.showLogo && PhoneSettings.guiEnabled) {
                try {
                    ClassLoader classLoader = frame.getClass().getClassLoader();
                    URL url1 = classLoader.getResource("quarivia/logo.jpg");
                    ImageIcon icon1 = new javax.swing.ImageIcon(url1);
                    frame.jButton28.setIcon(icon1);
                    frame.jButton28.setVisible(true);
                } catch (Throwable ex) {
                    settings.logError(4, "phone.logo", ex);
                    frame.jButton28.setVisible(false);
                }
            } else {
                frame.jButton28.setVisible(false);
            }
        } catch (Throwable ex) {
        }
        try {
            // Each slider keeps its current value as the default when no saved volume is found.
            frame.jSlider1.setValue(settings.loadVolume(true, frame.jSlider1.getValue()));
            frame.jSlider2.setValue(settings.loadVolume(false, frame.jSlider2.getValue()));
            frame.jSlider3.setValue(settings.loadVolume(true, frame.jSlider3.getValue()));
            frame.jSlider4.setValue(settings.loadVolume(false, frame.jSlider4.getValue()));
        } catch (Throwable ex) {
            settings.logError(2, "phone.setvol", ex);
        }
        if (!PhoneSettings.showChat) {
            frame.jTextArea1.setVisible(false);
            frame.button5.setVisible(false);
            frame.button3.setVisible(false);
            frame.button4.setVisible(false);

            frame.jTextArea1.setVisible(false);
            frame.jScrollPane1.setVisible(false);
        }
        try {
            // fixed values lock their fields
            if (PhoneSettings.fixedServer.length() > 0) {
                // With keepServer set, a server already typed in the field is kept and stays
                // editable. Otherwise the fixed server replaces it and locks the field.
                if (!settings.keepServer || frame.GetFieldServer().length() < 1) {
                    frame.SetFieldServer(PhoneSettings.fixedServer, true, 4);
                    frame.field_server.setEnabled(false);
                }
            }
            // Fixed values are applied after the parameter-based password and callto, so they win
            // over those parameters.
            if (PhoneSettings.fixedUsername.length() > 0) {
                frame.SetFieldAuthusername(PhoneSettings.fixedUsername);
                frame.field_authusername.setEnabled(false);
                frame.SetFieldUsername(PhoneSettings.fixedUsername);
                frame.field_username.setEnabled(false);
            }
            if (PhoneSettings.fixedPassword.length() > 0) {
                frame.SetFieldPwd(PhoneSettings.fixedPassword);
                frame.field_password.setEnabled(false);
            }
            if (PhoneSettings.fixedCallto.length() > 0) {
                frame.SetFieldCallto(PhoneSettings.fixedCallto, true);
            }
            // The default server fills the field only when it is still empty after the fixed
            // server step.
            if (PhoneSettings.defaultServer.length() > 0 && (frame.GetFieldServer().length() < 1))
                frame.SetFieldServer(PhoneSettings.defaultServer, true, 5);
        } catch (Throwable ex) {
        }
        if (frame.logframe != null) {
            // At logLevel above 2 the log window always opens. At level 2 it opens only when trace
            // and debug levels exceed 2 and no silent, headless, embedded, service or hidden mode
            // is set.
            if (PhoneSettings.logLevel > 1
                    && (PhoneSettings.logLevel > 2 || settings.traceLevel > 2 && settings.debugLevel > 2 && !PhoneSettings.silentMode && !PhoneSettings.headless && !PhoneSettings.embedded && !PhoneSettings.serviceMode && !PhoneSettings.hiddenMode))
                try {
                    frame.logframe.setVisible(true);
                } catch (Throwable ex) {
                }
        }
        try {
            // runtimerdone is 1 before the timer exists and 2 once it has started.
            frame.runtimerdone = 1;
            if (!frame.wpthreadrunning)
                frame.QuariviaTick(); // Force it run once
            int timertick = settings.timerInterval;
            // A value below 1 selects the default: 40 ms when engineType is 0 and an engine
            // exists, otherwise 100 ms.
            if (timertick < 1) {
                if ((PhoneSettings.engineType == 0) && (settings.engine != null))
                    timertick = 40;
                else
                    timertick = 100;
            }
            settings.tickInterval = timertick;
            // The Swing Timer fires MainTimerListener on the event dispatch thread every timertick
            // milliseconds.
            frame.maintimer = new Timer(timertick, new quarivia.MainTimerListener(frame));
            frame.maintimer.start();

            frame.runtimerdone = 2;
            if (PhoneSettings.guiEnabled)
                frame.TranslateGUI();
        } catch (Throwable ex) {
        }
        try {
            new ConfigTask(settings, 46);
        } catch (Throwable ex) {
        }
        try {
            frame.PutToDebugLog(3, "EVENT," + PhoneSettings.appName + " init finished2");
            // Status values 2 to 4 are kept, and anything below 2 or from 5 up is reset to 2.
            if (frame.modulestatus < 2 || frame.modulestatus >= 5)
                frame.modulestatus = 2;
        } catch (Throwable ex) {
            settings.logError(2, "phone.autoactions", ex);
        }
    }

}
