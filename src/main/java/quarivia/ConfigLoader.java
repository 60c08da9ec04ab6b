package quarivia;
import java.net.URL;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

/**
 * Runs the setup steps of the phone in a fixed order. Each step has its own try block, so a
 * failing step is logged and the later steps still run.
 */
public class ConfigLoader {

    QuariVia 		frame = null;
    PhoneSettings 	settings = null;
    boolean initDone = false;
    boolean initStarted = false;
    public ConfigLoader(final QuariVia f, PhoneSettings commonlibrary)
    {
    	frame = f;
        settings = commonlibrary;
    }

    public void init()
    {
        try {
        	// The flag is set before any step runs, so a second call returns at once, even when
        	// the first one failed part way.
        	if(initStarted) return; // to prevent multiple init
        	initStarted = true;
            if (settings != null) settings.initialized = false;
        } catch (final Throwable e) {
            settings.logException(5, "phone.OnInitInnn000", e);
        }
        if(frame != null && frame.mainthread!= null)
        	frame.PutToDebugLog(3,"EVENT, (warn) maint thread is not null on init a");
        try {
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
            applySettings2(); // STEP 6
        } catch (final Throwable e) {
            settings.logException(5, "phone.OnInitInnn6", e);
        }
        try {
            applySettings(); // STEP 7
        } catch (final Throwable e) {
            settings.logException(5, "phone.OnInitInnn7", e);
        }
        try {
            // The command line is cleared after all steps, so a later pass cannot apply it again.
            frame.commandline = ""; // done with commmand line
            settings.initialized = true; // mark initialized
            PhoneSettings.instance = settings;
            // initDone makes the shared instanceCount go up only once per loader object. A count
            // above 1 is logged at level 2, otherwise at level 5.
            if(!initDone)
            {
            	initDone = true;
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
        // Status 5 to 9 means this init already ran, so nothing here is repeated. Any other status
        // below 1, or 10 and up, is reset to 1.
        if (frame.modulestatus >= 5 && frame.modulestatus < 10) {
            frame.PutToDebugLog(5, "EVENT,on init already done " + PhoneSettings.statusString(frame.modulestatus));
            return; // nothing done
        }
        if (frame.modulestatus < 1 || frame.modulestatus >= 5) frame.modulestatus = 1; // in destroy status or loaded status on init
        try {
            // Settings are created here only when none were passed in. Logging is not running yet,
            // so an error goes to the static error log.
            if (settings == null) {
                // runs before logging started
                settings = new PhoneSettings();
                frame.common = settings;
                settings.attach(frame);
                frame.PutToDebugLog(4, "EVENT,common initialized1");
            }
        } catch (final Throwable e) {
            PhoneSettings.logStaticError("ERROR: err424", e);
        }
        settings.setModuleName("wmain");
        frame.PutToDebugLog(5, "EVENT,on init");
        try {
            // The system default locale is saved before it is switched to English, so the original
            // stays available. The switch is skipped when locale override, embedded mode or a
            // custom locale is set.
            if (frame.deflocale == null) frame.deflocale = Locale.getDefault();
            if (PhoneSettings.localeOverride == false && PhoneSettings.embeddedMode == false && PhoneSettings.customLocale == false) Locale.setDefault(Locale.ENGLISH);
        } catch (final Throwable e) {
            settings.logException(5, "phone.setlocaledef", e);
        }
        try {
            // Size 6 with the loop over 1..4. Index 0 is a dummy so the lines can be counted from
            // 1.
            frame.blinkiglines = new int[4 + 1 + 1]; // 1st element is dummy, but with index 1
            for (int i = 1; i<=4; i++) {
                frame.blinkiglines[i] = 0;
            }
        } catch (final Throwable e) {
        }
       
        try {  // commmand line pre-parser
            // Only a hash of the command line is stored. A stored hash that differs from the new
            // one resets the settings. On the first run nothing is stored yet, so there is no
            // reset. The new hash is stored after the compare.
            if (frame.commandline.length() > 0) {
                final String clpreserved = settings.getStoredValue("oldcommandline", "");
                if (clpreserved.length() > 0 && !clpreserved.equalsIgnoreCase(settings.hash(frame.commandline))) {
                    settings.resetSettings(true, true, 0x013); // command line changed, reset settings
                }
                settings.storeValue("oldcommandline", settings.hash(frame.commandline));
                // Loglevel and handleexceptions are read early so they apply to the rest of init.
                // The pattern only matches a key that follows a CRLF.
                if (frame.commandline.indexOf("\r\nloglevel=") >= 0) { // fast pre-check of loglevel given in command line
                    settings.logLevel =  PhoneSettings.parseValue(settings.extractBetween(frame.commandline, "\r\nloglevel=", "\r\n", false).trim(), settings.logLevel);
                    settings.applyLogLevel();
                }
                if (frame.commandline.indexOf("\r\nhandleexceptions=") >= 0) {
                    PhoneSettings.handleExceptions = PhoneSettings.parseValue(settings.extractBetween(frame.commandline, "\r\nhandleexceptions=", "\r\n", false).trim(), PhoneSettings.handleExceptions);
                }
                // Only the exact line "resetsettings=true" between CRLFs matches. All stores are
                // cleared, then the context settings are merged back into cfgSettings. Entries
                // with an empty key or value are skipped.
                if (frame.commandline.indexOf("\r\nresetsettings=true\r\n") >= 0) {
                    settings.resetSettings(true, true, 0x012); 
                    if(settings.userSettings!=null) settings.userSettings.clear();
                    if(settings.sessionSettings!=null) settings.sessionSettings.clear(); 
                    if(settings.cfgSettings!=null) settings.cfgSettings.clear();
                    if(settings.runtimeSettings!=null) settings.runtimeSettings.clear();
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
        // Sources run in this order: primary file, secondary file, command line, then URL
        // parameters. Each later source can override the earlier ones. The file is looked up as
        // given, then in workDir, appDir, baseDir (only if it differs from appDir) and homeDir
        // (only if it differs from baseDir). If the configured name is not wpcfg.ini, the same
        // search runs for wpcfg.ini.
        try {   // 1. step only config params
            // this stuff gets overriden by commandline later
            String FOUNDFILE = "";
            String oldserverdetails = "";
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
            if (FOUNDFILE.length() > 0) {
                frame.PutToDebugLog(5, "EVENT,read config wpcfgini from " + FOUNDFILE);
                final String table_ = settings.readFile(FOUNDFILE);
                oldserverdetails = settings.getStoredValue("oldserverdetails", "");
                // first block serverdetails settings .ini
                final String newserverdetails = settings.parseConfig(table_, 1);
                // A reset happens only when both the new and the stored server details are
                // non-empty and they differ, and there is no command line. After the reset the
                // rest of the file is merged again. Any non-empty server details are stored for
                // the next run.
                if (newserverdetails.length() > 0 && oldserverdetails.length() > 0 && !newserverdetails.equalsIgnoreCase(oldserverdetails)
                    && frame.commandline.length() < 1) { // command line not used to have higher priority here
                    settings.resetSettings(true, true, 0x013);
                    settings.parseConfig(table_, 1011); // merge rest of new settings
                }
                if (newserverdetails.length() > 0) { // old params get checked and updated
                    settings.storeValue("oldserverdetails", newserverdetails);
                }
            }
        } catch (final Throwable e) {
            settings.logException(5, "phone.fileparams", e);
        }   
        // Same rules as the primary file, using the secondary file name and parse modes 111 and
        // 1012.
        try {   // 2. step only config params
            String FOUNDFILE = "";
            String oldserverdetails = "";
            if ( settings.fileExists(PhoneSettings.secondaryConfigFileName)) {
                FOUNDFILE = PhoneSettings.secondaryConfigFileName;
            }
            else if ( settings.fileExists(settings.workDir + PhoneSettings.secondaryConfigFileName))
                FOUNDFILE = settings.workDir + PhoneSettings.secondaryConfigFileName; 
            else if (settings.baseDir.length()>0 && settings.fileExists(settings.baseDir + PhoneSettings.secondaryConfigFileName))
                FOUNDFILE = settings.baseDir + PhoneSettings.secondaryConfigFileName;
            else if (settings.homeDir.length()>0 && !settings.homeDir.equals(settings.baseDir) && settings.fileExists(settings.homeDir + PhoneSettings.secondaryConfigFileName))
                FOUNDFILE = settings.homeDir + PhoneSettings.secondaryConfigFileName;
            else if ( settings.fileExists(PhoneSettings.secondaryConfigFileName)) {
                FOUNDFILE = PhoneSettings.secondaryConfigFileName; 
            }
            if (FOUNDFILE.length() > 0) {
                frame.PutToDebugLog(5, "EVENT,read config wpcfginisf from " + FOUNDFILE);
                final String table_ = settings.readFile(FOUNDFILE);
                oldserverdetails = settings.getStoredValue("oldserverdetails", "");
                // first block serverdetails settings .ini
                final String newserverdetails = settings.parseConfig(table_, 111); 
                if (newserverdetails.length() > 0 && oldserverdetails.length() > 0 && !newserverdetails.equalsIgnoreCase(oldserverdetails)
                    && frame.commandline.length() < 1) { // command line not used to have higher priority here
                    settings.resetSettings(true, true, 0x013);
                    settings.parseConfig(table_, 1012); // merge rest of new settings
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
                int firsttime = 0;
                if (settings.activeLogLevel >= 5) settings.log(5, "EVENT,read commandline parameters");
                // Each pass takes one CRLF-terminated line off the front of frame.commandline. The
                // loop ends when it is empty or after 2000 lines.
                for (int i = 0; i < 2000; i++) {
                    if (frame.commandline.length() < 1) {
                        break;
                    }
                    cand = settings.substringBefore(frame.commandline, "\r\n", false);
                    frame.commandline = settings.substringAfter(frame.commandline, "\r\n", false);
                    // Three characters is the shortest possible pair, "a=b".
                    if (cand.length() >= 3) { // 'a=b'
                        keyc = "";
                        valc = "";
                        // '=' wins over ':', and the separator must not be the first character.
                        // For example "a:b=c" gives key "a:b" and value "c".
                        if (cand.indexOf('=') > 0) {
                            keyc = settings.substringBefore(cand, "=", false);
                            valc = settings.substringAfter(cand, "=", false);
                        } else if (cand.indexOf(':') > 0) { // colon too
                            keyc = settings.substringBefore(cand, ":", false);
                            valc = settings.substringAfter(cand, ":", false);
                        }
                        keyc = keyc.trim();
                        valc = valc.trim();
                        // Lines with an empty key or value are skipped, and so are keys starting
                        // with '#', '/' or '-'.
                        if(keyc.length() < 1 || valc.length() < 1) continue;
                        if( keyc.charAt(0) == '#' ) continue;
                        if( keyc.charAt(0) == '/' ) continue;
                        if( keyc.charAt(0) == '-' ) continue;
                        final String API = settings.getApiValue(keyc);
                        // A value already set through the API takes priority over the command
                        // line.
                        if (API.length() > 0) // skip loading from commandline the value set before by API
                        {
                            if (settings.logLevel > 5) frame.PutToDebugLog(6, "EVENT,keep parameter for " + keyc + " set by API (" + API + ") instead of cmdline (" + valc + ")");
                            continue;
                        }

                        // Quotes are stripped only after the empty check, so a value of "" becomes
                        // empty and is still applied. A lone quote is left as it is.
                        if (  valc.length() > 1 && valc.charAt(0) == '"'
                           && valc.charAt(valc.length() - 1) == '"') {  // strip surrounding quotes
                               valc = valc.substring(1, valc.length() - 1).trim();
                        }
                        if (  keyc.length() > 1 && keyc.charAt(0) == '"'
                           && keyc.charAt(keyc.length() - 1) == '"') {  // strip surrounding quotes
                               keyc = keyc.substring(1, keyc.length() - 1).trim();
                        }
                        String valnew = settings.processValue(valc);
                        boolean valdefy = false;
                        // DEF loads the built-in default, and the key is skipped if it has no
                        // default. NULL sets an empty value. Both are marked as defaults.
                        // undefined leaves the parameter untouched.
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
                       // Every parameter is recorded. parametersChanged is set only when
                       // setParameter reports a change.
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
        if(!PhoneSettings.skipUrlParams)
        {
        try {  // 3. settings from document URL parameters
            URL url = null;
            // The document URL is tried first, and getDocumentBase is the fallback. Everything
            // after the first '?' is passed on, for example "x?a=1&b=2" gives "a=1&b=2".
            url = settings.getDocumentUrl();
            if (url == null) {
                try {
                    url = frame.getDocumentBase();
                } catch (final Throwable e) {
                }
            }
            if (url != null) {
                final String sb1 = url.toString();
                if (sb1 != null && sb1.indexOf("?") > -1) {
                    settings.log(5, "EVENT,read doc parameters");
                    final String prms = sb1.substring(sb1.indexOf("?") + 1);
                    frame.parseDOCParams(prms);
                }
            }
        } catch (final Throwable e) {
            // Failures are logged only outside service and embedded mode.
            if(!PhoneSettings.serviceMode && !PhoneSettings.embeddedMode) settings.logException(5, "phone.loadurlparams", e);
        }
        }
        // This is set even when URL parameters were skipped or failed to load.
        settings.urlParamsLoaded = true; // URL settings are usable from here
    }
}
