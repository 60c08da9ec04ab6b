package quarivia;
import java.nio.charset.Charset;
import javax.swing.JOptionPane;

/**
 * Copies configuration values into the frame and into PhoneSettings, deciding UI visibility,
 * registration and media options on the way.
 */
public class ConfigLoader {
    
    /**
     * Must be assigned before loadSettings runs.
     */
    QuariviaFrame frame=null; 
    /**
     * Must be non-null before loadSettings runs: its first statement uses it outside any try.
     */
    PhoneSettings settings=null;
  
    /**
     * Most options are read with the field's current value as the default, so an absent key keeps
     * that value. Where several aliases write one field, the last one read wins. Each try block
     * fails on its own, except that the large block from line 204 stops at its first throw.
     */
    private void loadSettings() {

        // Log levels of 5 and above force at least debug mode 1 and swap label7 for jButton29.
        if (settings.logLevel > 4) {
            if (settings.debugMode < 1)
                settings.debugMode = 1;
            frame.jButton29.setEnabled(true);
            frame.jButton29.setVisible(true);
            frame.label7.setVisible(false);
        }
        try {
            // setText does not make label7 visible again after the debug branch above has hidden
            // it. Any failure here is swallowed and leaves the label as it was.
            if (PhoneSettings.labelLevel < 3) {
                if (PhoneSettings.labelText.length() > 0)
                    frame.label7.setText(settings.getDisplayText(PhoneSettings.labelText));
                else
                    frame.label7.setVisible(false);
            }
        } catch (Throwable t) {
        }

        try {
            // compactDefault only chooses the default when the compact key is absent.
            // Boolean.valueOf yields true only for "true", ignoring case.
            if (settings != null && settings.compactDefault) {
                frame.iscompact = Boolean.valueOf(settings.getString("compact", "true"));
            } else {
                frame.iscompact = Boolean.valueOf(settings.getString("compact", "false"));
            }
            // auto_call mirrors compact mode. Embedded mode must be checked afterwards so that it
            // turns auto_call off.
            frame.auto_call = frame.iscompact;
            if (PhoneSettings.embeddedMode)
                frame.auto_call = false;
        } catch (Throwable t) {
        }

        try {
            // preconfigServerAddress is reassigned later in this method, so a
            // preconfig_serveraddress key does not feed into serverAddress on this pass.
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
            // Derived after the key is read, so the key data matches the key in effect. Moving
            // this earlier would derive it from the previous key.
            settings.fastEncryptKeyData = PhoneSettings.deriveFastEncryptKey(PhoneSettings.fastEncryptKey);
            // Fields hidden here are never shown again by this method.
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
            settings.startSipStack = settings.getInt("startsipstack",
                    settings.startSipStack);

            // "false"/"0" disables, "true"/"2" forces registration, other values decide by the credentials
            String register_auto = settings.getString(
                    "register", "");
            int i = 0;

            // The isTrue result sets a baseline first. A true value raises both counters to at
            // least 1, and anything else resets both to 0. The exact string checks below then
            // refine that baseline. For values other than the four literals, the credential checks
            // start from the counters isTrue left behind.
            if (settings.isTrue(register_auto, false)) {
                if (frame.auto_register < 1)
                    frame.auto_register = 1;
                if (settings.autoRegister < 1)
                    settings.autoRegister = 1;
            } else {
                frame.auto_register = 0;
                settings.autoRegister = 0;
            }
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
                // Only "2" sets mustConnect; "true" leaves it as it was. The mustconnect key read
                // much later defaults to the value set here, so an explicit mustconnect entry
                // still wins.
                if (register_auto.equals("2"))
                    settings.mustConnect = true;
            } else {
                settings.registerStatus = 0;

                // Username fallback chain: the username field, then the auth username field, then
                // a series of keys; the first non-empty value wins. Each getString gets the
                // current empty value as its default, so an absent key keeps the chain going. A
                // null from GetFieldUsername would throw at length(), and the catch at the end of
                // this block would skip everything down to capabilityrequest.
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
                // "user" and "usr" skip processCredential, unlike the other username keys. Only
                // the "t47r41" key is trimmed.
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

                // authState is set to -1 on every pass through the credential branch, before the
                // password is resolved.
                settings.authState = -1;
                // Password fallback chain, first non-empty wins. The "password" key defaults to
                // the stored settings.password. "pwd" and "md5" are not passed through
                // processCredential, and "md5" is not trimmed.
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
                // In embedded mode the credentials are ignored: a register level below 2 becomes
                // 0, so only a level of 2 or more set elsewhere survives. Outside embedded mode, a
                // non-empty authHash that is not the "MD5AUTH" placeholder is enough to register,
                // whatever the password holds.
                if (PhoneSettings.embeddedMode) {
                    if (frame.auto_register < 2)
                        frame.auto_register = 0;
                    if (settings.autoRegister < 2)
                        settings.autoRegister = 0;
                } else if (sipusername != null && settings.authHash != null
                        && sipusername.length() > 0 && settings.authHash.length() > 0
                        && !sipusername.equals("USERNAME") && !settings.authHash.equalsIgnoreCase("MD5AUTH")) {
                    if (frame.auto_register < 1)
                        frame.auto_register = 1;
                    if (settings.autoRegister < 1)
                        settings.autoRegister = 1;
                } else if (sipusername != null && sippassword != null
                        && sipusername.length() > 0 && sippassword.length() > 0
                        && (!sipusername.equals("USERNAME") || !sippassword.equals("PASSWORD"))) {
                        if (frame.auto_register < 1)
                                frame.auto_register = 1;
                        if (settings.autoRegister < 1)
                                settings.autoRegister = 1;
                } else {
                        if (frame.auto_register < 2)
                                frame.auto_register = 0;
                        if (settings.autoRegister < 2)
                                settings.autoRegister = 0;
                }
            }
            // From here on the frame value is authoritative. Whatever the branches above left in
            // settings.autoRegister is replaced, so both fields agree after this line.
            settings.autoRegister = frame.auto_register;

            // Boolean.valueOf treats any text other than "true" (any case) as false.
            frame.auto_capabilityrequest = Boolean.valueOf(
                    settings.getString("capabilityrequest",
                            "false")).booleanValue();
            frame.auto_natkeepalive = Boolean.valueOf(settings.getString(
                    "natkeepalive", "false")).booleanValue();
        } catch (Throwable t) {
        }

        try {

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

            // The rewrite-rule aliases override one another in order: filters, then numpxrewrite,
            // then numrewriterules. For example, with only filters "a" set, the rules are "a".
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

            settings.loadGlobalRegistrations();

            // Presence and BLF levels of 3 or more are kept and never replaced by the config key.
            // After reading, -1 is mapped to 1.
            if (PhoneSettings.enablePresence < 3)
                PhoneSettings.enablePresence = settings.getInt(
                        "enablepresence", PhoneSettings.enablePresence);

            if (PhoneSettings.enablePresence == -1)
                PhoneSettings.enablePresence = 1;

            settings.enablePresenceSip = settings.getInt(
                    "enablepresencesip", settings.enablePresenceSip);
            // A per-key override: the enablepresencesip key suffixed with a part derived from a
            // stored value wins over the plain key. It is read only while presence is 1.
            if (PhoneSettings.enablePresence == 1 || PhoneSettings.enablePresence == -1) {
                settings.enablePresenceSip = settings
                        .getInt(
                                "enablepresencesip_"
                                        + settings.toKeyPart(settings.getStoredValue(75149)),
                                settings.enablePresenceSip);
            }

            if (PhoneSettings.enableBlf < 3)
                PhoneSettings.enableBlf = settings.getInt(
                        "enableblf", PhoneSettings.enableBlf);

            // systemusername is saved only when it is non-empty, not the "USERNAME" placeholder,
            // and different from the current value. This avoids a write on every load.
            String username = settings.getString(
                    "systemusername", "").trim();
            if (username.length() > 0) {
                if (!PhoneSettings.systemUsername.equals(username)
                        && !username.equals("USERNAME")) {
                    PhoneSettings.systemUsername = username;
                    settings.saveString("systemusername", PhoneSettings.systemUsername);
                }
            }

            settings.jTime = settings.getString(
                    "jtime", settings.jTime);
            // jHour and jMin default to -1 whatever they held before. The schedule is applied only
            // when jMin is 0 or more; jHour is not checked here.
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

            // lastHasFcm is read only while it still holds -5, so a value already set is never
            // replaced from config.
            if (PhoneSettings.lastHasFcm == -5)
                PhoneSettings.lastHasFcm = settings.getInt(
                        "lasthasfcm", PhoneSettings.lastHasFcm);

            if (settings.pushOverride || !settings.pushLoaded) {
                settings.setOption(settings.getInt(
                        "pushnotifications", PhoneSettings.pushNotifications),
                        7);
            }
            // brandname is read after brandnamestr and wins when both are present.
            PhoneSettings.brandName = settings.getString(
                    "brandnamestr", PhoneSettings.brandName).trim();

            PhoneSettings.brandName = settings.getString("brandname",
                    PhoneSettings.brandName).trim();
            PhoneSettings.licenseId = settings.getString("licenseid",
                    PhoneSettings.licenseId).trim();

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

            // An empty lastpresence is ignored. "invisible", matched case-insensitively, records
            // the current time in invisibleSince. Any other presence resets it to 0.
            String presence = settings.getString("lastpresence",
                    settings.lastPresence);
            if (presence.length() > 0) {
                settings.lastPresence = presence;
                if (settings.lastPresence
                        .equalsIgnoreCase("invisible"))
                    settings.invisibleSince = PhoneSettings.now();
                else
                    settings.invisibleSince = 0;
            }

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

            // A positive opusallpayload overrides all four Opus payload numbers read just above. 0
            // or a negative value keeps the individual ones.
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
            // The protocol prefix always ends in ':'. For example, "sips" becomes "sips:", "sips:"
            // is unchanged, and an empty value stays empty.
            if (PhoneSettings.sipProto.length() > 0
                    && PhoneSettings.sipProto
                            .charAt(PhoneSettings.sipProto.length() - 1) != ':')
                PhoneSettings.sipProto = PhoneSettings.sipProto + ":";

            // IMS values are read only when either key is present. "ims3gpp" is read last and wins
            // over "ims3gp". applyIms3gppSettings runs only in that case.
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

            // With IMS SMS on, a negative composing or offline-chat value becomes 0 as a default.
            // The sendchatiscomposing and offlinechat keys read later still override it.
            if (PhoneSettings.ims3gppSms > 0
                    && PhoneSettings.sendChatIsComposing < 0)
                PhoneSettings.sendChatIsComposing = 0;

            if (PhoneSettings.ims3gppSms > 0
                    && PhoneSettings.offlineChat < 0)
                PhoneSettings.offlineChat = 0;

            PhoneSettings.sendChatIsComposing = settings.getInt(
                    "sendchatiscomposing",
                    PhoneSettings.sendChatIsComposing);

            // enable_3pcc wins over 3pcc. Levels above 1 need license level 40 or more and are
            // otherwise capped at 1. The warning is shown only when the "3pcc" key itself was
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

            // Transport resolution: "transport" overrides "itransport". iTransport keeps the raw
            // value, even a negative one. A negative value falls back to defaultTransport, then
            // the previous transport, then 0. For example, transport -1 with defaultTransport -1
            // and transport 1 gives 1.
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
            // TLS (2) below license level 40 is lowered to TCP (1) with a warning. iTransport
            // still holds the requested 2.
            if (settings.transport == 2
                    && PhoneSettings.licenseLevel < 40) {
                settings.transport = 1;
                settings.showWarning("WARNING, TLS " + settings.licenseMessage);
            }

            // A textual transport value sets both fields directly: udp=0, tcp=1, tls=2, with case
            // ignored. Any other text leaves the numeric result above in place.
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

            // mediaencryption wins over mediaenc. The active value is copied only after both have
            // been read.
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

            PhoneSettings.showServerInput = settings.getInt(
                    "showserverinput",
                    PhoneSettings.showServerInput);
            PhoneSettings.autoProvisioning = settings.getInt(
                    "autoprovisioning",
                    PhoneSettings.autoProvisioning);

            // A showServerInput of 1 is resolved here, so it never stays 1: 0 when a provisioned
            // server exists, and 2 otherwise.
            if (PhoneSettings.showServerInput == 1) {
                if (PhoneSettings.provisionedServer.length() > 0)
                    PhoneSettings.showServerInput = 0;
                else
                    PhoneSettings.showServerInput = 2;
            }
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

            // ssidMatched is only ever set to 1 here, on a case-insensitive match against a
            // non-empty configured code. It is never cleared.
            if (PhoneSettings.ssidCode.length() > 0) {
                String t = settings.getString(
                        "ssidcode", "").trim();
                if (t.equalsIgnoreCase(PhoneSettings.ssidCode))
                    PhoneSettings.ssidMatched = 1;
            }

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

            // serveraddressfirst is used only when no direct server address is left after
            // trimming.
            if (PhoneSettings.directServerAddress.length() < 1) {
                PhoneSettings.directServerAddress = settings
                        .getString("serveraddressfirst", "")
                        .trim();
            }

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

            // Connection types 3 to 5 without a direct server force connectMode 2 and clear STUN
            // unless useStun is 5 or more. The STUN keys read just below can turn it back on.
            if ((settings.getConnectionType() == 3
                    || settings.getConnectionType() == 4 || settings
                    .getConnectionType() == 5)
                    && PhoneSettings.directServerAddress.length() < 1) {
                settings.connectMode = 2;
                if (PhoneSettings.useStun < 5)
                    PhoneSettings.useStun = 0;
            }

            settings.useRport = settings.getInt(
                    "userport", settings.useRport);
            // use_rport wins over userport.
            settings.useRport = settings.getInt(
                    "use_rport", settings.useRport);

            // The STUN aliases are read in order, so fast_stun wins when several are present. A
            // result above 5 is clamped to 2.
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

            // These parameters come from the frame, not from settings, and default to 1. Any final
            // value below 1 clears rtpStun before the rtpstun keys are read, so those keys still
            // win.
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
            // rtpStun 1 becomes -1 when the stored peer address is local, or when the other stored
            // address is in the same subnet as its resolved host. Values other than 1 are not
            // touched.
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

            // use_fast_ice wins over fast_ice, which wins over p2prtp.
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

            // Test mode disables p2pRtp and STUN after all their keys have been read. This makes
            // it override any explicit setting.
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
            // Disabling media enhancement clears native audio, but the usenativeaudio key read
            // later can set it again.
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

            // For each codec, the underscore form is read second and wins over the plain form.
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

            // An explicit choice on any of the listed codec keys drops the low-codec allowance
            // from 1 to 0. Only the presence of a key counts, not its value.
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

            // use_vp8 wins over use_v8, and use_vp9 wins over use_v9.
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
            // redialonfail defaults to 2, which leaves allowRecall as it is. 0 caps allowRecall at
            // 1, and 1 raises it to at least 3. The allowrecall key read next overrides either
            // result.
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
            // A jitter size outside 0 to 6 is reset to 3.
            if (settings.jitterSize < 0
                    || settings.jitterSize > 6)
                settings.jitterSize = 3;
            settings.allowSpeedup = settings.getInt(
                    "allowspeedup",
                    settings.allowSpeedup);
            settings.allowFirstDrop = settings.getInt(
                    "allowfirstdrop",
                    settings.allowFirstDrop);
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

            // Streaming keys are honoured only with a streaming license. Without one, their values
            // are ignored and a warning appears when any of the three main keys is present.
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

            // Extra accounts are read only above license level 30.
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

            // The divisor is changed only when the key is present, and 2.0 is passed as the
            // fallback to parseFloat.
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

            settings.maxLines = settings.getInt(
                    "maxlines",
                    settings.maxLines);
            settings.maxLinesEx = settings.getInt(
                    "maxlinesex",
                    settings.maxLinesEx);

            // maxlineex wins over maxlinesex.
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

            // holdtype wins over holdtypeonhold.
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

            // useCommDevice 0 maps to focusAudio 1, and 1 maps to focusAudio 2. The focusaudio key
            // read later overrides either.
            if (PhoneSettings.useCommDevice == 0) {
                settings.focusAudio = 1;
            } else if (PhoneSettings.useCommDevice == 1) {
                settings.focusAudio = 2;
            }

            // A negative disableSameCall means derive it from the mode. Single-call mode is
            // checked first, then multi-call or embedded mode, then push mode. The disablesamecall
            // key read next overrides the derived value.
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

            // Recording needs license level 30 or more and a recording license of at least 1.
            // Otherwise it is switched off with a warning.
            if (settings.voiceRecording > 0) {
                if (PhoneSettings.licenseLevel < 30
                        || PhoneSettings.voiceRecordingLicense < 1) {
                    settings.voiceRecording = 0;
                    settings.showWarning("WARNING,voice record "
                            + settings.licenseMessage);
                }
            }

            // When the voicerecording key is present, its value (after the license check) is
            // persisted, but only when it differs, to avoid a write on every load. When the key is
            // absent, the persisted value is loaded instead. It is refreshed only while it is
            // below 1, so a persisted positive value stays.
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

            // On Android a present androidvoicerecording key decides voiceRecording outright: 1
            // for true, 0 otherwise. The persisting step above has already run, so it keeps the
            // earlier value.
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
            // Synced recording is forced off unless enableAudioStreams is 3 or more.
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

            // uploadretry wins over ftpretry.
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

            settings.timer = settings.getLong("timer",
                    settings.timer);

            settings.timer2 = settings.getLong(
                    "timer2", settings.timer2);
            settings.timer3 = settings.getLong(
                    "timer3", settings.timer3);

            // Timers below 1 fall back to 10. timer2 must lie between 1 and 1000, or it becomes
            // 10. A timer2 other than 10 derives idleTimeout; for example, timer2 5 gives 12000*5
            // = 60000. The idletimeut key read later still overrides it.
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

            // charset_sip wins over charset.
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

            // An unsupported SIP charset falls back to UTF-8, or to ISO-8859-1 when UTF-8 itself
            // was named. If the fallback is also unsupported, the value becomes empty. An illegal
            // charset name makes isSupported throw; that is logged and the value is kept
            // unchanged.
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

            // Same fallback rules as the SIP charset above, applied to the byte charset.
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

            settings.focusAudio = settings.getInt(
                    "focusaudio",
                    settings.focusAudio);

            settings.speakerMode = settings.getInt(
                    "speakermode",
                    settings.speakerMode);

            // rtcp wins over enablertcp, and prack wins over enableprack.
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

            int adbtlc = settings.getInt(
                    "adbtlc", 0);

            // Only these two exact values trigger an API change call; any other value does
            // nothing.
            if (adbtlc == 741)
                frame.API_SetBChange();
            else if (adbtlc == 914)
                frame.API_SetAChange();

            // Voicemail needs license level 30 or more.
            if (PhoneSettings.licenseLevel < 30)
                settings.voicemail = 0;

            PhoneSettings.voicemailNum = settings.getString(
                    "voicemailnum",
                    PhoneSettings.voicemailNum);

            // An explicit mustconnect overrides what the register handling above decided.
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

            // checkmicrophone 2 turns device recording on and -1 turns it off. Other values leave
            // useAudioDeviceRecord unchanged until the useaudiodevicerecord key below.
            if (settings.checkMicrophone == 2) {
                settings.useAudioDeviceRecord = true;
            } else if (settings.checkMicrophone == -1) {
                settings.useAudioDeviceRecord = false;
            }

            if (settings.getString("useaudiodevicerecord",
                    "").length() > 0) {

                settings.useAudioDeviceRecord = settings.getBool(
                        "useaudiodevicerecord",
                        settings.useAudioDeviceRecord);

                // A boolean useaudiodevicerecord keeps checkMicrophone consistent. true lifts -1
                // to 0, and false lowers 2 to 1.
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
                    // Numeric useaudiodevicerecord sets both fields as a pair. -1 turns recording
                    // off with check 0. 0, 1 and 2 turn recording on, each with check 0, 1 and 2
                    // respectively.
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

            // nextCallId is consumed once. The stored value is cleared as soon as it is read, so
            // it applies only to this start.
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

            settings.keepAliveInterval = settings.getLong(
                    "keepaliveival",
                    settings.keepAliveInterval);
            // A false sipkeepalive turns SIP keepalive off (interval 0), whatever keepaliveival
            // says.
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

            // presenceexpire wins over presenceexpiresec.
            settings.presenceExpire = settings.getLong(
                    "presenceexpiresec",
                    settings.presenceExpire);

            settings.presenceExpire = settings.getLong(
                    "presenceexpire",
                    settings.presenceExpire);

            settings.ringTimeout = settings.getLong(
                    "ringtimeot",
                    settings.ringTimeout);

            settings.ringTimeout = settings.getLong(
                    "ringtimeout",
                    settings.ringTimeout);

            settings.callTimeout = settings.getLong(
                    "calltimeout",
                    settings.callTimeout);
            // No call timeout means a cap of 64800000. That is 18 hours when read as milliseconds.
            // Any positive timeout is used as the cap directly.
            if (settings.callTimeout < 1)
                settings.maxCallDuration = 64800000L;
            else
                settings.maxCallDuration = settings.callTimeout;

            settings.idleTimeout = settings.getLong(
                    "idletimeut",
                    settings.idleTimeout);

            // Of the four popup aliases, incomingcallpopup is read last and wins.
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

            // A non-empty messagedlg opens a modal dialog with no parent. Loading blocks here
            // until the user closes it.
            String msgdlg = settings
                    .getString("messagedlg", "");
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

            // vadStat 1 is upgraded to 2 when network delay exceeds 1500. Any vadStat above 1
            // raises vad to 4 unless vad is already 4 or more, or exactly 1. The alwaysvad and vad
            // keys read next still override this.
            if (settings.vadStat == 1) {
                int vadstat_ival = settings.getNetworkDelay();
                if (vadstat_ival > 1500)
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

            // aec2 defaults to 1 when absent. Below 1 turns fast AEC off. Above 1 sets aecFast 2,
            // and above 2 also sets aecVolume 2. Exactly 1 sets aecFast 2 only when aec is above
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

            // With fast mode 1 requested and aec on, a platform where isAecSupported is false
            // falls back to mode 2. The explicit aec_fast key read next can still choose 1 again.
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

            // With AEC off, fast mode 1 is cleared. Modes 0 and 2 are left as they are.
            if (settings.aec < 1)
                if (settings.aecFast == 1)
                    settings.aecFast = 0;

            settings.denoise = settings.getInt(
                    "denoise", settings.denoise);
            settings.silenceSupress = settings.getInt(
                    "silencesupress",
                    settings.silenceSupress);
            // -1 means decide automatically. Suppression starts off and is turned on only on a
            // slow network: delay above 1000, score below 1, and a force value that is not 0. The
            // force value checked here is the one held before its key is read below.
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
            // An explicit force of 0 or 1 overrides both the automatic choice and the
            // silencesupress key. Any other force value leaves them.
            if (settings.silenceSupressForce == 0)
                settings.silenceSupress = 0;
            else if (settings.silenceSupressForce == 1)
                settings.silenceSupress = 1;

            // Below level 3, a network delay above 2000 raises latency mode to 3.
            if (PhoneSettings.latencyMode < 3) {
                if (settings.getNetworkDelay() > 2000)
                    PhoneSettings.latencyMode = 3;
            }

            settings.agc = settings.getInt("agc",
                    settings.agc);
            settings.denoise = settings.getInt(
                    "denoise", settings.denoise);
            // The default here is silenceSupress, not the current silenceSupressFast, so an absent
            // key copies the setting just decided.
            settings.silenceSupressFast = settings.getInt(
                    "silencesupress_fast",
                    settings.silenceSupress);
            settings.agc = settings.getInt("agc",
                    settings.agc);
            settings.agcFast = settings.getInt(
                    "agc_fast", settings.agcFast);

            // This runs after every audio-processing key has been read, so it overrides them. When
            // AEC is unsupported, aec levels 0 to 2 switch off aec, denoise, silence suppression
            // and AGC together. A level of 3 or more keeps them all.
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

            // "false" hides the volume controls. "true" raises the level to at least 1 and keeps
            // any higher level. Any other text leaves it unchanged.
            String dvc = settings.getString(
                    "displayvolumecontrols", "");
            if (dvc.equalsIgnoreCase("false"))
                settings.hasVolume = 0;
            else if (dvc.equalsIgnoreCase("true")) {
                if (settings.hasVolume < 1)
                    settings.hasVolume = 1;
            }

            // -2 marks an absent key. textmessaging, when present and not below -1, is used as is.
            // Otherwise haschat is mapped: 0→0, 1→3, 2→5, 3→6, 4→-1. Any other haschat value
            // leaves textMessaging unchanged.
            int has_chat2 = settings.getInt(
                    "haschat", -2);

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
            // A negative displayChat means not decided yet. forceChat shows chat (1). No GUI,
            // hidden chat or Android hides it (0). In every other case the value stays negative.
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
            // Encryption is initialised only for series above 1, after the method key has been
            // read.
            if (PhoneSettings.encryptionSeries > 1) {
                settings.initEncryption();
            }

            settings.aecRecBuffCount = settings.getInt(
                    "aecrecbuffcount",
                    settings.aecRecBuffCount);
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

            // Turning automatic config save off hides jCheckBox1.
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

            // The legacy autoaccept key is used only when enableautoaccept is absent: true gives
            // 3, and anything else gives 1.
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

            // The header name is lowercased with the configured locale. autoacceptheader wins over
            // autoacceptsipheader.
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

            PhoneSettings.notifyChatId = settings.getInt(
                    "nitifychatid",
                    PhoneSettings.notifyChatId);

            PhoneSettings.notifyChatId = settings.getInt(
                    "notifychatid",
                    PhoneSettings.notifyChatId);

            settings.rejectOnPhoneBusy = settings.getInt(
                    "rejectonphonebusy",
                    settings.rejectOnPhoneBusy);
            // rejectonvoipbusy is applied only when present. 3 means choose by network: delay
            // below 770 gives 0, and anything higher gives 1. Only 0 turns rejectOnBusy on. The
            // rejectonbusy key read later overrides this result.
            int i = 3;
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

            // autoanswer_forward picks one call-handling mode and rewrites the forward, ignore,
            // answer and accept fields together. It runs after the callforward keys are read, so
            // it overrides them. -1 means the key is absent and nothing changes; values above 5
            // also change nothing. Mode 0 clears all forwards and sets manual accept (1). Mode 1
            // clears forwards and sets auto answer with accept 3. Mode 2 forwards always. Modes 4
            // and 5 set autoIgnore to 1 and 2 respectively.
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
                    // Mode 2 fills callForwardAlways from the first non-empty value among itself,
                    // callForwardOnBusy, callForwardNumber and callForwardOnNoAnswer, tried in
                    // that order. For example, with always "" and busy "200", forwarding always
                    // goes to "200". callForwardNumber is cleared only after it has been
                    // consulted.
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
                    // Mode 3 fills callForwardNumber from itself, then callForwardAlways, then
                    // callForwardOnBusy. callForwardAlways is cleared only after it has been
                    // copied, so this order must stay as it is.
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
            // xdidChange counts down by one per load and is saved back. A stored 3 becomes 2 on
            // this load and reaches 0 after three loads, where it stays.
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

            // notificationevents wins over the other polling aliases. pollingMode is copied only
            // after all of them have been read.
            settings.polling = settings.getInt(
                    "polling", settings.polling);
            settings.polling = settings.getInt(
                    "jsscriptpoll",
                    settings.polling);

            settings.polling = settings.getInt(
                    "notificationevents",
                    settings.polling);

            settings.pollingMode = settings.polling;
            // javascriptevents is read last and wins.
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

            // backgroundcalls, read after callreceiver, overrides it. -2 means absent. -1 sets -1,
            // 1 sets 2, and 0 sets 1 unless callReceiver is already 0.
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
            settings.customContentType = settings.getString(
                    "infocontenttype",
                    settings.customContentType);
            // customcontenttype wins over contenttype, which wins over infocontenttype.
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

            // Without a media timeout, the notify value defaults to 0 rather than its previous
            // value.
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

            // The same "offlinechat" key is read twice, once as a number and once as the text to
            // send.
            PhoneSettings.offlineChat = settings.getInt(
                    "offlinechat",
                    PhoneSettings.offlineChat);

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

            // Early media accepts text or a number. "true" gives 5 and "false" gives 2. A number n
            // above 0 is shifted by 3, so 1 gives 4 and 2 gives 5, while 0 stays 0. A negative or
            // absent value leaves the field unchanged. Only in the numeric path does the
            // earlymedia key then override the result.
            String earlymedia = settings.getString(
                    "sendearlymedia", "");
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
            // Any throw in this block skips every assignment after the failing line and marks
            // initState 3. Fields already set above keep their new values.
            settings.initState = 3;
            settings.logError(3, "init 0", t);
        }

    }
    
}
