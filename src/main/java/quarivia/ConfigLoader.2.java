package quarivia;

public class ConfigLoader {

	MainFrame frame = null;
	PhoneSettings settings = null;

  	private void initSettings(){

                  	PhoneSettings.handleExceptions = settings.getIntParam("handleexceptions", PhoneSettings.handleExceptions);
                  	PhoneSettings.changeSystemSettings = settings.getIntParam("changesystemsettings", PhoneSettings.changeSystemSettings);
                  	if (PhoneSettings.changeSystemSettings == 0) PhoneSettings.disableSystemSettingsChange();
                  	// A negative value is forced to 1, after changesystemsettings has been
                  	// applied.
                  	if (PhoneSettings.handleExceptions<0) PhoneSettings.handleExceptions = 1;

                  	settings.singleInstance = settings.getBoolParam("singleinstance", settings.singleInstance);
                  	settings.autoCfgSave = settings.getIntParam("autocfgsave", settings.autoCfgSave);

                  	boolean c = settings.parseBool(settings.getStringParam("resetsettings",""), false);

                  	PhoneSettings.configVersion = settings.getIntParam("configversion", PhoneSettings.configVersion);

                  	PhoneSettings.prevConfigVersion = settings.getIntParam("prevconfigversion", PhoneSettings.prevConfigVersion);
                  	// A changed configversion forces a reset once. Storing it as prevconfigversion
                  	// stops the reset from repeating on the next load. A configversion of 0 or
                  	// below never forces a reset.
                  	if (PhoneSettings.prevConfigVersion != PhoneSettings.configVersion) {
                  		if (PhoneSettings.configVersion>0) c = true;
                        settings.putIntParam("prevconfigversion", PhoneSettings.configVersion);
                    }

                  	// The reset also needs autocfgsave above 0, which is why autocfgsave is read
                  	// before this point.
                  	if (c && settings.autoCfgSave>0) {
                        settings.resetSettings(true, true, 20);
                    }

                  	String s1 = settings.normalizePath(settings.getStringParam("configfilename",""));
                  	if (s1.length() > 0) {
                    	settings.configFileName = s1;
                    	settings.configFileNameEx = settings.normalizePath(settings.getStringParam("configfilenameex",settings.getExFileName(s1)));
                  	}

					PhoneSettings.passPhrase = settings.getStringParam("passPhrase", PhoneSettings.passPhrase);

                  	// An empty result leaves both userDirectory and currentDirectory as they were.
                  	String s2 = settings.normalizePath(settings.expandPath(settings.getStringParam("userdirectory", settings.userDirectory)));
                  	if (s2.length() > 0) {
                    	settings.userDirectory = s2;
                    	settings.currentDirectory = s2;
                  	}

                  	settings.shortUserDirectory = settings.normalizePath(settings.expandPath(settings.getStringParam("shortuserdirectory", settings.shortUserDirectory)));

					settings.storageDir = settings.normalizePath(settings.expandPath(settings.getStringParam("storagedir", settings.storageDir)));
					if (settings.storageDir.length()>0){
						settings.ensureDirectory(settings.storageDir);
					}

					settings.logPath = settings.normalizePath(settings.expandPath(settings.getStringParam("logpath", settings.logPath)));
					if (settings.logPath.length()>0){
						settings.ensureDirectory(settings.logPath);
					}

                  try{
                    // Both names are accepted, and logview wins when both are given.
                    PhoneSettings.logView = settings.getIntParam("canopenlogview", PhoneSettings.logView);
                    PhoneSettings.logView = settings.getIntParam("logview", PhoneSettings.logView);
                    PhoneSettings.maxLogLevel = settings.getIntParam("maxloglevel", PhoneSettings.maxLogLevel);
                    PhoneSettings.minLogLevel = settings.getIntParam("minloglevel", PhoneSettings.minLogLevel);
                    settings.logLevel = settings.getIntParam("loglevel", settings.logLevel);
                    PhoneSettings.useLoggerThread = settings.getIntParam("useloggerthread", PhoneSettings.useLoggerThread);
					settings.logPolling = settings.getIntParam("logpolling", settings.logPolling);
					settings.applySettings();
                  	PhoneSettings.extClockDiff = settings.getLongParam("extclockdiff", PhoneSettings.extClockDiff);

				  	PhoneSettings.fromExe = settings.getBoolParam("fromexe", PhoneSettings.fromExe);

				  	// The value is lowercased and trimmed, so " Web" matches "web". An empty value
				  	// leaves every platform flag unchanged and skips onPlatformSet.
				  	String s = settings.getStringParam("platform", "").toLowerCase(PhoneSettings.defaultLocale).trim();
				  	if (s.length()>0){
                  		settings.onPlatformSet();
				  		PhoneSettings.platform = s;

				  		if (s.equals("web")){
							PhoneSettings.webPlatform = true;
				        	PhoneSettings.desktopPlatform = false;

				  		}else if (s.equals("desktop") || s.equals("windesktop") || s.equals("winservice") || s.equals("winsdk") || s.equals("linmacservice") || s.equals("macservice") || s.equals("linservice") || s.equals("linwinservice")){
							PhoneSettings.webPlatform = false;
				        	PhoneSettings.desktopPlatform = true;

						}

						// A Windows service is a service platform but not a unix service, so it
						// gets the fixed 18522 ports below.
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
                      		// The branch order matters. A unix service takes this branch even when
                      		// useWebPorts is set, and winsdk sets servicePlatform too, so sdk must
                      		// be tested before service. This method only ever sets these platform
                      		// flags to true, never back to false.
                      		PhoneSettings.servicePlatform = true;

                          	settings.applyServicePorts();
                          	frame.PutToDebugLog(5, "EVENT, wpapiconnectport set to i1 "+ PhoneSettings.numToString(settings.apiConnectPort));


                  }else if (PhoneSettings.useWebPorts){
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
                          	settings.apiPort = 18622;
                          	settings.apiListenPort = 18622;
                          	settings.apiConnectPort = 18621;
 			              	frame.PutToDebugLog(5, "EVENT, wpapiconnectport set to na "+ PhoneSettings.numToString(settings.apiConnectPort));


                          	settings.apiOption = 0;


				  }else if (PhoneSettings.servicePlatform){
                          	// Each branch keeps the connect port one below the listen port:
                          	// 18522/18521 here, 18622/18621 for sdk, 18422/18421 for desktop,
                          	// 19422/19421 for web.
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
                          	settings.apiPort = 18422;
                          	settings.apiListenPort = 18422;
                          	settings.apiConnectPort = 18421;
 			              	frame.PutToDebugLog(5, "EVENT, wpapiconnectport set to o "+ PhoneSettings.numToString(settings.apiConnectPort));

                  }else if (PhoneSettings.webPlatform && settings.apiPort==18422){
                          	settings.apiPort = 19422;
                          	settings.apiListenPort = 0;
                          	settings.apiConnectPort = 19421;
 			              	frame.PutToDebugLog(5, "EVENT, wpapiconnectport set to p "+ PhoneSettings.numToString(settings.apiConnectPort));

                  }

                  	settings.encProxyMode = settings.getIntParam("encv2_proxymode", settings.encProxyMode);
                  	settings.encTMode = settings.getIntParam("encv2_tmode", settings.encTMode);

                	// Above 9, JSSE and HttpURLConnection debug output are enabled through system
                	// properties.
                	if (settings.logLevel>9) {
						PhoneSettings.setSystemProperty("javax.net.debug","all");
                      	PhoneSettings.setSystemProperty("sun.net.www.protocol.http.HttpURLConnection.level","ALL");
                    }
                	if (settings.logLevel>7){
                  		PhoneSettings.verboseLog=true;
              		}


                	// Below 2 file logging is turned off and above 4 it is turned on; levels 2 to
                	// 4 keep the current value. The canlogtofile parameter read below overrides
                	// both.
                	if (settings.logLevel<2){
                  		if (settings.canLogToFile>0) settings.canLogToFile = 0;
               		}else if (settings.logLevel>4){
                  		if (settings.canLogToFile<1) settings.canLogToFile = 1;
              		}


                  	frame.generatedhkeys = PhoneSettings.toInt(settings.getStringParam("generatedhkeys",""),0);

                  	settings.canLogToFile = settings.getIntParam("canlogtofile", settings.canLogToFile);


                // && binds tighter than ||, so the restricted, web, sdk, api and service checks
                // guard only the loglevel/tracelevel alternative; logview above 2 opens the log
                // window on any platform.
                if ((PhoneSettings.logView>1) && (PhoneSettings.logView>2 || (settings.logLevel>2 && settings.traceLevel>2)
                    && PhoneSettings.restrictedMode==false && PhoneSettings.webPlatform == false && PhoneSettings.sdkPlatform == false && PhoneSettings.apiMode == false && PhoneSettings.servicePlatform == false)){

                    frame.jButton16.setVisible(true);

                    frame.logframe = new LogFrame(settings);
                    frame.logframe.setTitle(settings.translate("Logs"));
                  	frame.logframe.setSize(640, 480);

          			settings.registerWindow(frame.logframe);

                }else{
                    // Also reached with logview 2 when the first test fails: logview above 1 alone
                    // shows the button, without creating the log window.
                    if ((PhoneSettings.logView>=0) && (PhoneSettings.logView>1 || (settings.logLevel>2 && settings.traceLevel>2)
                        && PhoneSettings.restrictedMode==false && PhoneSettings.webPlatform == false && PhoneSettings.sdkPlatform == false && PhoneSettings.apiMode == false && PhoneSettings.servicePlatform == false)){
                        frame.jButton16.setVisible(true);

                    }else{
                        frame.jButton16.setVisible(false);
                    }
                }


                	frame.LogEnvironment();

                } catch (Throwable t) {
                  settings.logException(1,"phone.wp.logframe",t);
                }

                try {
					settings.setLocale(settings.getStringParam("locale",""));
					settings.setLanguage(settings.getStringParam("language",""));
                  // -1 marks that neither a language id nor a language code was given.
                  if (PhoneSettings.languageId<1 && PhoneSettings.languageCode.length()<1) PhoneSettings.languageId = -1;
                } catch (Throwable t) {
                  settings.logException(2,"phone.lang",t);
                }


                        try{
                              	// The check is only a warning and must never stop initialisation.
                              	if (frame.mainthread != null) frame.PutToDebugLog(3, "EVENT, (warn) maint thread is not null on init b");
                        }catch (Throwable f){}


                  	settings.autoCfgSave = settings.getIntParam("autocfgsave", settings.autoCfgSave);

                    frame.PutToDebugLog(3, "EVENT,"+ PhoneSettings.appVersion +" init (from  "+PhoneSettings.numToString(frame.sipstackstartfrom)+ " loglevel is "+PhoneSettings.numToString(settings.logLevel) +")");


                // The default means _user and plain serveraddress are only tried when
                // serveraddress_orig is given empty, or is absent and defaultServerAddress is
                // empty.
                String value = settings.getStringParam("serveraddress_orig", PhoneSettings.defaultServerAddress);
                if (value.length() < 1) {
                  value = settings.getStringParam("serveraddress_user", "");
                }
                if (value.length() < 1) {
                  value = settings.getStringParam("serveraddress", "");
                }

                if (value.length() > 0) {
                  frame.SetFieldServer(value, true, 1);
                  settings.onServerAddressSet();
                }

                // upperserver overrides upperserveraddress when both are given.
                settings.upperServer = settings.getStringParam("upperserveraddress", settings.upperServer).toLowerCase(PhoneSettings.defaultLocale).trim();
                settings.upperServer = settings.getStringParam("upperserver", settings.upperServer).toLowerCase(PhoneSettings.defaultLocale).trim();
                PhoneSettings.upperServerDomain = settings.getStringParam("upperserverdomain", PhoneSettings.upperServerDomain).toLowerCase(PhoneSettings.defaultLocale).trim();
                PhoneSettings.upperServerIp = settings.getStringParam("upperserverip", PhoneSettings.upperServerIp).toLowerCase(PhoneSettings.defaultLocale).trim();
                PhoneSettings.upperProxy = settings.getStringParam("upperproxy", PhoneSettings.upperProxy).toLowerCase(PhoneSettings.defaultLocale).trim();
                PhoneSettings.upperServerTransport = settings.getIntParam("upperservertransport", PhoneSettings.upperServerTransport);

				// A domain is preferred over an IP as the upper server. The domain is then filled
				// from upperServer, which may be an IP.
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

                // The second name overrides the first when both are given.
                settings.favLocalIp = settings.getStringParam("fawlocalip", settings.favLocalIp).trim();
                settings.favLocalIp = settings.getStringParam("favlocalip", settings.favLocalIp).trim();

				settings.localSdpIp = settings.getStringParam("localsdpip", settings.localSdpIp);

				settings.localSdpPort = settings.getIntParam("localsdpport", settings.localSdpPort);

                settings.localIp = settings.getStringParam("localip", settings.localIp).trim();
                settings.applyLocalIp(settings.localIp);
                settings.bindToLocalIp = settings.getIntParam("bindtolocalip", settings.bindToLocalIp);
                settings.bindIp = settings.getStringParam("bindip",settings.bindIp);

				settings.handleSipAlg = settings.getIntParam("handlesipalg", settings.handleSipAlg);

                // The JVM network properties only set starting values. The enableipv6, hasipv6,
                // hasipv4 and preferipv parameters below override them, and hasipv6 wins over
                // enableipv6.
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
                settings.ipv6Enabled = settings.getBoolParam("enableipv6",settings.ipv6Enabled);
                settings.ipv6Enabled = settings.getBoolParam("hasipv6",settings.ipv6Enabled);
                settings.ipv4Enabled = settings.getBoolParam("hasipv4",settings.ipv4Enabled);

                settings.preferIpv = settings.getIntParam("preferipv",settings.preferIpv);
                settings.listenOnIpv6 = settings.getBoolParam("listenonipv6",settings.listenOnIpv6);
				settings.ipvDualStack = settings.getBoolParam("ipvdualstack", settings.ipvDualStack);

                settings.cropIpv6ScopeId = settings.getBoolParam("cropipv6scopeid", settings.cropIpv6ScopeId);

                // The resolution state is cleared so configureInet evaluates from scratch. The raw
                // strings are passed, with "" for absent parameters.
                settings.ipvResolved = false;
                settings.ipvFallback = false;
                settings.ipvState = 2;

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


                if (!settings.skipConfigTask){
                  new ConfigTask(settings, 9);
                }


                settings.autoProvisioningUrl = settings.getStringParam("ftp_autoprovisioning","").trim();
                settings.ftpAddr = settings.getStringParam("ftp_addr", settings.ftpAddr).trim();
								settings.httpAddr = settings.getStringParam("http_addr", settings.httpAddr).trim();
                settings.ftpContacts = settings.getStringParam("ftp_contacts", settings.ftpContacts).trim();

                settings.autoProvisioning = settings.getIntParam("fautoprovisioning", settings.autoProvisioning);
                settings.loadContacts = settings.getIntParam("loadcontacts", settings.loadContacts);

				// Collapses autoProvisioning to 3 or 0. For example, 2 with ftp_addr set gives 3,
				// 1 with only ftp_addr gives 0, and 1 with ftp_autoprovisioning set gives 3.
				if (settings.autoProvisioning>3 || (settings.autoProvisioning>1 && settings.ftpAddr.length()>0) || (settings.autoProvisioning>0 && settings.autoProvisioningUrl.length()>0)){
					settings.autoProvisioning = 3;
                }else{
                    settings.autoProvisioning = 0;
                }

				// Collapses loadContacts to 4 or 1 and leaves 1 or below unchanged. For example, 3
				// with ftp_addr gives 4, 3 with no ftp_addr or ftp_contacts gives 1, and 2 with
				// ftp_contacts gives 4.
				if (settings.loadContacts>4 || (settings.loadContacts>2 && settings.ftpAddr.length()>0) || (settings.loadContacts>1 && settings.ftpContacts.length()>0)){
					settings.loadContacts = 4;
                }else if (settings.loadContacts>1){
                    settings.loadContacts = 1;
                }

                settings.applySettings();

                frame.LoadSettings();


                settings.ed137 = settings.getIntParam("ed137", settings.ed137);
				settings.applyEd137();


                settings.maxForwards = settings.getIntParam("maxforwards", settings.maxForwards);
				settings.defPtt = settings.getIntParam("defptt", settings.defPtt);
				settings.processMutedRtp = settings.getIntParam("processmutedrtp", settings.processMutedRtp);
                settings.pttId = settings.getIntParam("pttid", settings.pttId);
				settings.disconEd137RtpTimeout = settings.getIntParam("disconed137rtptimeout", settings.disconEd137RtpTimeout);


                settings.resetSettingsOnVersionChange = settings.getIntParam("resetsettingsonversionchange", settings.resetSettingsOnVersionChange);
                // Resets only when the flag is above 1, the loaded file version differs, and it
                // lies in 10..100. Files below 10 are upgraded below instead, except in api mode.
                if (settings.resetSettingsOnVersionChange>1 && frame.loadedcfgfileversion != settings.configFileVersion){
                  if (frame.loadedcfgfileversion>=10 && frame.loadedcfgfileversion<=100) {
                    settings.resetConfig(false, 21);
                  }
                }


                if (frame.loadedcfgfileversion<10 && !PhoneSettings.apiMode) settings.upgradeConfig();


                  try {

					settings.initCount++;
					// clear the subscription counters periodically or after too many failures
					if (PhoneSettings.resetCountersEnabled && (settings.initCount % 101 == 0 || settings.subscribeFailures>30)){
					if (settings.subscribeFailures>30) frame.PutToDebugLog(3, "EVENT,reset counter because subs fails");
					else frame.PutToDebugLog(3, "EVENT,reset counter because subs runs");
                      settings.subscribeLevel = 6;
                      settings.subscribeState = -1;
               		  settings.subscribeCount = 0;
					  settings.subscribeRetries = 0;
                      // This chained assignment sets subscribeId, subscribeTarget and
                      // subscribeEvent to "".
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

                    // This runs on every call, whether or not the counters were reset; a failure
                    // is logged only.
                    frame.jbInit();
                  }catch (Throwable t){
                  	settings.logException(1,"jbinit",t);
                  }


  	}

}
