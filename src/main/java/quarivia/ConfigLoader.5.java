package quarivia;
import java.net.URLEncoder;

/**
 * Copies configuration values into PhoneSettings, the settings object and the frame's video
 * controls.
 */
public class ConfigLoader {

    QuariViaApplet frame = null;
    PhoneSettings settings = null;

    boolean isCustomMode = false;

    /**
     * Applies the loaded configuration to the PhoneSettings statics, the settings object and the
     * frame in four separate try blocks. Each block swallows any Throwable, so a failure stops
     * only the rest of its own block. Values set before the failing line stay set, and the later
     * blocks still run.
     */
    private void applyConfig() {

        try {

            frame.PutToDebugLog(5, "EVENT, " + settings.logPrefix + " trigger txr");

            // A licenseState of 1 shows an error dialog and 2 shows a confirmation. Any other
            // state shows nothing. Each dialog is modal and blocks this thread until it is
            // dismissed.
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

            // effectiveTls is only the default for "cfgusetunneling" further down. A useTunneling
            // above 2 is capped at 2, unless the first branch forces 0.
            int effectiveTls = PhoneSettings.useTunneling;

            // currTunneledCall is read from config only later, so this test sees the value from
            // before this call's config.
            if ((effectiveTls != 0) && (settings.currTunneledCall > 102) && (PhoneSettings.tunnelingSupported() == false)) {

                effectiveTls = 0;

            } else if (PhoneSettings.useTunneling >= 2) {

                effectiveTls = 2;

            }

            // For mode 1 the first non-empty key wins, tried in this order: "encrypt",
            // "encrypted", "useencryption", "use_encryption". The emptiness test runs before trim,
            // so a value of only spaces counts as found and ends the search.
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

                // parseBool is given the current flag as its default, so a value it does not
                // recognise leaves useEncryption unchanged.
                PhoneSettings.useEncryption = settings.parseBool(encryptedStr.toLowerCase(PhoneSettings.locale).trim(), PhoneSettings.useEncryption);

            } else if (settings.encryptionMode == 0) {

                PhoneSettings.useEncryption = false;

            } else if (settings.encryptionMode == 2) {

                PhoneSettings.useEncryption = true;

            }

            if (PhoneSettings.useEncryption) {

                // Encryption with no tunnel host resets transportType to 0 only for types below 5.
                // Types 5 and up are kept.
                if (PhoneSettings.tunnelHost.length()<1) {

                    if (PhoneSettings.transportType < 5 ) {

                        PhoneSettings.transportType = 0;

                    }

                }

            }

            settings.currTunneledCall = settings.getCfgInt("currtunneledcall", settings.currTunneledCall);

            PhoneSettings.useTunneling = settings.getCfgInt("cfgusetunneling", effectiveTls);
            
            PhoneSettings.allowSwitchToTunnel = settings.getCfgInt("allowswitchtotunnel", PhoneSettings.allowSwitchToTunnel);

            // "usetunneling" is read after "cfgusetunneling", so it wins when both are present.
            PhoneSettings.useTunneling = settings.getCfgInt("usetunneling", PhoneSettings.useTunneling);

            // tunneling is turned off when there is nothing to tunnel to
            if (PhoneSettings.useTunneling == 1) {

                // The fallback checks below are skipped only when all three hold: serverType is
                // 21, encryption is on and a tunnel config is present.
                if ((PhoneSettings.serverType != 21) || (PhoneSettings.useEncryption == false) || (settings.tunnelConfig.length()<1)) {

                    // With no tunnel host, tunneling stays on only if a server is set and either
                    // the auth username or the username is non-empty.
                    if (PhoneSettings.tunnelHost.length()<1) {

                        if (frame.GetFieldServer().length()<1) {

                            PhoneSettings.useTunneling = 0;

                        } else {

                            if ((frame.GetFieldAuthusername().length()<1) && (frame.GetFieldUsername().length()<1) ) {

                                PhoneSettings.useTunneling = 0;

                            }

                        }

                        // Inside the useTunneling == 1 branch, 0 here can only come from the two
                        // resets above, so this logs just those cases.
                        if (PhoneSettings.useTunneling == 0) {

                           frame.PutToDebugLog(5, "EVENT,disable tunneling 1");

                        }

                    }

                }

            }

        } catch( Throwable e ) {

        }

        try {

            // A match raises transportProtocol only when it is below 3, so values 3 and up are
            // kept. featureLevel is only ever raised here, to at least 40, never lowered.
            if (frame.GetFieldServer().indexOf(settings.specialServerDomain) >= 0) {

                if (PhoneSettings.transportProtocol < 3) {

                    PhoneSettings.transportProtocol = 7;

                }

                PhoneSettings.serverProfile = 2;

                if (PhoneSettings.featureLevel < 40) {

                    PhoneSettings.featureLevel = 40;

                }

                // The log call is guarded so the message string is built only at level 5 and
                // above.
                if(settings.logLevel>=5) {

                    settings.putToLog(5, "EVENT,set iswsptrt3 to "+PhoneSettings.numToStr(PhoneSettings.transportProtocol));

                }

            } else {

                // A protocol of 7 is restored only when savedTransportProtocol is non-negative. A
                // negative saved value leaves 7 in place.
                if (PhoneSettings.transportProtocol == 7) {

                    if (PhoneSettings.savedTransportProtocol>=0) {

                        PhoneSettings.transportProtocol = PhoneSettings.savedTransportProtocol;

                        if(settings.logLevel>=5) {

                            settings.putToLog(5, "EVENT,set iswsptrt4 to "+PhoneSettings.numToStr(PhoneSettings.transportProtocol));

                        }

                    }

                }

            }

            // The first block has already read encryptionMode, so setting it to 2 here does not
            // change useEncryption during this call. transportType and connectionMode are reset
            // for launch modes 3, 4 and 5 whatever the encryption state.
            if ((settings.getLaunchMode()==3)||(settings.getLaunchMode()==4)||(settings.getLaunchMode()==5)) {

                settings.encryptionMode = 2;

                PhoneSettings.transportType = 0;

                settings.connectionMode = 0;

            } else {

                // Unlike the first block, this reset applies to every transportType and also
                // clears connectionMode.
                if (PhoneSettings.useEncryption) {

                    if (PhoneSettings.tunnelHost.length() < 1) {

                        settings.connectionMode = 0;

                        PhoneSettings.transportType = 0;

                    }

                }

            }

            // Each pair reads two keys for one field, and the second key wins when both are
            // present. This applies here and to the other repeated keys below.
            settings.networkSpeed = settings.getCfgInt("networkspeed", settings.networkSpeed);

            settings.networkSpeed = settings.getCfgInt("cfgnetworkspeed", settings.networkSpeed);

            settings.cpuSpeed = settings.getCfgInt("cpuspeed", settings.cpuSpeed);

            settings.cpuSpeed = settings.getCfgInt("cfgcpuspeed", settings.cpuSpeed);

            settings.setQos = settings.getCfgInt("setqos", settings.setQos);

        } catch( Throwable e ) {

        }

        // EXTRA HEADERS

        try {

            // The custom header and SDP reads sit in their own try, so a failure there does not
            // skip the RTP, SIPREC and video settings below.
            try {

                settings.sipUui = settings.getCfgString("sip_uui", settings.sipUui);

                settings.keepOldCustomValues = settings.getCfgInt("keepoldcustomvalues", settings.keepOldCustomValues);

                settings.lineSeparator = settings.getCfgString("lineseparator", settings.lineSeparator);

                // A non-empty config value takes priority. Only when it is empty is the system
                // property read (standalone) or the applet parameter (otherwise).
                String customsipheader = settings.getCfgString("customsipheader","").trim();

                if (customsipheader.length() > 0) {

                    settings.customSipHeader = settings.mergeCustomValues(settings.customSipHeader, customsipheader, false);

                } else {

                    // The string "null", in any letter case, means unset. It is also the default
                    // here, so a missing source leaves customSipHeader unmerged.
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

                    // The SDP fields are merged with true as the third argument, while the SIP
                    // header above uses false.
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

            String rtpextraheader = settings.getCfgValue("rtpextraheader");

            // The existing rtpExtraHeader is replaced only when the config holds a non-empty
            // value.
            if (rtpextraheader.length()>0) {

                settings.rtpExtraHeader = settings.parseRtpExtraHeader(rtpextraheader);

            }

            settings.rtpExtraHeaderProfile = settings.getCfgInt("rtpextraheader_profile", settings.rtpExtraHeaderProfile);

            settings.rtpExtraHeaderNotify = settings.getCfgInt("rtpextraheadernotify", settings.rtpExtraHeaderNotify);

            settings.apiKey = settings.getCfgString("apikey", settings.apiKey).trim();

            settings.serverApiKey = settings.getCfgString("serverapikey", settings.serverApiKey).trim();

            settings.serverApiUrl = settings.getCfgString("serverapiurl", settings.serverApiUrl).trim();

            settings.archive = settings.getCfgString("archive", settings.archive).trim();

            // Of the three salt keys, the last one present wins, so "apiv2md5salt" overrides the
            // other two.
            PhoneSettings.serverSalt = settings.getCfgString("serversalt", PhoneSettings.serverSalt);

            PhoneSettings.serverSalt = settings.getCfgString("serverapisalt", PhoneSettings.serverSalt);

            PhoneSettings.serverSalt = settings.getCfgString("apiv2md5salt", PhoneSettings.serverSalt);

            // This default is "" rather than the current value, so a missing key clears any
            // earlier address. The same holds for continuousCallTo and both STUN servers below.
            PhoneSettings.httpServerAddress = settings.getCfgString("httpserveraddress", "").trim();

            settings.bargeInHeader = settings.getCfgString("bargeinheader", settings.bargeInHeader).trim();

            settings.siprecSrc = settings.getCfgInt("siprec_src", settings.siprecSrc);

            settings.siprecSrsUri = settings.getCfgString("siprec_srs_uri", settings.siprecSrsUri);

            settings.siprecSrcStart = settings.getCfgInt("siprec_src_start", settings.siprecSrcStart);

            settings.siprecSrs = settings.getCfgInt("siprec_srs", settings.siprecSrs);

            settings.siprecSrsHide = settings.getCfgInt("siprec_srs_hide", settings.siprecSrsHide);

            // This clamp must stay after the second block, because that block can raise
            // featureLevel to 40 for the special server domain. Values above 1 drop to 1 when
            // featureLevel is below 40, or below 50 with no licensed features. With featureLevel
            // 45 and licensedFeatures 0 both are clamped. With 45 and 1, or with 50, they are
            // kept.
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

            settings.continuousCallTo = settings.getCfgString("continouscallto", "").trim();

            PhoneSettings.stunServer = settings.getCfgString("stunserver", "").trim();

            PhoneSettings.stunServer2 = settings.getCfgString("stunserver2", "").trim();

            PhoneSettings.remoteHttpPort = settings.getCfgInt("remotehttpport", PhoneSettings.remoteHttpPort);

            PhoneSettings.remoteTunnelTlsPort = settings.getCfgInt("remotetunneltlsport", PhoneSettings.remoteTunnelTlsPort);

            settings.mediaTos = settings.getCfgInt("udptos", settings.mediaTos);

            // "mediatos" is read after "udptos" and overrides it.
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

            settings.allCallCount = settings.getCfgInt("allcallcount", settings.allCallCount);

            settings.allSuccCallCount = settings.getCfgInt("allsucccallcount", settings.allSuccCallCount);

            settings.lastCodecUsed = settings.getCfgInt("lastcodecused", settings.lastCodecUsed);

            settings.audioDeviceHash = settings.getCfgInt("audiodevicehash", settings.audioDeviceHash);

            settings.audioDeviceHash2 = settings.getCfgInt("audiodevicehash2", settings.audioDeviceHash2);

            settings.statJitterStart = settings.getCfgInt("stat_jitter_start", settings.statJitterStart);

            settings.statJitterAll = settings.getCfgInt("stat_jitter_all", settings.statJitterAll);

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

            // If only one of the two file transfer locations is set, it is copied into the other.
            // If both are set, each keeps its own value.
            if ((PhoneSettings.fileTransferUrl.length()>0) && (PhoneSettings.fileTransferWeb.length()<1)) {

                PhoneSettings.fileTransferWeb = PhoneSettings.fileTransferUrl;

            } else if ((PhoneSettings.fileTransferWeb.length()>0) && (PhoneSettings.fileTransferUrl.length()<1)) {

                PhoneSettings.fileTransferUrl = PhoneSettings.fileTransferWeb;

            }

            // Only fileTransferWeb gets a trailing separator. For example, "files" becomes
            // "files/", while "files\" is kept as it is.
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

            // Video keys are read only when video is supported.
            boolean hasVideo = PhoneSettings.isVideoSupported();

            // VIDEO

            if(hasVideo) {

                String usevideoStr = settings.getCfgString("has_video","");

                // Only "true" or "false", in any letter case, changes the flag. Any other value
                // leaves it as it was.
                if (usevideoStr.equalsIgnoreCase("true")) {

                    PhoneSettings.setVideoEnabled(true);

                } else if (usevideoStr.equalsIgnoreCase("false")) {

                    PhoneSettings.setVideoEnabled(false);

                }

                int cfgVideo = frame.ProcessCfgvideo(-1);

                // The flag is read again because the has_video handling above may have changed it.
                hasVideo = PhoneSettings.isVideoEnabled();

                // A cfgVideo above 2 loads the video settings even when video is not enabled.
                if ((hasVideo==true)||(cfgVideo>2)) {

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

                    settings.h264Payload = settings.getCfgInt("video_h264payload", settings.h264Payload);

                    // For the H.264, H.263 and MPEG-4 payloads the short key wins. For H.265, VP8
                    // and VP9 the "video_" key wins, because it is read second.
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

                    // This must follow the reads of "sprop" and "video_ffconfig", because it
                    // overrides whatever they set. For platform 1, an fps of 3 or more forces both
                    // values to "d".
                    if ((settings.videoFps >= 3) && (settings.videoPlatform == 1) ) {

                        settings.videoSprop = "d";

                        settings.videoFfConfig = "d";

                    }

                    // For platform 1, any non-empty video level also forces both values to "d".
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

                    // "video_device" is read after "video_webcamname" and wins when both are
                    // present.
                    settings.videoDevice = settings.getCfgString("video_device", settings.videoDevice);

                    if (settings.videoDevice.length()>0) {

                        // The device name is URL-encoded as UTF-8, so "My Cam" becomes "My+Cam".
                        // An empty name is left as it is.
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

            // This runs in its own try, so even when an earlier block threw, video ends up
            // disabled whenever it is unsupported.
            if (!PhoneSettings.isVideoSupported()) {
               PhoneSettings.setVideoEnabled(false);
            }

            // Both buttons are shown and enabled exactly when video is enabled, and hidden and
            // disabled otherwise.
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

                // With video enabled, videoSendSdp is at least 1.
                if (settings.videoSendSdp<1) {

                    settings.videoSendSdp = 1;

                }

                // The defaults apply only when both auto-accept and auto-send are below 1. If
                // either is set, both are left as they are.
                if ((settings.videoAutoAccept<1)&&(settings.videoAutoSend<1)) {

                    settings.videoAutoAccept = 5;

                    settings.videoAutoSend = 1;

                }

            }

        }catch( Throwable t ) {

        }

    }

}
