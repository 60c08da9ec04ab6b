/*
 * Runs the startup configuration of the frame and its PhoneSettings in seven fixed steps. The
 * first step collects parameters from the command line, the config files and the document URL. The
 * next steps turn them into runtime, platform and port state, copy a long list of options into
 * settings fields, and resolve the server address, auto provisioning and usernames. They then
 * apply license, tunneling and video options and derive audio processing levels, codec priorities
 * and GUI colors; the last step sets up the visible controls and starts the main Swing timer.
 * Every step reads and writes the same frame, settings object and PhoneSettings statics, so each
 * step depends on the values earlier ones left behind. Most keys are read with the current value
 * as default, so an absent key keeps the earlier value, and of several alias keys the last one
 * present wins.
 */
package quarivia;
import java.awt.Color;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.Timer;
import javax.swing.UIManager;

public class ConfigLoader {

    /**
     * Frame whose fields and controls every step reads and writes. prepareSettings and most other
     * steps use it without a null check; only initialize tests it.
     */
    QuariVia 		frame = null;
    /**
     * Shared settings object. It may be null when the loader is built, in which case
     * prepareSettings creates it, stores it in frame.common and attaches the frame. At the end
     * init publishes it as PhoneSettings.instance.
     */
    PhoneSettings 	settings = null;
    /**
     * Makes sure this loader adds itself to PhoneSettings.instanceCount at most once, even if the
     * final block of init is reached again.
     */
    boolean initDone = false;
    /**
     * Set on the first call to init, and any later call returns at once. The seven steps therefore
     * run at most once per loader, even when the first run failed partway and left settings half
     * applied.
     */
    boolean initStarted = false;
    /**
     * Only stores the two references; nothing is read or applied until init is called.
     * commonlibrary may be null, and step 1 then creates a settings object.
     */
    public ConfigLoader(final QuariVia f, PhoneSettings commonlibrary)
    {
    	frame = f;
        settings = commonlibrary;
    }

    public void init()
    {
        // Clears the initialized flag for the whole run of the seven steps. It is set back to true
        // only in the final block, after step 7, so other code sees a half-built configuration as
        // not initialized.
        try {
        	if(initStarted) return; // to prevent multiple init
        	initStarted = true;
            if (settings != null) settings.initialized = false;
        } catch (final Throwable e) {
            settings.logException(5, "phone.OnInitInnn000", e);
        }
        // A main thread that already exists at this point is only logged as a warning, and init
        // carries on with the steps.
        if(frame != null && frame.mainthread!= null)
        	frame.PutToDebugLog(3,"EVENT, (warn) maint thread is not null on init a");
        try {
            // Steps 1 to 7 each sit in their own try with their own log tag. A Throwable in one
            // step is logged and the next step still runs on whatever state the failed one left
            // behind, so the order of these calls matters more than any single step's success.
            prepareSettings(); // STEP 1
        } catch (final Throwable e) {
            settings.logException(5, "phone.OnInitInnn1", e);
        }
        try {
            initSettings(); // STEP 2
        } catch (final Throwable e) {
            settings.logException(5, "phone.OnInitInnn2", e);
        }
        try {
            loadSettings(); // STEP 3
        } catch (final Throwable e) {
            settings.logException(5, "phone.OnInitInnn3", e);
        }
        try {
            initialize(); // STEP 4
        } catch (final Throwable e) {
            settings.logException(5, "phone.OnInitInnn4", e);
        }
        try {
            applyConfig(); // STEP 5
        } catch (final Throwable e) {
            settings.logException(5, "phone.OnInitInnn5", e);
        }        
        try {
            applyMediaAndGuiSettings(); // STEP 6
        } catch (final Throwable e) {
            settings.logException(5, "phone.OnInitInnn6", e);
        }
        try {
            applySettings(); // STEP 7
        } catch (final Throwable e) {
            settings.logException(5, "phone.OnInitInnn7", e);
        }
        try {
            frame.commandline = ""; // done with commmand line
            settings.initialized = true; // mark initialized
            // Publishes this settings object as the shared PhoneSettings.instance and replaces any
            // earlier one, even when several of the steps above failed.
            PhoneSettings.instance = settings;
            if(!initDone)
            {
            	initDone = true;
            	// Counts the loaders that finished init in this class loader. For example, a
            	// second loader brings the count to 2 and logs the message at level 2 instead of
            	// level 5.
            	PhoneSettings.instanceCount++;
            	if(PhoneSettings.instanceCount > 1)
            	{
		            if(settings.activeLogLevel >= 2) settings.log(2, "EVENNT, conncurrent instances in the same classloader: " + PhoneSettings.intToStr(PhoneSettings.instanceCount));
            	}
            	else
            	{
            		if(settings.activeLogLevel >= 5) settings.log(5, "EVENT, conncurrent instances in the same classloader: " + PhoneSettings.intToStr(PhoneSettings.instanceCount));
            	}
            }
        } catch (final Throwable e) {
            settings.logException(5, "phone.OnInitInnn888", e);
        }
    }

    // STEP 1   initialization itself and temp data
    private void prepareSettings()
    {
        // Returns without doing anything when modulestatus is 5 to 9. For example, status 7 logs
        // this event and stops here, so no file, command line or URL parameter is read in this
        // step.
        if (frame.modulestatus >= 5 && frame.modulestatus < 10) {
            frame.PutToDebugLog(5, "EVENT,on init already done " + PhoneSettings.statusString(frame.modulestatus));
            return; // nothing done
        }
        // After the early return, only status 0 or 10 and above can reach this line, and both
        // become 1; statuses 1 to 4 stay as they are.
        if (frame.modulestatus < 1 || frame.modulestatus >= 5) frame.modulestatus = 1; // in destroy status or loaded status on init
        try {
            // Creates the settings object when the loader was built without one. This has to come
            // first because every later line of the method reads or writes settings.
            if (settings == null) {
                // runs before logging started
                settings = new PhoneSettings();
                frame.common = settings;
                settings.attach(frame);
                frame.PutToDebugLog(4, "EVENT,common initialized1");
            }
        } catch (final Throwable e) {
            // This failure goes to the static logger because settings may not exist yet.
            PhoneSettings.logStaticError("ERROR: err424", e);
        }
        settings.setModuleName("wmain");
        frame.PutToDebugLog(5, "EVENT,on init");
        try {
            // Keeps the platform default locale in frame.deflocale, but only once, before the JVM
            // default may be forced to English on the next line.
            if (frame.deflocale == null) frame.deflocale = Locale.getDefault();
            // The JVM default locale becomes English unless a locale override, embedded mode or a
            // custom locale is in effect. This affects every later locale-dependent call in the
            // process, not only this loader.
            if (PhoneSettings.localeOverride == false && PhoneSettings.embeddedMode == false && PhoneSettings.customLocale == false) Locale.setDefault(Locale.ENGLISH);
        } catch (final Throwable e) {
            settings.logException(5, "phone.setlocaledef", e);
        }
        try {
            frame.blinkinglines = new int[4 + 1 + 1]; // 1st element is dummy, but with index 1
            // Slots 1 to 4 are reset. Slot 0 and the extra slot 5 keep the array default of 0.
            for (int i = 1; i<=4; i++) {
                frame.blinkinglines[i] = 0;
            }
        } catch (final Throwable e) {
        }
       
        try {  // commmand line pre-parser
            // The pre-parser runs only with a non-empty command line. An empty one leaves the
            // stored hash and the stored settings untouched.
            if (frame.commandline.length() > 0) {
                // Only a hash of the command line is kept, under oldcommandline. A stored hash
                // that differs from the new one means the command line changed and stored settings
                // are reset. An empty stored value, as on a first start, never causes a reset.
                final String clpreserved = settings.getStoredValue("oldcommandline", "");
                if (clpreserved.length() > 0 && !clpreserved.equalsIgnoreCase(settings.hash(frame.commandline))) {
                    settings.resetSettings(true, true, 0x013); // command line changed, reset settings
                }
                // The new hash is stored on every run, so the next start compares against this
                // command line.
                settings.storeValue("oldcommandline", settings.hash(frame.commandline));
                // The log level is pre-read here so it takes effect before the config files are
                // parsed and logged. The search text includes the leading \r\n, so a key at the
                // very start of the command line is not found by this check; the full parser
                // further down still reads it.
                if (frame.commandline.indexOf("\r\nloglevel=") >= 0) { // fast pre-check of loglevel given in command line
                    // extractBetween returns the text between the key and the next \r\n. For
                    // example, ...\r\nloglevel=5\r\n... gives 5, which parseValue turns into the
                    // level, with the current level passed as the fallback; applyLogLevel then
                    // makes it active.
                    settings.logLevel =  PhoneSettings.parseValue(settings.extractBetween(frame.commandline, "\r\nloglevel=", "\r\n", false).trim(), settings.logLevel);
                    settings.applyLogLevel();
                }
                // handleexceptions is pre-read the same way, so exception handling is set before
                // the heavier parsing below runs.
                if (frame.commandline.indexOf("\r\nhandleexceptions=") >= 0) {
                    PhoneSettings.handleExceptions = PhoneSettings.parseValue(settings.extractBetween(frame.commandline, "\r\nhandleexceptions=", "\r\n", false).trim(), PhoneSettings.handleExceptions);
                }
                // Only the exact entry resetsettings=true, framed by \r\n on both sides, triggers
                // this. It resets stored settings and empties all four setting maps before
                // anything else is loaded.
                if (frame.commandline.indexOf("\r\nresetsettings=true\r\n") >= 0) {
                    settings.resetSettings(true, true, 0x012); 
                    if(settings.userSettings!=null) settings.userSettings.clear();
                    if(settings.sessionSettings!=null) settings.sessionSettings.clear(); 
                    if(settings.cfgSettings!=null) settings.cfgSettings.clear();
                    if(settings.runtimeSettings!=null) settings.runtimeSettings.clear();
                    		// After the wipe, context settings are copied into cfgSettings,
                    		// creating the map if needed, so values supplied by the host context
                    		// survive the reset. Entries with an empty key or an empty value are
                    		// skipped.
                    		if (settings.contextSettings != null && settings.contextSettings.size() > 0 ) {
                    			frame.PutToDebugLog(5, "EVENT,merge cfg settings c");
                        		if (settings.cfgSettings == null) settings.cfgSettings = new Hashtable<String, String>();
                        		for (Map.Entry<String, String> entry : settings.contextSettings.entrySet()) {
    		                		final String key = entry.getKey();
    		                		final String value = entry.getValue();
    		                		if (key != null && key.length() >= 1) {
    		                		if (value.length() >= 1) {
    		                    		settings.cfgSettings.put(key,value);
    		                		}	}
                		        }
                    		}
                }
            }
        } catch (final Throwable e) {
            settings.logException(5, "phone preparse command line", e);
        }
        try {   // 1. step only config params
            // this stuff gets overriden by commandline later
            String FOUNDFILE = "";
            String oldserverdetails = "";
            // Looks for the main config file in a fixed order and takes the first hit: the name as
            // given, then under workDir, appDir, baseDir (skipped when it equals appDir) and
            // homeDir (skipped when it equals baseDir). Only when none exists and the configured
            // name is not wpcfg.ini is the same search repeated for wpcfg.ini.
            if ( settings.fileExists(PhoneSettings.configFileName)) {
                FOUNDFILE = PhoneSettings.configFileName;
            }
            else if (settings.fileExists(settings.workDir + PhoneSettings.configFileName))
                FOUNDFILE = settings.workDir + PhoneSettings.configFileName;   
            else if (settings.appDir.length()>0 && settings.fileExists(settings.appDir + PhoneSettings.configFileName))
                FOUNDFILE = settings.appDir + PhoneSettings.configFileName;
            else if (settings.baseDir.length()>0 && !settings.appDir.equals(settings.baseDir) && settings.fileExists(settings.baseDir + PhoneSettings.configFileName))
                FOUNDFILE = settings.baseDir + PhoneSettings.configFileName;
            else if (settings.homeDir.length()>0 && !settings.homeDir.equals(settings.baseDir) && settings.fileExists(settings.homeDir + PhoneSettings.configFileName))
                FOUNDFILE = settings.homeDir + PhoneSettings.configFileName;
            else if (!PhoneSettings.configFileName.equalsIgnoreCase("wpcfg.ini")){
	            if ( settings.fileExists("wpcfg.ini"))
	                FOUNDFILE = "wpcfg.ini";
	            else if (settings.fileExists(settings.workDir + "wpcfg.ini"))
	                FOUNDFILE = settings.workDir + "wpcfg.ini";   
	            else if (settings.appDir.length()>0 && settings.fileExists(settings.appDir + "wpcfg.ini"))
	                FOUNDFILE = settings.appDir + "wpcfg.ini";
	            else if (settings.baseDir.length()>0 && !settings.appDir.equals(settings.baseDir) && settings.fileExists(settings.baseDir + "wpcfg.ini"))
	                FOUNDFILE = settings.baseDir + "wpcfg.ini";
	            else if (settings.homeDir.length()>0 && !settings.homeDir.equals(settings.baseDir) && settings.fileExists(settings.homeDir + "wpcfg.ini"))
	                FOUNDFILE = settings.homeDir + "wpcfg.ini";
            }
            // Nothing is read when no file was found, because FOUNDFILE then stays empty.
            if (FOUNDFILE.length() > 0) {
                frame.PutToDebugLog(5, "EVENT,read config wpcfgini from " + FOUNDFILE);
                final String configText = settings.readFile(FOUNDFILE);
                oldserverdetails = settings.getStoredValue("oldserverdetails", "");
                // first block serverdetails settings .ini
                final String newserverdetails = settings.parseConfig(configText, 1);
                // parseConfig in mode 1 returns the server-details block of the file. When it
                // differs from the value saved at the last start and no command line was given,
                // stored settings are reset and the text is parsed again in mode 1011. For
                // example, saved A and file now B with no command line gives a reset and a
                // reparse; with a command line there is no reset, but B is still saved below.
                if (newserverdetails.length() > 0 && oldserverdetails.length() > 0 && !newserverdetails.equalsIgnoreCase(oldserverdetails)
                    && frame.commandline.length() < 1) { // command line not used to have higher priority here
                    settings.resetSettings(true, true, 0x013);
                    settings.parseConfig(configText, 1011); // merge rest of new settings
                }
                if (newserverdetails.length() > 0) { // old params get checked and updated
                    settings.storeValue("oldserverdetails", newserverdetails);
                }
            }
        } catch (final Throwable e) {
            settings.logException(5, "phone.fileparams", e);
        }   
        try {   // 2. step only config params
            String FOUNDFILE = "";
            String oldserverdetails = "";
            // Same search for the secondary config file, except that the baseDir candidate is
            // tried even when it equals appDir.
            if ( settings.fileExists(PhoneSettings.secondaryConfigFileName)) {
                FOUNDFILE = PhoneSettings.secondaryConfigFileName;
            }
            else if ( settings.fileExists(settings.workDir + PhoneSettings.secondaryConfigFileName))
                FOUNDFILE = settings.workDir + PhoneSettings.secondaryConfigFileName; 
            else if (settings.appDir.length()>0 && settings.fileExists(settings.appDir + PhoneSettings.secondaryConfigFileName))
                FOUNDFILE = settings.appDir + PhoneSettings.secondaryConfigFileName;
            else if (settings.baseDir.length()>0 && settings.fileExists(settings.baseDir + PhoneSettings.secondaryConfigFileName))
                FOUNDFILE = settings.baseDir + PhoneSettings.secondaryConfigFileName;
            else if (settings.homeDir.length()>0 && !settings.homeDir.equals(settings.baseDir) && settings.fileExists(settings.homeDir + PhoneSettings.secondaryConfigFileName))
                FOUNDFILE = settings.homeDir + PhoneSettings.secondaryConfigFileName;
            else if ( settings.fileExists(PhoneSettings.secondaryConfigFileName)) {
                FOUNDFILE = PhoneSettings.secondaryConfigFileName; 
            }
            if (FOUNDFILE.length() > 0) {
                frame.PutToDebugLog(5, "EVENT,read config wpcfginisf from " + FOUNDFILE);
                final String configText = settings.readFile(FOUNDFILE);
                oldserverdetails = settings.getStoredValue("oldserverdetails", "");
                // first block serverdetails settings .ini
                final String newserverdetails = settings.parseConfig(configText, 111); 
                // Same change check as for the main file, using parse modes 111 and 1012. It uses
                // the same oldserverdetails key, so each file is compared against whatever was
                // saved last, by either file.
                if (newserverdetails.length() > 0 && oldserverdetails.length() > 0 && !newserverdetails.equalsIgnoreCase(oldserverdetails)
                    && frame.commandline.length() < 1) { // command line not used to have higher priority here
                    settings.resetSettings(true, true, 0x013);
                    settings.parseConfig(configText, 1012); // merge rest of new settings
                }
                if (newserverdetails.length() > 0) { // old params get checked and updated
                    settings.storeValue("oldserverdetails", newserverdetails);
                }
            }
        } catch (final Throwable e) {
            settings.logException(5, "phone.fileparams", e);
        }
        try {  // commmand line parser processing
            if (frame.commandline.length() > 0) {
                String cand = "";
                String keyc = "";
                String valc = ""; 
                if (settings.activeLogLevel >= 5) settings.log(5, "EVENT,read commandline parameters");
                // The command line is a list of entries separated by \r\n. Each pass takes the
                // first entry and cuts it off frame.commandline, so the string is consumed as the
                // loop runs. The loop stops when the string is empty or after 2000 entries.
                for (int i = 0; i < 2000; i++) {
                    if (frame.commandline.length() < 1) {
                        break;
                    }
                    // For example, a=1\r\nb=2 gives cand a=1 on the first pass and leaves b=2 in
                    // frame.commandline for the second pass.
                    cand = settings.substringBefore(frame.commandline, "\r\n", false);
                    frame.commandline = settings.substringAfter(frame.commandline, "\r\n", false);
                    if (cand.length() >= 3) { // 'a=b'
                        keyc = "";
                        valc = "";
                        // The first '=' splits key and value; only when there is no '=' after
                        // position 0 is ':' tried. For example, user:100 gives key user and value
                        // 100, while a=b:c gives key a and value b:c.
                        if (cand.indexOf('=') > 0) {
                            keyc = settings.substringBefore(cand, "=", false);
                            valc = settings.substringAfter(cand, "=", false);
                        } else if (cand.indexOf(':') > 0) { // colon too
                            keyc = settings.substringBefore(cand, ":", false);
                            valc = settings.substringAfter(cand, ":", false);
                        }
                        // Both sides are trimmed before the checks, so an entry ' a = 1 ' gives
                        // key a and value 1.
                        keyc = keyc.trim();
                        valc = valc.trim();
                        // Empty keys or values are dropped, as are keys starting with #, / or -,
                        // so comment lines and option-like entries never reach setParameter.
                        if(keyc.length() < 1 || valc.length() < 1) continue;
                        if( keyc.charAt(0) == '#' ) continue;
                        if( keyc.charAt(0) == '/' ) continue;
                        if( keyc.charAt(0) == '-' ) continue;
                        // A value that was already set through the API takes priority, and the
                        // command line entry for that key is skipped. The skip is only logged at
                        // log levels above 5.
                        final String API = settings.getApiValue(keyc);
                        if (API.length() > 0) // skip loading from commandline the value set before by API
                        {
                            if (settings.logLevel > 5) frame.PutToDebugLog(6, "EVENT,keep parameter for " + keyc + " set by API (" + API + ") instead of cmdline (" + valc + ")");
                            continue;
                        }

                        if (  valc.length() > 1 && valc.charAt(0) == '"'
                           && valc.charAt(valc.length() - 1) == '"') {  // strip surrounding quotes
                               valc = valc.substring(1, valc.length() - 1).trim();
                        }
                        if (  keyc.length() > 1 && keyc.charAt(0) == '"'
                           && keyc.charAt(keyc.length() - 1) == '"') {  // strip surrounding quotes
                               keyc = keyc.substring(1, keyc.length() - 1).trim();
                        }
                        // processValue may rewrite the value, and the result is then checked for
                        // three markers. DEF takes the entry from settings.defaults and skips the
                        // key when there is none; NULL becomes an empty value; undefined skips the
                        // key. DEF and NULL also set the flag that is passed to setParameter.
                        String valnew = settings.processValue(valc);
                        boolean valdefy = false;
                        if (valnew.length() == ("DEF".length()) && valnew.equals("DEF")) {
                            valnew = settings.getDefault(settings.defaults, keyc);
                            if (valnew == null) {
                                continue;
                            }
                            valdefy = true;
                        } else if (valnew.length() == ("NULL".length()) && valnew.equals("NULL")) {
                            valnew = "";
                            valdefy = true;
                        } else if (valnew.length() == ("undefined".length()) && valnew.equals("undefined")) {
                            continue; // next param
                        }
                       // Each accepted entry is first recorded and then applied. setParameter
                       // returning true marks parametersChanged.
                       settings.recordParameter(keyc,valnew);
                       if (settings.setParameter(keyc, valnew, false, 0x309, valdefy)) {
                           settings.parametersChanged = true;
                       }
                    }
                }
            }
        } catch (final Throwable e) {
            settings.logException(5, "phone.commandlineparams", e);
        }
        // Document URL parameters are skipped entirely when skipUrlParams is set.
        if(!PhoneSettings.skipUrlParams)
        {
        try {  // 3. settings from document URL parameters
            URL url = null;
            // The URL comes from settings first and from the frame's document base only as a
            // fallback. A failure in the fallback is ignored and leaves url null.
            url = settings.getDocumentUrl();
            if (url == null) {
                try {
                    url = frame.getDocumentBase();
                } catch (final Throwable e) {
                }
            }
            if (url != null) {
                final String sb1 = url.toString();
                // Everything after the first '?' is handed to frame.parseDOCParams. For example,
                // page?a=1&b=2 passes a=1&b=2, and a URL without '?' is ignored.
                if (sb1 != null && sb1.indexOf("?") > -1) {
                    settings.log(5, "EVENT,read doc parameters");
                    final String prms = sb1.substring(sb1.indexOf("?") + 1);
                    frame.parseDOCParams(prms);
                }
            }
        } catch (final Throwable e) {
            // In service or embedded mode a failure here is not logged.
            if(!PhoneSettings.serviceMode && !PhoneSettings.embeddedMode) settings.logException(5, "phone.loadurlparams", e);
        }
        }
        // Set even when URL parsing failed or was skipped.
        settings.urlParamsLoaded = true; // URL settings are usable from here
    }

  	/**
  	 * Step 2 reads the runtime options that the rest of startup depends on: exception and system
  	 * settings, config reset, file paths, logging, platform and API ports, the log window and
  	 * locale. It then reads the server and upper server addresses, the IP stack, provisioning and
  	 * contact loading, version-driven resets and subscription counters, and finally builds the GUI
  	 * with frame.jbInit. Only some groups have their own try. A throw in the unguarded parts ends
  	 * the method and init logs it as step 2, and frame.jbInit is then skipped.
  	 */
  	private void initSettings(){

                  	// Both values are read with their current static as default.
                  	// changesystemsettings 0 turns system setting changes off, and a negative
                  	// handleexceptions becomes 1.
                  	PhoneSettings.handleExceptions = settings.getIntParam("handleexceptions", PhoneSettings.handleExceptions);
                  	PhoneSettings.changeSystemSettings = settings.getIntParam("changesystemsettings", PhoneSettings.changeSystemSettings);
                  	if (PhoneSettings.changeSystemSettings == 0) PhoneSettings.disableSystemSettingsChange();
                  	if (PhoneSettings.handleExceptions<0) PhoneSettings.handleExceptions = 1;

                  	settings.singleInstance = settings.getBoolParam("singleinstance", settings.singleInstance);
                  	settings.autoCfgSave = settings.getIntParam("autocfgsave", settings.autoCfgSave);

                  	// c collects the reasons to reset: an explicit resetsettings parameter, or a
                  	// change of configversion below.
                  	boolean c = settings.parseBool(settings.getStringParam("resetsettings",""), false);

                  	PhoneSettings.configVersion = settings.getIntParam("configversion", PhoneSettings.configVersion);

                  	// prevconfigversion holds the version seen at the last start. When it differs,
                  	// the new version is stored so the reset fires only once, and a positive new
                  	// version asks for a reset. For example, prev 3 and now 4 sets c and stores 4;
                  	// now 0 stores 0 without a reset.
                  	PhoneSettings.prevConfigVersion = settings.getIntParam("prevconfigversion", PhoneSettings.prevConfigVersion);
                  	if (PhoneSettings.prevConfigVersion != PhoneSettings.configVersion) {
                  		if (PhoneSettings.configVersion>0) c = true;
                        settings.putIntParam("prevconfigversion", PhoneSettings.configVersion);
                    }

                  	// The reset runs only when autoCfgSave is positive; with autoCfgSave 0 a reset
                  	// request is ignored.
                  	if (c && settings.autoCfgSave>0) {
                        settings.resetSettings(true, true, 20);
                    }

                  	// A configured file name replaces the one in settings. Its extended name
                  	// defaults to getExFileName of it unless configfilenameex is given.
                  	String s1 = settings.normalizePath(settings.getStringParam("configfilename",""));
                  	if (s1.length() > 0) {
                    	settings.configFileName = s1;
                    	settings.configFileNameEx = settings.normalizePath(settings.getStringParam("configfilenameex",settings.getExFileName(s1)));
                  	}

					PhoneSettings.passPhrase = settings.getStringParam("passPhrase", PhoneSettings.passPhrase);

                  	// userdirectory is expanded and normalized, and a non-empty result also
                  	// becomes the current directory.
                  	String s2 = settings.normalizePath(settings.expandPath(settings.getStringParam("userdirectory", settings.userDirectory)));
                  	if (s2.length() > 0) {
                    	settings.userDirectory = s2;
                    	settings.currentDirectory = s2;
                  	}

                  	settings.shortUserDirectory = settings.normalizePath(settings.expandPath(settings.getStringParam("shortuserdirectory", settings.shortUserDirectory)));

					// Storage and log directories are created when they are set, so later writes
					// into them find the folder.
					settings.storageDir = settings.normalizePath(settings.expandPath(settings.getStringParam("storagedir", settings.storageDir)));
					if (settings.storageDir.length()>0){
						settings.ensureDirectory(settings.storageDir);
					}

					settings.logPath = settings.normalizePath(settings.expandPath(settings.getStringParam("logpath", settings.logPath)));
					if (settings.logPath.length()>0){
						settings.ensureDirectory(settings.logPath);
					}

                  try{
                    // canopenlogview is read first and logview second, so logview wins when both
                    // are set.
                    PhoneSettings.logView = settings.getIntParam("canopenlogview", PhoneSettings.logView);
                    PhoneSettings.logView = settings.getIntParam("logview", PhoneSettings.logView);
                    PhoneSettings.maxLogLevel = settings.getIntParam("maxloglevel", PhoneSettings.maxLogLevel);
                    PhoneSettings.minLogLevel = settings.getIntParam("minloglevel", PhoneSettings.minLogLevel);
                    settings.logLevel = settings.getIntParam("loglevel", settings.logLevel);
                    PhoneSettings.useLoggerThread = settings.getIntParam("useloggerthread", PhoneSettings.useLoggerThread);
					settings.logPolling = settings.getIntParam("logpolling", settings.logPolling);
					// This is the settings object's own applySettings, not this loader's step 7.
					// It runs here so the log options just read take effect before the rest of
					// this method logs.
					settings.applySettings();
                  	PhoneSettings.extClockDiff = settings.getLongParam("extclockdiff", PhoneSettings.extClockDiff);

				  	PhoneSettings.fromExe = settings.getBoolParam("fromexe", PhoneSettings.fromExe);

				  	// The platform name is lowercased and trimmed. An empty value leaves every
				  	// platform flag as it was.
				  	String s = settings.getStringParam("platform", "").toLowerCase(PhoneSettings.defaultLocale).trim();
				  	if (s.length()>0){
                  		// onPlatformSet runs before the new name is stored in
                  		// PhoneSettings.platform.
                  		settings.onPlatformSet();
				  		PhoneSettings.platform = s;

				  		// web and the desktop and service names set the web/desktop pair.
				  		// winservice, the unix service names and winsdk also set servicePlatform,
				  		// the unix names set unixService and winsdk sets sdkPlatform. For example,
				  		// winsdk ends with desktopPlatform, servicePlatform and sdkPlatform all
				  		// true.
				  		if (s.equals("web")){
							PhoneSettings.webPlatform = true;
				        	PhoneSettings.desktopPlatform = false;

				  		}else if (s.equals("desktop") || s.equals("windesktop") || s.equals("winservice") || s.equals("winsdk") || s.equals("linmacservice") || s.equals("macservice") || s.equals("linservice") || s.equals("linwinservice")){
							PhoneSettings.webPlatform = false;
				        	PhoneSettings.desktopPlatform = true;

						}

						if (s.equals("winservice")){
				    		PhoneSettings.servicePlatform = true;
				    	}

				  		if (s.equals("linmacservice") || s.equals("macservice") || s.equals("linservice") || s.equals("linwinservice")){
                          		PhoneSettings.servicePlatform = true;
                          		PhoneSettings.unixService = true;

                        }

				  		if (s.equals("winsdk")){
                          		PhoneSettings.servicePlatform = true;
                          		PhoneSettings.sdkPlatform = true;

                        }

				  	}

                  // choose the API ports for the platform
                  if (PhoneSettings.unixService){
                      		// The API ports come from the first match in this chain: unix service,
                      		// web ports, SDK, service, desktop, then web. A unix service takes its
                      		// ports from applyServicePorts.
                      		PhoneSettings.servicePlatform = true;

                          	settings.applyServicePorts();
                          	frame.PutToDebugLog(5, "EVENT, wpapiconnectport set to i1 "+ PhoneSettings.numToString(settings.apiConnectPort));


                  }else if (PhoneSettings.useWebPorts){
                          	// With web ports, apiPort 0, listen port 19422 and connect port 19421
                          	// are set first. A unix service platform name then replaces them
                          	// through applyServicePorts.
                          	settings.apiPort = 0;
                          	settings.apiListenPort = 19422;
                          	settings.apiConnectPort = 19421;


                    if (s.equals("linmacservice") || s.equals("macservice") || s.equals("linservice") || s.equals("winlinservice") || s.equals("linwinservice")){
                      		PhoneSettings.servicePlatform = true;
                          	PhoneSettings.unixService = true;


                          	settings.applyServicePorts();
                          	frame.PutToDebugLog(5, "EVENT, wpapiconnectport set to m2 "+ PhoneSettings.numToString(settings.apiConnectPort));


                    }else{

                          	frame.PutToDebugLog(5, "EVENT, wpapiconnectport set to m1 "+ PhoneSettings.numToString(settings.apiConnectPort));
					}

                  }else if (PhoneSettings.sdkPlatform){
                          	// SDK platform uses ports 18622, 18622 and 18621 and sets apiOption 0.
                          	// For example, platform winsdk ends here when neither useWebPorts nor
                          	// unixService is set.
                          	settings.apiPort = 18622;
                          	settings.apiListenPort = 18622;
                          	settings.apiConnectPort = 18621;
 			              	frame.PutToDebugLog(5, "EVENT, wpapiconnectport set to na "+ PhoneSettings.numToString(settings.apiConnectPort));


                          	settings.apiOption = 0;


				  }else if (PhoneSettings.servicePlatform){
                          	// Service platform uses ports 18522, 18522 and 18521, unless a unix
                          	// service name hands the ports to applyServicePorts.
                          	settings.apiPort = 18522;
                          	settings.apiListenPort = 18522;
                          	settings.apiConnectPort = 18521;


                    if (s.equals("linmacservice") || s.equals("macservice") || s.equals("linservice") || s.equals("winlinservice") || s.equals("linwinservice")){
                  			PhoneSettings.unixService = true;


                          	settings.applyServicePorts();
                          	frame.PutToDebugLog(5, "EVENT, wpapiconnectport set to nba "+ PhoneSettings.numToString(settings.apiConnectPort));


                    }else{

                          	frame.PutToDebugLog(5, "EVENT, wpapiconnectport set to nbb "+ PhoneSettings.numToString(settings.apiConnectPort));
                    }

                  }else if (PhoneSettings.desktopPlatform && (settings.apiPort==19422 || settings.apiListenPort==0 || settings.apiListenPort==19422)){
                          	// Desktop moves to 18422/18422/18421 only while the ports still look
                          	// like web ones: apiPort 19422, or listen port 0 or 19422. Custom
                          	// ports are left alone.
                          	settings.apiPort = 18422;
                          	settings.apiListenPort = 18422;
                          	settings.apiConnectPort = 18421;
 			              	frame.PutToDebugLog(5, "EVENT, wpapiconnectport set to o "+ PhoneSettings.numToString(settings.apiConnectPort));

                  }else if (PhoneSettings.webPlatform && settings.apiPort==18422){
                          	// Web moves back to 19422/0/19421 only from the desktop apiPort 18422.
                          	settings.apiPort = 19422;
                          	settings.apiListenPort = 0;
                          	settings.apiConnectPort = 19421;
 			              	frame.PutToDebugLog(5, "EVENT, wpapiconnectport set to p "+ PhoneSettings.numToString(settings.apiConnectPort));

                  }

                  	// Both encryption mode options are read with their current values as defaults.
                  	settings.encProxyMode = settings.getIntParam("encv2_proxymode", settings.encProxyMode);
                  	settings.encTMode = settings.getIntParam("encv2_tmode", settings.encTMode);

                	// Above log level 9 the JDK's SSL and HTTP connection debugging are turned on
                	// through system properties; above level 7 verbose logging is set.
                	if (settings.logLevel>9) {
						PhoneSettings.setSystemProperty("javax.net.debug","all");
                      	PhoneSettings.setSystemProperty("sun.net.www.protocol.http.HttpURLConnection.level","ALL");
                    }
                	if (settings.logLevel>7){
                  		PhoneSettings.verboseLog=true;
              		}


                	// The log level sets file logging before the explicit key is read: below 2 it
                	// is turned off, above 4 it is at least 1. canlogtofile, read afterwards, can
                	// still override this. For example, loglevel 5 with no canlogtofile key gives
                	// 1.
                	if (settings.logLevel<2){
                  		if (settings.canLogToFile>0) settings.canLogToFile = 0;
               		}else if (settings.logLevel>4){
                  		if (settings.canLogToFile<1) settings.canLogToFile = 1;
              		}


                  	frame.generatedhkeys = PhoneSettings.toInt(settings.getStringParam("generatedhkeys",""),0);

                  	settings.canLogToFile = settings.getIntParam("canlogtofile", settings.canLogToFile);


                // && binds tighter than ||, so logview above 2 alone creates the log window.
                // Logview 2 also needs loglevel and tracelevel above 2 and none of restricted,
                // web, SDK, API or service mode. For example, logview 3 on a web platform still
                // gets the window.
                if ((PhoneSettings.logView>1) && (PhoneSettings.logView>2 || (settings.logLevel>2 && settings.traceLevel>2)
                    && PhoneSettings.restrictedMode==false && PhoneSettings.webPlatform == false && PhoneSettings.sdkPlatform == false && PhoneSettings.apiMode == false && PhoneSettings.servicePlatform == false)){

                    frame.jButton16.setVisible(true);

                    // The window is created and registered here but not shown; applySettings shows
                    // it later depending on the log levels.
                    frame.logframe = new LogFrame(settings);
                    frame.logframe.setTitle(settings.translate("Logs"));
                  	frame.logframe.setSize(640, 480);

          			settings.registerWindow(frame.logframe);

                }else{
                    // Otherwise only the log button may show: for logview 2, or for 0 and 1 under
                    // the same log and mode conditions. A negative logview always hides it. For
                    // example, logview 2 that failed the window check still shows the button.
                    if ((PhoneSettings.logView>=0) && (PhoneSettings.logView>1 || (settings.logLevel>2 && settings.traceLevel>2)
                        && PhoneSettings.restrictedMode==false && PhoneSettings.webPlatform == false && PhoneSettings.sdkPlatform == false && PhoneSettings.apiMode == false && PhoneSettings.servicePlatform == false)){
                        frame.jButton16.setVisible(true);

                    }else{
                        frame.jButton16.setVisible(false);
                    }
                }


                	// LogEnvironment runs only when nothing above it in this try threw.
                	frame.LogEnvironment();

                } catch (Throwable t) {
                  settings.logException(1,"phone.wp.logframe",t);
                }

                try {
					// Locale and language come from parameters. With neither a language id nor a
					// language code, languageId is set to -1.
					settings.setLocale(settings.getStringParam("locale",""));
					settings.setLanguage(settings.getStringParam("language",""));
                  if (PhoneSettings.languageId<1 && PhoneSettings.languageCode.length()<1) PhoneSettings.languageId = -1;
                } catch (Throwable t) {
                  settings.logException(2,"phone.lang",t);
                }


                        try{
                              	// A main thread that already exists here is only logged, and
                              	// exceptions from the check are swallowed.
                              	if (frame.mainthread != null) frame.PutToDebugLog(3, "EVENT, (warn) maint thread is not null on init b");
                        }catch (Throwable f){}


                  	// autocfgsave is read again, after the possible reset above.
                  	settings.autoCfgSave = settings.getIntParam("autocfgsave", settings.autoCfgSave);

                    frame.PutToDebugLog(3, "EVENT,"+ PhoneSettings.appVersion +" init (from  "+PhoneSettings.numToString(frame.sipstackstartfrom)+ " loglevel is "+PhoneSettings.numToString(settings.logLevel) +")");


                // The first non-empty of serveraddress_orig (defaulting to defaultServerAddress),
                // serveraddress_user and serveraddress goes into the server field, and then
                // onServerAddressSet runs. Nothing is set when all three are empty.
                String value = settings.getStringParam("serveraddress_orig", PhoneSettings.defaultServerAddress);
                if (value.length() < 1) {
                  value = settings.getStringParam("serveraddress_user", "");
                }
                if (value.length() < 1) {
                  value = settings.getStringParam("serveraddress", "");
                }

                if (value.length() > 0) {
                  // The last argument of SetFieldServer differs per call site in this class: 1
                  // here, 2 and 3 in initialize, 4 and 5 in applySettings.
                  frame.SetFieldServer(value, true, 1);
                  settings.onServerAddressSet();
                }

                // upperserveraddress is read first and upperserver second, so upperserver wins.
                // Every upper server value is lowercased with defaultLocale and trimmed.
                settings.upperServer = settings.getStringParam("upperserveraddress", settings.upperServer).toLowerCase(PhoneSettings.defaultLocale).trim();
                settings.upperServer = settings.getStringParam("upperserver", settings.upperServer).toLowerCase(PhoneSettings.defaultLocale).trim();
                PhoneSettings.upperServerDomain = settings.getStringParam("upperserverdomain", PhoneSettings.upperServerDomain).toLowerCase(PhoneSettings.defaultLocale).trim();
                PhoneSettings.upperServerIp = settings.getStringParam("upperserverip", PhoneSettings.upperServerIp).toLowerCase(PhoneSettings.defaultLocale).trim();
                PhoneSettings.upperProxy = settings.getStringParam("upperproxy", PhoneSettings.upperProxy).toLowerCase(PhoneSettings.defaultLocale).trim();
                PhoneSettings.upperServerTransport = settings.getIntParam("upperservertransport", PhoneSettings.upperServerTransport);

				// The three upper server values fill each other. An empty upperServer takes the
				// domain, then the IP, and an empty domain takes upperServer. For example, only
				// upperserverip=host1 gives upperServer host1 and the same domain.
				if (settings.upperServer.length()<1 && PhoneSettings.upperServerDomain.length()>0){
                    settings.upperServer = PhoneSettings.upperServerDomain;
                }
                if (settings.upperServer.length()<1 && PhoneSettings.upperServerIp.length()>0){
                    settings.upperServer = PhoneSettings.upperServerIp;
                }
                if (PhoneSettings.upperServerDomain.length()<1 && settings.upperServer.length()>0){
                    PhoneSettings.upperServerDomain = settings.upperServer;
                }


                if (settings.traceLevel>=5){
                  	settings.writeLog(5,"EVENT, upper server set0 to "+settings.upperServer+" / "+PhoneSettings.upperServerDomain+" / "+PhoneSettings.upperProxy);
				}

                // Two keys feed favLocalIp. favlocalip is read second, so it wins over fawlocalip
                // when both are set.
                settings.favLocalIp = settings.getStringParam("fawlocalip", settings.favLocalIp).trim();
                settings.favLocalIp = settings.getStringParam("favlocalip", settings.favLocalIp).trim();

				settings.localSdpIp = settings.getStringParam("localsdpip", settings.localSdpIp);

				settings.localSdpPort = settings.getIntParam("localsdpport", settings.localSdpPort);

                // localIp is trimmed and handed to applyLocalIp right away, before the bind
                // options are read.
                settings.localIp = settings.getStringParam("localip", settings.localIp).trim();
                settings.applyLocalIp(settings.localIp);
                settings.bindToLocalIp = settings.getIntParam("bindtolocalip", settings.bindToLocalIp);
                settings.bindIp = settings.getStringParam("bindip",settings.bindIp);

				settings.handleSipAlg = settings.getIntParam("handlesipalg", settings.handleSipAlg);

                // JVM properties set the starting IP version flags: preferIPv4Stack=true turns
                // IPv6 off and IPv4 on, and preferIPv6Addresses=true turns IPv6 on and sets
                // preferIpv to 2. The keys below can still override both.
                if (PhoneSettings.getSystemProperty("java.net.preferIPv4Stack").equalsIgnoreCase("true"))
                {
                	settings.ipv6Enabled = false;
					settings.ipv4Enabled = true;
                }

                if (PhoneSettings.getSystemProperty("java.net.preferIPv6Addresses").equalsIgnoreCase("true"))
                {
                	settings.ipv6Enabled = true;
					settings.preferIpv = 2;
                }

				settings.inet = settings.getIntParam("inet",settings.inet);
                // enableipv6 is read and then hasipv6, so hasipv6 wins when both are set.
                settings.ipv6Enabled = settings.getBoolParam("enableipv6",settings.ipv6Enabled);
                settings.ipv6Enabled = settings.getBoolParam("hasipv6",settings.ipv6Enabled);
                settings.ipv4Enabled = settings.getBoolParam("hasipv4",settings.ipv4Enabled);

                settings.preferIpv = settings.getIntParam("preferipv",settings.preferIpv);
                settings.listenOnIpv6 = settings.getBoolParam("listenonipv6",settings.listenOnIpv6);
				settings.ipvDualStack = settings.getBoolParam("ipvdualstack", settings.ipvDualStack);

                settings.cropIpv6ScopeId = settings.getBoolParam("cropipv6scopeid", settings.cropIpv6ScopeId);

                // The resolution state is reset so that configureInet starts fresh on every init.
                settings.ipvResolved = false;
                settings.ipvFallback = false;
                settings.ipvState = 2;

                // configureInet gets the raw text of each option instead of the parsed fields.
                // serveraddress defaults to the current server field and proxyaddress to
                // defaultProxyAddress.
                settings.configureInet(settings.getStringParam("inet",PhoneSettings.inetToString(settings.inet)), settings.getStringParam("hasipv4",""), settings.getStringParam("hasipv6",""), settings.getStringParam("preferipv",""), settings.getStringParam("listenonipv6",""), settings.getStringParam("bindip",""),
					settings.getStringParam("serveraddress",frame.GetFieldServer()), settings.getStringParam("proxyaddress",PhoneSettings.defaultProxyAddress));

				if (settings.traceLevel>=5){
                  	settings.writeLog(5,
						"EVENT,ipv inet: "+ PhoneSettings.inetToString(settings.inet)+", ipv4: "+PhoneSettings.boolToString(settings.ipv4Enabled)+", ipv6: "+PhoneSettings.boolToString(PhoneSettings.ipv6Supported && settings.ipv6Enabled)+
						", preferipv: "+PhoneSettings.intToString(settings.preferIpv)+", listenipv6: "+PhoneSettings.boolToString(settings.listenOnIpv6)+
						", cropscope: "+PhoneSettings.boolToString(settings.cropIpv6ScopeId)+
                      	", bindip: "+settings.bindIp
					);
                }


                // A ConfigTask with code 9 is created unless skipConfigTask is set; the object is
                // not kept here.
                if (!settings.skipConfigTask){
                  new ConfigTask(settings, 9);
                }


                // The provisioning URL, the FTP and HTTP addresses and the contacts address are
                // trimmed, and an empty value counts as not configured in the checks below.
                settings.autoProvisioningUrl = settings.getStringParam("ftp_autoprovisioning","").trim();
                settings.ftpAddr = settings.getStringParam("ftp_addr", settings.ftpAddr).trim();
								settings.httpAddr = settings.getStringParam("http_addr", settings.httpAddr).trim();
                settings.ftpContacts = settings.getStringParam("ftp_contacts", settings.ftpContacts).trim();

                settings.autoProvisioning = settings.getIntParam("fautoprovisioning", settings.autoProvisioning);
                settings.loadContacts = settings.getIntParam("loadcontacts", settings.loadContacts);

				// autoProvisioning collapses to 3 or 0. Above 3, above 1 with an ftp address, or
				// above 0 with a provisioning URL gives 3; anything else gives 0. For example, 2
				// without ftp_addr or ftp_autoprovisioning gives 0.
				if (settings.autoProvisioning>3 || (settings.autoProvisioning>1 && settings.ftpAddr.length()>0) || (settings.autoProvisioning>0 && settings.autoProvisioningUrl.length()>0)){
					settings.autoProvisioning = 3;
                }else{
                    settings.autoProvisioning = 0;
                }

				// loadContacts collapses to 4 or 1 or stays as it is. Above 4, above 2 with
				// ftp_addr, or above 1 with ftp_contacts gives 4; otherwise above 1 gives 1, and 0
				// and 1 stay. For example, 3 without ftp_addr or ftp_contacts gives 1.
				if (settings.loadContacts>4 || (settings.loadContacts>2 && settings.ftpAddr.length()>0) || (settings.loadContacts>1 && settings.ftpContacts.length()>0)){
					settings.loadContacts = 4;
                }else if (settings.loadContacts>1){
                    settings.loadContacts = 1;
                }

                // settings.applySettings runs again so that the options read since the first call
                // take effect before frame.LoadSettings.
                settings.applySettings();

                frame.LoadSettings();


                // ed137 is applied right after it is read, before the related PTT and RTP timeout
                // options below.
                settings.ed137 = settings.getIntParam("ed137", settings.ed137);
				settings.applyEd137();


                settings.maxForwards = settings.getIntParam("maxforwards", settings.maxForwards);
				settings.defPtt = settings.getIntParam("defptt", settings.defPtt);
				settings.processMutedRtp = settings.getIntParam("processmutedrtp", settings.processMutedRtp);
                settings.pttId = settings.getIntParam("pttid", settings.pttId);
				settings.disconEd137RtpTimeout = settings.getIntParam("disconed137rtptimeout", settings.disconEd137RtpTimeout);


                // With resetsettingsonversionchange above 1, a config file whose version differs
                // from configFileVersion resets the config, but only when the loaded version is
                // between 10 and 100.
                settings.resetSettingsOnVersionChange = settings.getIntParam("resetsettingsonversionchange", settings.resetSettingsOnVersionChange);
                if (settings.resetSettingsOnVersionChange>1 && frame.loadedcfgfileversion != settings.configFileVersion){
                  if (frame.loadedcfgfileversion>=10 && frame.loadedcfgfileversion<=100) {
                    settings.resetConfig(false, 21);
                  }
                }


                // Config files older than version 10 are upgraded, except in API mode.
                if (frame.loadedcfgfileversion<10 && !PhoneSettings.apiMode) settings.upgradeConfig();


                  try {

					// initCount grows on every init. When resetCountersEnabled is set, the
					// counters reset on every 101st init (101, 202, ...) or once subscribeFailures
					// exceeds 30.
					settings.initCount++;
					// clear the subscription counters periodically or after too many failures
					if (PhoneSettings.resetCountersEnabled && (settings.initCount % 101 == 0 || settings.subscribeFailures>30)){
					if (settings.subscribeFailures>30) frame.PutToDebugLog(3, "EVENT,reset counter because subs fails");
					else frame.PutToDebugLog(3, "EVENT,reset counter because subs runs");
                      // Every subscription counter and the id, target and event strings go back to
                      // their start values. Then the subscriber resets and a new async save object
                      // replaces the frame's.
                      settings.subscribeLevel = 6;
                      settings.subscribeState = -1;
               		  settings.subscribeCount = 0;
					  settings.subscribeRetries = 0;
                      settings.subscribeId =
					  settings.subscribeTarget = settings.subscribeEvent = "";
					  settings.subscribeSent = 0;
					  settings.subscribeReceived = 0;
					  settings.subscribeRejected = 0;
					  settings.subscribeExpired = 0;
                      settings.subscribePending = 0;
					  settings.subscribeNotified = 0;
					  settings.subscribeTimeouts = 0;
					  settings.subscribeErrors = 0;
					  settings.subscribeRetryTime = 0;
                      settings.subscribeFailures = 0;
					  if (settings.hasSubscriber && settings.subscriber != null) {
                      	settings.subscriber.reset();
                      }
					  frame.asynccfgsave = PhoneSettings.createAsyncSave();
					}

                    // Builds the GUI. It sits in the same try as the counter reset, so a throw
                    // there also skips jbInit.
                    frame.jbInit();
                  }catch (Throwable t){
                  	settings.logException(1,"jbinit",t);
                  }


  	}

    /**
     * Copies configuration values into the frame and into PhoneSettings, deciding UI visibility,
     * registration and media options on the way.
     * Most options are read with the field's current value as the default, so an absent key keeps
     * that value. Where several aliases write one field, the last one read wins. Each try block
     * fails on its own, except that the large block that starts at "wpapicahche" stops at its first throw.
     */
    private void loadSettings() {

        // Log level 5 and up forces debugMode to at least 1, shows and enables jButton29 and hides
        // label7.
        if (settings.logLevel > 4) {
            if (settings.debugMode < 1)
                settings.debugMode = 1;
            frame.jButton29.setEnabled(true);
            frame.jButton29.setVisible(true);
            frame.label7.setVisible(false);
        }
        try {
            // Below labelLevel 3, label7 shows labelText through getDisplayText, or is hidden when
            // labelText is empty.
            if (PhoneSettings.labelLevel < 3) {
                if (PhoneSettings.labelText.length() > 0)
                    frame.label7.setText(settings.getDisplayText(PhoneSettings.labelText));
                else
                    frame.label7.setVisible(false);
            }
        } catch (Throwable t) {
        }

        try {
            // compactDefault only picks the default. Boolean.valueOf is true only for the text
            // true in any case, so for example compact=yes gives false.
            if (settings != null && settings.compactDefault) {
                frame.iscompact = Boolean.valueOf(settings.getString("compact", "true"));
            } else {
                frame.iscompact = Boolean.valueOf(settings.getString("compact", "false"));
            }
            // Compact mode turns auto_call on, except in embedded mode.
            frame.auto_call = frame.iscompact;
            if (PhoneSettings.embeddedMode)
                frame.auto_call = false;
        } catch (Throwable t) {
        }

        try {
            // serveraddress falls back to preconfigServerAddress and is stored in the static, not
            // in the frame field.
            PhoneSettings.serverAddress = settings.getString("serveraddress",
                    PhoneSettings.preconfigServerAddress).trim();
            settings.displaySipUsername = settings.getBool("displaysipusername",
                    settings.displaySipUsername);
            settings.displayDisplayName = settings.getBool("displaydisplayname",
                    settings.displayDisplayName);

            settings.fastEncrypt = settings.getBool("fastencrypt",
                    settings.fastEncrypt);
            PhoneSettings.fastEncryptKey = settings.getString("fastencryptkey",
                    PhoneSettings.fastEncryptKey);
            // The key data is derived right after the key is read, so the two match for this
            // start.
            settings.fastEncryptKeyData = PhoneSettings.deriveFastEncryptKey(PhoneSettings.fastEncryptKey);
            // Hides the auth username and display name inputs with their labels when the settings
            // say not to show them.
            if (!settings.displaySipUsername) {
                frame.jLabel1.setVisible(false);
                frame.field_authusername.setVisible(false);
            }
            if (!settings.displayDisplayName) {
                frame.jLabel4.setVisible(false);
                frame.field_displayname.setVisible(false);
            }
            
        } catch (Throwable t) {
            settings.logError(3, "cannot load displayauthname", t);
        }

        try {
            PhoneSettings.debug = settings.getBool("debug",
                    PhoneSettings.debug);
            settings.allowHttpUserInteraction = settings.getBool(
                    "allowhttpuserinteraction",
                    settings.allowHttpUserInteraction);
        } catch (Throwable t) {
        }

        try {
            // startsipstack is read before the registration choice below.
            settings.startSipStack = settings.getInt("startsipstack",
                    settings.startSipStack);

            // "false"/"0" disables, "true"/"2" forces registration, other values decide by the credentials
            String register_auto = settings.getString(
                    "register", "");

            // isTrue decides a first value, and the explicit texts below then override it. Raising
            // only to 1 keeps a higher value already set, such as 2.
            if (settings.isTrue(register_auto, false)) {
                if (frame.auto_register < 1)
                    frame.auto_register = 1;
                if (settings.autoRegister < 1)
                    settings.autoRegister = 1;
            } else {
                frame.auto_register = 0;
                settings.autoRegister = 0;
            }
            // false or 0 turns registration off and clears mustConnect; true or 2 turns it on, and
            // 2 also sets mustConnect. For example, register=2 gives auto_register at least 1 and
            // mustConnect true.
            if (register_auto.equals("false")
                    || register_auto.equals("0")) {
                frame.auto_register = 0;
                settings.autoRegister = 0;
                settings.mustConnect = false;
            } else if (register_auto.equals("true")
                    || register_auto.equals("2")) {
                if (frame.auto_register < 1)
                    frame.auto_register = 1;
                if (settings.autoRegister < 1)
                    settings.autoRegister = 1;
                if (register_auto.equals("2"))
                    settings.mustConnect = true;
            } else {
                // Any other value, including an absent key, decides from the credentials:
                // registerStatus is cleared and a username and password are looked up.
                settings.registerStatus = 0;

                // The username is the first non-empty of the username field, the auth username
                // field, then the keys username, t47r41, sipusername, authusername, sipuser, user,
                // usr and callerid. Most values pass through processCredential; user and usr are
                // taken as they are.
                String sipusername = frame
                        .GetFieldUsername();
                if (sipusername.length() < 1)
                    sipusername = frame
                            .GetFieldAuthusername();

                if (sipusername.length() < 1)
                    sipusername = settings.processCredential(
                            settings.getString(
                                    "username", sipusername));

                if (sipusername.length() < 1)
                    sipusername = settings.processCredential(
                            settings.getString(
                                    "t47r41", sipusername).trim());

                if (sipusername.length() < 1)
                    sipusername = settings.processCredential(
                            settings.getString(
                                    "sipusername", sipusername));
                if (sipusername.length() < 1)
                    sipusername = settings.processCredential(
                            settings.getString(
                                    "authusername", sipusername));
                if (sipusername.length() < 1)
                    sipusername = settings.processCredential(
                            settings.getString(
                                    "sipuser", sipusername));
                if (sipusername.length() < 1)
                    sipusername = settings
                            .getString("user", sipusername);
                if (sipusername.length() < 1)
                    sipusername = settings
                            .getString("usr", sipusername);
                if (sipusername.length() < 1)
                    sipusername = settings.processCredential(
                            settings.getString(
                                    "callerid", sipusername));

                // The password is the first non-empty of password (default settings.password),
                // sippassword, pwd, f83bgg63sp and md5. pwd and md5 are not passed through
                // processCredential.
                settings.authState = -1;
                String sippassword = settings.processCredential(
                        settings.getString("password",
                                settings.password));
                if (sippassword.length() < 1)
                    sippassword = settings.processCredential(
                            settings.getString(
                                    "sippassword", sippassword).trim());
                if (sippassword.length() < 1)
                    sippassword = settings.getString(
                            "pwd", sippassword).trim();
                if (sippassword.length() < 1)
                    sippassword = settings.processCredential(
                            settings.getString(
                                    "f83bgg63sp", sippassword).trim());
                if (sippassword.length() < 1)
                    sippassword = settings.getString(
                            "md5", sippassword);
                // Embedded mode keeps only values 2 and above; 1 or 0 becomes 0.
                if (PhoneSettings.embeddedMode) {
                    if (frame.auto_register < 2)
                        frame.auto_register = 0;
                    if (settings.autoRegister < 2)
                        settings.autoRegister = 0;
                } else if (sipusername != null && settings.authHash != null
                        && sipusername.length() > 0 && settings.authHash.length() > 0
                        && !sipusername.equals("USERNAME") && !settings.authHash.equalsIgnoreCase("MD5AUTH")) {
                    // An auth hash that is not the template MD5AUTH, together with a username
                    // other than USERNAME, turns registration on.
                    if (frame.auto_register < 1)
                        frame.auto_register = 1;
                    if (settings.autoRegister < 1)
                        settings.autoRegister = 1;
                } else if (sipusername != null && sippassword != null
                        && sipusername.length() > 0 && sippassword.length() > 0
                        && (!sipusername.equals("USERNAME") || !sippassword.equals("PASSWORD"))) {
                        // A username and password turn registration on unless both are the
                        // template values USERNAME and PASSWORD. For example, USERNAME with a real
                        // password still registers.
                        if (frame.auto_register < 1)
                                frame.auto_register = 1;
                        if (settings.autoRegister < 1)
                                settings.autoRegister = 1;
                } else {
                        // Without usable credentials registration is turned off, unless it was
                        // already 2 or more.
                        if (frame.auto_register < 2)
                                frame.auto_register = 0;
                        if (settings.autoRegister < 2)
                                settings.autoRegister = 0;
                }
            }
            // The frame value is the final one, and settings.autoRegister is made to match it.
            settings.autoRegister = frame.auto_register;

            // Both flags are true only for the text true; absent keys give false.
            frame.auto_capabilityrequest = Boolean.valueOf(
                    settings.getString("capabilityrequest",
                            "false")).booleanValue();
            frame.auto_natkeepalive = Boolean.valueOf(settings.getString(
                    "natkeepalive", "false")).booleanValue();
        } catch (Throwable t) {
        }

        try {

            // API connection options: cache, connect address, listen IP and ports, forced TLS, UDP
            // listen port and notifications.
            settings.wpApiCache = settings.getInt("wpapicahche",
                    settings.wpApiCache);

            settings.wpApiConnectToAddress = settings.getString(
                    "wpapiconnecttoaddress",
                    settings.wpApiConnectToAddress).trim();
            settings.wpApiListenIp = settings.getString("wpapilistenip",
                    settings.wpApiListenIp);
            settings.wpApiListenPort = settings.getInt("wpapilistenport",
                    settings.wpApiListenPort);
            settings.wpApiListenPortTls = settings.getInt("wpapilistenporttls",
                    settings.wpApiListenPortTls);
            PhoneSettings.wpApiForceTls = settings.getInt(
                    "wpapiforcetls", PhoneSettings.wpApiForceTls);
            settings.wpApiUdpListenPort = settings.getInt(
                    "wpapiudplistenport", settings.wpApiUdpListenPort);
            settings.maxLogSize = settings.getLong("maxlogsize",
                    settings.maxLogSize);
            PhoneSettings.waveHeaderLen = settings.getInt(
                    "waveheaderlen", PhoneSettings.waveHeaderLen);
            settings.wpApiConnectPort = settings.getInt(
                    "wpapiconnectport", settings.wpApiConnectPort);
            settings.canUseUdpNotifications = settings.getInt(
                    "canuseudpnotifications",
                    settings.canUseUdpNotifications);

            settings.techPrefix = settings.getString("techprefix",
                    settings.techPrefix).trim();

            // Rewrite rules start from the built-in default. filters, numpxrewrite and
            // numrewriterules are then read in order, each defaulting to the value before it, so
            // the last key present wins. For example, filters=a with numrewriterules=b gives b.
            settings.numRewriteRules = settings.getDefaultRewriteRules();

            settings.numRewriteRules = settings.getString("filters",
                    settings.numRewriteRules).trim();
            settings.numRewriteRules = settings.getString("numpxrewrite",
                    settings.numRewriteRules).trim();
            settings.numRewriteRules = settings.getString("numrewriterules",
                    settings.numRewriteRules).trim();
            settings.numRewriteRulesAdv = settings.getString("numrewriterulesadv",
                    settings.numRewriteRulesAdv).trim();

            if (settings.logLevel >= 5) {
                if (settings.numRewriteRules.length() > 0 || settings.numRewriteRulesAdv.length() > 0)
                    frame.PutToDebugLog(5,
                            "EVENT, number rewrite rules: " + settings.numRewriteRules + " / " + settings.numRewriteRulesAdv);
            }

            // Blacklist and whitelist are trimmed; blockmode is read separately.
            settings.blacklist = settings.getString("blacklist",
                    settings.blacklist).trim();
            settings.whitelist = settings.getString("whitelist",
                    settings.whitelist).trim();

            settings.blockMode = settings.getInt("blockmode",
                    settings.blockMode);

            settings.mediaEnchExt = settings.getString("mediaenchext",
                    settings.mediaEnchExt).trim();

            PhoneSettings.brandId = settings.getInt(
                    "brandid", PhoneSettings.brandId);

            // Global registrations load here, before the presence options that follow.
            settings.loadGlobalRegistrations();

            // enablepresence is read only while the current value is below 3, so a value of 3 or
            // more cannot be changed by config. A value of -1 becomes 1.
            if (PhoneSettings.enablePresence < 3)
                PhoneSettings.enablePresence = settings.getInt(
                        "enablepresence", PhoneSettings.enablePresence);

            if (PhoneSettings.enablePresence == -1)
                PhoneSettings.enablePresence = 1;

            settings.enablePresenceSip = settings.getInt(
                    "enablepresencesip", settings.enablePresenceSip);
            // With presence 1, a per-target key, enablepresencesip_ followed by toKeyPart of a
            // stored value, can override the general enablepresencesip.
            if (PhoneSettings.enablePresence == 1 || PhoneSettings.enablePresence == -1) {
                settings.enablePresenceSip = settings
                        .getInt(
                                "enablepresencesip_"
                                        + settings.toKeyPart(settings.getStoredValue(75149)),
                                settings.enablePresenceSip);
            }

            // enableblf is likewise read only while it is below 3.
            if (PhoneSettings.enableBlf < 3)
                PhoneSettings.enableBlf = settings.getInt(
                        "enableblf", PhoneSettings.enableBlf);

            String username = settings.getString(
                    "systemusername", "").trim();
            // A non-empty systemusername that is not the template and differs from the current one
            // is stored in the static and saved.
            if (username.length() > 0) {
                if (!PhoneSettings.systemUsername.equals(username)
                        && !username.equals("USERNAME")) {
                    PhoneSettings.systemUsername = username;
                    settings.saveString("systemusername", PhoneSettings.systemUsername);
                }
            }

            settings.jTime = settings.getString(
                    "jtime", settings.jTime);
            // Hour and minute default to -1, so an absent jmin skips applyScheduledTime.
            settings.jHour = settings.getInt("jhour", -1);
            settings.jMin = settings.getInt("jmin", -1);
            if (settings.jMin >= 0)
                settings.applyScheduledTime();

            PhoneSettings.packageName = settings.getString(
                    "packagename", PhoneSettings.packageName).trim();
            PhoneSettings.fcmClientId = settings.getString(
                    "fcmclientid", PhoneSettings.fcmClientId).trim();
            PhoneSettings.fcmGateway = settings.getString(
                    "fcmgateway", PhoneSettings.fcmGateway).trim();

            // lasthasfcm is loaded only while the static still holds -5, so a value set earlier in
            // this run is kept.
            if (PhoneSettings.lastHasFcm == -5)
                PhoneSettings.lastHasFcm = settings.getInt(
                        "lasthasfcm", PhoneSettings.lastHasFcm);

            // Push option 7 is set from pushnotifications when an override is allowed or nothing
            // was loaded yet.
            if (settings.pushOverride || !settings.pushLoaded) {
                settings.setOption(settings.getInt(
                        "pushnotifications", PhoneSettings.pushNotifications),
                        7);
            }
            // brandnamestr is read and then brandname, so brandname wins.
            PhoneSettings.brandName = settings.getString(
                    "brandnamestr", PhoneSettings.brandName).trim();

            PhoneSettings.brandName = settings.getString("brandname",
                    PhoneSettings.brandName).trim();
            PhoneSettings.licenseId = settings.getString("licenseid",
                    PhoneSettings.licenseId).trim();

            // Tunnel and preconfigured server addresses are trimmed. preconfig_serveraddress is
            // read after serveraddress already used the older value as its default.
            PhoneSettings.tunnelServerAddress = settings.getString(
                    "tunnelserveraddress",
                    PhoneSettings.tunnelServerAddress).trim();

            PhoneSettings.preconfigServerAddress = settings.getString(
                    "preconfig_serveraddress",
                    PhoneSettings.preconfigServerAddress).trim();

            settings.opusExt = settings.getString("opusext",
                    settings.opusExt).trim();

            settings.dropDuplicatePackets = settings.getInt(
                    "dropduplicatepackets",
                    settings.dropDuplicatePackets);

            String presence = settings.getString("lastpresence",
                    settings.lastPresence);
            // A stored last presence of invisible records the current time in invisibleSince, and
            // any other non-empty value clears it. An empty value changes neither field.
            if (presence.length() > 0) {
                settings.lastPresence = presence;
                if (settings.lastPresence
                        .equalsIgnoreCase("invisible"))
                    settings.invisibleSince = PhoneSettings.now();
                else
                    settings.invisibleSince = 0;
            }

            // Proxy credentials are trimmed, so surrounding spaces in the config never reach
            // authentication.
            settings.proxyUsername = settings.getString(
                    "proxyusername", settings.proxyUsername)
                    .trim();
            settings.proxyPassword = settings.getString(
                    "proxypassword", settings.proxyPassword)
                    .trim();

            settings.remoteProxyUsername = settings.getString(
                    "remoteproxyusername",
                    settings.remoteProxyUsername).trim();
            settings.remoteProxyPassword = settings.getString(
                    "remoteproxypassword",
                    settings.remoteProxyPassword).trim();

            settings.acceptText = settings.getString("accepttext",
                    settings.acceptText).trim();
            settings.rejectText = settings.getString("rejecttext",
                    settings.rejectText).trim();

            settings.getSockLocalIp = settings.getInt(
                    "getsocklocalip", settings.getSockLocalIp);

            // Payload type numbers for the G.722.1, iLBC, Speex and Opus variants, each read with
            // its current value as default.
            settings.g7221Payload = settings.getInt(
                    "g7221payload", settings.g7221Payload);
            settings.g7221UwbPayload = settings.getInt(
                    "g7221uwbpayload",
                    settings.g7221UwbPayload);

            settings.ilbcPayload = settings.getInt(
                    "ilbcpayload", settings.ilbcPayload);
            settings.speexPayload = settings.getInt(
                    "speexpayload", settings.speexPayload);
            settings.speexWbPayload = settings.getInt(
                    "speexwbpayload", settings.speexWbPayload);
            settings.speexUwbPayload = settings.getInt(
                    "speexuwbpayload", settings.speexUwbPayload);

            settings.opusPayload = settings.getInt(
                    "opuspayload", settings.opusPayload);
            settings.opusWbPayload = settings.getInt(
                    "opuswbpayload", settings.opusWbPayload);
            settings.opusUwbPayload = settings.getInt(
                    "opusuwbpayload", settings.opusUwbPayload);
            settings.opusSwbPayload = settings.getInt(
                    "opusswbpayload", settings.opusSwbPayload);

            // A positive opusallpayload overwrites all four Opus payload numbers. For example, 120
            // sets the narrow, wide, ultra-wide and super-wide payloads to 120, while 0, the
            // default, keeps the per-band values.
            int opusallpayload = settings.getInt(
                    "opusallpayload", 0);
            if (opusallpayload > 0) {
                settings.opusPayload = opusallpayload;
                settings.opusWbPayload = opusallpayload;
                settings.opusUwbPayload = opusallpayload;
                settings.opusSwbPayload = opusallpayload;
            }

            settings.opusChannels = settings.getInt(
                    "opuschannels", settings.opusChannels);
            settings.g7221Bitrate = settings.getInt(
                    "g7221bitrate", settings.g7221Bitrate);
            settings.g7221UwbBitrate = settings.getInt(
                    "g7221uwbbitrate",
                    settings.g7221UwbBitrate);

            // User agent and SDP session name are trimmed.
            PhoneSettings.userAgent = settings.getString("useragent",
                    PhoneSettings.userAgent).trim();

            PhoneSettings.sdpSessionName = settings.getString(
                    "sdpsessionname",
                    PhoneSettings.sdpSessionName).trim();

            settings.rDeviceId = settings.getString("rdeviceid",
                    settings.rDeviceId).trim();

            settings.supportList = settings.getString("supportlist",
                    settings.supportList).trim();
            settings.deviceAddress = settings.getString("deviceaddress",
                    settings.deviceAddress).trim();

            settings.email = settings.getString("email",
                    settings.email).trim();

            PhoneSettings.sipProto = settings.getString("sipproto",
                    PhoneSettings.sipProto).trim();
            // A set sipproto always ends with a colon; for example, sips becomes sips:.
            if (PhoneSettings.sipProto.length() > 0
                    && PhoneSettings.sipProto
                            .charAt(PhoneSettings.sipProto.length() - 1) != ':')
                PhoneSettings.sipProto = PhoneSettings.sipProto + ":";

            // The IMS options apply only when ims3gp or ims3gpp is present. ims3gpp is read last
            // and wins, and then applyIms3gppSettings runs.
            if (settings.getString("ims3gpp", "")
                    .length() > 0
                    || settings.getString("ims3gp", "")
                            .length() > 0) {
                PhoneSettings.ims3gpp = settings.getInt(
                        "ims3gp",
                        PhoneSettings.ims3gpp);
                PhoneSettings.ims3gpp = settings.getInt(
                        "ims3gpp",
                        PhoneSettings.ims3gpp);
                settings.applyIms3gppSettings();
            }

            // The remaining IMS options are read whether or not ims3gpp was given.
            PhoneSettings.ims3gppMinPhoneLen = settings.getInt(
                    "ims3gpp_minphonelen",
                    PhoneSettings.ims3gppMinPhoneLen);

            PhoneSettings.ims3gppPhoneNum = settings.getInt(
                    "ims3gpp_phonenum",
                    PhoneSettings.ims3gppPhoneNum);

            PhoneSettings.ims3gppAuthUname = settings.getInt(
                    "ims3gpp_authuname",
                    PhoneSettings.ims3gppAuthUname);
            PhoneSettings.ims3gppSms = settings.getInt(
                    "ims3gpp_sms",
                    PhoneSettings.ims3gppSms);

            PhoneSettings.ims3gppSmsMultipart = settings.getInt(
                    "ims3gpp_sms_multipart",
                    PhoneSettings.ims3gppSmsMultipart);
            PhoneSettings.ims3gppSmsc = settings.getString(
                    "ims3gpp_smsc",
                    PhoneSettings.ims3gppSmsc);

            PhoneSettings.ims3gppUssd = settings.getInt(
                    "ims3gpp_ussd",
                    PhoneSettings.ims3gppUssd);

            // With SMS over IMS on, negative composing and offline chat values become 0 before
            // their own keys are read, so explicit keys still win.
            if (PhoneSettings.ims3gppSms > 0
                    && PhoneSettings.sendChatIsComposing < 0)
                PhoneSettings.sendChatIsComposing = 0;

            if (PhoneSettings.ims3gppSms > 0
                    && PhoneSettings.offlineChat < 0)
                PhoneSettings.offlineChat = 0;

            PhoneSettings.sendChatIsComposing = settings.getInt(
                    "sendchatiscomposing",
                    PhoneSettings.sendChatIsComposing);

            // 3pcc is read and then enable_3pcc, which wins. Values above 1 need license level 40;
            // otherwise the value is capped at 1, with a warning only when the 3pcc key itself was
            // given.
            PhoneSettings.enable3pcc = settings.getInt(
                    "3pcc", PhoneSettings.enable3pcc);
            PhoneSettings.enable3pcc = settings.getInt(
                    "enable_3pcc",
                    PhoneSettings.enable3pcc);
            if (PhoneSettings.enable3pcc > 1
                    && PhoneSettings.licenseLevel < 40) {
                PhoneSettings.enable3pcc = 1;
                if (settings.getString("3pcc", "")
                        .length() > 0)
                    settings.showWarning("WARNING, 3PCC " + settings.licenseMessage);
            }

            settings.tlsVersion = settings.getString("tlsversion",
                    settings.tlsVersion).trim();

            // transport defaults to itransport, which defaults to the current iTransport.
            // iTransport keeps the raw value, even a negative one. transport takes the first
            // non-negative of that value, defaultTransport, the current transport, then 0. For
            // example, with transport absent, itransport -1 and defaultTransport 1, transport is 1
            // and iTransport -1.
            int old_itransport = settings.getInt(
                    "itransport",
                    settings.iTransport);

            int new_transport = settings.getInt(
                    "transport", old_itransport);
            settings.iTransport = new_transport;
            if (new_transport < 0)
                new_transport = settings.defaultTransport;
            if (new_transport < 0)
                new_transport = settings.transport;

            if (new_transport < 0)
                new_transport = 0;
            settings.transport = new_transport;
            // Transport 2 needs license level 40; otherwise it drops to 1 with a warning.
            if (settings.transport == 2
                    && PhoneSettings.licenseLevel < 40) {
                settings.transport = 1;
                settings.showWarning("WARNING, TLS " + settings.licenseMessage);
            }

            // The names udp, tcp and tls, in any case, set both fields to 0, 1 or 2.
            String stransport = settings.getString(
                    "transport", "");
            if (stransport
                    .equalsIgnoreCase("udp")) {
                settings.iTransport = settings.transport = 0;
            } else if (stransport
                    .equalsIgnoreCase("tcp")) {
                settings.iTransport = settings.transport = 1;
            } else if (stransport
                    .equalsIgnoreCase("tls")) {
                settings.iTransport = settings.transport = 2;
            }

            // mediaenc is read and then mediaencryption; the result also becomes the active media
            // encryption.
            settings.mediaEncryption = settings.getInt(
                    "mediaenc", settings.mediaEncryption);
            settings.mediaEncryption = settings.getInt(
                    "mediaencryption",
                    settings.mediaEncryption);
            settings.activeMediaEncryption = settings.mediaEncryption;
            settings.strictSrtp = settings.getInt(
                    "strictsrtp",
                    settings.strictSrtp);
            settings.permissiveSrtpDecode = settings.getInt(
                    "permissivesrtpdecode",
                    settings.permissiveSrtpDecode);
            settings.srtpSuite = settings.getString(
                    "srtp_suite", settings.srtpSuite);

            settings.canCreateMultipleTcpClients = settings.getInt(
                    "cancreatemultipletcpclients",
                    settings.canCreateMultipleTcpClients);

            settings.autoTransportUdpPacketLoss1 = settings.getInt(
                    "autotransport_udppacketloss1",
                    settings.autoTransportUdpPacketLoss1);
            settings.autoTransportUdpPacketLoss2 = settings.getInt(
                    "autotransport_udppacketloss2",
                    settings.autoTransportUdpPacketLoss2);
            settings.translateMode = settings.getInt(
                    "translatemode",
                    settings.translateMode);

            settings.udpReadTimeout = settings.getInt(
                    "udpreadtimeout",
                    settings.udpReadTimeout);

            // showserverinput and the static autoProvisioning used by initialize are read here.
            // The latter is separate from settings.autoProvisioning set in step 2.
            PhoneSettings.showServerInput = settings.getInt(
                    "showserverinput",
                    PhoneSettings.showServerInput);
            PhoneSettings.autoProvisioning = settings.getInt(
                    "autoprovisioning",
                    PhoneSettings.autoProvisioning);

            // showserverinput 1 becomes 0 when a provisioned server exists and 2 otherwise.
            if (PhoneSettings.showServerInput == 1) {
                if (PhoneSettings.provisionedServer.length() > 0)
                    PhoneSettings.showServerInput = 0;
                else
                    PhoneSettings.showServerInput = 2;
            }
            // Transport detection and switching flags, each a boolean read with its current value
            // as default.
            PhoneSettings.autoTransportDetect = settings.getBool(
                    "autotransportdetect",
                    PhoneSettings.autoTransportDetect);
            settings.canTransportSwitch = settings.getBool(
                    "canstransportswitch",
                    settings.canTransportSwitch);
            settings.canTryUdpDirectEp = settings.getBool(
                    "cantryudpdirectep",
                    settings.canTryUdpDirectEp);
            PhoneSettings.allowSimpleUdpEncrypt = settings.getBool(
                    "allowsimpleudpencrypt",
                    PhoneSettings.allowSimpleUdpEncrypt);

            // ssidMatched is set only when an SSID code is known and the ssidcode key equals it,
            // ignoring case.
            if (PhoneSettings.ssidCode.length() > 0) {
                String t = settings.getString(
                        "ssidcode", "").trim();
                if (t.equalsIgnoreCase(PhoneSettings.ssidCode))
                    PhoneSettings.ssidMatched = 1;
            }

            // Each automatic transport candidate has its own flag; these are read independently
            // and none overrides another.
            settings.autoTransportUdp = settings.getBool(
                    "autotransport_udp",
                    settings.autoTransportUdp);

            settings.autoTransportTcpDirect = settings.getBool(
                    "autotransport_tcpdirect",
                    settings.autoTransportTcpDirect);
            settings.autoTransportTcpDirect2 = settings.getBool(
                    "autotransport_tcpdirect2",
                    settings.autoTransportTcpDirect2);

            settings.autoTransportTcpProxy = settings.getBool(
                    "autotransport_tcpproxy",
                    settings.autoTransportTcpProxy);
            settings.autoTransportTcpProxySocks = settings.getBool(
                    "autotransport_tcpproxysocks",
                    settings.autoTransportTcpProxySocks);
            settings.autoTransportTcpRemoteProxySocks = settings.getBool(
                    "autotransport_tcpremoteproxysocks",
                    settings.autoTransportTcpRemoteProxySocks);

            settings.autoTransportRemoteProxyConnect = settings.getBool(
                    "autotransport_remoteproxyconnect",
                    settings.autoTransportRemoteProxyConnect);

            settings.autoTransportTls = settings.getBool(
                    "autotransport_tls",
                    settings.autoTransportTls);

            settings.autoTransportRemoteTunnel = settings.getBool(
                    "autotransport_remotetunnel",
                    settings.autoTransportRemoteTunnel);
            settings.autoTransportProxyConnect = settings.getBool(
                    "autotransport_proxyconnect",
                    settings.autoTransportProxyConnect);
            PhoneSettings.autoTransportHttp = settings.getBool(
                    "autotransport_http",
                    PhoneSettings.autoTransportHttp);

            PhoneSettings.extraHeaders = settings.getInt(
                    "extraheaders",
                    PhoneSettings.extraHeaders);

            // Direct and backup server addresses and domains are trimmed.
            PhoneSettings.directServerAddress = settings
                    .getString("directserveraddress",
                            PhoneSettings.directServerAddress).trim();
            PhoneSettings.directServerDomain = settings
                    .getString("directserverdomain",
                            PhoneSettings.directServerDomain).trim();

            PhoneSettings.backupServer = settings
                    .getString("backupserver",
                            PhoneSettings.backupServer).trim();
            PhoneSettings.backupServerDomain = settings
                    .getString("backupserverdomain",
                            PhoneSettings.backupServerDomain).trim();

            // An empty direct server address falls back to serveraddressfirst.
            if (PhoneSettings.directServerAddress.length() < 1) {
                PhoneSettings.directServerAddress = settings
                        .getString("serveraddressfirst", "")
                        .trim();
            }

            // Audio device names for input, output and ringing are trimmed.
            settings.audioDeviceIn = settings.getString(
                    "audiodevicein",
                    settings.audioDeviceIn).trim();
            settings.audioDeviceOut = settings.getString(
                    "audiodeviceout",
                    settings.audioDeviceOut).trim();
            settings.audioDeviceRing = settings.getString(
                    "audiodevicering",
                    settings.audioDeviceRing).trim();
            settings.profileStatusText = settings.getString(
                    "profilestatustext",
                    settings.profileStatusText).trim();
            settings.changeCodecForConf = settings.getInt(
                    "changecodecforconf",
                    settings.changeCodecForConf);
            settings.allowRuntimeCodecChange = settings.getInt(
                    "allowruntimecodecchange",
                    settings.allowRuntimeCodecChange);

            // Connection types 3, 4 and 5 without a direct server force connectMode 2 and turn
            // STUN off, unless useStun is 5 or more.
            if ((settings.getConnectionType() == 3
                    || settings.getConnectionType() == 4 || settings
                    .getConnectionType() == 5)
                    && PhoneSettings.directServerAddress.length() < 1) {
                settings.connectMode = 2;
                if (PhoneSettings.useStun < 5)
                    PhoneSettings.useStun = 0;
            }

            // userport is read and then use_rport, so use_rport wins.
            settings.useRport = settings.getInt(
                    "userport", settings.useRport);
            settings.useRport = settings.getInt(
                    "use_rport", settings.useRport);

            // usestun, use_stun, use_fast_stun and fast_stun are read in order, so the last one
            // present wins. A value above 5 becomes 2.
            PhoneSettings.useStun = settings.getInt(
                    "usestun",
                    PhoneSettings.useStun);

            PhoneSettings.useStun = settings.getInt(
                    "use_stun",
                    PhoneSettings.useStun);

            PhoneSettings.useStun = settings.getInt(
                    "use_fast_stun",
                    PhoneSettings.useStun);
            PhoneSettings.useStun = settings.getInt(
                    "fast_stun",
                    PhoneSettings.useStun);
            if (PhoneSettings.useStun > 5)
                PhoneSettings.useStun = 2;

            // The same four keys are also read through frame.getParameter with default 1. A result
            // below 1 turns RTP STUN off before rtpstun and use_rtpstun are read.
            int ustun = frame.getParameter(
                    "usestun",
                    1);
            ustun = frame.getParameter(
                    "use_stun", ustun);
            ustun = frame.getParameter(
                    "use_fast_stun", ustun);
            ustun = frame.getParameter(
                    "fast_stun", ustun);
            if (ustun < 1)
                PhoneSettings.rtpStun = 0;

            PhoneSettings.rtpStun = settings.getInt(
                    "rtpstun",
                    PhoneSettings.rtpStun);

            PhoneSettings.rtpStun = settings.getInt(
                    "use_rtpstun",
                    PhoneSettings.rtpStun);
            if (PhoneSettings.rtpStun == 0
                    && PhoneSettings.p2pRtp < 2) {
            }
            // RTP STUN 1 is turned off (set to -1) when the stored address 45562 is local, or when
            // the host of stored value 45563 resolves into the same subnet as that value.
            if (PhoneSettings.rtpStun == 1) {
                if (settings.isLocalAddress(settings
                        .getStoredValue(45562))) {
                    PhoneSettings.rtpStun = -1;
                    if (settings.logLevel >= 5)
                        settings.log(
                                5,
                                "EVENT, turn off rtp stun on lan a "
                                        + settings.getStoredValue(45562));
                } else if (settings.isSameSubnet(
                        settings.resolveHost(settings
                                .extractHost(settings
                                        .getStoredValue(45563))),
                        settings.getStoredValue(45563))) {
                    PhoneSettings.rtpStun = -1;
                    if (settings.logLevel >= 5)
                        settings.log(
                                5,
                                "EVENT, turn off rtp stun on same subnet a "
                                        + settings.resolveHost(settings
                                                .extractHost(settings
                                                        .getStoredValue(45563)))
                                        + " "
                                        + settings.getStoredValue(45563));
                }
            }

            settings.dnsRecordTimeout = settings.getInt(
                    "dnsrecordtimeout",
                    settings.dnsRecordTimeout);
            PhoneSettings.p2pSignaling = settings.getInt(
                    "p2psignaling",
                    PhoneSettings.p2pSignaling);
            PhoneSettings.p2pRtp = settings.getInt(
                    "p2prtp", PhoneSettings.p2pRtp);

            // p2prtp, fast_ice and use_fast_ice are read in order; the last one present wins.
            PhoneSettings.p2pRtp = settings.getInt(
                    "fast_ice", PhoneSettings.p2pRtp);
            PhoneSettings.p2pRtp = settings.getInt(
                    "use_fast_ice",
                    PhoneSettings.p2pRtp);
            PhoneSettings.p2pRtpEncrypt = settings.getInt(
                    "p2prtpencryt",
                    PhoneSettings.p2pRtpEncrypt);
            if (PhoneSettings.p2pRtp < 1)
                settings.log(5, "EVENT, not using p2prtp");

            settings.aqTest = settings.getInt(
                    "aqtest", settings.aqTest);

            // A positive aqtest turns off P2P RTP and STUN regardless of the keys above.
            if (settings.aqTest > 0) {

                PhoneSettings.p2pRtp = 0;
                PhoneSettings.useStun = 0;
            }

            settings.waitForStun = settings.getInt(
                    "waitforstun",
                    settings.waitForStun);
            settings.waitForMediaEnch = settings.getInt(
                    "waitformediaench",
                    settings.waitForMediaEnch);
            PhoneSettings.enableMediaEnch = settings.getInt(
                    "enablemediaench",
                    PhoneSettings.enableMediaEnch);
            // enablemediaench 0 also turns native audio off.
            if (PhoneSettings.enableMediaEnch == 0)
                settings.useNativeAudio = 0;

            settings.doubleSendRtp = settings.getInt(
                    "doublesendrtp",
                    settings.doubleSendRtp);
            settings.disableNagle = settings.getInt(
                    "disablenagle",
                    settings.disableNagle);
            settings.allowShortPackets = settings.getInt(
                    "allowshortpackets",
                    settings.allowShortPackets);
            settings.allowEcho = settings.getInt(
                    "allowecho",
                    settings.allowEcho);

            settings.checkSystemHttpProxy = settings.getInt(
                    "checksystemhttpproxy",
                    settings.checkSystemHttpProxy);
            settings.pastMaxCallCount = settings.getInt(
                    "pastmaxcallcount",
                    settings.pastMaxCallCount);
            settings.multipleRtp = settings.getInt(
                    "multiplertp",
                    settings.multipleRtp);
            settings.userDirType = settings.getInt(
                    "userdirtype",
                    settings.userDirType);

            // Each codec flag has two spellings, with and without an underscore. The underscore
            // spelling is read second and wins.
            settings.useGsm = settings.getInt(
                    "usegsm", settings.useGsm);

            settings.useGsm = settings.getInt(
                    "use_gsm", settings.useGsm);

            settings.useIlbc = settings.getInt(
                    "useilbc", settings.useIlbc);

            settings.useIlbc = settings.getInt(
                    "use_ilbc", settings.useIlbc);

            settings.useSpeex = settings.getInt(
                    "usespeex", settings.useSpeex);

            settings.useSpeex = settings.getInt(
                    "use_speex", settings.useSpeex);

            settings.useSpeexWb = settings.getInt(
                    "usespeexwb",
                    settings.useSpeexWb);

            settings.useSpeexWb = settings.getInt(
                    "use_speexwb",
                    settings.useSpeexWb);

            settings.useSpeexUwb = settings.getInt(
                    "usespeexuwb",
                    settings.useSpeexUwb);

            settings.useSpeexUwb = settings.getInt(
                    "use_speexuwb",
                    settings.useSpeexUwb);

            settings.useOpus = settings.getInt(
                    "useopus",
                    settings.useOpus);

            settings.useOpus = settings.getInt(
                    "use_opus",
                    settings.useOpus);

            settings.useOpusWb = settings.getInt(
                    "useopuswb",
                    settings.useOpusWb);

            settings.useOpusWb = settings.getInt(
                    "use_opuswb",
                    settings.useOpusWb);

            settings.useOpusUwb = settings.getInt(
                    "useopusuwb",
                    settings.useOpusUwb);

            settings.useOpusUwb = settings.getInt(
                    "use_opusuwb",
                    settings.useOpusUwb);

            settings.useOpusSwb = settings.getInt(
                    "useopusswb",
                    settings.useOpusSwb);

            settings.useOpusSwb = settings.getInt(
                    "use_opusswb",
                    settings.useOpusSwb);

            settings.useG7221 = settings.getInt(
                    "useg7221",
                    settings.useG7221);

            settings.useG7221 = settings.getInt(
                    "use_g7221",
                    settings.useG7221);

            settings.useG7221Uwb = settings.getInt(
                    "useg7221uwb",
                    settings.useG7221Uwb);

            settings.useG7221Uwb = settings.getInt(
                    "use_g7221uwb",
                    settings.useG7221Uwb);

            // Opus encoder options, each read with its current value as default.
            settings.opusCfgFec = settings.getInt(
                    "opus_cfg_fec",
                    settings.opusCfgFec);
            settings.opusCfgAnyRate = settings.getInt(
                    "opus_cfg_anyrate",
                    settings.opusCfgAnyRate);
            settings.opusAutoBiw = settings.getInt(
                    "opus_autobiw",
                    settings.opusAutoBiw);

            settings.opusCfgDtx = settings.getInt(
                    "opus_cfg_dtx",
                    settings.opusCfgDtx);
            settings.opusCfgVbr = settings.getInt(
                    "opus_cfg_vbr",
                    settings.opusCfgVbr);

            settings.opusCfgLoss = settings.getInt(
                    "opus_cfg_loss",
                    settings.opusCfgLoss);

            settings.opusCfgComplexity = settings.getInt(
                    "opus_cfg_complexity",
                    settings.opusCfgComplexity);

            settings.opusCfgSampleRate = settings.getInt(
                    "opus_cfg_samplerate",
                    settings.opusCfgSampleRate);

            settings.opusCfgBitrate = settings.getInt(
                    "opus_cfg_bitrate",
                    settings.opusCfgBitrate);
            settings.opusCfgBw = settings.getInt(
                    "opus_cfg_bw",
                    settings.opusCfgBw);

            settings.opusReopenCount = settings.getInt(
                    "opus_reopencount",
                    settings.opusReopenCount);
            settings.opusReopenRate = settings.getInt(
                    "opus_reopenrate",
                    settings.opusReopenRate);
            settings.wrongPubRegDetected = settings.getInt(
                    "wrongpubregdetected",
                    settings.wrongPubRegDetected);

            settings.strictIp = settings.getBool("strictip",
                    settings.strictIp);
            settings.needUnregister = settings.getBool(
                    "needunregister",
                    settings.needUnregister);
            settings.showToasts = settings.getBool(
                    "showtoasts",
                    settings.showToasts);

            settings.disableWbForPstn = settings.getInt(
                    "disablewbforpstn",
                    settings.disableWbForPstn);
            settings.optimizeCodecOnConf = settings.getInt(
                    "optimizecodeconconf",
                    settings.optimizeCodecOnConf);

            settings.detectLanPeers = settings.getInt(
                    "detectlanpeers",
                    settings.detectLanPeers);

            settings.disableWbOnMac = settings.getInt(
                    "disablewbonmac",
                    settings.disableWbOnMac);

            settings.releaseAfterWidebandCheck = settings.getBool(
                    "releaseafterwidebandcheck",
                    settings.releaseAfterWidebandCheck);

            settings.reopenWithDifferentSampleRate = settings.getInt(
                    "reopenwithdifferentsamplerate",
                    settings.reopenWithDifferentSampleRate);

            settings.callRetryOnReject = settings.getInt(
                    "callretryonreject",
                    settings.callRetryOnReject);
            settings.canLoadG729 = settings.getInt(
                    "canloadg729",
                    settings.canLoadG729);
            settings.canLoadGsm = settings.getInt(
                    "canloadgsm",
                    settings.canLoadGsm);

            PhoneSettings.alwaysAllowLowCodec = settings.getInt(
                    "alwaysallowlowcodec",
                    PhoneSettings.alwaysAllowLowCodec);

            // alwaysallowlowcodec 1 drops to 0 as soon as any of the listed codec keys is present.
            if (PhoneSettings.alwaysAllowLowCodec == 1) {
                if (settings.getString("useg729", "")
                        .length() > 0
                        || settings
                                .getString("use_g729", "")
                                .length() > 0
                        || settings
                                .getString("use_pcmu", "")
                                .length() > 0
                        || settings
                                .getString("usepcmu", "")
                                .length() > 0
                        || settings
                                .getString("use_pcma", "")
                                .length() > 0
                        || settings
                                .getString("use_opus", "")
                                .length() > 0
                        || settings
                                .getString("use_opuswb",
                                        "")
                                .length() > 0
                        || settings
                                .getString("use_opusuwb",
                                        "")
                                .length() > 0
                        || settings
                                .getString("use_speexwb",
                                        "")
                                .length() > 0
                        || settings.getString("usespeex",
                                "").length() > 0
                        || settings
                                .getString("use_speexuwb",
                                        "")
                                .length() > 0
                        || settings.getString("use_gsm",
                                "").length() > 0
                        || settings.getString("use_ilbc",
                                "").length() > 0) {
                    PhoneSettings.alwaysAllowLowCodec = 0;
                }
            }

            // useg729 is read and then use_g729, which wins.
            settings.useG729 = settings.getInt(
                    "useg729",
                    settings.useG729);

            settings.useG729 = settings.getInt(
                    "use_g729",
                    settings.useG729);

            settings.playRing = settings.getInt(
                    "playring",
                    settings.playRing);
            settings.tonePlayerMode = settings.getInt(
                    "toneplayermode",
                    settings.tonePlayerMode);
            settings.playDisc = settings.getInt(
                    "playdisc",
                    settings.playDisc);

            settings.idleSeconds = settings.getLong(
                    "idleseconds",
                    settings.idleSeconds);

            settings.usePcmu = settings.getInt(
                    "usepcmu",
                    settings.usePcmu);

            settings.usePcmu = settings.getInt(
                    "use_pcmu",
                    settings.usePcmu);

            settings.usePcma = settings.getInt(
                    "usepcma",
                    settings.usePcma);

            settings.usePcma = settings.getInt(
                    "use_pcma",
                    settings.usePcma);

            // Video codec flags; each of these has only the underscore spelling.
            settings.useH264 = settings.getInt(
                    "use_h264", settings.useH264);
            settings.useH265 = settings.getInt(
                    "use_h265", settings.useH265);
            settings.useH261 = settings.getInt(
                    "use_h261", settings.useH261);
            settings.useH263 = settings.getInt(
                    "use_h263", settings.useH263);
            settings.useMpeg4 = settings.getInt(
                    "use_mpeg4", settings.useMpeg4);
            settings.useMpeg2 = settings.getInt(
                    "use_mpeg2", settings.useMpeg2);
            settings.useMpeg1 = settings.getInt(
                    "use_mpeg1", settings.useMpeg1);

            // use_v8 and use_vp8 both feed useVp8, and use_v9 and use_vp9 both feed useVp9; the
            // second of each pair wins.
            settings.useVp8 = settings.getInt(
                    "use_v8", settings.useVp8);
            settings.useVp8 = settings.getInt(
                    "use_vp8", settings.useVp8);
            settings.useVp9 = settings.getInt(
                    "use_v9", settings.useVp9);
            settings.useVp9 = settings.getInt(
                    "use_vp9", settings.useVp9);
            settings.useTheora = settings.getInt(
                    "use_theora", settings.useTheora);

            settings.maxJitterPackets = settings.getInt(
                    "maxjitterpackets",
                    settings.maxJitterPackets);
            settings.codecRetry = settings.getBool(
                    "codecretry",
                    settings.codecRetry);
            // redialonfail defaults to 2, which changes nothing. 0 caps allowRecall at 1 and 1
            // raises it to at least 3, and an explicit allowrecall then wins.
            int redialonfail = settings
                    .getInt("redialonfail", 2);
            if (redialonfail == 0) {
                if (settings.allowRecall > 1)
                    settings.allowRecall = 1;
            } else if (redialonfail == 1) {
                if (settings.allowRecall < 3)
                    settings.allowRecall = 3;
            }
            settings.allowRecall = settings.getInt(
                    "allowrecall",
                    settings.allowRecall);

            settings.jitterSize = settings.getInt(
                    "jittersize",
                    settings.jitterSize);
            // jittersize outside 0 to 6 falls back to 3; for example, 9 gives 3.
            if (settings.jitterSize < 0
                    || settings.jitterSize > 6)
                settings.jitterSize = 3;
            settings.allowSpeedup = settings.getInt(
                    "allowspeedup",
                    settings.allowSpeedup);
            settings.allowFirstDrop = settings.getInt(
                    "allowfirstdrop",
                    settings.allowFirstDrop);
            // RTP and signaling ports are read as they are, with no range check here.
            settings.rtpPort = settings.getInt(
                    "rtpport", settings.rtpPort);
            settings.incRtpPort = settings.getInt(
                    "incrtpport",
                    settings.incRtpPort);
            settings.signalingPort = settings.getInt(
                    "signalingport",
                    settings.signalingPort);
            settings.disableWriteToDesktop = settings.getInt(
                    "disablewritetodesktop",
                    settings.disableWriteToDesktop);
            settings.natOpenPackets = settings.getInt(
                    "natopenpackets",
                    settings.natOpenPackets);
            settings.natOpenPacketsAlways = settings.getInt(
                    "natopenpacketsalways",
                    settings.natOpenPacketsAlways);
            settings.streamSoundIsRtp = settings.getInt(
                    "streamsoundisrtp",
                    settings.streamSoundIsRtp);

            // The send-media options need a streaming license. Without one they are not read, and
            // a warning shows when any of the three main keys was given.
            if (PhoneSettings.streamingLicense >= 1) {
                settings.sendMediaMode = settings.getInt(
                        "sendmedia_mode",
                        settings.sendMediaMode);
                settings.sendMediaMtype = settings.getInt(
                        "sendmedia_mtype",
                        settings.sendMediaMtype);
                settings.sendMediaDir = settings.getInt(
                        "sendmedia_dir",
                        settings.sendMediaDir);
                settings.sendMediaType = settings.getInt(
                        "sendmedia_type",
                        settings.sendMediaType);
                settings.sendMediaType = settings.getInt(
                        "sendmedia_atype",
                        settings.sendMediaType);
                settings.sendMediaLine = settings.getInt(
                        "sendmediaout_line",
                        settings.sendMediaLine);
                settings.sendMediaLine = settings.getInt(
                        "sendmedia_line",
                        settings.sendMediaLine);
                settings.sendMediaMarks = settings.getInt(
                        "sendmedia_marks",
                        settings.sendMediaMarks);
                settings.sendMediaInConf = settings.getInt(
                        "sendmediain_conf",
                        settings.sendMediaInConf);
                settings.sendMediaInTo = settings.getInt(
                        "sendmediain_to",
                        settings.sendMediaInTo);
                settings.sendMediaOutTo = settings.getInt(
                        "sendmediaout_to",
                        settings.sendMediaOutTo);
                settings.sendMediaFrom = settings.getInt(
                        "sendmedia_from",
                        settings.sendMediaFrom);
                settings.sendMediaToIp = settings.getString(
                        "sendmedia_to_ip",
                        settings.sendMediaToIp);
                settings.sendMediaSeq = settings.getInt(
                        "sendmedia_seq",
                        settings.sendMediaSeq);
            } else {
                if (settings.getString("sendmediain_to",
                        "").length() > 0
                        || settings.getString(
                                "sendmediaout_to",
                                "").length() > 0
                        || settings.getString(
                                "sendmedia_mode",
                                "").length() > 0) {
                    settings.showWarning("WARNING,streaming "
                            + settings.licenseMessage);
                }
            }

            settings.natOpenPacketType = settings.getInt(
                    "natopenpackettype",
                    settings.natOpenPacketType);
            settings.rejectCallsFromUnknown = settings.getInt(
                    "rejectcallsfromunknown",
                    settings.rejectCallsFromUnknown);

            settings.rejectCallTo = settings.getInt(
                    "rejectcallto",
                    settings.rejectCallTo);

            settings.allowReinit = settings.getInt(
                    "allowreinit",
                    settings.allowReinit);
            settings.setRinstance = settings.getInt(
                    "setrinstance",
                    settings.setRinstance);

            settings.setInstanceId = settings.getInt(
                    "setinstanceid",
                    settings.setInstanceId);

            settings.setRoutePath = settings.getInt(
                    "setroutepath",
                    settings.setRoutePath);

            settings.ciscoTest = settings.getInt(
                    "ciscotest",
                    settings.ciscoTest);

            // Extra register accounts and old FCM accounts are read only above license level 30.
            if (PhoneSettings.licenseLevel > 30) {
                settings.extraRegisterAccounts = settings.getString(
                        "extraregisteraccounts",
                        settings.extraRegisterAccounts);

                settings.oldFcmAccounts = settings.getString(
                        "oldfcmaccounts",
                        settings.oldFcmAccounts);
            }

            settings.acceptSrvExpire = settings.getInt(
                    "acceptsrvexpire",
                    settings.acceptSrvExpire);

            settings.registerInterval = settings.getLong(
                    "registerinterval",
                    settings.registerInterval);

            settings.actualRegisterExpiresVal = settings.getLong(
                    "actualregisterexpires_val",
                    settings.actualRegisterExpiresVal);

            // The divisor is parsed only when the key is present, with 2.0 as the fallback passed
            // to parseFloat.
            if (settings.getString(
                    "actualregisterexpires_div",
                    "").length() > 0)
                settings.actualRegisterExpiresDiv = PhoneSettings.parseFloat(settings
                        .getString("actualregisterexpires_div",
                                ""), 2.0F);
            
            settings.allowList = settings.getString("allowlist",
                    settings.allowList);

            settings.blfUserList = settings.getString(
                    "blfuserlist",
                    settings.blfUserList);

            settings.presenceUserList = settings.getString(
                    "presenceuserlist",
                    settings.presenceUserList);

            settings.exContactList = settings.getString(
                    "excontactlist",
                    settings.exContactList);

            settings.authType = settings.getInt(
                    "authtype",
                    settings.authType);

            settings.newDialogForRefer = settings.getInt(
                    "newdialogforrefer",
                    settings.newDialogForRefer);
            settings.useServerDomainForRefer = settings.getInt(
                    "useserverdomainforrefer",
                    settings.useServerDomainForRefer);

            settings.allowRecordRouteComma = settings.getInt(
                    "allowrecordroutecomma",
                    settings.allowRecordRouteComma);
            settings.rrOrder = settings.getInt(
                    "rrorder",
                    settings.rrOrder);

            // maxlinesex is read and then maxlineex, so the shorter spelling wins.
            settings.maxLines = settings.getInt(
                    "maxlines",
                    settings.maxLines);
            settings.maxLinesEx = settings.getInt(
                    "maxlinesex",
                    settings.maxLinesEx);

            settings.maxLinesEx = settings.getInt(
                    "maxlineex",
                    settings.maxLinesEx);

            settings.discMode = settings.getInt(
                    "discmode",
                    settings.discMode);

            settings.checkLastSdpConnect = settings.getInt(
                    "checklastsdpconnect",
                    settings.checkLastSdpConnect);
            settings.transferType = settings.getInt(
                    "transfertype",
                    settings.transferType);
            settings.allowReplace = settings.getInt(
                    "allowreplace",
                    settings.allowReplace);

            settings.replaceType = settings.getInt(
                    "replacetype",
                    settings.replaceType);

            settings.enableDirectCalls = settings.getInt(
                    "enabledirectcalls",
                    settings.enableDirectCalls);

            settings.setServerFromTarget = settings.getInt(
                    "setserverfromtarget",
                    settings.setServerFromTarget);

            settings.enableTransferToOtherDomains = settings.getInt(
                    "enabletranfertootherdomains",
                    settings.enableTransferToOtherDomains);

            settings.sendRegisterNotifications = settings.getInt(
                    "sendregisternotifications",
                    settings.sendRegisterNotifications);

            settings.sendBlockNotifications = settings.getInt(
                    "sendblocknotifications",
                    settings.sendBlockNotifications);

            settings.fineTuneHistory = settings.getString(
                    "finetunehistory",
                    settings.fineTuneHistory);

            PhoneSettings.askForWhitelist = settings.getInt(
                    "askforwhitelist",
                    PhoneSettings.askForWhitelist);

            PhoneSettings.scheduledWakeupStarted = settings.getInt(
                    "scheduledwakeupstarted",
                    PhoneSettings.scheduledWakeupStarted);

            PhoneSettings.serviceClassName = settings.getString(
                    "serviceclassname",
                    PhoneSettings.serviceClassName);

            PhoneSettings.operationMode = settings.getInt(
                    "operation_mode",
                    PhoneSettings.operationMode);

            PhoneSettings.runService = settings.getInt(
                    "runservice",
                    PhoneSettings.runService);
            PhoneSettings.scheduledWakeup = settings.getInt(
                    "scheduledwakeup",
                    PhoneSettings.scheduledWakeup);

            settings.dtmfPayload = settings.getInt(
                    "dtmfpayload",
                    settings.dtmfPayload);

            settings.checkViaAddress = settings.getInt(
                    "checkviaaddress",
                    settings.checkViaAddress);

            settings.audioBufferLength = settings.getInt(
                    "audiobufferlength",
                    settings.audioBufferLength);

            settings.enableAudioStreams = settings.getInt(
                    "enableaudiostreams",
                    settings.enableAudioStreams);

            settings.debugStreaming = settings.getInt(
                    "debugstreaming",
                    settings.debugStreaming);
            settings.hideUsernamePwdInput = settings.getBool(
                    "hideusernamepwdinput",
                    settings.hideUsernamePwdInput);

            // transferwithreplace is read and then transfwithreplace, so the shorter spelling
            // wins.
            settings.transferDelay = settings.getInt(
                    "transferdelay",
                    settings.transferDelay);
            settings.transferWithReplace = settings.getInt(
                    "transferwithreplace",
                    settings.transferWithReplace);

            settings.transferWithReplace = settings.getInt(
                    "transfwithreplace",
                    settings.transferWithReplace);

            settings.inverseTransfer = settings.getInt(
                    "inversetransfer",
                    settings.inverseTransfer);
            settings.disconIncomingRefer = settings.getInt(
                    "disconincomingrefer",
                    settings.disconIncomingRefer);

            settings.subscribeForTransfer = settings.getInt(
                    "subscribefortransfer",
                    settings.subscribeForTransfer);

            PhoneSettings.webrtcServerAddress = settings.getString(
                    "webrtcserveraddress",
                    PhoneSettings.webrtcServerAddress);

            settings.videoPortFfmpegSendTo = settings.getInt(
                    "video_port_ffmpegsendto",
                    settings.videoPortFfmpegSendTo);
            settings.videoPortFfplayListen = settings.getInt(
                    "video_port_ffplaylisten",
                    settings.videoPortFfplayListen);

            settings.holdOnTransfer = settings.getInt(
                    "holdontransfer",
                    settings.holdOnTransfer);
            settings.unholdOnTransfer = settings.getInt(
                    "unholdontransfer",
                    settings.unholdOnTransfer);
            settings.waitForTransferNotify = settings.getInt(
                    "waitfortransfernotify",
                    settings.waitForTransferNotify);

            settings.musicOnHold = settings.getInt(
                    "musiconhold",
                    settings.musicOnHold);
            settings.musicOnHoldFile = settings.getString(
                    "musiconholdfile",
                    settings.musicOnHoldFile);

            // holdtypeonhold is read and then holdtype, which wins.
            settings.holdType = settings.getInt(
                    "holdtypeonhold",
                    settings.holdType);

            settings.holdType = settings.getInt(
                    "holdtype",
                    settings.holdType);

            settings.muteOnHold = settings.getInt(
                    "muteonhold",
                    settings.muteOnHold);

            settings.holdExplicit = settings.getInt(
                    "holdexplicite",
                    settings.holdExplicit);

            settings.defMute = settings.getInt(
                    "defmute",
                    settings.defMute);
            settings.defSetMuted = settings.getInt(
                    "defsetmuted",
                    settings.defSetMuted);
            settings.defSetHolded = settings.getInt(
                    "defsetholded",
                    settings.defSetHolded);

            settings.defSetHoldedVideo = settings.getInt(
                    "defsetholdedvideo",
                    settings.defSetHoldedVideo);

            settings.keepVideoSdpOnHold = settings.getInt(
                    "keepvideosdponhold",
                    settings.keepVideoSdpOnHold);

            PhoneSettings.allowCallRedirect = settings.getInt(
                    "allowcallredirect",
                    PhoneSettings.allowCallRedirect);

            PhoneSettings.upnpNat = settings.getInt(
                    "upnpnat", PhoneSettings.upnpNat);

            PhoneSettings.checkVolumeLevel = settings.getInt(
                    "checkvolumelevel",
                    PhoneSettings.checkVolumeLevel);
            PhoneSettings.useCommDevice = settings.getInt(
                    "usecommdevice",
                    PhoneSettings.useCommDevice);

            // usecommdevice 0 sets focusAudio 1 and usecommdevice 1 sets it to 2. The focusaudio
            // key read later can override both.
            if (PhoneSettings.useCommDevice == 0) {
                settings.focusAudio = 1;
            } else if (PhoneSettings.useCommDevice == 1) {
                settings.focusAudio = 2;
            }

            // An unset (negative) disableSameCall is derived from the call mode: single call gives
            // 1, multi call or embedded 0, push 1. The disablesamecall key read next overrides the
            // result.
            if (PhoneSettings.disableSameCall < 0) {
                if (PhoneSettings.singleCallMode
                        || PhoneSettings.singleCallDevice)
                    PhoneSettings.disableSameCall = 1;
                else if (PhoneSettings.multiCallMode
                        || PhoneSettings.embeddedMode
                        || PhoneSettings.multiCallDevice)
                    PhoneSettings.disableSameCall = 0;
                else if (PhoneSettings.pushMode
                        || PhoneSettings.pushDevice)
                    PhoneSettings.disableSameCall = 1;
            }
            
            PhoneSettings.disableSameCall = settings.getInt(
                    "disablesamecall",
                    PhoneSettings.disableSameCall);
            settings.forceReregister = settings.getInt(
                    "forcereregister",
                    settings.forceReregister);

            settings.searchForLocalAddress = settings.getInt(
                    "searchforlocaladdress",
                    settings.searchForLocalAddress);

            settings.acceptHoldChange = settings.getInt(
                    "acceptholdchange",
                    settings.acceptHoldChange);

            settings.addContactToRoute = settings.getInt(
                    "addcontacttoroute",
                    settings.addContactToRoute);

            settings.httpContentLength = settings.getInt(
                    "httpcontentlength",
                    settings.httpContentLength);

            settings.playbackStreamFormat = settings.getInt(
                    "playbacksteamformat",
                    settings.playbackStreamFormat);

            settings.realtimePlayback = settings.getInt(
                    "realtimeplayback",
                    settings.realtimePlayback);

            settings.voiceRecording = settings.getInt(
                    "voicerecording",
                    settings.voiceRecording);

            // Voice recording needs license level 30 and a voice recording license; otherwise it
            // is forced off with a warning.
            if (settings.voiceRecording > 0) {
                if (PhoneSettings.licenseLevel < 30
                        || PhoneSettings.voiceRecordingLicense < 1) {
                    settings.voiceRecording = 0;
                    settings.showWarning("WARNING,voice record "
                            + settings.licenseMessage);
                }
            }

            // A given voicerecording key is remembered in lastepvoicerecording when it changed.
            // Without the key, the saved value is loaded, and when it is below 1 the current
            // voiceRecording replaces it and is saved.
            if (settings.getString("voicerecording",
                    "").length() > 0) {
                if (settings.lastEpVoiceRecording != settings.voiceRecording) {
                    settings.lastEpVoiceRecording = settings.voiceRecording;
                    settings.saveInt("lastepvoicerecording",
                            settings.lastEpVoiceRecording);
                }
            } else {
                settings.lastEpVoiceRecording = settings
                        .getInt("lastepvoicerecording",
                                settings.lastEpVoiceRecording);

                if (settings.lastEpVoiceRecording < 1) {
                    if (settings.lastEpVoiceRecording != settings.voiceRecording) {
                        settings.lastEpVoiceRecording = settings.voiceRecording;
                        settings.saveInt("lastepvoicerecording",
                                settings.lastEpVoiceRecording);
                    }
                }
            }

            settings.keepRecFiles = settings.getInt(
                    "keeprecfiles",
                    settings.keepRecFiles);

            // On Android, androidvoicerecording decides voiceRecording directly when present,
            // after the license check.
            if (PhoneSettings.isAndroid) {
                if (settings.getString(
                        "androidvoicerecording",
                        "").length() > 0) {
                    if (settings.getBool(
                            "androidvoicerecording",
                            false))
                        settings.voiceRecording = 1;
                    else
                        settings.voiceRecording = 0;
                }
            }

            String voicerecupload = settings
                    .getString("voicerecupload", "").trim();
            // A non-empty upload target is passed to setVoiceRecUpload; an empty one keeps the
            // current setup.
            if (voicerecupload.length() > 0)
                settings.setVoiceRecUpload(voicerecupload);

            settings.voiceRecFormat = settings.getInt(
                    "voicerecformat",
                    settings.voiceRecFormat);

            settings.syncVoiceRec = settings.getInt(
                    "syncvoicerec",
                    settings.syncVoiceRec);

            settings.maxVoiceRecDiff = settings.getInt(
                    "maxvoicerecdiff",
                    settings.maxVoiceRecDiff);
            // Synchronous voice recording needs enableaudiostreams 3 or more; otherwise it is
            // turned off.
            if (settings.enableAudioStreams < 3)
                settings.syncVoiceRec = 0;

            settings.voiceRecordingBuff = settings.getInt(
                    "voicerecordingbuff",
                    settings.voiceRecordingBuff);

            settings.voiceRecFilename = settings.getInt(
                    "voicerecfilename",
                    settings.voiceRecFilename);
            settings.voiceRecordingUploadSec = settings
                    .getInt("voicerecordinguploadsec",
                            settings.voiceRecordingUploadSec);

            // ftpretry is read and then uploadretry, which wins.
            settings.uploadRetry = settings.getInt(
                    "ftpretry",
                    settings.uploadRetry);

            settings.uploadRetry = settings.getInt(
                    "uploadretry",
                    settings.uploadRetry);

            settings.httpUploadMode = settings.getInt(
                    "httpuploadmode",
                    settings.httpUploadMode);

            settings.voiceRecFilenamePrefix = settings.getString(
                    "voicerecfilenameprefix",
                    settings.voiceRecFilenamePrefix);
            settings.voiceRecFtpAddr = settings.getString(
                    "voicerecftp_addr",
                    settings.voiceRecFtpAddr).trim();

            settings.voiceRecHttpAddr = settings.getString(
                    "voicerechttp_addr",
                    settings.voiceRecHttpAddr).trim();

            settings.httpRecStreaming = settings.getInt(
                    "httprecstreaming",
                    settings.httpRecStreaming);

            // Unregister wait and options; autounregister is a long stored in the static.
            settings.waitForUnregister = settings.getLong(
                    "waitforunregister",
                    settings.waitForUnregister);

            settings.unregExtAccounts = settings.getInt(
                    "unregextraccounts",
                    settings.unregExtAccounts);
            settings.clearCredentialsOnUnreg = settings.getInt(
                    "clearcredentialsonunreg",
                    settings.clearCredentialsOnUnreg);
            settings.disconUnregister = settings.getInt(
                    "disconunregister",
                    settings.disconUnregister);
            settings.callerIdDisplay = settings.getInt(
                    "calleriddisplay",
                    settings.callerIdDisplay);

            PhoneSettings.autoUnregister = settings.getLong(
                    "autounregister",
                    PhoneSettings.autoUnregister);

            settings.rejectAction = settings.getInt(
                    "rejectaction",
                    settings.rejectAction);
            // usehttpproxy is read and then use_httpproxy, which wins.
            settings.useHttpProxy = settings.getInt(
                    "usehttpproxy",
                    settings.useHttpProxy);
            settings.useHttpProxy = settings.getInt(
                    "use_httpproxy",
                    settings.useHttpProxy);
            settings.httpMode = settings.getInt(
                    "httpmode",
                    settings.httpMode);

            settings.favorizeContactAddr = settings.getInt(
                    "favorizecontactaddr",
                    settings.favorizeContactAddr);

            settings.fixTheContactPort = settings.getInt(
                    "fixthecontactport",
                    settings.fixTheContactPort);

            settings.checkTargetBranch = settings.getInt(
                    "checktargetbranch",
                    settings.checkTargetBranch);
            settings.contactAddress = settings.getInt(
                    "contactaddress",
                    settings.contactAddress);
            settings.contactAddressTransport = settings.getInt(
                    "contactaddresstransport",
                    settings.contactAddressTransport);

            settings.contactAddressFailback = settings.getInt(
                    "contactaddressfailback",
                    settings.contactAddressFailback);

            settings.unbindBeforeReregister = settings.getInt(
                    "unbindbeforereregister",
                    settings.unbindBeforeReregister);

            settings.audioQueueMaxSize = settings.getInt(
                    "audioqueuemaxsize",
                    settings.audioQueueMaxSize);

            settings.audioRecThread = settings.getInt(
                    "audiorecthread",
                    settings.audioRecThread);

            settings.audioPlayThread = settings.getInt(
                    "audioplaythread",
                    settings.audioPlayThread);

            settings.audioPlayThread2 = settings.getInt(
                    "audioplaythread2",
                    settings.audioPlayThread2);

            settings.asyncAudioOpen = settings.getInt(
                    "asyncaudioopen",
                    settings.asyncAudioOpen);

            settings.disconOnTransfer = settings.getInt(
                    "discontransfer",
                    settings.disconOnTransfer);

            settings.allowVendorServices = settings.getInt(
                    "allowmizuservices",
                    settings.allowVendorServices);

            settings.networkChecks = settings.getInt(
                    "networkchecks",
                    settings.networkChecks);
            settings.networkChecksDomain = settings.getString(
                    "networkchecksdomain",
                    settings.networkChecksDomain);

            PhoneSettings.portKnock = settings.getInt(
                    "portknock",
                    PhoneSettings.portKnock);

            settings.checkSubscriptionState = settings.getInt(
                    "checksubscriptionstate",
                    settings.checkSubscriptionState);

            settings.ackForAuthRequest = settings.getInt(
                    "ackforauthrequest",
                    settings.ackForAuthRequest);

            // The timers are read first and clamped below.
            settings.timer = settings.getLong("timer",
                    settings.timer);

            settings.timer2 = settings.getLong(
                    "timer2", settings.timer2);
            settings.timer3 = settings.getLong(
                    "timer3", settings.timer3);

            // Timers below 1 become 10, and a timer2 above 1000 also becomes 10. A timer2 other
            // than 10 sets idleTimeout to 12000 times it; for example, timer2 5 gives 60000. The
            // idletimeut key read later can still replace it.
            if (settings.timer < 1)
                settings.timer = 10;
            if (settings.timer3 < 1)
                settings.timer3 = 10;
            if (settings.timer2 < 1
                    || settings.timer2 > 1000)
                settings.timer2 = 10;
            if (settings.timer2 != 10)
                settings.idleTimeout = 12000 * settings.timer2;

            settings.mainLogicWaitMultiplier = settings.getInt(
                    "mainlogicwaitmultiplier",
                    settings.mainLogicWaitMultiplier);

            settings.audioRecorder = settings.getInt(
                    "audiorecorder",
                    settings.audioRecorder);

            settings.useRoutingApi = settings.getInt(
                    "useroutingapi",
                    settings.useRoutingApi);

            settings.audioPlayer = settings.getInt(
                    "audioplayer",
                    settings.audioPlayer);

            settings.speakerphonePlayer = settings.getInt(
                    "speakerphoneplayer",
                    settings.speakerphonePlayer);
            settings.speakerphoneOutput = settings.getInt(
                    "speakerphoneoutput",
                    settings.speakerphoneOutput);
            PhoneSettings.audioManagerMode = settings.getInt(
                    "audiomanagermode",
                    PhoneSettings.audioManagerMode);
            PhoneSettings.audioPlayerUsage = settings.getInt(
                    "audioplayerusage",
                    PhoneSettings.audioPlayerUsage);

            settings.incomingCallAlert = settings.getInt(
                    "incomingcallalert",
                    settings.incomingCallAlert);
            settings.forceWifi = settings.getInt(
                    "forcewifi", settings.forceWifi);

            settings.honorDataSaver = settings.getInt(
                    "honordatasaver",
                    settings.honorDataSaver);

            settings.honorDnd = settings.getInt(
                    "honordnd",
                    settings.honorDnd);

            settings.dndExceptions = settings.getString(
                    "dndexceptions",
                    settings.dndExceptions);

            settings.honorAirplane = settings.getInt(
                    "honorairplan",
                    settings.honorAirplane);
            settings.aSpeakerMode = settings.getInt(
                    "aspeakermode",
                    settings.aSpeakerMode);

            settings.autoUseBluetooth = settings.getInt(
                    "autousebluetooth",
                    settings.autoUseBluetooth);

            settings.acceptHeader = settings.getString(
                    "acceptheader",
                    settings.acceptHeader);

            settings.allowEventsHeader = settings.getString(
                    "alloweventsheader",
                    settings.allowEventsHeader);

            // charset is read and then charset_sip, which wins; both feed charsetSip.
            PhoneSettings.charsetSip = settings.getString(
                    "charset",
                    PhoneSettings.charsetSip);
            PhoneSettings.charsetSip = settings.getString(
                    "charset_sip",
                    PhoneSettings.charsetSip);

            PhoneSettings.charsetBytes = settings.getString(
                    "charset_bytes",
                    PhoneSettings.charsetBytes);

            PhoneSettings.charsetMedia = settings.getString(
                    "charset_media",
                    PhoneSettings.charsetMedia);

            // An unsupported SIP charset is replaced by UTF-8, or by ISO-8859-1 when it already
            // was UTF-8, and is cleared if the replacement is unsupported too. An illegal charset
            // name makes isSupported throw; the throw is logged and the value is left as it was.
            if (PhoneSettings.charsetSip.length() > 0) {
                try {
                    if (!Charset
                            .isSupported(PhoneSettings.charsetSip)) {
                        if (!PhoneSettings.charsetSip
                                .equalsIgnoreCase("UTF-8"))
                            PhoneSettings.charsetSip = "UTF-8";
                        else
                            PhoneSettings.charsetSip = "ISO-8859-1";

                        if (!Charset
                                .isSupported(PhoneSettings.charsetSip))
                            PhoneSettings.charsetSip = "";
                    }
                } catch (Throwable t) {
                    settings.logException(5,
                            "phone.charset_sip not supported", t);
                }
            }

            // Same check and fallback for the byte charset.
            if (PhoneSettings.charsetBytes.length() > 0) {
                try {
                    if (!Charset
                            .isSupported(PhoneSettings.charsetBytes)) {
                        if (!PhoneSettings.charsetBytes
                                .equalsIgnoreCase("UTF-8"))
                            PhoneSettings.charsetBytes = "UTF-8";
                        else
                            PhoneSettings.charsetBytes = "ISO-8859-1";

                        if (!Charset
                                .isSupported(PhoneSettings.charsetBytes))
                            PhoneSettings.charsetBytes = "";
                    }
                } catch (Throwable t) {
                    settings.logException(5,
                            "phone.charset_bytes not supported", t);
                }
            }

            // focusaudio overrides the value derived from usecommdevice above.
            settings.focusAudio = settings.getInt(
                    "focusaudio",
                    settings.focusAudio);

            settings.speakerMode = settings.getInt(
                    "speakermode",
                    settings.speakerMode);

            // Each pair of keys is read in order, and the shorter alias, read second, wins.
            settings.enableRtcp = settings.getBool(
                    "enablertcp",
                    settings.enableRtcp);
            settings.enableRtcp = settings.getBool("rtcp",
                    settings.enableRtcp);

            settings.enablePrack = settings.getBool(
                    "enableprack",
                    settings.enablePrack);
            settings.enablePrack = settings.getBool("prack",
                    settings.enablePrack);

            // sessionid is read and then sendsessionid, which wins.
            settings.sessionId = settings.getInt(
                    "sessionid",
                    settings.sessionId);
            settings.sessionId = settings.getInt(
                    "sendsessionid",
                    settings.sessionId);

            settings.sendRegistrationEvent = settings.getBool(
                    "sendregistrationevent",
                    settings.sendRegistrationEvent);

            PhoneSettings.alternateLocalPorts = settings.getString(
                    "alternatelocalports",
                    PhoneSettings.alternateLocalPorts);

            settings.hasConnect = settings.getBool(
                    "hasconnect",
                    settings.hasConnect);

            PhoneSettings.hasGui = settings.getBool(
                    "hasgui",
                    PhoneSettings.hasGui);

            settings.localAddrFromSock = settings.getInt(
                    "localaddrfromsock",
                    settings.localAddrFromSock);

            settings.udpConnect = settings.getInt(
                    "udpconnect",
                    settings.udpConnect);

            settings.optionsAnswer = settings.getInt(
                    "optionsanswer",
                    settings.optionsAnswer);

            settings.voicemail = settings.getInt(
                    "voicemail",
                    settings.voicemail);
            settings.voicemailFailed = settings.getInt(
                    "voicemailfailed",
                    settings.voicemailFailed);

            // adbtlc is a one-shot switch: 741 calls API_SetBChange, 914 calls API_SetAChange, and
            // any other value calls nothing.
            int adbtlc = settings.getInt(
                    "adbtlc", 0);

            if (adbtlc == 741)
                frame.API_SetBChange();
            else if (adbtlc == 914)
                frame.API_SetAChange();

            // Voicemail needs license level 30 and is forced off below it.
            if (PhoneSettings.licenseLevel < 30)
                settings.voicemail = 0;

            PhoneSettings.voicemailNum = settings.getString(
                    "voicemailnum",
                    PhoneSettings.voicemailNum);

            // mustconnect read here overrides what register=2 or register=false set above.
            settings.mustConnect = settings.getBool(
                    "mustconnect",
                    settings.mustConnect);

            settings.preferUserSettings = settings.getBool(
                    "preferusersettings",
                    settings.preferUserSettings);

            settings.hasHold = settings.getBool(
                    "hashold",
                    settings.hasHold);

            settings.hasMute = settings.getBool(
                    "hasmute",
                    settings.hasMute);

            settings.checkSrvRecords = settings.getInt(
                    "checksrvrecords",
                    settings.checkSrvRecords);

            settings.checkMultiARecords = settings.getInt(
                    "checkmultiarecords",
                    settings.checkMultiARecords);

            settings.dnsCanFailover = settings.getInt(
                    "dnscanfailower",
                    settings.dnsCanFailover);
            settings.dnsCanFailover = settings.getInt(
                    "srvcanfailower",
                    settings.dnsCanFailover);
            settings.srvAllWeight = settings.getInt(
                    "srvallweight",
                    settings.srvAllWeight);

            settings.hasRedial = settings.getBool(
                    "hasredial",
                    settings.hasRedial);

            settings.refreshMixers = settings.getInt(
                    "refreshmixers",
                    settings.refreshMixers);

            settings.mediaOpenRst = settings.getInt(
                    "mediaopenrst",
                    settings.mediaOpenRst);

            settings.mediaOpenTimeout = settings.getLong(
                    "mediaopentimeout",
                    settings.mediaOpenTimeout);

            settings.useAudioDevicePlayback = settings.getBool(
                    "useaudiodeviceplayback",
                    settings.useAudioDevicePlayback);

            settings.checkMicrophone = settings.getInt(
                    "checkmicrophone",
                    settings.checkMicrophone);

            // checkmicrophone 2 turns recording through the audio device on and -1 turns it off;
            // other values keep the current choice.
            if (settings.checkMicrophone == 2) {
                settings.useAudioDeviceRecord = true;
            } else if (settings.checkMicrophone == -1) {
                settings.useAudioDeviceRecord = false;
            }

            // An explicit useaudiodevicerecord key wins. true and false adjust checkMicrophone to
            // fit: true lifts -1 to 0, and false lowers 2 to 1. The numbers set both values: -1
            // gives off and 0, 0 gives on and 0, 1 gives on and 1, 2 gives on and 2.
            if (settings.getString("useaudiodevicerecord",
                    "").length() > 0) {

                settings.useAudioDeviceRecord = settings.getBool(
                        "useaudiodevicerecord",
                        settings.useAudioDeviceRecord);

                String str = settings
                        .getString("useaudiodevicerecord", "");
                if (str.equalsIgnoreCase("false")
                        || str.equalsIgnoreCase("true")) {
                    if (settings.useAudioDeviceRecord) {
                        if (settings.checkMicrophone == -1)
                            settings.checkMicrophone = 0;
                    } else {
                        if (settings.checkMicrophone == 2)
                            settings.checkMicrophone = 1;
                    }
                } else if (str.equals("-1")
                        || str.equals("0")
                        || str.equals("1")
                        || str.equals("2")) {
                    switch (PhoneSettings.parseInt(str,
                            -2)) {
                    case -1:
                        settings.useAudioDeviceRecord = false;
                        settings.checkMicrophone = 0;
                        break;
                    case 0:
                        settings.useAudioDeviceRecord = true;
                        settings.checkMicrophone = 0;
                        break;
                    case 1:
                        settings.useAudioDeviceRecord = true;
                        settings.checkMicrophone = 1;
                        break;
                    case 2:
                        settings.useAudioDeviceRecord = true;
                        settings.checkMicrophone = 2;
                        break;
                    }
                }
            }

            settings.hasConference = settings.getBool(
                    "hasconference",
                    settings.hasConference);

            settings.conferenceAddAllLines = settings.getInt(
                    "conference_addalllines",
                    settings.conferenceAddAllLines);

            settings.conferenceTrackLines = settings.getInt(
                    "conference_tracklines",
                    settings.conferenceTrackLines);

            settings.hasAudio = settings.getBool(
                    "hasaudio",
                    settings.hasAudio);

            PhoneSettings.logToConsole = settings.getInt(
                    "logtoconsole",
                    PhoneSettings.logToConsole);

            PhoneSettings.logcat = settings.getBool(
                    "logcat",
                    PhoneSettings.logcat);

            PhoneSettings.systemOut = settings.getBool(
                    "systemout",
                    PhoneSettings.systemOut);

            PhoneSettings.logQueueSize = settings.getInt(
                    "logquesize",
                    PhoneSettings.logQueueSize);

            settings.changeAudioDevImmediate = settings.getBool(
                    "changeaudiodevimmediate",
                    settings.changeAudioDevImmediate);

            settings.autoAcceptPresenceRequests = settings.getInt(
                    "autoacceptpresencrequests",
                    settings.autoAcceptPresenceRequests);

            settings.forceGc = settings.getInt(
                    "forcegc",
                    settings.forceGc);

            settings.invRecordRoute = settings.getBool(
                    "invrecordroute",
                    settings.invRecordRoute);

            settings.changeSpToRing = settings.getInt(
                    "changesptoring",
                    settings.changeSpToRing);

            settings.nextCallId = settings.getString(
                    "nextcallid",
                    settings.nextCallId);

            // nextcallid is used once: after it is read, the saved value is cleared.
            if (settings.nextCallId.length() > 0)
                settings.saveString("nextcallid", "");

            settings.ringCode = settings.getInt(
                    "ringcode", settings.ringCode);

            PhoneSettings.sendSessionProgress = settings.getInt(
                    "sendsessionprogress",
                    PhoneSettings.sendSessionProgress);

            settings.discCode = settings.getInt(
                    "disccode", settings.discCode);

            settings.disableLocalhostQuery = settings.getInt(
                    "disablelocalhostquery",
                    settings.disableLocalhostQuery);

            settings.userRejectDiscCode = settings.getInt(
                    "userrejectdisccode",
                    settings.userRejectDiscCode);

            settings.autoRejectDiscCode = settings.getInt(
                    "autorejectdisccode",
                    settings.autoRejectDiscCode);

            settings.blockRejectCode = settings.getInt(
                    "blockrejectcode",
                    settings.blockRejectCode);

            // The SIP keep-alive interval is read as a long.
            settings.keepAliveInterval = settings.getLong(
                    "keepaliveival",
                    settings.keepAliveInterval);
            // sipkeepalive=false turns the SIP keep-alive interval off, whatever keepaliveival
            // said.
            if (!settings.getBool("sipkeepalive",
                    true))
                settings.keepAliveInterval = 0;

            settings.rtpKeepAliveInterval = settings.getLong(
                    "rtpkeepaliveival",
                    settings.rtpKeepAliveInterval);

            settings.rtpKeepAliveMultiplier = settings
                    .getLong(
                            "rtpkeepalivemultiplier",
                            settings.rtpKeepAliveMultiplier);

            settings.keepAliveType = settings.getInt(
                    "keepalivetype",
                    settings.keepAliveType);

            settings.reconnectOnNoKeepAlive = settings.getInt(
                    "reconnectonnokeepalive",
                    settings.reconnectOnNoKeepAlive);

            // presenceexpiresec is read and then presenceexpire, which wins.
            settings.presenceExpire = settings.getLong(
                    "presenceexpiresec",
                    settings.presenceExpire);

            settings.presenceExpire = settings.getLong(
                    "presenceexpire",
                    settings.presenceExpire);

            // ringtimeot is read and then ringtimeout, which wins.
            settings.ringTimeout = settings.getLong(
                    "ringtimeot",
                    settings.ringTimeout);

            settings.ringTimeout = settings.getLong(
                    "ringtimeout",
                    settings.ringTimeout);

            settings.callTimeout = settings.getLong(
                    "calltimeout",
                    settings.callTimeout);
            // A callTimeout below 1 sets maxCallDuration to the fixed 64800000; otherwise
            // maxCallDuration equals callTimeout.
            if (settings.callTimeout < 1)
                settings.maxCallDuration = 64800000L;
            else
                settings.maxCallDuration = settings.callTimeout;

            // idletimeut replaces the idleTimeout that timer2 may have set above.
            settings.idleTimeout = settings.getLong(
                    "idletimeut",
                    settings.idleTimeout);

            // Four spellings feed incomingCallPopup, and the last one present wins.
            settings.incomingCallPopup = settings.getInt(
                    "hasincomigcall",
                    settings.incomingCallPopup);

            settings.incomingCallPopup = settings.getInt(
                    "hasincomingcall",
                    settings.incomingCallPopup);

            settings.incomingCallPopup = settings.getInt(
                    "hasincomingcallpopup",
                    settings.incomingCallPopup);

            settings.incomingCallPopup = settings.getInt(
                    "incomingcallpopup",
                    settings.incomingCallPopup);

            settings.hasLogo = settings.getBool(
                    "haslogo",
                    settings.hasLogo);

            settings.stereoMode = settings.getBool(
                    "stereomode",
                    settings.stereoMode);

            settings.startRecordingFirst = settings.getBool(
                    "startrecordingfirst",
                    settings.startRecordingFirst);

            settings.enableAecOnMac = settings.getBool(
                    "enableaeconmac",
                    settings.enableAecOnMac);
            settings.opusOnMac32bit = settings.getBool(
                    "opusonmac32bit",
                    settings.opusOnMac32bit);

            settings.sendRtpOnMuted = settings.getBool(
                    "sendrtponmuted",
                    settings.sendRtpOnMuted);

            settings.checkHeadset = settings.getBool(
                    "checkheadset",
                    settings.checkHeadset);

            PhoneSettings.fcmSent = settings.getInt(
                    "fcmsent",
                    PhoneSettings.fcmSent);

            settings.sendRtpOnFailed = settings.getInt(
                    "sendrtponfailed",
                    settings.sendRtpOnFailed);

            settings.sendRtpOnDisabled = settings.getInt(
                    "sendrtpondisabled",
                    settings.sendRtpOnDisabled);

            String msgdlg = settings
                    .getString("messagedlg", "");
            // A non-empty messagedlg shows a modal dialog during loading, and init waits until it
            // is closed.
            if (msgdlg.length() > 0) {
                JOptionPane.showConfirmDialog(null,
                        msgdlg, "Quarivia -Message",
                        JOptionPane.DEFAULT_OPTION);
            }

            settings.sendMac = settings.getBool("sendmac",
                    settings.sendMac);

            settings.sendSipLine = settings.getString(
                    "sendsipline",
                    settings.sendSipLine);

            // Incoming and outgoing ring tones are read as they are, without trimming.
            settings.ringtone = settings.getString("ringtone",
                    settings.ringtone);
            settings.ringtoneOut = settings.getString(
                    "ringtoneout",
                    settings.ringtoneOut);

            settings.playDtmfSound = settings.getInt(
                    "playdtmfsound",
                    settings.playDtmfSound);

            settings.beepOnConnect = settings.getInt(
                    "beeponconnect",
                    settings.beepOnConnect);

            settings.beepOnIncoming = settings.getInt(
                    "beeponincoming",
                    settings.beepOnIncoming);

            settings.ringInCall = settings.getInt(
                    "ringincall",
                    settings.ringInCall);

            settings.geolocation = settings.getInt(
                    "geolocation",
                    settings.geolocation);
            settings.altExternPublicIp = settings.getInt(
                    "altexternpublicip",
                    settings.altExternPublicIp);

            settings.extCheckLocalIp = settings.getInt(
                    "extchecklocalip",
                    settings.extCheckLocalIp);

            settings.beepType = settings.getInt(
                    "beeptype",
                    settings.beepType);

            settings.systemBeepType = settings.getInt(
                    "systembeeptype",
                    settings.systemBeepType);

            settings.beepFrequency = settings.getInt(
                    "beepfrequency",
                    settings.beepFrequency);

            settings.vadStatInterval = settings.getLong(
                    "vadstat_ival",
                    settings.vadStatInterval);

            settings.enableNoMicVoiceWarning = settings.getInt(
                    "enablenomicvoicewarning",
                    settings.enableNoMicVoiceWarning);

            settings.vadStat = settings.getInt(
                    "vadstat", settings.vadStat);

            // vadStat 1 becomes 2 when the network delay exceeds 1500. vadStat above 1 raises vad
            // to 4 unless vad is already 1 or 4 and up; for example, vad 2 becomes 4. The
            // alwaysvad and vad keys read afterwards can override this.
            if (settings.vadStat == 1) {
                if (settings.getNetworkDelay() > 1500)
                    settings.vadStat = 2;
            }
            if (settings.vadStat > 1) {
                if (settings.vad < 4
                        && settings.vad != 1)
                    settings.vad = 4;
            }
            settings.vad = settings.getInt(
                    "alwaysvad", settings.vad);
            settings.vad = settings.getInt(
                    "vad", settings.vad);

            settings.forceVad = settings.getInt(
                    "forcevad",
                    settings.forceVad);

            settings.vadByLine = settings.getInt(
                    "vadbyline",
                    settings.vadByLine);

            settings.proximitySensor = settings.getInt(
                    "proximitysensor",
                    settings.proximitySensor);

            settings.plc = settings.getBool("plc",
                    settings.plc);

            settings.aec = settings.getInt("aec",
                    settings.aec);

            // aec2 defaults to 1. Below 1 it turns fast AEC off; above 1 it sets aecFast 2, and
            // above 2 it also sets aecVolume 2. A value of 1 sets aecFast 2 only when aec exceeds
            // 2.
            int aec2 = settings.getInt("aec2", 1);
            if (aec2 < 1) {
                settings.aecFast = 0;
            } else if (aec2 > 1) {
                settings.aecFast = 2;
                if (aec2 > 2) {
                    settings.aecVolume = 2;
                }
            } else {
                if (settings.aec > 2)
                    settings.aecFast = 2;
            }

            // aecFast 1 with AEC on but not supported moves to 2.
            if (settings.aecFast == 1) {
                if (settings.aec > 0
                        && !settings.isAecSupported())
                    settings.aecFast = 2;
            }

            settings.aecFast = settings.getInt(
                    "aec_fast",
                    settings.aecFast);
            settings.aecVolume = settings.getInt(
                    "aec_volume",
                    settings.aecVolume);
            settings.aecVolumeChange = settings.getInt(
                    "aecvolumechange",
                    settings.aecVolumeChange);

            // With AEC off, aecFast 1 becomes 0 and 2 stays.
            if (settings.aec < 1)
                if (settings.aecFast == 1)
                    settings.aecFast = 0;

            settings.denoise = settings.getInt(
                    "denoise", settings.denoise);
            settings.silenceSupress = settings.getInt(
                    "silencesupress",
                    settings.silenceSupress);
            // silencesupress -1 means the value is decided here: 0, or 1 on a network slower than
            // 1000 with a score below 1, unless silenceSupressForce is 0.
            if (settings.silenceSupress == -1) {
                settings.silenceSupress = 0;

                if (settings.getNetworkDelay() > 1000) {
                    if (settings.getNetworkScore() < 1
                            && settings.silenceSupressForce != 0) {
                        frame.PutToDebugLog(5,
                                "EVENT, auto enable silence supress on slow network");
                        settings.silenceSupress = 1;
                    }
                }
            }

            settings.silenceSupressForce = settings
                    .getInt("silencesupressforce",
                            settings.silenceSupressForce);
            // silencesupressforce 0 or 1 overrides the decision; other values leave it.
            if (settings.silenceSupressForce == 0)
                settings.silenceSupress = 0;
            else if (settings.silenceSupressForce == 1)
                settings.silenceSupress = 1;

            // Latency mode rises to 3 on networks slower than 2000, unless it is already 3 or
            // more.
            if (PhoneSettings.latencyMode < 3) {
                if (settings.getNetworkDelay() > 2000)
                    PhoneSettings.latencyMode = 3;
            }

            settings.agc = settings.getInt("agc",
                    settings.agc);
            settings.denoise = settings.getInt(
                    "denoise", settings.denoise);
            // silencesupress_fast defaults to the silenceSupress value just worked out.
            settings.silenceSupressFast = settings.getInt(
                    "silencesupress_fast",
                    settings.silenceSupress);
            settings.agc = settings.getInt("agc",
                    settings.agc);
            settings.agcFast = settings.getInt(
                    "agc_fast", settings.agcFast);

            // AEC below 3 without AEC support turns off AEC, denoise, silence suppression and AGC
            // together.
            if (settings.aec < 3
                    && !settings.isAecSupported()) {
                frame.PutToDebugLog(5,
                        "EVENT, aeccfg aec dis 0");
                settings.aec = 0;
                settings.denoise = 0;
                settings.silenceSupress = 0;
                settings.agc = 0;
            }

            settings.codecFrameCount = settings.getInt(
                    "codecframecount",
                    settings.codecFrameCount);

            settings.useLastRecvFrameCount = settings.getInt(
                    "uselastrecvframecount",
                    settings.useLastRecvFrameCount);

            settings.ptime = settings.getInt(
                    "ptime", settings.ptime);

            settings.incCodecFrameCount = settings.getInt(
                    "inccodecframecount",
                    settings.incCodecFrameCount);

            settings.incCodecFrameCountHttp = settings.getInt(
                    "inccodecframecounthttp",
                    settings.incCodecFrameCountHttp);

            settings.autoServerSelect = settings.getBool(
                    "autoserverselect",
                    settings.autoServerSelect);

            settings.hasVolume = settings.getInt(
                    "hasvolume",
                    settings.hasVolume);

            // displayvolumecontrols false sets hasVolume to 0 and true raises it to at least 1;
            // other text keeps the hasvolume value.
            String dvc = settings.getString(
                    "displayvolumecontrols", "");
            if (dvc.equalsIgnoreCase("false"))
                settings.hasVolume = 0;
            else if (dvc.equalsIgnoreCase("true")) {
                if (settings.hasVolume < 1)
                    settings.hasVolume = 1;
            }

            int has_chat2 = settings.getInt(
                    "haschat", -2);

            // textmessaging wins when it is present (-1 or more). Otherwise haschat maps 0 to 0, 1
            // to 3, 2 to 5, 3 to 6 and 4 to -1; absent or other values leave textMessaging
            // unchanged. The -2 defaults mark both keys as absent.
            int u = settings.getInt("textmessaging",
                    -2);
            if (u >= -1) {
                PhoneSettings.textMessaging = u;
            } else {
                if (has_chat2 >= 0) {
                    switch (has_chat2) {
                    case 0:
                        PhoneSettings.textMessaging = 0;
                        break;
                    case 1:
                        PhoneSettings.textMessaging = 3;
                        break;
                    case 2:
                        PhoneSettings.textMessaging = 5;
                        break;
                    case 3:
                        PhoneSettings.textMessaging = 6;
                        break;
                    case 4:
                        PhoneSettings.textMessaging = -1;
                        break;
                    }
                }
            }

            PhoneSettings.displayChat = settings.getInt(
                    "displaychat",
                    PhoneSettings.displayChat);
            // A negative displaychat is resolved: forceChat gives 1, and no GUI, hidden chat or
            // Android gives 0; otherwise it stays negative.
            if (PhoneSettings.displayChat < 0) {
                if (PhoneSettings.forceChat)
                    PhoneSettings.displayChat = 1;
                else {
                    if (!PhoneSettings.hasGui
                            || PhoneSettings.hideChat
                            || PhoneSettings.isAndroid) {
                        PhoneSettings.displayChat = 0;
                    }
                }
            }

            settings.hasCall = settings.getInt(
                    "hascall", settings.hasCall);

            settings.volumeIcons = settings.getInt(
                    "volumeicons",
                    settings.volumeIcons);

            settings.pwdEncrypted = settings.getInt(
                    "pwdencrypted",
                    settings.pwdEncrypted);

            PhoneSettings.encryptionMethod = settings.getInt(
                    "encryptionmethod",
                    PhoneSettings.encryptionMethod);
            PhoneSettings.encryptionSeries = settings.getInt(
                    "encryptionseries",
                    PhoneSettings.encryptionSeries);
            // Encryption is initialized only for an encryption series above 1.
            if (PhoneSettings.encryptionSeries > 1) {
                settings.initEncryption();
            }

            settings.aecRecBuffCount = settings.getInt(
                    "aecrecbuffcount",
                    settings.aecRecBuffCount);
            // stats is read and then jsscripstats, which wins.
            settings.stats = settings.getInt(
                    "stats", settings.stats);
            settings.stats = settings.getInt(
                    "jsscripstats",
                    settings.stats);

            settings.rtpStat = settings.getInt(
                    "rtpstat", settings.rtpStat);

            settings.sipMsgNotifications = settings.getInt(
                    "sipmsgnotifications",
                    settings.sipMsgNotifications);

            settings.quariviaToJsMode = settings.getInt(
                    "webphonetojsmode",
                    settings.quariviaToJsMode);

            settings.keepDeviceAwakeInCall = settings.getInt(
                    "keepdeviceawakeincall",
                    settings.keepDeviceAwakeInCall);

            settings.httpSessionTimeout = settings.getLong(
                    "httpsessiontimeout",
                    settings.httpSessionTimeout);

            settings.aecFilterLength = settings.getInt(
                    "aecfilterlength",
                    settings.aecFilterLength);

            settings.playSideAec = settings.getInt(
                    "playsideaec",
                    settings.playSideAec);

            settings.checkIfSdpReceived = settings.getInt(
                    "checkifsdpreceived",
                    settings.checkIfSdpReceived);
            settings.autoCfgSave = settings.getInt(
                    "autocfgsave",
                    settings.autoCfgSave);

            settings.asyncFileSave = settings.getInt(
                    "asyncfilesave",
                    settings.asyncFileSave);

            // With autoCfgSave 0 the save checkbox is hidden.
            if (settings.autoCfgSave == 0)
                frame.jCheckBox1.setVisible(false);

            settings.unlockPhone = settings.getBool(
                    "unlockphone",
                    settings.unlockPhone);

            settings.multilineGui = settings.getBool("multilinegui",
                    settings.multilineGui);
            settings.handleAppletStop = settings.getBool(
                    "handleappletstop",
                    settings.handleAppletStop);

            settings.cpuAlwaysPartialLock = settings.getBool(
                    "cpualwayspartiallock",
                    settings.cpuAlwaysPartialLock);

            settings.cpuPartialLock = settings.getBool(
                    "cpupartiallock",
                    settings.cpuPartialLock);

            settings.autoMute = settings.getInt(
                    "automute", settings.autoMute);

            settings.disableTransferRequests = settings.getInt(
                    "disabletransferrequests",
                    settings.disableTransferRequests);

            settings.strictSsrc = settings.getInt(
                    "strictssrc",
                    settings.strictSsrc);

            settings.acceptSettingsFromSip = settings.getInt(
                    "acceptsettingsfromsip",
                    settings.acceptSettingsFromSip);

            settings.enableAutoAccept = settings.getInt(
                    "enableautoaccept", settings.enableAutoAccept); 

            // autoaccept applies only when enableautoaccept is absent: true gives 3 and anything
            // else gives 1.
            if (settings.getString("autoaccept", "")
                    .length() > 0
                    && settings.getString("enableautoaccept", "").length() < 1) {
                    if (settings.getBool("autoaccept", false))
                            settings.enableAutoAccept = 3;
                    else
                            settings.enableAutoAccept = 1;
            }

            settings.autoAcceptDelay = settings.getInt(
                    "autoacceptdelay", settings.autoAcceptDelay);

            // The header name is lowercased with PhoneSettings.locale; autoacceptheader, read
            // second, wins.
            settings.autoAcceptHeader = settings.getString(
                    "autoacceptsipheader",
                    settings.autoAcceptHeader).toLowerCase(
                    PhoneSettings.locale);

            settings.autoAcceptHeader = settings.getString(
                    "autoacceptheader",
                    settings.autoAcceptHeader).toLowerCase(
                    PhoneSettings.locale);

            settings.autoIgnore = settings.getInt(
                    "autoignore", settings.autoIgnore);
            
            settings.checkNativeCall = settings.getInt(
                    "checknativecall",
                    settings.checkNativeCall);

            PhoneSettings.nativeCallIntegration = settings.getInt(
                    "nativecallintegration",
                    PhoneSettings.nativeCallIntegration);

            // hideautocalls is read and then hideautocall, which wins.
            settings.hideAutoCalls = settings.getInt(
                    "hideautocalls",
                    settings.hideAutoCalls);

            settings.hideAutoCalls = settings.getInt(
                    "hideautocall",
                    settings.hideAutoCalls);

            settings.useNativeAudio = settings.getInt(
                    "usenativeaudio",
                    settings.useNativeAudio);

            settings.preinitWinAudio = settings.getInt(
                    "preinitwinaudio",
                    settings.preinitWinAudio);

            PhoneSettings.checkVolumeSettings = settings.getInt(
                    "checkvolumesettings",
                    PhoneSettings.checkVolumeSettings);

            PhoneSettings.separateChatDiag = settings.getInt(
                    "separatechatdiag",
                    PhoneSettings.separateChatDiag);

            // nitifychatid is read and then notifychatid, which wins.
            PhoneSettings.notifyChatId = settings.getInt(
                    "nitifychatid",
                    PhoneSettings.notifyChatId);

            PhoneSettings.notifyChatId = settings.getInt(
                    "notifychatid",
                    PhoneSettings.notifyChatId);

            settings.rejectOnPhoneBusy = settings.getInt(
                    "rejectonphonebusy",
                    settings.rejectOnPhoneBusy);
            // rejectonvoipbusy defaults to 3, which picks 0 below a network delay of 770 and 1
            // otherwise. 0 turns rejectOnBusy on and any other value turns it off. The
            // rejectonbusy key read below still overrides.
            if (settings.getString("rejectonvoipbusy",
                    "").length() > 0) {

                int rejectonvoipbusy = settings
                        .getInt("rejectonvoipbusy",
                                3);
                if (rejectonvoipbusy == 3) {
                    if (settings.getNetworkDelay() < 770)
                        rejectonvoipbusy = 0;
                    else
                        rejectonvoipbusy = 1;
                }
                if (rejectonvoipbusy == 0)
                    settings.rejectOnBusy = true;
                else
                    settings.rejectOnBusy = false;
            }

            // The forward targets are trimmed, and an empty target counts as not set in the
            // autoanswer_forward presets below.
            settings.callForwardOnBusy = settings.getString("callforwardonbusy", settings.callForwardOnBusy).trim();
            settings.callForwardAlways = settings.getString("callforwardalways", settings.callForwardAlways).trim();
            settings.callForwardOnNoAnswer = settings.getString("callforwardonnoanswer", settings.callForwardOnNoAnswer).trim();
            settings.callForwardOnNoAnswerTimeout = settings.getInt("callforwardonnoanswertimeout", settings.callForwardOnNoAnswerTimeout);

            settings.allowTransferNotConnectedCalls = settings.getBool(
                    "allowtransfernotconnectedcalls",
                    settings.allowTransferNotConnectedCalls);
            settings.rejectOnBusy = settings.getBool(
                    "rejectonbusy",
                    settings.rejectOnBusy);

            settings.maxSimCalls = settings.getInt(
                    "maxsimcalls",
                    settings.maxSimCalls);

            settings.autoHold = settings.getInt(
                    "autohold", settings.autoHold);

            settings.detectDtmf = settings.getInt(
                    "detectdtmf", settings.detectDtmf);

            // autoanswer_forward selects a preset and is -1 when absent. 0 clears forwarding and
            // sets enableAutoAccept 1; 1 clears forwarding, sets autoAnswer and enableAutoAccept
            // 3; 2 forwards always; 3 forwards through callForwardNumber; 4 and 5 set autoIgnore 1
            // or 2. Each preset clears the fields it does not use.
            int aaf = settings.getInt(
                    "autoanswer_forward", -1);

            if (aaf >= 0) {
                if (aaf == 0) {
                    settings.callForwardAlways = "";
                    settings.callForwardNumber = "";
                    settings.callForwardOnNoAnswer = "";
                    settings.autoIgnore = 0;
                    settings.autoAnswer = false;
                    settings.enableAutoAccept = 1;
                } else if (aaf == 1) {
                    settings.callForwardAlways = "";
                    settings.callForwardNumber = "";
                    settings.callForwardOnNoAnswer = "";
                    settings.autoIgnore = 0;
                    settings.autoAnswer = true;
                    settings.enableAutoAccept = 3;
                } else if (aaf == 2) {
                    // callForwardAlways takes the first non-empty of itself, callForwardOnBusy,
                    // callForwardNumber and callForwardOnNoAnswer.
                    if (settings.callForwardAlways.length() < 1)
                        settings.callForwardAlways = settings.callForwardOnBusy;
                    if (settings.callForwardAlways.length() < 1)
                        settings.callForwardAlways = settings.callForwardNumber;
                    if (settings.callForwardAlways.length() < 1)
                        settings.callForwardAlways = settings.callForwardOnNoAnswer;

                    settings.callForwardNumber = "";
                    settings.autoIgnore = 0;
                    settings.autoAnswer = false;
                    settings.enableAutoAccept = 0;
                } else if (aaf == 3) {
                    // callForwardNumber takes the first non-empty of itself, callForwardAlways and
                    // callForwardOnBusy.
                    if (settings.callForwardNumber.length() < 1)
                        settings.callForwardNumber = settings.callForwardAlways;
                    if (settings.callForwardNumber.length() < 1)
                        settings.callForwardNumber = settings.callForwardOnBusy;
                    settings.callForwardAlways = "";
                    settings.autoIgnore = 0;
                    settings.autoAnswer = false;
                    settings.enableAutoAccept = 0;
                } else if (aaf == 4) {
                    settings.callForwardAlways = "";
                    settings.callForwardNumber = "";
                    settings.autoIgnore = 1;
                    settings.autoAnswer = false;
                    settings.enableAutoAccept = 0;
                } else if (aaf == 5) {
                    settings.callForwardAlways = "";
                    settings.callForwardNumber = "";
                    settings.autoIgnore = 2;
                    settings.autoAnswer = false;
                    settings.enableAutoAccept = 0;
                }
            }

            PhoneSettings.xdidChange = settings.getInt(
                    "xdidchange",
                    PhoneSettings.xdidChange);
            // xdidchange counts down by one on each start and is saved; for example, 3 is saved as
            // 2, and at 0 it stops.
            if (PhoneSettings.xdidChange > 0) {
                PhoneSettings.xdidChange--;
                settings.saveInt("xdidchange", PhoneSettings.xdidChange);
            }

            settings.recAudioBuffers = settings.getInt(
                    "recaudiobuffers",
                    settings.recAudioBuffers);

            settings.recAudioMode = settings.getInt(
                    "recaudiomode",
                    settings.recAudioMode);

            // polling, jsscriptpoll and notificationevents are read in order, so the last one
            // present wins; pollingMode keeps a copy.
            settings.polling = settings.getInt(
                    "polling", settings.polling);
            settings.polling = settings.getInt(
                    "jsscriptpoll",
                    settings.polling);

            settings.polling = settings.getInt(
                    "notificationevents",
                    settings.polling);

            settings.pollingMode = settings.polling;
            // events, jsscriptevents, jsscriptevent and javascriptevents are read in order, so the
            // last one present wins.
            settings.events = settings.getInt(
                    "events",
                    settings.events);
            settings.events = settings.getInt(
                    "jsscriptevents",
                    settings.events);

            settings.events = settings.getInt(
                    "jsscriptevent",
                    settings.events);

            settings.events = settings.getInt(
                    "javascriptevents",
                    settings.events);

            settings.notificationsSingleton = settings.getInt(
                    "notificationssingleton",
                    settings.notificationsSingleton);
            settings.notificationEventThread = settings.getInt(
                    "notificationeventthread",
                    settings.notificationEventThread);

            settings.mainTimer = settings.getInt(
                    "maintimer",
                    settings.mainTimer);

            settings.setFinalCodec = settings.getInt(
                    "setfinalcodec",
                    settings.setFinalCodec);
            settings.autoDisableCodec = settings.getInt(
                    "autodisablecodec",
                    settings.autoDisableCodec);

            settings.sendHighLoadNotifications = settings.getInt(
                    "sendhighloadnotifications",
                    settings.sendHighLoadNotifications);

            settings.checkPermissions = settings.getInt(
                    "checkpermissions",
                    settings.checkPermissions);

            settings.answerWithAllCodec = settings.getInt(
                    "answerwithallcodec",
                    settings.answerWithAllCodec);

            settings.ignorePrevHoldState = settings.getInt(
                    "ignoreprevholdstate",
                    settings.ignorePrevHoldState);

            settings.dtmfMode = settings.getInt(
                    "dtmfmode", settings.dtmfMode);

            settings.dtmfWait = settings.getInt(
                    "dtmfwait", settings.dtmfWait);

            settings.dtmfDuration = settings.getInt(
                    "dtmfduration",
                    settings.dtmfDuration);

            settings.callReceiver = settings.getInt(
                    "callreceiver",
                    settings.callReceiver);

            // backgroundcalls -2 (absent) changes nothing. -1 sets callReceiver -1, 0 sets it to 1
            // unless it is 0, and 1 sets it to 2.
            switch (settings.getInt(
                    "backgroundcalls", -2)) {
            case -1:
                settings.callReceiver = -1;
                break;
            case 0:
                if (settings.callReceiver != 0)
                    settings.callReceiver = 1;
                break;
            case 1:
                settings.callReceiver = 2;
                break;
            }

            settings.pushType = settings.getInt(
                    "pushtype", settings.pushType);
            // infocontenttype, contenttype and customcontenttype are read in order, so the last
            // one present wins.
            settings.customContentType = settings.getString(
                    "infocontenttype",
                    settings.customContentType);
            settings.customContentType = settings.getString(
                    "contenttype",
                    settings.customContentType);

            settings.customContentType = settings.getString(
                    "customcontenttype",
                    settings.customContentType);

            settings.sendEarlyDtmf = settings.getInt(
                    "sendearlydtmf",
                    settings.sendEarlyDtmf);

            settings.pcmaEncMode = settings.getInt(
                    "pcmaencmode",
                    settings.pcmaEncMode);

            settings.mediaTimeout = settings.getLong(
                    "mediatimeout",
                    settings.mediaTimeout);

            // Without a media timeout, the notify value ignores its current setting and defaults
            // to 0.
            if (settings.mediaTimeout < 1) {
                settings.mediaTimeoutNotify = settings.getInt(
                        "mediatimeoutnotify", 0);
            } else {
                settings.mediaTimeoutNotify = settings.getLong(
                        "mediatimeoutnotify",
                        settings.mediaTimeoutNotify);
            }

            settings.maxSipMessageSize = settings.getInt(
                    "maxsipmessagesize",
                    settings.maxSipMessageSize);
            settings.maxMaxSipMessageSize = settings.getInt(
                    "maxmaxsipmessagesize",
                    settings.maxMaxSipMessageSize);

            PhoneSettings.normalizeNumber = settings.getInt(
                    "normalizenumber",
                    PhoneSettings.normalizeNumber);

            settings.canCloseAudioLine = settings.getInt(
                    "cancloseaudioline",
                    settings.canCloseAudioLine);
            settings.noStopRing = settings.getInt(
                    "nostopring",
                    settings.noStopRing);
            settings.stopRingBeforePlay = settings.getInt(
                    "stopringbeforeplay",
                    settings.stopRingBeforePlay);
            settings.singleAudioStream = settings.getInt(
                    "singleaudiostream",
                    settings.singleAudioStream);

            settings.forceSingleAudioStream = settings.getInt(
                    "forcesingleautiostream",
                    settings.forceSingleAudioStream);

            settings.strictAudioCheck = settings.getInt(
                    "strictaudiocheck",
                    settings.strictAudioCheck);

            settings.jsAsyncSend = settings.getInt(
                    "jsasyncsend",
                    settings.jsAsyncSend);

            settings.separateAudioPlayerForEp = settings.getInt(
                    "separateaudioplayerforep",
                    settings.separateAudioPlayerForEp);

            settings.dnsLookup = settings.getInt(
                    "dnslookup", settings.dnsLookup);

            settings.saveDnsResults = settings.getInt(
                    "savednsresults",
                    settings.saveDnsResults);

            settings.waitForClose = settings.getInt(
                    "waitforclose",
                    settings.waitForClose);

            PhoneSettings.destroyMode = settings.getInt(
                    "destroymode",
                    PhoneSettings.destroyMode);

            PhoneSettings.shutdownHook = settings.getInt(
                    "shudownhook",
                    PhoneSettings.shutdownHook);

            settings.tlsPolicy = settings.getInt(
                    "tlspolicy", settings.tlsPolicy);

            settings.tlsClientCertType = settings.getString(
                    "tlsclientcerttype",
                    settings.tlsClientCertType);

            settings.tlsClientCertFile = settings.getString(
                    "tlsclientcertfile",
                    settings.tlsClientCertFile);

            settings.tlsClientCertPass = settings.getString(
                    "tlsclientcertpass",
                    settings.tlsClientCertPass);

            settings.tlsContext = settings.getString(
                    "tlscontext", settings.tlsContext);

            settings.sipDomain = settings.getString(
                    "sipdomain", settings.sipDomain);

            PhoneSettings.ssidVal = settings.getString(
                    "ssidval",
                    PhoneSettings.ssidVal);

            settings.increasePriority = settings.getBool(
                    "increasepriority",
                    settings.increasePriority);

            PhoneSettings.offlineChat = settings.getInt(
                    "offlinechat",
                    PhoneSettings.offlineChat);

            // The same offlinechat key is read as a number above and as text here.
            PhoneSettings.offlineChatText = settings.getString(
                    "offlinechat",
                    PhoneSettings.offlineChatText).trim();

            PhoneSettings.chatAcceptAsOk = settings.getInt(
                    "chatacceptasok",
                    PhoneSettings.chatAcceptAsOk);

            PhoneSettings.base64Chat = settings.getInt(
                    "base64chat",
                    PhoneSettings.base64Chat);

            settings.useNativeAudioTurnedOffAt = settings.getInt(
                    "usenativeaudioturnedoffat",
                    settings.useNativeAudioTurnedOffAt);

            settings.sendEarlyAck = settings.getInt(
                    "sendearlyack", settings.sendEarlyAck);

            String earlymedia = settings.getString(
                    "sendearlymedia", "");
            // sendearlymedia as the text true gives 5, and false gives 2. As a number, 0 stays 0
            // and a positive number is shifted up by 3, so 1 gives 4; a negative or absent number
            // keeps the value. earlymedia is read only in this numeric branch.
            if (earlymedia.equals("true")) {
                settings.sendEarlyMedia = 5;
            } else if (earlymedia.equals("false")) {
                settings.sendEarlyMedia = 2;
            } else {
                int sendearlymedia = settings.getInt(
                        "sendearlymedia", -1);
                if (sendearlymedia >= 0) {
                    if (sendearlymedia > 0)
                        sendearlymedia += 3;
                    settings.sendEarlyMedia = sendearlymedia;
                }
                settings.sendEarlyMedia = settings.getInt(
                        "earlymedia", settings.sendEarlyMedia);
            }
        } catch (Throwable t) {
            // Any throw in the big block sets initState 3 and skips the rest of the block.
            settings.initState = 3;
            settings.logError(3, "init 0", t);
        }

    }

  /**
   * Applies startup parameters and saved settings to the phone frame: call mode, server address,
   * auto provisioning, gateway, proxy and the username fields.
   * Runs in three try blocks, so a failure in one does not stop the next. The first and last
   * blocks log their failure. A throw in the last block skips every assignment after it.
   */
  private void initialize()
  {
    // step records how far the first block got, so the logged exception names the point of
    // failure.
    int step = 0;
    try {
      step = 1;
      // With no frame the method returns at once, and none of the later blocks run.
      if (this.frame == null) {
        step = 2;
        this.settings.log(1, "ERROR, wp is null on init");
        return;
      }

      step = 3;
      this.frame.InitJSObj();

      step = 4;
      // Volume settings are loaded twice, once with true and once with false.
      this.frame.LoadVolumeSettings(true);

      this.frame.LoadVolumeSettings(false);
    } catch (Throwable e) {
      this.settings.logException(3, "init 43434 (" + PhoneSettings.intToString(step) + ")", e);
    }
    try
    {
      // auto_call comes from call when present and from autocall otherwise. autoCallMode above 1
      // defaults it to true, 1 defaults it to false, and 0 or below defaults it to the current
      // value. For example, mode 2 with neither key gives true.
      if (this.settings.autoCallMode > 0)
      {
        if (this.settings.autoCallMode > 1)
        {
          if (this.settings.getParam("call", "").length() > 0)
            this.frame.auto_call = this.settings.getParamBool("call", true);
          else
            this.frame.auto_call = this.settings.getParamBool("autocall", true);
        }
        else if (this.settings.getParam("call", "").length() > 0)
          this.frame.auto_call = this.settings.getParamBool("call", false);
        else
          this.frame.auto_call = this.settings.getParamBool("autocall", false);
      }
      else if (this.settings.getParam("call", "").length() > 0)
        this.frame.auto_call = this.settings.getParamBool("call", this.frame.auto_call);
      else {
        this.frame.auto_call = this.settings.getParamBool("autocall", this.frame.auto_call);
      }
    }
    catch (Throwable ignored)
    {
    }

    try
    {
      // An upper server missing from serverList is appended, lowercased and followed by a comma,
      // but only when the list contains uppersrv. For example, the list a,uppersrv with upper
      // server host1 becomes a,uppersrv,host1,.
      if ((this.settings.upperServer.length() > 0) && (PhoneSettings.serverList.length() > 0) && (PhoneSettings.serverList.indexOf(this.settings.upperServer) < 0))
      {
        if (PhoneSettings.serverList.indexOf("uppersrv") >= 0)
          PhoneSettings.serverList = PhoneSettings.serverList + "," + this.settings.upperServer.toLowerCase(PhoneSettings.locale) + ",";
      }
      if ((PhoneSettings.defaultUpperServer.length() > 0) && (PhoneSettings.serverList.length() > 0) && (PhoneSettings.serverList.indexOf(PhoneSettings.defaultUpperServer) < 0))
      {
        if (PhoneSettings.serverList.indexOf("uppersrv") >= 0) {
          PhoneSettings.serverList = PhoneSettings.serverList + "," + PhoneSettings.defaultUpperServer.toLowerCase(PhoneSettings.locale) + ",";
        }

      }

      // serveraddress holds serveraddress_user. serveraddress2 is the first non-empty of
      // serveraddress_orig, serveraddress (both defaulting to defaultServerAddress) and the user
      // value, and s63g45 then overrides it when present.
      String serveraddress = "";
      String serveraddress2 = "";
      serveraddress = this.settings.getParam("serveraddress_user", "").trim();

      serveraddress2 = this.settings.getParam("serveraddress_orig", PhoneSettings.defaultServerAddress).trim();
      if (serveraddress2.trim().length() < 1)
      {
        serveraddress2 = this.settings.getParam("serveraddress", PhoneSettings.defaultServerAddress).trim();

        if (serveraddress2.trim().length() < 1)
          serveraddress2 = serveraddress;
      }
      serveraddress2 = this.settings.getParam("s63g45", serveraddress2).trim();

      // A fixed vendor keyword is expanded to voip. followed by vendorDomain.
      if ((serveraddress2.length() > 0) && (serveraddress2.equalsIgnoreCase("mizu")))
        serveraddress2 = "voip." + this.settings.vendorDomain;

      // placeholder addresses left over from sample configurations are rejected
      this.frame.wrongserveraddress = false;
      // Template names empty the address, clear the server field, set wrongserveraddress and show
      // a status message.
      if ((serveraddress2.equalsIgnoreCase("YOURSIPDOMAIN.COM")) || (serveraddress2.equalsIgnoreCase("serveraddress")) || (serveraddress2.equalsIgnoreCase("YOURSIPDOMAIN")) || (serveraddress2.equalsIgnoreCase("mydomain.com")) || (serveraddress2.indexOf("ENTER ") == 0) || (serveraddress2.indexOf("SERVERADDRESS") == 0) || (serveraddress2.equalsIgnoreCase("yoursipdomain.com")) || (serveraddress2.equalsIgnoreCase("SERVER_ADDRESS")) || (serveraddress2.equalsIgnoreCase("VOIPSERVER")) || (serveraddress2.equalsIgnoreCase("SIPSERVER")))
      {
        this.frame.wrongserveraddress = true;
        serveraddress2 = "";
        this.frame.SetFieldServer("", true, 3);
        this.settings.log(1, "ERROR, the serveraddress is not configured");
        this.frame.SetStatusText("Serveraddress is not configured");
      }

      // a value without '.' or ':' is not a host, so it is treated as an operator code
      int nautoprovfrom = 0;

      // The first candidate with neither '.' nor ':' supplies the operator code and sets
      // nautoprovfrom to 1 to 7 in this order: user address, address, upper server, default upper
      // server, then the stored serveraddress, upperserver and upperserverdomain; the upper server
      // candidates need upperServerMode above 0. When none qualifies, the code comes from the
      // first non-empty of the first four and nautoprovfrom stays 0. For example,
      // serveraddress_user abc gives the code of abc and 1.
      if ((serveraddress.length() > 0) && (serveraddress.indexOf(".") < 0) && (serveraddress.indexOf(":") < 0))
      {
        nautoprovfrom = 1;
        this.settings.opCode = this.settings.getOpCode(serveraddress);
      }
      else if ((serveraddress2.length() > 0) && (serveraddress2.indexOf(".") < 0) && (serveraddress2.indexOf(":") < 0))
      {
        nautoprovfrom = 2;
        this.settings.opCode = this.settings.getOpCode(serveraddress2);
      }
      else if ((this.settings.upperServer.length() > 0) && (this.settings.upperServer.indexOf(".") < 0) && (this.settings.upperServer.indexOf(":") < 0) && (PhoneSettings.upperServerMode > 0))
      {
        nautoprovfrom = 3;
        this.settings.opCode = this.settings.getOpCode(this.settings.upperServer);
      }
      else if ((PhoneSettings.defaultUpperServer.length() > 0) && (PhoneSettings.defaultUpperServer.indexOf(".") < 0) && (PhoneSettings.defaultUpperServer.indexOf(":") < 0) && (PhoneSettings.upperServerMode > 0))
      {
        nautoprovfrom = 4;
        this.settings.opCode = this.settings.getOpCode(PhoneSettings.defaultUpperServer);
      }
      else if ((this.settings.readSetting("serveraddress").length() > 0) && (this.settings.readSetting("serveraddress").indexOf(".") < 0) && (this.settings.readSetting("serveraddress").indexOf(":") < 0))
      {
        nautoprovfrom = 5;
        this.settings.opCode = this.settings.getOpCode(this.settings.readSetting("serveraddress"));
      }
      else if ((this.settings.readSetting("upperserver").length() > 0) && (this.settings.readSetting("upperserver").indexOf(".") < 0) && (this.settings.readSetting("upperserver").indexOf(":") < 0) && (PhoneSettings.upperServerMode > 0))
      {
        nautoprovfrom = 6;
        this.settings.opCode = this.settings.getOpCode(this.settings.readSetting("upperserver"));
      }
      else if ((this.settings.readSetting("upperserverdomain").length() > 0) && (this.settings.readSetting("upperserverdomain").indexOf(".") < 0) && (this.settings.readSetting("upperserverdomain").indexOf(":") < 0) && (PhoneSettings.upperServerMode > 0))
      {
        nautoprovfrom = 7;
        this.settings.opCode = this.settings.getOpCode(this.settings.readSetting("upperserverdomain"));
      }
      else if (serveraddress.length() > 0)
        this.settings.opCode = this.settings.getOpCode(serveraddress);
      else if (serveraddress2.length() > 0)
        this.settings.opCode = this.settings.getOpCode(serveraddress2);
      else if (this.settings.upperServer.length() > 0)
        this.settings.opCode = this.settings.getOpCode(this.settings.upperServer);
      else if (PhoneSettings.defaultUpperServer.length() > 0) {
        this.settings.opCode = this.settings.getOpCode(PhoneSettings.defaultUpperServer);
      }

      // An invalid address is replaced by the user address when that one is valid.
      if ((!this.settings.isValidAddress(serveraddress2)) && (this.settings.isValidAddress(serveraddress))) {
        serveraddress2 = serveraddress;
      }

      // A forced address replaces the address unless keepServerAddress is set and an address
      // exists.
      if ((PhoneSettings.forcedServerAddress.length() > 0) && ((!this.settings.keepServerAddress) || (serveraddress2.length() < 1)))
        serveraddress2 = PhoneSettings.forcedServerAddress;

      // An address that is still invalid falls back to defaultServerAddress when that one is
      // valid.
      if ((!this.settings.isValidAddress(serveraddress2)) && (this.settings.isValidAddress(PhoneSettings.defaultServerAddress)))
        serveraddress2 = PhoneSettings.defaultServerAddress;

      // With a provisioning target and an upper server mode, an invalid upper server takes the
      // default upper server, or the secondary one when the mode is above 1.
      if ((this.settings.provisioningTarget.length() > 0) && (PhoneSettings.upperServerMode > 0))
      {
        if ((!this.settings.isValidAddress(this.settings.upperServer)) && (this.settings.isValidAddress(PhoneSettings.defaultUpperServer)))
        {
          this.settings.upperServer = PhoneSettings.defaultUpperServer;
          this.settings.log(5, "EVENT, upper server set1 to " + this.settings.upperServer);
        }
        else if ((!this.settings.isValidAddress(this.settings.upperServer)) && (this.settings.isValidAddress(PhoneSettings.secondaryUpperServer)) && (PhoneSettings.upperServerMode > 1))
        {
          this.settings.upperServer = PhoneSettings.secondaryUpperServer;
          this.settings.log(5, "EVENT, upper server set2 to " + this.settings.upperServer);
        }

      }

      String configuredProxy = this.settings.getParam("proxyaddress", PhoneSettings.proxyAddress).trim();

      // A code-like server address with a proxy that contains '.' or ':' sets nautoprovfrom to -1,
      // so the code source alone no longer triggers provisioning.
      if ((nautoprovfrom > 0) && (serveraddress2.length() > 0) && (serveraddress2.indexOf(".") < 0) && (serveraddress2.indexOf(":") < 0))
      {
        if ((configuredProxy.length() > 0) && ((configuredProxy.indexOf(".") > 0) || (configuredProxy.indexOf(":") > 0)))
        {
          nautoprovfrom = -1;
        }
      }

      this.settings.autoProvisioningState = 0;
      // The state becomes 1 when provisioning is on and either the code came from a source or
      // autoProvisioning is 2 or more; disabled provisioning or startMode 1 sets it back to 0.
      // With a valid server or proxy it rises to 3 when autoProvisioning is 3 or more, when the
      // upper server needs provisioning, or when the operator code differs from lastopcode. With
      // neither valid it becomes 4.
      if ((PhoneSettings.autoProvisioning > 0) && ((nautoprovfrom > 0) || (PhoneSettings.autoProvisioning >= 2)))
      {
        this.settings.autoProvisioningState = 1;
        if ((PhoneSettings.autoProvisioningDisabled) || (this.settings.startMode == 1))
          this.settings.autoProvisioningState = 0;
        else if ((this.settings.isValidAddress(serveraddress2)) || (this.settings.isValidAddress(configuredProxy)))
        {
          if (PhoneSettings.autoProvisioning >= 3)
          {
            this.settings.autoProvisioningState = 3;
          }
          else if ((this.settings.provisioningTarget.length() > 0) && (PhoneSettings.upperServerMode > 1) && (!this.settings.isValidAddress(this.settings.upperServer)))
          {
            this.settings.autoProvisioningState = 3;
          }
          else if (this.settings.opCode.length() > 0)
          {
            this.settings.lastOpCode = this.settings.readSetting("lastopcode");
            if ((this.settings.lastOpCode.length() > 0) && (!this.settings.opCode.equals(this.settings.lastOpCode)))
            {
              this.settings.autoProvisioningState = 3;
            }
          }

        }
        else
        {
          this.settings.autoProvisioningState = 4;
        }

        // A state of 3 with a provisioning target becomes 2. For example, autoProvisioning 3, a
        // valid server and a target set give 3 and then 2.
        if ((this.settings.autoProvisioningState == 3) && (this.settings.provisioningTarget.length() > 0))
        {
          this.settings.autoProvisioningState = 2;
        }

        this.settings.log(5, "EVENT, autoprovisioning check " + PhoneSettings.intToString(PhoneSettings.autoProvisioning) + " " + PhoneSettings.intToString(this.settings.autoProvisioningState) + " " + PhoneSettings.intToString(nautoprovfrom) + " " + serveraddress2 + " " + this.settings.upperServer);

        // States 3 and 4 run provisioning with (true, false, 1), and states 1 and 2 with (false,
        // true, 2). On success the state is capped at 1 and the provisioned server replaces the
        // address; on failure the address stays.
        if (this.settings.autoProvisioningState >= 3)
        {
          this.settings.runAutoProvisioning(this.settings.opCode, true, false, 1);
          if (this.settings.provisionedServer.length() > 0)
          {
            if (this.settings.autoProvisioningState > 1)
              this.settings.autoProvisioningState = 1;
            serveraddress2 = this.settings.provisionedServer;
            this.settings.log(5, "EVENT, upperserver after autoprovisioning a is: " + serveraddress2);
          }
          else {
            this.settings.log(1, "ERROR, autoprovisioning failed");
            this.frame.SetStatusText("Autoprovisioning failed");
            this.settings.log(5, "EVENT, upperserver after autoprovisioning b is: " + serveraddress2);
          }

        }
        else if (this.settings.autoProvisioningState >= 1)
        {
          this.settings.runAutoProvisioning(this.settings.opCode, false, true, 2);
          if (this.settings.provisionedServer.length() > 0)
          {
            if (this.settings.autoProvisioningState > 1)
              this.settings.autoProvisioningState = 1;
            serveraddress2 = this.settings.provisionedServer;
            this.settings.log(5, "EVENT, upperserver after autoprovisioning c is: " + serveraddress2);
          }
          else {
            this.settings.log(5, "EVENT, upperserver after autoprovisioning d is: " + serveraddress2);
          }
        }
      }
      // After provisioning the address is checked again: an empty one sets wrongserveraddress, and
      // a shorter list of template names clears it.
      if (serveraddress2.length() < 1)
        this.frame.wrongserveraddress = true;
      else if ((serveraddress2.equalsIgnoreCase("YOURSIPDOMAIN.COM")) || (serveraddress2.equalsIgnoreCase("serveraddress")) || (serveraddress2.equalsIgnoreCase("YOURSIPDOMAIN")) || (serveraddress2.equalsIgnoreCase("mydomain.com")) || (serveraddress2.indexOf("ENTER ") == 0) || (serveraddress2.indexOf("SERVERADDRESS") == 0))
      {
        this.frame.wrongserveraddress = true;
        serveraddress2 = "";
        this.settings.log(1, "ERROR, the serveraddress is not configured correctly");
        this.frame.SetStatusText("Serveraddress is not configured correctly");
      }

      // An address in vendorDomain forces WebSocket transport 7 when it is below 3, connection
      // mode 2 and a minInterval of at least 40. Otherwise a leftover 7 returns to
      // defaultWebSocketTransport when that is set.
      if (serveraddress2.indexOf(this.settings.vendorDomain) >= 0)
      {
        if (PhoneSettings.webSocketTransport < 3)
          PhoneSettings.webSocketTransport = 7;
        PhoneSettings.connectionMode = 2;
        if (PhoneSettings.minInterval < 40)
          PhoneSettings.minInterval = 40;
        if (this.settings.logLevel >= 5) {
          this.settings.log(5, "EVENT,set iswsptrt1 to " + PhoneSettings.intToString(PhoneSettings.webSocketTransport));
        }
      }
      else if ((PhoneSettings.webSocketTransport == 7) && (PhoneSettings.defaultWebSocketTransport >= 0))
      {
        PhoneSettings.webSocketTransport = PhoneSettings.defaultWebSocketTransport;
        if (this.settings.logLevel >= 5)
        {
          this.settings.log(5, "EVENT,set iswsptrt2 to " + PhoneSettings.intToString(PhoneSettings.webSocketTransport));
        }
      }
      // gateway is read and then trough_serverdomainandport, and gatewayaddr and then
      // trough_serveraddr; the second key of each pair wins.
      PhoneSettings.gateway = this.settings.getParam("gateway", PhoneSettings.gateway).trim();

      PhoneSettings.gateway = this.settings.getParam("trough_serverdomainandport", PhoneSettings.gateway).trim();
      PhoneSettings.gatewayAddress = this.settings.getParam("gatewayaddr", PhoneSettings.gatewayAddress).trim();

      PhoneSettings.gatewayAddress = this.settings.getParam("trough_serveraddr", PhoneSettings.gatewayAddress).trim();
      PhoneSettings.proxyAddress = this.settings.getParam("proxyaddress", PhoneSettings.proxyAddress).trim();
      // cfgproxyaddress is the first non-empty of proxyaddress, sipproxy and the static
      // proxyAddress just read.
      this.frame.cfgproxyaddress = this.settings.getParam("proxyaddress", "").trim();
      if (this.frame.cfgproxyaddress.length() < 1)
        this.frame.cfgproxyaddress = this.settings.getParam("sipproxy", "").trim();
      if (this.frame.cfgproxyaddress.length() < 1)
        this.frame.cfgproxyaddress = PhoneSettings.proxyAddress;
      // The static callTo fills the call field only when the field is empty.
      if ((PhoneSettings.callTo.length() > 0) && (this.frame.GetFieldCallto().length() < 1))
      {
        this.frame.SetFieldCallto(PhoneSettings.callTo, true);
      }

      // The configured proxy becomes the user proxy unless a forced server is set and the proxy
      // differs from proxyAddress.
      if ((this.frame.cfgproxyaddress.length() > 0) && ((PhoneSettings.forcedServerAddress.length() < 1) || (this.frame.cfgproxyaddress.equalsIgnoreCase(PhoneSettings.proxyAddress))))
      {
        this.frame.usr_proxydomainandport = this.frame.cfgproxyaddress;
        this.frame.origproxyaddress = this.frame.usr_proxydomainandport;
      }

      // transport 2 uses port 5061 when no port is given
      if (this.settings.transport == 2)
      {
        // Only values without a port get 5061, and the server address gets it only when no proxy
        // is configured.
        if ((this.frame.cfgproxyaddress.length() > 0) && (!this.settings.hasPort(this.frame.cfgproxyaddress)))
          this.frame.cfgproxyaddress = this.settings.withPort(this.frame.cfgproxyaddress, 5061);
        if ((this.frame.usr_proxydomainandport.length() > 0) && (!this.settings.hasPort(this.frame.usr_proxydomainandport)))
          this.frame.usr_proxydomainandport = this.settings.withPort(this.frame.usr_proxydomainandport, 5061);
        if ((serveraddress2.length() > 0) && (!this.settings.hasPort(serveraddress2)) && (this.frame.cfgproxyaddress.length() < 1))
          serveraddress2 = this.settings.withPort(serveraddress2, 5061);
      }

      if (serveraddress2.length() > 0)
      {
        this.frame.SetFieldServer(serveraddress2, true, 2);
      }

      // A preset username goes into the username field first, because callerid below starts from
      // that field.
      if (this.settings.presetUsername.length() > 0)
      {
        this.frame.SetFieldUsername(this.settings.presetUsername);
      }

      String username = this.settings.getParam("username", "");
      username = this.settings.cleanUsername(username);

      String sipusername = this.settings.getParam("sipusername", "");
      sipusername = this.settings.cleanUsername(sipusername);

      String oldusername = this.settings.getParam("oldusername", "");

      String oldsipusername = this.settings.getParam("oldsipusername", "");

      // Stale cache check: username and sipusername are both given and differ, while their old
      // values were equal. The one equal to the old value is cleared along with its saved and old
      // copies. For example, username 200 and sipusername 100 with both old values 100 clears
      // sipusername.
      if ((username.length() > 0) && (sipusername.length() > 0) && (!username.equals(sipusername)) && (oldusername.length() > 0) && (oldsipusername.length() > 0) && (oldusername.equals(oldsipusername)))
      {
        if (oldusername.equals(sipusername))
        {
          this.frame.PutToDebugLog(5, "EVENT,clear old cached sipusername " + sipusername);
          sipusername = "";

          this.settings.saveSetting("sipusername", "");
          this.settings.saveSetting("oldsipusername", "");
        }
        else if (oldusername.equals(username))
        {
          this.frame.PutToDebugLog(5, "EVENT,clear old cached username " + username);
          username = "";

          this.settings.saveSetting("username", "");
          this.settings.saveSetting("oldusername", "");
        }
      }

      // callerid starts from the username field, and callerid, username and t47r41 then override
      // it in turn, so the last one present wins. The first two pass through cleanUsername.
      String callerid = this.frame.GetFieldUsername();

      callerid = this.settings.getParam("callerid", callerid);
      callerid = this.settings.cleanUsername(callerid);

      callerid = this.settings.getParam("username", callerid);
      callerid = this.settings.cleanUsername(callerid);

      callerid = this.settings.getParam("t47r41", callerid).trim();

      // The template pair USERNAME/PASSWORD with no provided credential gives an empty callerid.
      if ((callerid.equals("USERNAME")) && (this.settings.readSetting("password").equals("PASSWORD")) && (this.settings.providedCredential.length() < 1))
      {
        callerid = "";
      }

      this.frame.SetFieldUsername(callerid);

      // auth starts from the auth field, and sipusername and authusername then override it. A
      // template value falls back to callerid and is emptied if it is still the template.
      String auth = this.frame.GetFieldAuthusername();
      auth = this.settings.getParam("sipusername", auth);
      auth = this.settings.cleanUsername(auth);

      auth = this.settings.getParam("authusername", auth);
      auth = this.settings.cleanUsername(auth);

      if ((auth.equals("USERNAME")) && (this.settings.readSetting("password").equals("PASSWORD")) && (this.settings.providedCredential.length() < 1))
      {
        auth = callerid;
      }

      if ((auth.equals("USERNAME")) && (this.settings.readSetting("password").equals("PASSWORD")) && (this.settings.providedCredential.length() < 1))
      {
        auth = "";
      }

      // a separate callerid makes the configured username the auth username
      if ((auth.equals(callerid)) || (auth.length() < 1))
      {
        // For example, username 100 and callerid x with no auth value give auth 100 and a shown
        // username of x, because callerid was overwritten by username above and the callerid key
        // now differs.
        if (this.settings.getParam("callerid", callerid).length() > 0)
        {
          String auth2 = this.settings.getParam("callerid", callerid);

          auth2 = this.settings.cleanUsername(auth2);
          if (!auth2.equals(callerid))
          {
            auth = callerid;
            callerid = auth2;
            this.frame.SetFieldUsername(callerid);
          }
        }

      }

      this.frame.SetFieldAuthusername(auth);

      this.settings.cachedIndex = -1;

      this.frame.PutToDebugLog(5, "EVENT,sipusername (auth) is " + auth);

      this.frame.PutToDebugLog(5, "EVENT,username (callerid) is " + callerid);
      this.frame.PutToDebugLog(5, "EVENT,callto is " + PhoneSettings.callTo + " " + this.frame.GetFieldCallto());

      // displayname defaults to the current field value.
      String displayName = this.settings.getParam("displayname", this.frame.GetFieldDisplayname());

      this.frame.SetFieldDisplayname(displayName);
    }
    catch (Throwable t)
    {
      this.settings.logException(3, "init 43435", t);
    }
  }

    boolean isCustomMode = false;

    /**
     * Copies configuration values into PhoneSettings, the settings object and the frame's video
     * controls.
     * Applies the loaded configuration to the PhoneSettings statics, the settings object and the
     * frame in four separate try blocks. Each block swallows any Throwable, so a failure stops
     * only the rest of its own block. Values set before the failing line stay set, and the later
     * blocks still run.
     */
    private void applyConfig() {

        try {

            frame.PutToDebugLog(5, "EVENT, " + settings.logPrefix + " trigger txr");

            // License verification may show a modal dialog: state 1 reports failure or a user
            // abort, and state 2 reports success; other states show nothing.
            settings.verifyLicense();

            if (settings.licenseState == 1) {

                if (settings.userAborted==1) {

                    javax.swing.JOptionPane.showMessageDialog(null,"Switched to demo mode (on user abort)","Invalid license",javax.swing.JOptionPane.ERROR_MESSAGE);

                } else {

                    javax.swing.JOptionPane.showMessageDialog(null,"License verification failed","Invalid license",javax.swing.JOptionPane.ERROR_MESSAGE);

                }

            } else if (settings.licenseState == 2) {

                javax.swing.JOptionPane.showMessageDialog(null,"Thank you. Your license key appears to be valid at first glance.","License Activated Successfully",javax.swing.JOptionPane.INFORMATION_MESSAGE);

            }

            // defaultUseTunneling is only the default for "cfgusetunneling" further down. A useTunneling
            // above 2 is capped at 2, unless the first branch forces 0.
            int defaultUseTunneling = PhoneSettings.useTunneling;

            // A nonzero default drops to 0 when currTunneledCall is above 102 and tunneling is not
            // supported.
            if ((defaultUseTunneling != 0) && (settings.currTunneledCall > 102) && (PhoneSettings.tunnelingSupported() == false)) {

                defaultUseTunneling = 0;

            } else if (PhoneSettings.useTunneling >= 2) {

                defaultUseTunneling = 2;

            }

            // encryptionMode 1 reads the first non-empty of encrypt, encrypted, useencryption and
            // use_encryption and parses it as a boolean, with the current useEncryption as
            // fallback. Mode 0 forces encryption off and mode 2 forces it on.
            if (settings.encryptionMode == 1) {

                String encryptedStr = settings.getCfgString("encrypt", "");

                if (encryptedStr.length()<1) {

                    encryptedStr = settings.getCfgString("encrypted", "");

                }

                if (encryptedStr.length()<1) {

                    encryptedStr = settings.getCfgString("useencryption", "");

                }

                if (encryptedStr.length()<1) {

                    encryptedStr = settings.getCfgString("use_encryption", "");

                }

                PhoneSettings.useEncryption = settings.parseBool(encryptedStr.toLowerCase(PhoneSettings.locale).trim(), PhoneSettings.useEncryption);

            } else if (settings.encryptionMode == 0) {

                PhoneSettings.useEncryption = false;

            } else if (settings.encryptionMode == 2) {

                PhoneSettings.useEncryption = true;

            }

            // Encryption without a tunnel host sets transportType 0, unless it is 5 or more.
            if (PhoneSettings.useEncryption) {

                if (PhoneSettings.tunnelHost.length()<1) {

                    if (PhoneSettings.transportType < 5 ) {

                        PhoneSettings.transportType = 0;

                    }

                }

            }

            // cfgusetunneling defaults to defaultUseTunneling, and usetunneling, read after
            // allowswitchtotunnel, overrides it.
            settings.currTunneledCall = settings.getCfgInt("currtunneledcall", settings.currTunneledCall);

            PhoneSettings.useTunneling = settings.getCfgInt("cfgusetunneling", defaultUseTunneling);
            
            PhoneSettings.allowSwitchToTunnel = settings.getCfgInt("allowswitchtotunnel", PhoneSettings.allowSwitchToTunnel);

            PhoneSettings.useTunneling = settings.getCfgInt("usetunneling", PhoneSettings.useTunneling);

            // tunneling is turned off when there is nothing to tunnel to
            if (PhoneSettings.useTunneling == 1) {

                // Tunneling 1 is turned off when the server type, encryption or tunnel config rule
                // it out and no tunnel host is set, and either the server field is empty or both
                // username fields are.
                if ((PhoneSettings.serverType != 21) || (PhoneSettings.useEncryption == false) || (settings.tunnelConfig.length()<1)) {

                    if (PhoneSettings.tunnelHost.length()<1) {

                        if (frame.GetFieldServer().length()<1) {

                            PhoneSettings.useTunneling = 0;

                        } else {

                            if ((frame.GetFieldAuthusername().length()<1) && (frame.GetFieldUsername().length()<1) ) {

                                PhoneSettings.useTunneling = 0;

                            }

                        }

                        if (PhoneSettings.useTunneling == 0) {

                           frame.PutToDebugLog(5, "EVENT,disable tunneling 1");

                        }

                    }

                }

            }

        } catch( Throwable e ) {

        }

        try {

            // A server in specialServerDomain sets transport protocol 7 when it is below 3, server
            // profile 2 and a feature level of at least 40. Otherwise a leftover 7 returns to
            // savedTransportProtocol when that is set.
            if (frame.GetFieldServer().indexOf(settings.specialServerDomain) >= 0) {

                if (PhoneSettings.transportProtocol < 3) {

                    PhoneSettings.transportProtocol = 7;

                }

                PhoneSettings.serverProfile = 2;

                if (PhoneSettings.featureLevel < 40) {

                    PhoneSettings.featureLevel = 40;

                }

                if(settings.logLevel>=5) {

                    settings.putToLog(5, "EVENT,set iswsptrt3 to "+PhoneSettings.numToStr(PhoneSettings.transportProtocol));

                }

            } else {

                if (PhoneSettings.transportProtocol == 7) {

                    if (PhoneSettings.savedTransportProtocol>=0) {

                        PhoneSettings.transportProtocol = PhoneSettings.savedTransportProtocol;

                        if(settings.logLevel>=5) {

                            settings.putToLog(5, "EVENT,set iswsptrt4 to "+PhoneSettings.numToStr(PhoneSettings.transportProtocol));

                        }

                    }

                }

            }

            // Launch modes 3 to 5 force encryption mode 2, transport type 0 and connection mode 0.
            // In other modes, encryption without a tunnel host clears connection mode and
            // transport type.
            if ((settings.getLaunchMode()==3)||(settings.getLaunchMode()==4)||(settings.getLaunchMode()==5)) {

                settings.encryptionMode = 2;

                PhoneSettings.transportType = 0;

                settings.connectionMode = 0;

            } else {

                if (PhoneSettings.useEncryption) {

                    if (PhoneSettings.tunnelHost.length() < 1) {

                        settings.connectionMode = 0;

                        PhoneSettings.transportType = 0;

                    }

                }

            }

            // Each pair is read in order, and the cfg-prefixed alias, read second, wins.
            settings.networkSpeed = settings.getCfgInt("networkspeed", settings.networkSpeed);

            settings.networkSpeed = settings.getCfgInt("cfgnetworkspeed", settings.networkSpeed);

            settings.cpuSpeed = settings.getCfgInt("cpuspeed", settings.cpuSpeed);

            settings.cpuSpeed = settings.getCfgInt("cfgcpuspeed", settings.cpuSpeed);

            settings.setQos = settings.getCfgInt("setqos", settings.setQos);

        } catch( Throwable e ) {

        }

        // EXTRA HEADERS

        try {

            try {

                // SIP UUI, custom value merging and the line separator are read before the custom
                // headers that use them.
                settings.sipUui = settings.getCfgString("sip_uui", settings.sipUui);

                settings.keepOldCustomValues = settings.getCfgInt("keepoldcustomvalues", settings.keepOldCustomValues);

                settings.lineSeparator = settings.getCfgString("lineseparator", settings.lineSeparator);

                // Custom SIP header: the cfg key wins; when it is empty, a system property
                // (standalone) or the frame's parameter is used. The text null, in any case,
                // counts as absent, and values are merged into the existing customSipHeader.
                String customsipheader = settings.getCfgString("customsipheader","").trim();

                if (customsipheader.length() > 0) {

                    settings.customSipHeader = settings.mergeCustomValues(settings.customSipHeader, customsipheader, false);

                } else {

                    String customValSip = "null";

                    if (frame.isStandalone) {

                        customValSip = System.getProperty("customsipheader","null");

                    } else {

                        if (frame.getParameter("customsipheader") != null) {

                             customValSip = frame.getParameter("customsipheader");

                        }

                    }

                    if ( (customValSip!=null) && (customValSip.equalsIgnoreCase("null") == false) ) {

                        settings.customSipHeader = settings.mergeCustomValues(settings.customSipHeader, customValSip, false);

                    }

                }

                String customsdpfield = settings.getCfgString("customsdpfield","").trim();

                if (customsdpfield.length() > 0) {

                    // The SDP fields merge with the flag true, while the SIP header merges with
                    // false.
                    settings.customSdpField = settings.mergeCustomValues(settings.customSdpField, customsdpfield, true);

                } else {

                    String customValSdp = "null";

                    if (frame.isStandalone) {

                        customValSdp = System.getProperty("customsdpfield","null");

                    } else {

                        if (frame.getParameter("customsdpfield") != null) {

                             customValSdp = frame.getParameter("customsdpfield");

                        }

                    }

                    if ( (customValSdp!=null) && (customValSdp.equalsIgnoreCase("null") == false) ) {

                        settings.customSdpField = settings.mergeCustomValues(settings.customSdpField, customValSdp, true);

                    }


                }

                String customsdpmediafield = settings.getCfgString("customsdpmediafield","").trim();

                if (customsdpmediafield.length() > 0) {

                    settings.customSdpMediaField = settings.mergeCustomValues(settings.customSdpMediaField, customsdpmediafield, true);

                } else {

                    String customValMediaSdp = "null";

                    if (frame.isStandalone) {

                        customValMediaSdp = System.getProperty("customsdpmediafield","null");

                    } else {

                        if (frame.getParameter("customsdpmediafield") != null) {

                             customValMediaSdp = frame.getParameter("customsdpmediafield");

                        }

                    }

                    if ( (customValMediaSdp!=null) && (customValMediaSdp.equalsIgnoreCase("null") == false) ) {

                        settings.customSdpMediaField = settings.mergeCustomValues(settings.customSdpMediaField, customValMediaSdp, true);

                    }


                }

            } catch( Throwable e ) {

            }

            // rtpextraheader is parsed only when present; the profile and notify options are read
            // either way.
            String rtpextraheader = settings.getCfgValue("rtpextraheader");

            if (rtpextraheader.length()>0) {

                settings.rtpExtraHeader = settings.parseRtpExtraHeader(rtpextraheader);

            }

            settings.rtpExtraHeaderProfile = settings.getCfgInt("rtpextraheader_profile", settings.rtpExtraHeaderProfile);

            settings.rtpExtraHeaderNotify = settings.getCfgInt("rtpextraheadernotify", settings.rtpExtraHeaderNotify);

            settings.apiKey = settings.getCfgString("apikey", settings.apiKey).trim();

            settings.serverApiKey = settings.getCfgString("serverapikey", settings.serverApiKey).trim();

            settings.serverApiUrl = settings.getCfgString("serverapiurl", settings.serverApiUrl).trim();

            settings.archive = settings.getCfgString("archive", settings.archive).trim();

            // Three salt keys are read in order, so apiv2md5salt wins when present.
            PhoneSettings.serverSalt = settings.getCfgString("serversalt", PhoneSettings.serverSalt);

            PhoneSettings.serverSalt = settings.getCfgString("serverapisalt", PhoneSettings.serverSalt);

            PhoneSettings.serverSalt = settings.getCfgString("apiv2md5salt", PhoneSettings.serverSalt);

            // httpserveraddress defaults to empty, not to the current value, so an absent key
            // clears it.
            PhoneSettings.httpServerAddress = settings.getCfgString("httpserveraddress", "").trim();

            settings.bargeInHeader = settings.getCfgString("bargeinheader", settings.bargeInHeader).trim();

            settings.siprecSrc = settings.getCfgInt("siprec_src", settings.siprecSrc);

            settings.siprecSrsUri = settings.getCfgString("siprec_srs_uri", settings.siprecSrsUri);

            settings.siprecSrcStart = settings.getCfgInt("siprec_src_start", settings.siprecSrcStart);

            settings.siprecSrs = settings.getCfgInt("siprec_srs", settings.siprecSrs);

            settings.siprecSrsHide = settings.getCfgInt("siprec_srs_hide", settings.siprecSrsHide);

            // SIPREC options above 1 need feature level 40 with licensed features, or level 50;
            // otherwise both are capped at 1 and a warning is logged.
            if ((settings.siprecSrc>1)||(settings.siprecSrs>1)) {

                if ((PhoneSettings.featureLevel < 40) || ((PhoneSettings.featureLevel < 50) && (PhoneSettings.licensedFeatures < 1))) {

                    if (settings.siprecSrc>1) {

                        settings.siprecSrc = 1;

                    }

                    if (settings.siprecSrs>1) {

                        settings.siprecSrs = 1;

                    }

                    settings.logMessage("WARNING, SIPREC "+ settings.licenseNotice);

                }

            }

            settings.wpNotificationPrefix = settings.getCfgString("wpnotificationprefix", settings.wpNotificationPrefix).trim();

            // continouscallto, stunserver and stunserver2 also default to empty, so absent keys
            // clear them.
            settings.continuousCallTo = settings.getCfgString("continouscallto", "").trim();

            PhoneSettings.stunServer = settings.getCfgString("stunserver", "").trim();

            PhoneSettings.stunServer2 = settings.getCfgString("stunserver2", "").trim();

            PhoneSettings.remoteHttpPort = settings.getCfgInt("remotehttpport", PhoneSettings.remoteHttpPort);

            PhoneSettings.remoteTunnelTlsPort = settings.getCfgInt("remotetunneltlsport", PhoneSettings.remoteTunnelTlsPort);

            // udptos is read and then mediatos, which wins; signaling has its own sigtos.
            settings.mediaTos = settings.getCfgInt("udptos", settings.mediaTos);

            settings.mediaTos = settings.getCfgInt("mediatos", settings.mediaTos);

            settings.sigTos = settings.getCfgInt("sigtos", settings.sigTos);

            settings.aecFastManual = settings.getCfgInt("doaec_fast_manual", settings.aecFastManual);

            settings.aecFastManual = settings.getCfgInt("aec_fast_manual", settings.aecFastManual);

            settings.sendReinviteOnNoAudio = settings.getCfgInt("sendreinviteonnoaudio", settings.sendReinviteOnNoAudio);

            settings.stunIsNotOkCount = settings.getCfgInt("stunisnotokcount", settings.stunIsNotOkCount);

            settings.stunIsNotOkCount2 = settings.getCfgInt("stunisnotokcount2", settings.stunIsNotOkCount2);

            settings.stunIsNotOkCount3 = settings.getCfgInt("stunisnotokcount3", settings.stunIsNotOkCount3);

            settings.vibrate = settings.getCfgInt("vibrate", settings.vibrate);

            settings.vibrateOnCall = settings.getCfgInt("vibrateoncall", settings.vibrateOnCall);

            // Call and codec counters and audio device hashes are restored from config.
            settings.allCallCount = settings.getCfgInt("allcallcount", settings.allCallCount);

            settings.allSuccCallCount = settings.getCfgInt("allsucccallcount", settings.allSuccCallCount);

            settings.lastCodecUsed = settings.getCfgInt("lastcodecused", settings.lastCodecUsed);

            settings.audioDeviceHash = settings.getCfgInt("audiodevicehash", settings.audioDeviceHash);

            settings.audioDeviceHash2 = settings.getCfgInt("audiodevicehash2", settings.audioDeviceHash2);

            settings.statJitterStart = settings.getCfgInt("stat_jitter_start", settings.statJitterStart);

            settings.statJitterAll = settings.getCfgInt("stat_jitter_all", settings.statJitterAll);

            // Exit options; exiturl is trimmed.
            settings.exitMethod = settings.getCfgInt("exitmethod", settings.exitMethod);

            PhoneSettings.fastExit = settings.getCfgInt("fastexit", PhoneSettings.fastExit);

            PhoneSettings.systemExit = settings.getCfgInt("systemexit", PhoneSettings.systemExit);

            settings.exitUrl = settings.getCfgString("exiturl", settings.exitUrl).trim();

            PhoneSettings.knownDomain = settings.getCfgString("knowndomain", PhoneSettings.knownDomain).trim();

            PhoneSettings.knownIp = settings.getCfgString("knownip", PhoneSettings.knownIp).trim();

            settings.skipAudioDevFail = settings.getCfgFlag("skipaudiodevfail", settings.skipAudioDevFail);

            settings.remoteTcpTunnelingPort = settings.getCfgInt("remotetcptunnelingrport", settings.remoteTcpTunnelingPort);

            PhoneSettings.fileTransferUrl = settings.getCfgString("filetransferurl", PhoneSettings.fileTransferUrl);

            PhoneSettings.fileTransferWeb = settings.getCfgString("filetransfer_web", PhoneSettings.fileTransferWeb);

            // filetransferurl and filetransfer_web fill each other when one is empty, and the web
            // value gets a trailing slash unless it ends with / or \. For example, url files with
            // no web value gives web files/ and leaves url files.
            if ((PhoneSettings.fileTransferUrl.length()>0) && (PhoneSettings.fileTransferWeb.length()<1)) {

                PhoneSettings.fileTransferWeb = PhoneSettings.fileTransferUrl;

            } else if ((PhoneSettings.fileTransferWeb.length()>0) && (PhoneSettings.fileTransferUrl.length()<1)) {

                PhoneSettings.fileTransferUrl = PhoneSettings.fileTransferWeb;

            }

            if (PhoneSettings.fileTransferWeb.length()>0) {

                if ((PhoneSettings.fileTransferWeb.charAt(PhoneSettings.fileTransferWeb.length()-1)!='/')&&(PhoneSettings.fileTransferWeb.charAt(PhoneSettings.fileTransferWeb.length()-1)!='\\')) {

                    PhoneSettings.fileTransferWeb = PhoneSettings.fileTransferWeb + "/";

                }

            }

            PhoneSettings.fileTransferFtp = settings.getCfgString("filetransfer_ftp", PhoneSettings.fileTransferFtp);

            PhoneSettings.profilePicFtp = settings.getCfgString("profilepic_ftp", PhoneSettings.profilePicFtp);

            PhoneSettings.profilePicDownloadUrl = settings.getCfgString("profilepic_download_url", PhoneSettings.profilePicDownloadUrl);

            PhoneSettings.contactExportFtp = settings.getCfgString("contactexport_ftp", PhoneSettings.contactExportFtp );

            PhoneSettings.quariviaForVideoUrl = settings.getCfgString("webphoneforvideo_url", PhoneSettings.quariviaForVideoUrl);

            // Video options are read only when video is supported. has_video true or false sets
            // the enabled flag, and other text leaves it.
            boolean hasVideo = PhoneSettings.isVideoSupported();

            // VIDEO

            if(hasVideo) {

                String usevideoStr = settings.getCfgString("has_video","");

                if (usevideoStr.equalsIgnoreCase("true")) {

                    PhoneSettings.setVideoEnabled(true);

                } else if (usevideoStr.equalsIgnoreCase("false")) {

                    PhoneSettings.setVideoEnabled(false);

                }

                // A ProcessCfgvideo(-1) result above 2 also opens the block, even when video is
                // disabled.
                int cfgVideo = frame.ProcessCfgvideo(-1);

                hasVideo = PhoneSettings.isVideoEnabled();

                if ((hasVideo==true)||(cfgVideo>2)) {

                    // video_platform is read and then video_module, which wins.
                    settings.videoPlatform = settings.getCfgInt("video_platform", settings.videoPlatform);

                    settings.videoPlatform = settings.getCfgInt("video_module", settings.videoPlatform);

                    settings.videoStartPlay = settings.getCfgInt("video_startplay", settings.videoStartPlay);

                    settings.videoStopOnStop = settings.getCfgInt("video_stoponstop", settings.videoStopOnStop);

                    settings.videoHoldOnStop = settings.getCfgInt("video_holdonstop", settings.videoHoldOnStop);

                    settings.videoRecorderPath = settings.getCfgString("video_recorder_path", settings.videoRecorderPath);

                    settings.videoPlayerPath = settings.getCfgString("video_player_path", settings.videoPlayerPath);

                    settings.cmdVideoDevices = settings.getCfgString("cmd_video_devices", settings.cmdVideoDevices);

                    settings.cmdVideoPlay = settings.getCfgString("cmd_video_play", settings.cmdVideoPlay);

                    settings.cmdVideoPlaySelf = settings.getCfgString("cmd_video_play_self", settings.cmdVideoPlaySelf);

                    settings.cmdVideoPlaySelfStream = settings.getCfgString("cmd_video_play_self_stream", settings.cmdVideoPlaySelfStream);

                    settings.cmdVideoRecCamera = settings.getCfgString("cmd_video_rec_camera", settings.cmdVideoRecCamera);

                    settings.cmdVideoRecScreen = settings.getCfgString("cmd_video_rec_screen", settings.cmdVideoRecScreen);

                    settings.videoTestMode = settings.getCfgInt("video_testmode", settings.videoTestMode);

                    settings.videoTestPlay = settings.getCfgInt("video_testplay", settings.videoTestPlay);

                    settings.videoDownload = settings.getCfgInt("video_download", settings.videoDownload);

                    settings.ffmpegExeName = settings.getCfgString("ffmpegexename", settings.ffmpegExeName);

                    settings.ffplayExeName = settings.getCfgString("ffplayexename", settings.ffplayExeName);

                    settings.videoDownloadWin = settings.getCfgString("video_download_win", settings.videoDownloadWin);

                    settings.videoDownloadLin = settings.getCfgString("video_download_lin", settings.videoDownloadLin);

                    settings.videoDownloadOsx = settings.getCfgString("video_download_osx", settings.videoDownloadOsx);

                    settings.videoKeyframes = settings.getCfgInt("video_keyframes", settings.videoKeyframes);

                    settings.videoBorder = settings.getCfgInt("video_border", settings.videoBorder);

                    settings.videoAlwaysOnTop = settings.getCfgInt("video_alwaysontop", settings.videoAlwaysOnTop);

                    settings.videoPreviewAlwaysOnTop = settings.getCfgInt("video_preview_alwaysontop", settings.videoPreviewAlwaysOnTop);

                    settings.videoPreviewFWidth = settings.getCfgInt("video_preview_fwidth", settings.videoPreviewFWidth);

                    settings.videoPreviewFHeight = settings.getCfgInt("video_preview_fheight", settings.videoPreviewFHeight);

                    settings.videoLeft = settings.getCfgInt("video_left", settings.videoLeft);

                    settings.videoTop = settings.getCfgInt("video_top", settings.videoTop);

                    settings.videoPreviewLeft = settings.getCfgInt("video_preview_left", settings.videoPreviewLeft);

                    settings.videoPreviewTop = settings.getCfgInt("video_preview_top", settings.videoPreviewTop);

                    settings.videoTitleRemote = settings.getCfgString("video_title_remote", settings.videoTitleRemote);

                    settings.videoTitleLocalDirect = settings.getCfgString("video_title_local_direct", settings.videoTitleLocalDirect);

                    settings.videoTitleLocalStream = settings.getCfgString("video_title_local_stream", settings.videoTitleLocalStream);

                    settings.videoFakeInput = settings.getCfgString("video_fakeinput", settings.videoFakeInput);

                    settings.videoSendSdp = settings.getCfgInt("video_sendsdp", settings.videoSendSdp);

                    settings.videoAutoAccept = settings.getCfgInt("video_autoaccept", settings.videoAutoAccept);

                    settings.videoAutoSendOnRec = settings.getCfgInt("video_autosendonrec", settings.videoAutoSendOnRec);

                    settings.videoAutoSend = settings.getCfgInt("video_autosend", settings.videoAutoSend);

                    settings.videoRecorderLaunchMode = settings.getCfgInt("video_recorderlaunchmode", settings.videoRecorderLaunchMode);

                    settings.videoPlayerLaunchMode = settings.getCfgInt("video_playerlaunchmode", settings.videoPlayerLaunchMode);

                    settings.videoDownloadMode = settings.getCfgInt("video_downloadmode", settings.videoDownloadMode);

                    // Payload keys come in pairs, and the second of each pair wins.
                    settings.h264Payload = settings.getCfgInt("video_h264payload", settings.h264Payload);

                    settings.h264Payload = settings.getCfgInt("h264_payload", settings.h264Payload);

                    settings.h265Payload = settings.getCfgInt("h265_payload", settings.h265Payload);

                    settings.h265Payload = settings.getCfgInt("video_h265_payload", settings.h265Payload);

                    settings.h263Payload = settings.getCfgInt("video_h263payload", settings.h263Payload);

                    settings.h263Payload = settings.getCfgInt("h263_payload", settings.h263Payload);

                    settings.vp8Payload = settings.getCfgInt("vp8_payload", settings.vp8Payload);

                    settings.vp8Payload = settings.getCfgInt("video_vp8_payload", settings.vp8Payload);

                    settings.vp9Payload = settings.getCfgInt("vp9_payload", settings.vp9Payload);

                    settings.vp9Payload = settings.getCfgInt("video_vp9_payload", settings.vp9Payload);

                    settings.mpeg4Payload = settings.getCfgInt("video_mpeg4payload", settings.mpeg4Payload);

                    settings.mpeg4Payload = settings.getCfgInt("mpeg4_payload", settings.mpeg4Payload);

                    settings.videoRelay = settings.getCfgInt("video_relay", settings.videoRelay);

                    settings.videoRelayOpenNat = settings.getCfgInt("video_relay_opennat", settings.videoRelayOpenNat);

                    settings.videoSuppressLocalRtp = settings.getCfgInt("video_suppresslocalrtp", settings.videoSuppressLocalRtp);

                    settings.videoQuality = settings.getCfgInt("video_quality", settings.videoQuality);

                    settings.videoExitMethod = settings.getCfgInt("video_exitmethod", settings.videoExitMethod);

                    settings.videoExitUrl = settings.getCfgString("video_exiturl", settings.videoExitUrl).trim();

                    settings.videoMuxer = settings.getCfgString("video_muxer", settings.videoMuxer);

                    settings.videoMlibDirPlay = settings.getCfgString("video_mlibdirplay", settings.videoMlibDirPlay);

                    settings.videoMlibDirRec = settings.getCfgString("video_mlibdirrec", settings.videoMlibDirRec);

                    settings.videoSdpFilePath = settings.getCfgString("video_sdpfilepath", settings.videoSdpFilePath);

                    settings.videoSdpFileName = settings.getCfgString("video_sdpfilename", settings.videoSdpFileName);

                    settings.videoVenc = settings.getCfgString("video_venc", settings.videoVenc);

                    settings.videoCaching = settings.getCfgInt("video_caching", settings.videoCaching);

                    settings.videoFps = settings.getCfgInt("video_fps", settings.videoFps);

                    settings.videoLevel = settings.getCfgString("video_level", settings.videoLevel);

                    settings.videoProfile = settings.getCfgString("video_profile", settings.videoProfile);

                    settings.videoPixelFmt = settings.getCfgString("video_pixelfmt", settings.videoPixelFmt);

                    settings.videoVWidth = settings.getCfgInt("video_vwidth", settings.videoVWidth);

                    settings.videoVHeight = settings.getCfgInt("video_vheight", settings.videoVHeight);

                    settings.videoWidth = settings.getCfgInt("video_width", settings.videoWidth);

                    settings.videoWidth = settings.getCfgInt("video_fwidth", settings.videoWidth); // same as width

                    settings.videoHeight = settings.getCfgInt("video_height", settings.videoHeight);

                    settings.videoHeight = settings.getCfgInt("video_fheight", settings.videoHeight); // same as height

                    settings.videoBitrate = settings.getCfgInt("video_bitrate", settings.videoBitrate);

                    settings.videoJitter = settings.getCfgInt("video_jitter", settings.videoJitter);

                    settings.videoRtpRewrite = settings.getCfgInt("video_rtprewrite", settings.videoRtpRewrite);

                    settings.videoPayloadRewrite = settings.getCfgInt("video_payloadrewrite", settings.videoPayloadRewrite);

                    settings.videoPayloadRewriteRtp = settings.getCfgInt("video_payloadrewrite_rtp", settings.videoPayloadRewriteRtp);

                    settings.videoSeparateJvm = settings.getCfgInt("video_separatejvm", settings.videoSeparateJvm);

                    settings.videoLiveCache = settings.getCfgInt("video_livecache", settings.videoLiveCache);

                    settings.videoNetworkCache = settings.getCfgInt("video_networkcache", settings.videoNetworkCache);

                    settings.videoPreview = settings.getCfgInt("video_preview", settings.videoPreview);

                    settings.mvideLaunchType = settings.getCfgInt("mvidelaunch_type", settings.mvideLaunchType);

                    settings.videoPort = settings.getCfgInt("video_port", settings.videoPort);

                    settings.videoPlayerPort = settings.getCfgInt("video_player_port", settings.videoPlayerPort);

                    settings.videoRecPort = settings.getCfgInt("video_rec_port", settings.videoRecPort);

                    settings.videoScreenPort = settings.getCfgInt("video_screen_port", settings.videoScreenPort);

                    settings.videoCodecUse = settings.getCfgInt("video_codec_use", settings.videoCodecUse);

                    settings.profileLevelId = settings.getCfgString("profilelevelid", settings.profileLevelId);

                    settings.profileLevelId = settings.getCfgString("video_profilelevelid", settings.profileLevelId);

                    settings.videoPacketizationMode = settings.getCfgString("video_packetizationmode", settings.videoPacketizationMode);

                    settings.videoFfConfig = settings.getCfgString("video_ffconfig", settings.videoFfConfig);

                    settings.videoExtraParams = settings.getCfgString("video_extraparams", settings.videoExtraParams);

                    settings.videoSprop = settings.getCfgString("sprop", settings.videoSprop);

                    settings.videoSprop = settings.getCfgString("video_sprop", settings.videoSprop);

                    settings.videoFfConfig = settings.getCfgString("video_ffconfig", settings.videoFfConfig);

                    // On video platform 1, fps 3 or more, or any video level, sets sprop and
                    // ffconfig to d, replacing the values just read.
                    if ((settings.videoFps >= 3) && (settings.videoPlatform == 1) ) {

                        settings.videoSprop = "d";

                        settings.videoFfConfig = "d";

                    }

                    if ((settings.videoLevel.length()>0) && (settings.videoPlatform == 1) ) {

                        settings.videoSprop = "d";

                        settings.videoFfConfig = "d";

                    }

                    settings.videoRecordParams = settings.getCfgString("video_recordparams", settings.videoRecordParams);

                    settings.videoCodecParams = settings.getCfgString("video_codecparams", settings.videoCodecParams);

                    settings.videoIp = settings.getCfgString("video_ip", settings.videoIp);

                    settings.videoPlayerIp = settings.getCfgString("video_player_ip", settings.videoPlayerIp);

                    settings.videoRecIp = settings.getCfgString("video_rec_ip", settings.videoRecIp);

                    settings.videoScreenIp = settings.getCfgString("video_screen_ip", settings.videoScreenIp);

                    settings.videoHtmlPageName = settings.getCfgString("video_htmlpagename", settings.videoHtmlPageName);

                    settings.videoHtmlPageNameRec = settings.getCfgString("video_htmlpagenamerec", settings.videoHtmlPageNameRec);

                    settings.videoHtmlPageMode = settings.getCfgString("video_htmlpagemode", settings.videoHtmlPageMode );

                    settings.videoDevice = settings.getCfgString("video_webcamname", settings.videoDevice);

                    settings.videoDevice = settings.getCfgString("video_device", settings.videoDevice);

                    // A device name is URL-encoded as UTF-8; for example, My Cam becomes My+Cam.
                    if (settings.videoDevice.length()>0) {

                        settings.videoDevice = URLEncoder.encode(settings.videoDevice, "UTF-8");

                    }

                    settings.videoMrl = settings.getCfgString("video_mrl", settings.videoMrl);

                    settings.videoParam1 = settings.getCfgString("video_param1", settings.videoParam1);

                    settings.videoParam2 = settings.getCfgString("video_param2", settings.videoParam2);

                    settings.videoParam3 = settings.getCfgString("video_param3", settings.videoParam3);

                    settings.videoParam4 = settings.getCfgString("video_param4", settings.videoParam4);

                    settings.videoParam5 = settings.getCfgString("video_param5", settings.videoParam5);

                    settings.videoParam6 = settings.getCfgString("video_param6", settings.videoParam6);

                    settings.videoParam7 = settings.getCfgString("video_param7", settings.videoParam7);

                    settings.videoParam8 = settings.getCfgString("video_param8", settings.videoParam8);

                    settings.videoParam9 = settings.getCfgString("video_param9", settings.videoParam9);

                    settings.videoAddParam1 = settings.getCfgString("video_addparam1", settings.videoAddParam1);

                    settings.videoAddParam2 = settings.getCfgString("video_addparam2", settings.videoAddParam2);

                    settings.videoAddParam3 = settings.getCfgString("video_addparam3", settings.videoAddParam3);

                    settings.videoPlayerMrl = settings.getCfgString("video_player_mrl", settings.videoPlayerMrl);

                    settings.videoPlayerParam1 = settings.getCfgString("video_player_param1", settings.videoPlayerParam1);

                    settings.videoPlayerParam2 = settings.getCfgString("video_player_param2", settings.videoPlayerParam2);

                    settings.videoPlayerParam3 = settings.getCfgString("video_player_param3", settings.videoPlayerParam3);

                    settings.videoPlayerParam4 = settings.getCfgString("video_player_param4", settings.videoPlayerParam4);

                    settings.videoPlayerParam5 = settings.getCfgString("video_player_param5", settings.videoPlayerParam5);

                    settings.videoPlayerParam6 = settings.getCfgString("video_player_param6", settings.videoPlayerParam6);

                    settings.videoPlayerParam7 = settings.getCfgString("video_player_param7", settings.videoPlayerParam7);

                    settings.videoPlayerParam8 = settings.getCfgString("video_player_param8", settings.videoPlayerParam8);

                    settings.videoPlayerParam9 = settings.getCfgString("video_player_param9", settings.videoPlayerParam9);

                    settings.videoPlayerAddParam1 = settings.getCfgString("video_player_addparam1", settings.videoPlayerAddParam1);

                    settings.videoPlayerAddParam2 = settings.getCfgString("video_player_addparam2", settings.videoPlayerAddParam2);

                    settings.videoPlayerAddParam3 = settings.getCfgString("video_player_addparam3", settings.videoPlayerAddParam3);

                    settings.videoRecMrl = settings.getCfgString("video_rec_mrl", settings.videoRecMrl);

                    settings.videoRecParam1 = settings.getCfgString("video_rec_param1", settings.videoRecParam1);

                    settings.videoRecParam2 = settings.getCfgString("video_rec_param2", settings.videoRecParam2);

                    settings.videoRecParam3 = settings.getCfgString("video_rec_param3", settings.videoRecParam3);

                    settings.videoRecParam4 = settings.getCfgString("video_rec_param4", settings.videoRecParam4);

                    settings.videoRecParam5 = settings.getCfgString("video_rec_param5", settings.videoRecParam5);

                    settings.videoRecParam6 = settings.getCfgString("video_rec_param6", settings.videoRecParam6);

                    settings.videoRecParam7 = settings.getCfgString("video_rec_param7", settings.videoRecParam7);

                    settings.videoRecParam8 = settings.getCfgString("video_rec_param8", settings.videoRecParam8);

                    settings.videoRecParam9 = settings.getCfgString("video_rec_param9", settings.videoRecParam9);

                    settings.videoRecAddParam1 = settings.getCfgString("video_rec_addparam1", settings.videoRecAddParam1);

                    settings.videoRecAddParam2 = settings.getCfgString("video_rec_addparam2", settings.videoRecAddParam2);

                    settings.videoRecAddParam3 = settings.getCfgString("video_rec_addparam3", settings.videoRecAddParam3);

                    settings.videoScreenMrl = settings.getCfgString("video_screen_mrl", settings.videoScreenMrl);

                    settings.videoScreenParam1 = settings.getCfgString("video_screen_param1", settings.videoScreenParam1);

                    settings.videoScreenParam2 = settings.getCfgString("video_screen_param2", settings.videoScreenParam2);

                    settings.videoScreenParam3 = settings.getCfgString("video_screen_param3", settings.videoScreenParam3);

                    settings.videoScreenParam4 = settings.getCfgString("video_screen_param4", settings.videoScreenParam4);

                    settings.videoScreenParam5 = settings.getCfgString("video_screen_param5", settings.videoScreenParam5);

                    settings.videoScreenParam6 = settings.getCfgString("video_screen_param6", settings.videoScreenParam6);

                    settings.videoScreenParam7 = settings.getCfgString("video_screen_param7", settings.videoScreenParam7);

                    settings.videoScreenParam8 = settings.getCfgString("video_screen_param8", settings.videoScreenParam8);

                    settings.videoScreenParam9 = settings.getCfgString("video_screen_param9", settings.videoScreenParam9);

                    settings.videoScreenAddParam1 = settings.getCfgString("video_screen_addparam1", settings.videoScreenAddParam1);

                    settings.videoScreenAddParam2 = settings.getCfgString("video_screen_addparam2", settings.videoScreenAddParam2);

                    settings.videoScreenAddParam3 = settings.getCfgString("video_screen_addparam3", settings.videoScreenAddParam3);

                }

            }

        } catch( Throwable e ) {

        }


        try {

            // Unsupported video is forced off. Disabled video hides both video buttons. Enabled
            // video shows them, makes videoSendSdp at least 1, and uses 5 and 1 when neither auto
            // accept nor auto send is set.
            if (!PhoneSettings.isVideoSupported()) {
               PhoneSettings.setVideoEnabled(false);
            }

            if (!PhoneSettings.isVideoEnabled()) {

                frame.jButton30.setEnabled(false);

                frame.jButton30.setVisible(false);

                frame.jButton31.setEnabled(false);

                frame.jButton31.setVisible(false);

            } else {

                frame.jButton30.setEnabled(true);

                frame.jButton30.setVisible(true);

                frame.jButton31.setEnabled(true);

                frame.jButton31.setVisible(true);

                if (settings.videoSendSdp<1) {

                    settings.videoSendSdp = 1;

                }

                if ((settings.videoAutoAccept<1)&&(settings.videoAutoSend<1)) {

                    settings.videoAutoAccept = 5;

                    settings.videoAutoSend = 1;

                }

            }

        }catch( Throwable t ) {

        }

    }

    /**
     * Step 6 applies the codec choices and works out the AEC, denoise and AGC levels from the
     * configured types and the performance score. It then adjusts codec priorities by downgrade,
     * license and library state, reloads saved settings when asked, and with a GUI sets the look
     * and feel and the colors. Each group has its own try and most failures are dropped silently;
     * only the codec priority group logs.
     */
    private void applyMediaAndGuiSettings()
    {


        try
        {
            // A non-empty codec or preferred codec is pushed into the frame at once. vcodec and
            // video_codec, and prefvcodec and video_prefcodec, are alias pairs where the second
            // key wins.
            PhoneSettings.codec = settings.getParam("codec", PhoneSettings.codec);
            if (PhoneSettings.codec.length()>0)
                frame.SetCodec(PhoneSettings.codec);

            PhoneSettings.prefCodec = settings.getParam("prefcodec", PhoneSettings.prefCodec);
            if (PhoneSettings.prefCodec.length()>0)
                frame.SetPrefCodec(PhoneSettings.prefCodec);

            PhoneSettings.videoCodec = settings.getParam("vcodec", PhoneSettings.videoCodec);
            PhoneSettings.videoCodec = settings.getParam("video_codec", PhoneSettings.videoCodec);

            if (PhoneSettings.videoCodec.length()>0)
                frame.SetVCodec(PhoneSettings.videoCodec);

            PhoneSettings.prefVideoCodec = settings.getParam("prefvcodec", PhoneSettings.prefVideoCodec);
            PhoneSettings.prefVideoCodec = settings.getParam("video_prefcodec", PhoneSettings.prefVideoCodec);

            if (PhoneSettings.prefVideoCodec.length()>0)
                frame.SetPrefVCodec(PhoneSettings.prefVideoCodec);

            // codecInitState 0 moves to 2; other states stay.
            if (settings.codecInitState==0)
                settings.codecInitState = 2;

        } catch (Throwable t) {}


        try
        {
            // plc_orig -1 (absent) keeps plc, 0 turns it off, and any positive value turns it on.
            settings.plcOrig = settings.getParamInt("plc_orig", -1);
            if (settings.plcOrig>=0)
            {
                if (settings.plcOrig<1)
                    settings.plc = false;
                else
                    settings.plc = true;
            }
            // plcDefault records the plc value after plc_orig was applied.
            settings.plcDefault = settings.plc;

            settings.denoiseOrig = settings.getParamInt("denoise_orig", settings.denoiseOrig);
            settings.agcOrig = settings.getParamInt("agc_orig", settings.agcOrig);
            settings.doAecCalculated = settings.getParamInt("doaeccalculated", settings.doAecCalculated);
            // aec_orig is read raw, and aectype then overrides it.
            settings.aecOrig = settings.getParamRaw("aec_orig");
            settings.aecOrig = settings.getParam("aectype", settings.aecOrig);

            // hardwareMedia 1 keeps the engine denoise and AGC levels below from being set.
            settings.hardwareMedia = settings.getParamInt("hardwaremedia", settings.hardwareMedia);



            if (settings.aecOrig.length()>0)
            {
                // comma separated list of aec types, by number or by name
                String tmpaecorig = ","+settings.aecOrig+",";
                frame.PutToDebugLog(5, "EVENT, selected aec is ("+PhoneSettings.intToString(settings.aec)+") "+tmpaecorig);


                // Each token sets a flag: -1 or auto for default, 0 or none for off, 1 or
                // software, 2 or hardware, 3 or fast, 4 or volume. The comma padding makes each
                // check match a whole token; for example, 12 does not match ,1,.
                boolean def = false;
                boolean disbl = false;
                boolean ixl = false;
                boolean pro = false;
                boolean fast = false;
                boolean vol = false;


                if (tmpaecorig.length()<3)
                    def = true;

                if (tmpaecorig.indexOf(",-1,")>=0)
                    def = true;

                if (tmpaecorig.indexOf(",auto,")>=0)
                    def = true;

                if (tmpaecorig.indexOf(",0,")>=0)
                    disbl = true;

                if (tmpaecorig.indexOf(",none,")>=0)
                    disbl = true;

                if (tmpaecorig.indexOf(",1,")>=0)
                    ixl = true;

                if (tmpaecorig.indexOf(",software,")>=0)
                    ixl = true;

                if (tmpaecorig.indexOf(",2,")>=0)
                    pro = true;

                if (tmpaecorig.indexOf(",hardware,")>=0)
                    pro = true;

                if (tmpaecorig.indexOf(",3,")>=0)
                    fast = true;

                if (tmpaecorig.indexOf(",fast,")>=0)
                    fast = true;

                if (tmpaecorig.indexOf(",4,")>=0)
                    vol = true;

                if (tmpaecorig.indexOf(",volume,")>=0)
                    vol = true;


                // No known token means default. Default clears every other flag, and off is
                // dropped when any other flag is set.
                if (!def && !disbl && !ixl && !pro && !fast && !vol)
                    def = true;

                if (def)
                {
                    disbl = false;
                    ixl = false;
                    pro = false;
                    fast = false;
                    vol = false;
                }

                if (disbl && (def || ixl || pro || fast || vol))
                    disbl = false;

                frame.PutToDebugLog(5, "EVENT, aeccfg aec dis 1");

                // aec and its level start at 0. Off keeps 0, software gives level 2 and default
                // gives level 1. A list with only hardware, fast or volume leaves the level at 0.
                settings.aec=0;
                settings.aecOrigLevel=0;

                if (disbl)
                {
                    settings.aecOrigLevel=0;
                    settings.aec=0;
                    frame.PutToDebugLog(5, "EVENT, aeccfg aec dis 2");
                }
                else if (ixl)
                {
                    settings.aecOrigLevel=2;
                    settings.aec=2;
                }
                else if (def)
                {
                    settings.aecOrigLevel=1;
                    settings.aec=1;
                }



                // Off clears fast, native and volume AEC. Otherwise fast sets aecFast 2, or
                // failing that, hardware sets aecNative 2; volume sets aecVol 2 on its own.
                if (disbl)
                {
                    settings.aecFast=0;
                    settings.aecNative=0;
                    settings.aecVol=0;
                }
                else if (fast)
                    settings.aecFast=2;
                else if (pro)
                    settings.aecNative=2;

                if (vol)
                    settings.aecVol=2;



                // pick the effective aec from the configured level, bias and performance score
                if (settings.aecOrigLevel<1)
                {
                    // Order: level 0 gives off and level 2 gives on. Then bias 0 or more with flag
                    // 1 gives off and bias 0 or less with flag 2 gives on, followed by bias ±18,
                    // the flag, bias ±9, and lastly a score above 1150 when the agc and denoise
                    // origins are at most 1, else above 850. For example, auto, bias 0, flag 0,
                    // both origins 1 and score 1200 give aec 1.
                    settings.aec=0;
                    frame.PutToDebugLog(5, "EVENT, aeccfg aec dis 3");
                }
                else if (settings.aecOrigLevel>1)
                    settings.aec=1;
                else if (settings.aecBias>=0 && settings.doAecCalculated==1)
                {
                    settings.aec=0;
                    frame.PutToDebugLog(5, "EVENT, aeccfg aec dis 4");
                }
                else if (settings.aecBias<=0 && settings.doAecCalculated==2)
                    settings.aec=1;
                else if (settings.aecBias<=-18)
                    settings.aec=1;
                else if (settings.aecBias>=18)
                {
                    settings.aec=0;
                    frame.PutToDebugLog(5, "EVENT, aeccfg aec dis 5");
                }
                else if (settings.doAecCalculated==1)
                {
                    settings.aec=0;
                    frame.PutToDebugLog(5, "EVENT, aeccfg aec dis 6");
                }
                else if (settings.doAecCalculated==2)
                    settings.aec=1;
                else if (settings.aecBias<=-9)
                    settings.aec=1;
                else if (settings.aecBias>=9)
                {
                    settings.aec=0;
                    frame.PutToDebugLog(5, "EVENT, aeccfg aec dis 7");
                }
                else if (settings.agcOrig<=1 && settings.denoiseOrig<=1)
                {
                    if (settings.performanceScore()>1150)
                        settings.aec=1;
                    else
                    {
                        settings.aec=0;
                        frame.PutToDebugLog(5, "EVENT, aeccfg aec dis 9");
                    }
                }
                else if (settings.performanceScore()>850)
                    settings.aec=1;
                else
                {
                    settings.aec=0;
                    frame.PutToDebugLog(5, "EVENT, aeccfg aec dis 8");
                }


                // Only for the default type: aecFast 1 becomes 0 when aec is 1 and the score is
                // below 1000; otherwise a score above 750 gives 2 and anything else 0. aecNative 1
                // becomes 2 above 550, else 0.
                if (def)
                {
                    if (settings.aecFast==1)
                    {
                        if (settings.aec==1 && settings.performanceScore()<1000)
                            settings.aecFast = 0;
                        else if (settings.aec>1 && settings.performanceScore()<750)
                            settings.aecFast = 0;
                        else if (settings.performanceScore()>750)
                            settings.aecFast=2;
                        else
                            settings.aecFast=0;
                    }
                    if (settings.aecNative==1)
                    {
                        if (settings.performanceScore()>550)
                            settings.aecNative = 2;
                        else
                            settings.aecNative = 0;
                    }
                }
            }






            // When denoise_orig is given: 0 or below turns denoise off, 3 and up gives level 2 and
            // 2 gives level 1, each also setting engineDenoise unless hardwareMedia is 1. 1 picks
            // by score: with aec or agc 2 and up, above 1450 gives 2 and above 1250 gives 1;
            // otherwise the cut-offs are 1600 and 1350. For example, 1 with aec on and score 1300
            // gives 1.
            if (settings.getParam("denoise_orig", "").length()>0)
            {
                if (settings.denoiseOrig<1)
                {
                    settings.denoise = 0;
                    settings.engineDenoise = 0;
                }
                else if (settings.denoiseOrig>2)
                {
                    settings.denoise = 2;
                    if (settings.hardwareMedia!=1)
                        settings.engineDenoise = 2;
                }
                else if (settings.denoiseOrig>1)
                {
                    settings.denoise = 1;
                    if (settings.hardwareMedia!=1)
                        settings.engineDenoise = 1;
                }
                else
                {
                    if (settings.aec>0 || settings.agcOrig>1 || settings.agcOrig>1)
                    {
                        if (settings.performanceScore()>1450)
                            settings.denoise = 2;
                        else if (settings.performanceScore()>1250)
                            settings.denoise = 1;
                        else
                            settings.denoise=0;
                    }
                    else
                    {
                        if (settings.performanceScore()>1600)
                            settings.denoise = 2;
                        else if (settings.performanceScore()>1350)
                            settings.denoise = 1;
                        else
                            settings.denoise=0;
                    }
                }
            }

            // agc_orig given follows the same pattern as denoise: 0 turns it off, 3 and up gives
            // level 2 and 2 gives level 1, with engineAgc set unless hardwareMedia is 1; 1 picks
            // by score.
            if (settings.getParam("agc_orig", "").length()>0)
            {
                if (settings.agcOrig<1)
                {
                    settings.engineAgc = 0;
                    settings.agc = 0;
                }
                else if (settings.agcOrig>2)
                {
                    if (settings.hardwareMedia!=1)
                        settings.engineAgc = 2;
                    settings.agc = 2;
                }
                else if (settings.agcOrig>1)
                {
                    if (settings.hardwareMedia!=1)
                        settings.engineAgc = 1;
                    settings.agc = 1;
                }
                else
                {
                        // With aec on, a score above 1550 (1400 with denoise 2) gives agc 2 and a score
                        // above 1100 gives agc 1. Without aec, the cut-offs are 1550 and 1300.
                        if (settings.aec>0)
                        {
                            if (settings.denoise>1 && settings.performanceScore()>1400)
                                settings.agc = 2;
                            else if (settings.performanceScore()>1550)
                                settings.agc = 2;
                            else if (settings.performanceScore()>1100)
                                settings.agc = 1;
                            else
                                settings.agc=0;
                        }
                        else
                        {
                            if (settings.performanceScore()>1550)
                                settings.agc = 2;
                            else if (settings.performanceScore()>1300)
                                settings.agc = 1;
                            else
                                settings.agc=0;
                        }

                }
            }




            frame.PutToDebugLog(5, "EVENT, autovalues aec: "+PhoneSettings.intToString(settings.aec)
                                    +", aecfast: "+PhoneSettings.intToString(settings.aecFast)
                                    +", aecvol: "+PhoneSettings.intToString(settings.aecVol)
                                    +", aecnative: "+PhoneSettings.intToString(settings.aecNative)
                                    +", aecorig: "+PhoneSettings.intToString(settings.aecOrigLevel)
                                    +", agc: "+PhoneSettings.intToString(settings.agc)
                                    +", denoise: "+PhoneSettings.intToString(settings.denoise)
                                    +", plc: "+PhoneSettings.boolToString(settings.plc)
                                    );

        } catch (Throwable t) {}




        try
        {

            // When codec downgrade applies, the wide, tier and shared library priorities and their
            // saved copies are capped at 1. It applies when downgrade is positive (or negative
            // with the default on), some codec has priority above 1, downgrade is allowed and its
            // level is positive.
            if ((settings.codecDowngrade>0 || (settings.codecDowngrade<0 && PhoneSettings.codecDowngradeDefault))
                        && (settings.premiumCodecPriority>1
                        || settings.secondaryFallbackPriority>1
                        || settings.fallbackPriority>1
                        || settings.g729Priority>1 || settings.basicCodecPriority>1
                        || settings.basicAltCodecPriority>1 || settings.nativeCodecPriority>1)
                        && settings.downgradeAllowed() && settings.downgradeLevel>0)
            {
                if (settings.wideCodecPriority>1)settings.wideCodecPriority = 1;
                if (settings.wideAltCodecPriority>1)settings.wideAltCodecPriority = 1;
                if (settings.wideCodecPrioritySaved>1)settings.wideCodecPrioritySaved = 1;
                if (settings.wideAltCodecPrioritySaved>1)settings.wideAltCodecPrioritySaved = 1;

                if (settings.tierCodecPriority>1) settings.tierCodecPriority = 1;
                if (settings.tierAltCodecPriority>1) settings.tierAltCodecPriority = 1;
                if (settings.tierExtraCodecPriority>1) settings.tierExtraCodecPriority = 1;
                if (settings.tierCodecPrioritySaved>1) settings.tierCodecPrioritySaved = 1;

                if (settings.tierAltCodecPrioritySaved>1) settings.tierAltCodecPrioritySaved = 1;
                if (settings.tierExtraCodecPrioritySaved>1) settings.tierExtraCodecPrioritySaved = 1;
                if (settings.sharedLibCodecPriority>1) settings.sharedLibCodecPriority = 1;
                if (settings.sharedLibAltCodecPriority>1) settings.sharedLibAltCodecPriority = 1;
            }



            // Without audio processing support, AEC, denoise, secondary AEC and AGC are all
            // cleared.
            if (!settings.audioProcessingSupported())
            {
                frame.PutToDebugLog(5, "EVENT, aeccfg aec dis 10");
                settings.aec=0;
                settings.denoise=0;
                settings.aecSecondary=0;
                settings.agc=0;
            }


            // outside the trusted domain the codecs and features follow the license level
            if (frame.serverdomainandport.indexOf(settings.trustedDomain)<0)
            {
                // Each priority is zeroed below its license level: G.729 below 30, wide and
                // premium below 40, basic and native at 20 or less, and the tier ones below 40
                // unless the sub level is 2 or more. applyLicense runs between these cuts.
                if (PhoneSettings.licenseLevel<30)
                    settings.g729Priority = 0;
                if (PhoneSettings.licenseLevel<40)
                    settings.wideCodecPriority = 0;
                if (PhoneSettings.licenseLevel<40)
                    settings.wideAltCodecPriority = 0;
                if (PhoneSettings.licenseLevel<=20)
                    settings.basicCodecPriority = 0;
                if (PhoneSettings.licenseLevel<40 && PhoneSettings.licenseSubLevel<2)
                    settings.tierCodecPriority = 0;
                if (PhoneSettings.licenseLevel<40 && PhoneSettings.licenseSubLevel<2)
                    settings.tierAltCodecPriority = 0;
                if (PhoneSettings.licenseLevel<40 && PhoneSettings.licenseSubLevel<2)
                    settings.tierExtraCodecPriority = 0;
                if (PhoneSettings.licenseLevel<=20 && PhoneSettings.licenseSubLevel<2)
                    settings.basicAltCodecPriority = 0;
                settings.applyLicense();
                if (PhoneSettings.licenseLevel<=20)
                    settings.nativeCodecPriority = 0;
                if (PhoneSettings.licenseLevel<40)
                    settings.licensedFeature = false;
                if (PhoneSettings.licenseLevel<40)
                    settings.premiumCodecPriority = 0;
                // Premium codecs also need level 50 unless the platform type, build variant, brand
                // name or a license exemption allows them.
                if (PhoneSettings.licenseLevel<50 && settings.premiumCodecPriority>0
                && PhoneSettings.platformType!=3
                && PhoneSettings.buildVariant!=4
                    && (!PhoneSettings.brandName.equalsIgnoreCase("mizudroid"))
                    && (!PhoneSettings.brandName.equalsIgnoreCase("mizuphone"))
                    && !settings.isLicenseExempt())
                    settings.premiumCodecPriority = 0;
                if (PhoneSettings.licenseLevel<=20)
                    settings.basicTierFeature = 0;
                if (PhoneSettings.extraLicense<1)
                    settings.extraFeatureEnabled = false;
            }






            // The saved copies take the priorities after the license cuts.
            settings.basicCodecPrioritySaved = settings.basicCodecPriority;
            settings.wideCodecPrioritySaved = settings.wideCodecPriority;
            settings.wideAltCodecPrioritySaved = settings.wideAltCodecPriority;
            settings.basicAltCodecPrioritySaved=settings.basicAltCodecPriority;

            settings.tierCodecPrioritySaved = settings.tierCodecPriority;
            settings.tierAltCodecPrioritySaved = settings.tierAltCodecPriority;
            settings.tierExtraCodecPrioritySaved = settings.tierExtraCodecPriority;



            // A codec library that failed to load zeroes the priorities of its codecs.
            if (settings.g729LibState==PhoneSettings.libLoadFailed)
            {
                frame.PutToDebugLog(3, "WARNING,disabling codec g729 because cannot load");
                settings.g729Priority = 0;
            }
            if (settings.nativeCodecLibState==PhoneSettings.libLoadFailed)
                settings.nativeCodecPriority=0;
            if (settings.sharedLibState==PhoneSettings.libLoadFailed)
            {
                settings.sharedLibCodecPriority = 0;
                settings.sharedLibAltCodecPriority = 0;
            }

            // no codec left with high priority: fall back to the default ones
            if (settings.premiumCodecPriority<2 && settings.secondaryFallbackPriority<2 && settings.fallbackPriority<2
                && settings.g729Priority<2 && settings.basicCodecPriority<2 && settings.nativeCodecPriority<2
                 && settings.wideCodecPriority<2 && settings.wideAltCodecPriority<2 && settings.basicAltCodecPriority<2
                 && settings.tierCodecPriority<2 && settings.tierAltCodecPriority<2 && settings.tierExtraCodecPriority<2
                 && settings.sharedLibCodecPriority<2 && settings.sharedLibAltCodecPriority<2
                    )
            {
                // When no priority reached 2, fallbackPriority becomes 2 and the secondary
                // fallback becomes at least 1.
                settings.fallbackPriority = 2;
                if (settings.secondaryFallbackPriority<1)
                    settings.secondaryFallbackPriority = 1;
            }

        } catch (Throwable t)
        {
            settings.logException(3, "init 0002", t);
        }


        // With loadSavedSettings the frame's saved settings are reloaded after the codec work.
        if (settings.loadSavedSettings)
            frame.LoadSettings();



        if (PhoneSettings.guiEnabled)
        {
            try
            {
                // Look and feel names map to fixed class names; nimbus is looked up among the
                // installed ones, and platform and system both pick the system one. An unknown
                // name, or a class that fails to load, is ignored.
                String lookandfeel = settings.getParam("lookandfeel", "").trim();

                if (lookandfeel.length()>0)
                {
                    if (lookandfeel.equalsIgnoreCase("motif"))
                    {
                        UIManager.setLookAndFeel("com.sun.java.swing.plaf.motif.MotifLookAndFeel");
                    }
                    else if (lookandfeel.equalsIgnoreCase("nimbus"))
                    {
                        for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                            if ("Nimbus".equals(info.getName())) {
                                UIManager.setLookAndFeel(info.getClassName());
                                break;
                            }
                        }
                    }
                    else if (lookandfeel.equalsIgnoreCase("metal"))
                    {
                        UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
                    }
                    else if (lookandfeel.equalsIgnoreCase("windows"))
                    {
                        UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
                    }
                    else if (lookandfeel.equalsIgnoreCase("mac"))
                    {
                        UIManager.setLookAndFeel("javax.swing.plaf.mac.MacLookAndFeel");
                    }
                    else if (lookandfeel.equalsIgnoreCase("platform"))
                    {
                        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                    }
                    else if (lookandfeel.equalsIgnoreCase("system"))
                    {
                        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                    }
                }
            }
            catch (Throwable t) {}

            String col_bg_str = "";
            String col_fg_str = "";
            String col_label_bg_str = "";
            String col_label_fg_str = "";
            String col_edit_bg_str = "";
            String col_edit_fg_str = "";
            String col_buton_bg_str = "";
            String col_buton_fg_str = "";
            String col_dial_bg_str = "";
            String col_dial_fg_str = "";
            String col_other_bg_str = "";
            String col_other_fg_str = "";

            try
            {
                // color_background is stored on the frame even when it is empty.
                col_bg_str = settings.getParam("color_background", "");
                frame.color_background=col_bg_str;
                // A black background switches the default text color to white for label5. Every
                // color is parsed with the widget's current color as fallback.
                if (col_bg_str!=null)
                {
                    if (col_bg_str.toLowerCase(PhoneSettings.locale).equalsIgnoreCase("black"))
                    {
                        frame.deftextcolor = Color.white;
                        frame.label5.setForeground(frame.deftextcolor);
                    }
                }
                if (col_bg_str.length()>0)
                {
                    frame.setBackground(settings.parseColor(col_bg_str, frame.getBackground()));
                }
            }
            catch (Throwable t) {}

            try
            {
                col_fg_str = settings.getParam("color_foreground", "");
                if (col_fg_str.length()>0)
                {
                    frame.setForeground(settings.parseColor(col_fg_str, frame.getForeground()));
                }
            }
            catch (Throwable t) {}

            try
            {
                col_label_bg_str = settings.getParam("color_label_background", "");
                frame.color_label_background = col_label_bg_str;
                if (col_label_bg_str.length()>0)
                {
                    // Each widget gets parseColor with its own current color as fallback, so an
                    // unparsable value keeps its look.
                    frame.label1.setBackground(settings.parseColor(col_label_bg_str, frame.label1.getBackground()));
                    frame.label2.setBackground(settings.parseColor(col_label_bg_str, frame.label2.getBackground()));
                    frame.label3.setBackground(settings.parseColor(col_label_bg_str, frame.label3.getBackground()));
                    frame.label4.setBackground(settings.parseColor(col_label_bg_str, frame.label4.getBackground()));
                    frame.label5.setBackground(settings.parseColor(col_label_bg_str, frame.label5.getBackground()));
                    frame.label7.setBackground(settings.parseColor(col_label_bg_str, frame.label7.getBackground()));
                    frame.jLabel2.setBackground(settings.parseColor(col_label_bg_str, frame.jLabel2.getBackground()));
                    frame.jLabel3.setBackground(settings.parseColor(col_label_bg_str, frame.jLabel3.getBackground()));
                    frame.label7.setBackground(settings.parseColor(col_label_bg_str, frame.label7.getBackground()));
                }
            }
            catch (Throwable t) {}

            try
            {
                col_label_fg_str = settings.getParam("color_label_foreground", "");
                frame.color_label_foreground = col_label_fg_str;
                if (col_label_fg_str.length()>0)
                {
                    frame.label1.setForeground(settings.parseColor(col_label_fg_str, frame.label1.getForeground()));
                    frame.label2.setForeground(settings.parseColor(col_label_fg_str, frame.label2.getForeground()));
                    frame.label3.setForeground(settings.parseColor(col_label_fg_str, frame.label3.getForeground()));
                    frame.label4.setForeground(settings.parseColor(col_label_fg_str, frame.label4.getForeground()));
                    frame.label5.setForeground(settings.parseColor(col_label_fg_str, frame.label5.getForeground()));
                    frame.label7.setForeground(settings.parseColor(col_label_fg_str, frame.label7.getForeground()));
                    frame.jLabel2.setForeground(settings.parseColor(col_label_fg_str, frame.jLabel2.getForeground()));
                    frame.jLabel3.setForeground(settings.parseColor(col_label_fg_str, frame.jLabel3.getForeground()));
                    frame.label7.setForeground(settings.parseColor(col_label_fg_str, frame.label7.getForeground()));
                }
            }
            catch (Throwable t) {}

            try
            {
                col_edit_bg_str = settings.getParam("color_edit_background", "");
                frame.color_edit_background = col_edit_bg_str;
                if (col_edit_bg_str.length()>0)
                {
                    frame.field_username.setBackground(settings.parseColor(col_edit_bg_str, frame.field_username.getBackground()));
                    frame.field_server.setBackground(settings.parseColor(col_edit_bg_str, frame.field_server.getBackground()));
                    frame.field_password.setBackground(settings.parseColor(col_edit_bg_str, frame.field_password.getBackground()));
                    frame.field_callto.setBackground(settings.parseColor(col_edit_bg_str, frame.field_callto.getBackground()));
                }
            }
            catch (Throwable t) {}

            try
            {
                col_edit_fg_str = settings.getParam("color_edit_foreground", "");
                frame.color_edit_foreground = col_edit_fg_str;
                if (col_edit_fg_str.length()>0)
                {
                    frame.field_username.setForeground(settings.parseColor(col_edit_fg_str, frame.field_username.getForeground()));
                    frame.field_server.setForeground(settings.parseColor(col_edit_fg_str, frame.field_server.getForeground()));
                    frame.field_password.setForeground(settings.parseColor(col_edit_fg_str, frame.field_password.getForeground()));
                    frame.field_callto.setForeground(settings.parseColor(col_edit_fg_str, frame.field_callto.getForeground()));
                }
            }
            catch (Throwable t) {}


            try
            {
                col_buton_bg_str = settings.getParam("color_buton_background", "");
                frame.color_buton_background = col_buton_bg_str;
                if (col_buton_bg_str.length()>0)
                {
                    frame.jButton14.setBackground(settings.parseColor(col_buton_bg_str, frame.jButton14.getBackground()));
                    frame.jButton15.setBackground(settings.parseColor(col_buton_bg_str, frame.jButton15.getBackground()));
                    frame.jButton16.setBackground(settings.parseColor(col_buton_bg_str, frame.jButton16.getBackground()));
                    frame.jButton23.setBackground(settings.parseColor(col_buton_bg_str, frame.jButton23.getBackground()));
                    frame.button1.setBackground(settings.parseColor(col_buton_bg_str, frame.button1.getBackground()));
                    frame.jButton20.setBackground(settings.parseColor(col_buton_bg_str, frame.jButton20.getBackground()));
                    frame.jButton21.setBackground(settings.parseColor(col_buton_bg_str, frame.jButton21.getBackground()));
                    frame.jButton22.setBackground(settings.parseColor(col_buton_bg_str, frame.jButton22.getBackground()));
                    frame.jButton24.setBackground(settings.parseColor(col_buton_bg_str, frame.jButton24.getBackground()));
                    frame.jButton13.setBackground(settings.parseColor(col_buton_bg_str, frame.jButton13.getBackground()));
                    frame.button2.setBackground(settings.parseColor(col_buton_bg_str, frame.button2.getBackground()));
                    frame.jButton18.setBackground(settings.parseColor(col_buton_bg_str, frame.jButton18.getBackground()));
                    frame.jButton25.setBackground(settings.parseColor(col_buton_bg_str, frame.jButton25.getBackground()));
                    frame.jButton17.setBackground(settings.parseColor(col_buton_bg_str, frame.jButton17.getBackground()));
                    frame.jButton19.setBackground(settings.parseColor(col_buton_bg_str, frame.jButton19.getBackground()));
                }
            }
            catch (Throwable t) {}

            try
            {
                col_buton_fg_str = settings.getParam("color_buton_foreground", "");
                frame.color_buton_foreground = col_buton_fg_str;
                if (col_buton_fg_str.length()>0)
                {
                    frame.jButton14.setForeground(settings.parseColor(col_buton_fg_str, frame.jButton14.getForeground()));
                    frame.jButton15.setForeground(settings.parseColor(col_buton_fg_str, frame.jButton15.getForeground()));
                    frame.jButton16.setForeground(settings.parseColor(col_buton_fg_str, frame.jButton16.getForeground()));
                    frame.jButton23.setForeground(settings.parseColor(col_buton_fg_str, frame.jButton23.getForeground()));
                    frame.button1.setForeground(settings.parseColor(col_buton_fg_str, frame.button1.getForeground()));
                    frame.jButton20.setForeground(settings.parseColor(col_buton_fg_str, frame.jButton20.getForeground()));
                    frame.jButton21.setForeground(settings.parseColor(col_buton_fg_str, frame.jButton21.getForeground()));
                    frame.jButton22.setForeground(settings.parseColor(col_buton_fg_str, frame.jButton22.getForeground()));
                    frame.jButton24.setForeground(settings.parseColor(col_buton_fg_str, frame.jButton24.getForeground()));
                    frame.jButton13.setForeground(settings.parseColor(col_buton_fg_str, frame.jButton13.getForeground()));
                    frame.button2.setForeground(settings.parseColor(col_buton_fg_str, frame.button2.getForeground()));
                    frame.jButton18.setForeground(settings.parseColor(col_buton_fg_str, frame.jButton18.getForeground()));
                    frame.jButton25.setForeground(settings.parseColor(col_buton_fg_str, frame.jButton25.getForeground()));
                    frame.jButton17.setForeground(settings.parseColor(col_buton_fg_str, frame.jButton17.getForeground()));
                    frame.jButton19.setForeground(settings.parseColor(col_buton_fg_str, frame.jButton19.getForeground()));
                }
            }
            catch (Throwable t) {}

            try
            {
                col_dial_bg_str = settings.getParam("color_buton_dial_background", "");
                if (col_dial_bg_str.length()>0)
                {
                    frame.jButton1.setBackground(settings.parseColor(col_dial_bg_str, frame.jButton1.getBackground()));
                    frame.jButton2.setBackground(settings.parseColor(col_dial_bg_str, frame.jButton2.getBackground()));
                    frame.jButton3.setBackground(settings.parseColor(col_dial_bg_str, frame.jButton3.getBackground()));
                    frame.jButton4.setBackground(settings.parseColor(col_dial_bg_str, frame.jButton4.getBackground()));
                    frame.jButton5.setBackground(settings.parseColor(col_dial_bg_str, frame.jButton5.getBackground()));
                    frame.jButton6.setBackground(settings.parseColor(col_dial_bg_str, frame.jButton6.getBackground()));
                    frame.jButton7.setBackground(settings.parseColor(col_dial_bg_str, frame.jButton7.getBackground()));
                    frame.jButton8.setBackground(settings.parseColor(col_dial_bg_str, frame.jButton8.getBackground()));
                    frame.jButton9.setBackground(settings.parseColor(col_dial_bg_str, frame.jButton9.getBackground()));
                    frame.jButton10.setBackground(settings.parseColor(col_dial_bg_str, frame.jButton10.getBackground()));
                    frame.jButton11.setBackground(settings.parseColor(col_dial_bg_str, frame.jButton11.getBackground()));
                    frame.jButton12.setBackground(settings.parseColor(col_dial_bg_str, frame.jButton12.getBackground()));
                    frame.jButton1.setBackground(settings.parseColor(col_dial_bg_str, frame.jButton1.getBackground()));
                    frame.jButton1.setBackground(settings.parseColor(col_dial_bg_str, frame.jButton1.getBackground()));
                    frame.jButton1.setBackground(settings.parseColor(col_dial_bg_str, frame.jButton1.getBackground()));
                }
            }
            catch (Throwable t) {}

            try
            {
                col_dial_fg_str = settings.getParam("color_buton_dial_foreground", "");
                if (col_dial_fg_str.length()>0)
                {
                    frame.jButton1.setForeground(settings.parseColor(col_dial_fg_str, frame.jButton1.getForeground()));
                    frame.jButton2.setForeground(settings.parseColor(col_dial_fg_str, frame.jButton2.getForeground()));
                    frame.jButton3.setForeground(settings.parseColor(col_dial_fg_str, frame.jButton3.getForeground()));
                    frame.jButton4.setForeground(settings.parseColor(col_dial_fg_str, frame.jButton4.getForeground()));
                    frame.jButton5.setForeground(settings.parseColor(col_dial_fg_str, frame.jButton5.getForeground()));
                    frame.jButton6.setForeground(settings.parseColor(col_dial_fg_str, frame.jButton6.getForeground()));
                    frame.jButton7.setForeground(settings.parseColor(col_dial_fg_str, frame.jButton7.getForeground()));
                    frame.jButton8.setForeground(settings.parseColor(col_dial_fg_str, frame.jButton8.getForeground()));
                    frame.jButton9.setForeground(settings.parseColor(col_dial_fg_str, frame.jButton9.getForeground()));
                    frame.jButton10.setForeground(settings.parseColor(col_dial_fg_str, frame.jButton10.getForeground()));
                    frame.jButton11.setForeground(settings.parseColor(col_dial_fg_str, frame.jButton11.getForeground()));
                    frame.jButton12.setForeground(settings.parseColor(col_dial_fg_str, frame.jButton12.getForeground()));
                    frame.jButton1.setForeground(settings.parseColor(col_dial_fg_str, frame.jButton1.getForeground()));
                    frame.jButton1.setForeground(settings.parseColor(col_dial_fg_str, frame.jButton1.getForeground()));
                    frame.jButton1.setForeground(settings.parseColor(col_dial_fg_str, frame.jButton1.getForeground()));
                }
            }
            catch (Throwable t) {}

            try
            {
                col_other_bg_str = settings.getParam("color_other_background", "");
                if (col_other_bg_str.length()>0)
                {
                    frame.jCheckBox1.setBackground(settings.parseColor(col_other_bg_str, frame.jCheckBox1.getBackground()));
                    frame.jSlider1.setBackground(settings.parseColor(col_other_bg_str, frame.jSlider1.getBackground()));
                    frame.jSlider2.setBackground(settings.parseColor(col_other_bg_str, frame.jSlider2.getBackground()));
                    frame.jSlider3.setBackground(settings.parseColor(col_other_bg_str, frame.jSlider3.getBackground()));
                    frame.jSlider4.setBackground(settings.parseColor(col_other_bg_str, frame.jSlider4.getBackground()));
                }
            }
            catch (Throwable t) {}

            try
            {
                col_other_fg_str = settings.getParam("color_other_foreground", "");
                frame.color_other_foreground = col_other_fg_str;
                if (col_other_fg_str.length()>0)
                {
                    frame.jCheckBox1.setForeground(settings.parseColor(col_other_fg_str, frame.jCheckBox1.getForeground()));
                    frame.jSlider1.setForeground(settings.parseColor(col_other_fg_str, frame.jSlider1.getForeground()));
                    frame.jSlider2.setForeground(settings.parseColor(col_other_fg_str, frame.jSlider2.getForeground()));
                    frame.jSlider3.setForeground(settings.parseColor(col_other_fg_str, frame.jSlider3.getForeground()));
                    frame.jSlider4.setForeground(settings.parseColor(col_other_fg_str, frame.jSlider4.getForeground()));
                }
            }
            catch (Throwable t) {}

            try
            {
                if (PhoneSettings.useSettingsButton())
                {
                    frame.jButton23.setText("Settings");
                    frame.jButton23.setToolTipText("Select audio and video device");
                }
                // parseColor gets Color.yellow as fallback. A result other than that exact object
                // turns status colors off and paints label5 and jLabel1xx with it.
                Color statusColor = settings.parseColor(settings.getParam("color_status", ""), Color.yellow);
                if (statusColor != Color.yellow)
                {
                    frame.usestatuscolors = false;
                    frame.label5.setForeground(statusColor);
                    frame.jLabel1xx.setForeground(statusColor);
                }
            }
            catch (Throwable t) {}
        }

    }

    /**
     * Applies configuration to the QuariVia frame once its settings are loaded.
     * Pushes the loaded parameters into the settings and the frame, then starts the main timer.
     * Each group sits in its own try block, so a failure skips only that group and is silently
     * dropped, except the chat block, which has no guard.
     */
    private void applySettings() {
        // apply SIP identity and password settings
        try {
            // The app URL and the SIP identity headers are read with their current values as
            // defaults.
            PhoneSettings.appUrl = settings.getParameter("wphoneappurl", PhoneSettings.appUrl);
            settings.realm = settings.getParameter("realm", settings.realm);
            settings.privacy = settings.getParameter("privacy", settings.privacy);
            settings.pReferredIdentity = settings.getParameter("p_referred_identity", settings.pReferredIdentity);
            settings.pAssertedIdentity = settings.getParameter("p_asserted_identity", settings.pAssertedIdentity);
            settings.remotePartyId = settings.getParameter("remote_party_id", settings.remotePartyId);

            // md5 holds a precomputed hash, and the template MD5AUTH counts as empty. With a hash,
            // the password field is cleared instead of being filled.
            settings.md5 = settings.readParameter("md5");
            if (settings.md5.equalsIgnoreCase("MD5AUTH"))
                settings.md5 = "";
            // webphonetojs defaults to its own key name.
            settings.quariviaToJs = settings.getParameter("webphonetojs", "webphonetojs");
            if (settings.md5.length() > 0)
                frame.SetFieldPwd(""); // first clear the password field
            else {
                // Password: password is read and then f83bgg63sp, so the last one present wins.
                // The template pair PASSWORD/USERNAME gives empty, passwordEncoding above 0
                // decodes the value, and an empty result keeps the field.
                String spwd = settings.getParameter("password", settings.password);
                spwd = settings.getParameter("f83bgg63sp", spwd).trim();
                // ignore the template placeholder values
                if (spwd != null && spwd.equals("PASSWORD") && settings.readParameter("username").equals("USERNAME"))
                    spwd = "";
                if (spwd != null)
                    spwd = spwd.trim();
                if (settings.passwordEncoding > 0)
                    spwd = settings.decodePassword(false, spwd);
                if (spwd == null || spwd.length() < 1)
                    spwd = frame.GetFieldPwd();
                frame.SetFieldPwd(spwd);
            }
        } catch (Throwable ex) {
        }
        try {
            // volumeControlMode 1 becomes 2 in advanced mode and 3 otherwise.
            if (settings.volumeControlMode == 1) {
                if (settings.advancedMode)
                    settings.volumeControlMode = 2;
                else
                    settings.volumeControlMode = 3;
            }
            // callto starts from the field, defaultCallto replaces it, and then callto,
            // destination, to and nwn7a3plgt override it in turn. A non-empty result sets
            // hascalltosetting.
            String scallto = frame.GetFieldCallto();
            if (settings.defaultCallto.length() > 0)
                scallto = settings.defaultCallto;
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
            // disableAccountButtons disables button2, jButton15 and jButton13 but leaves them
            // visible.
            if (settings.disableAccountButtons == true) {
                frame.button2.setEnabled(false);
                frame.jButton15.setEnabled(false);
                frame.jButton13.setEnabled(false);
            }
            // Compact view shows buttons 14 and 15 and hides the login inputs. The full view does
            // the opposite, leaving the display name and auth inputs as they were.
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

            // Without advanced mode all four extra buttons are hidden. In advanced mode
            // extraButtonCount decides: 0 hides all four, 1 keeps jButton20, 2 keeps 20 and 21, 3
            // keeps all but jButton24, and 4 or more keeps all of them.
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
        // Each show flag that is false hides its button, and button17Mode 0 hides jButton17.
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
            // volumeControlMode 0 hides all volume controls. Mode 3 keeps only buttons 26 and 27,
            // which get icons when mediaMode is 2 or more and a GUI is enabled. Any other mode
            // shows the sliders and hides the extra ones.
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
                        ImageIcon icon1 = new ImageIcon(url1);
                        frame.jButton26.setIcon(icon1);
                        ImageIcon icon2 = new ImageIcon(url2);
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
            // A serviceType up to 4 other than -1 hides buttons 15 and 13; otherwise serviceType 5
            // renames jButton13 to SMS.
            if ((PhoneSettings.serviceType != -1) && PhoneSettings.serviceType <= 4) {
                frame.jButton15.setVisible(false);
                frame.jButton13.setVisible(false);
            } else {
                if (PhoneSettings.serviceType == 4 || PhoneSettings.serviceType == 5) {
                    frame.jButton13.setText("SMS");
                }
            }
            // An account level below 2 hides jButton14 and button2.
            if (settings.accountLevel < 2) {
                frame.jButton14.setVisible(false);
                frame.button2.setVisible(false);
            }
            // The logo is loaded from the class path; a failure hides its button and is logged.
            if (settings.showLogo && PhoneSettings.guiEnabled) {
                try {
                    ClassLoader classLoader = frame.getClass().getClassLoader();
                    URL url1 = classLoader.getResource("quarivia/logo.jpg");
                    ImageIcon icon1 = new ImageIcon(url1);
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
            // Each slider loads its saved volume, with its current position as fallback.
            frame.jSlider1.setValue(settings.loadVolume(true, frame.jSlider1.getValue()));
            frame.jSlider2.setValue(settings.loadVolume(false, frame.jSlider2.getValue()));
            frame.jSlider3.setValue(settings.loadVolume(true, frame.jSlider3.getValue()));
            frame.jSlider4.setValue(settings.loadVolume(false, frame.jSlider4.getValue()));
        } catch (Throwable ex) {
            settings.logError(2, "phone.setvol", ex);
        }
        // The chat widgets are hidden when showChat is off; this block runs outside any try.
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
                // A fixed server replaces the field and disables it, unless keepServer holds and a
                // server is already there.
                if (!settings.keepServer || frame.GetFieldServer().length() < 1) {
                    frame.SetFieldServer(PhoneSettings.fixedServer, true, 4);
                    frame.field_server.setEnabled(false);
                }
            }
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
            // defaultServer only fills an empty server field and leaves it editable.
            if (PhoneSettings.defaultServer.length() > 0 && (frame.GetFieldServer().length() < 1))
                frame.SetFieldServer(PhoneSettings.defaultServer, true, 5);
        } catch (Throwable ex) {
        }
        // The log window shows at log level 3 and up, or at level 2 when the trace and debug
        // levels exceed 2 and no silent, headless, embedded, service or hidden mode is on.
        if (frame.logframe != null) {
            if (PhoneSettings.logLevel > 1
                    && (PhoneSettings.logLevel > 2 || settings.traceLevel > 2 && settings.debugLevel > 2 && !PhoneSettings.silentMode && !PhoneSettings.headless && !PhoneSettings.embedded && !PhoneSettings.serviceMode && !PhoneSettings.hiddenMode))
                try {
                    frame.logframe.setVisible(true);
                } catch (Throwable ex) {
                }
        }
        try {
            // runtimerdone is 1 before the first tick and becomes 2 after the timer has started.
            frame.runtimerdone = 1;
            // One tick runs directly unless the worker thread is already running, so state is
            // processed before the first timer event.
            if (!frame.wpthreadrunning)
                frame.QuariviaTick(); // Force it run once
            // A timerInterval below 1 picks 40 with engine type 0 and an engine present, and 100
            // otherwise. For example, interval 0 without an engine gives 100. The result is stored
            // in tickInterval and used as the Swing timer delay.
            int timertick = settings.timerInterval;
            if (timertick < 1) {
                if ((PhoneSettings.engineType == 0) && (settings.engine != null))
                    timertick = 40;
                else
                    timertick = 100;
            }
            settings.tickInterval = timertick;
            // The Swing timer fires MainTimerListener on the event thread at the chosen interval,
            // repeating until it is stopped.
            frame.maintimer = new Timer(timertick, new MainTimerListener(frame));
            frame.maintimer.start();

            frame.runtimerdone = 2;
            if (PhoneSettings.guiEnabled)
                frame.TranslateGUI();
        } catch (Throwable ex) {
        }
        try {
            // A ConfigTask with code 46 is created at the end of setup; failures are ignored.
            new ConfigTask(settings, 46);
        } catch (Throwable ex) {
        }
        try {
            frame.PutToDebugLog(3, "EVENT," + PhoneSettings.appName + " init finished2");
            // modulestatus below 2, or 5 and up, becomes 2; for example, the 1 set by
            // prepareSettings becomes 2.
            if (frame.modulestatus < 2 || frame.modulestatus >= 5)
                frame.modulestatus = 2;
        } catch (Throwable ex) {
            settings.logError(2, "phone.autoactions", ex);
        }
    }
}
