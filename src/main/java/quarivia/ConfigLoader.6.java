package quarivia;

import java.awt.Color;
import javax.swing.UIManager;

public class ConfigLoader {

    quarivia_2 frame = null;
    PhoneSettings settings = null;

    /**
     * This method applies the loaded parameters in stages: codecs, then audio processing, then
     * codec priorities and license limits, then saved settings, then GUI appearance. Each stage
     * runs in its own try block.
     */
    private void applySettings2()
    {


        try
        {
            PhoneSettings.codec = settings.getParam("codec", PhoneSettings.codec);
            // An empty codec string leaves the frame's codec setter uncalled.
            if (PhoneSettings.codec.length()>0)
                frame.SetCodec(PhoneSettings.codec);

            PhoneSettings.prefCodec = settings.getParam("prefcodec", PhoneSettings.prefCodec);
            if (PhoneSettings.prefCodec.length()>0)
                frame.SetPrefCodec(PhoneSettings.prefCodec);

            PhoneSettings.videoCodec = settings.getParam("vcodec", PhoneSettings.videoCodec);
            // When both are present, video_codec replaces the vcodec value.
            PhoneSettings.videoCodec = settings.getParam("video_codec", PhoneSettings.videoCodec);

            if (PhoneSettings.videoCodec.length()>0)
                frame.SetVCodec(PhoneSettings.videoCodec);

            PhoneSettings.prefVideoCodec = settings.getParam("prefvcodec", PhoneSettings.prefVideoCodec);
            // When both are present, video_prefcodec replaces the prefvcodec value.
            PhoneSettings.prefVideoCodec = settings.getParam("video_prefcodec", PhoneSettings.prefVideoCodec);

            if (PhoneSettings.prefVideoCodec.length()>0)
                frame.SetPrefVCodec(PhoneSettings.prefVideoCodec);

            // Only a state of 0 is advanced to 2; any other state is kept.
            if (settings.codecInitState==0)
                settings.codecInitState = 2;

        } catch (Throwable t) {}


        try
        {
            settings.plcOrig = settings.getParamInt("plc_orig", -1);
            if (settings.plcOrig>=0)
            {
                if (settings.plcOrig<1)
                    settings.plc = false;
                else
                    settings.plc = true;
            }
            // plcDefault is taken after the plc_orig override. A missing plc_orig reads as -1 and
            // leaves plc unchanged, 0 disables it, and any positive value enables it.
            settings.plcDefault = settings.plc;

            settings.denoiseOrig = settings.getParamInt("denoise_orig", settings.denoiseOrig);
            settings.agcOrig = settings.getParamInt("agc_orig", settings.agcOrig);
            settings.doAecCalculated = settings.getParamInt("doaeccalculated", settings.doAecCalculated);
            settings.aecOrig = settings.getParamRaw("aec_orig");
            // When both are present, aectype replaces the aec_orig value.
            settings.aecOrig = settings.getParam("aectype", settings.aecOrig);

            settings.hardwareMedia = settings.getParamInt("hardwaremedia", settings.hardwareMedia);



            // The list is wrapped in commas so that every token, the first and last included, can
            // be matched as ",token," without also matching longer tokens. Example: "1,fast"
            // becomes ",1,fast,", which sets ixl and fast; ",10," would not match ",1,".
            if (settings.aecOrig.length()>0)
            {
                // comma separated list of aec types, by number or by name
                String tmpaecorig = ","+settings.aecOrig+",";
                frame.PutToDebugLog(5, "EVENT, selected aec is ("+PhoneSettings.intToString(settings.aec)+") "+tmpaecorig);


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


                // A list that names no known token, such as "foo", is treated like auto.
                if (!def && !disbl && !ixl && !pro && !fast && !vol)
                    def = true;

                // Auto overrides everything else in the list: "auto,fast" ends up as plain auto
                // with fast cleared.
                if (def)
                {
                    disbl = false;
                    ixl = false;
                    pro = false;
                    fast = false;
                    vol = false;
                }

                // Disable gives way when another mode is also listed. For example, "0,fast" keeps
                // fast and drops the disable.
                if (disbl && (def || ixl || pro || fast || vol))
                    disbl = false;

                frame.PutToDebugLog(5, "EVENT, aeccfg aec dis 1");

                // The state starts fully disabled and the branches below raise it. With only fast,
                // pro or vol set, none of these branches match. aecOrigLevel then stays 0, so aec
                // ends up 0 below while the aecFast, aecNative or aecVol flag is still raised.
                settings.aec=0;
                settings.aecOrigLevel=0;

                // When several flags are set, disable is checked first, then software, then auto.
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



                // Fast is checked before pro, so "fast,hardware" raises only aecFast. Vol is
                // independent and adds to either of them.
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
                    settings.aec=0;
                    frame.PutToDebugLog(5, "EVENT, aeccfg aec dis 3");
                }
                else if (settings.aecOrigLevel>1)
                    settings.aec=1;
                else if (settings.aecBias>=0 && settings.doAecCalculated==1)
                {
                    // The order of these tests sets the precedence. A stored doAecCalculated
                    // result wins first, unless aecBias leans the other way. A bias of 18 or more
                    // in either direction then decides. Next comes a stored result against a
                    // milder bias, then a bias of 9 or more, and last the performance score.
                    // Example: bias -10 with doAecCalculated 1 gives aec 0, while bias -20 with
                    // doAecCalculated 1 gives aec 1.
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
                    // If neither AGC nor denoise was asked above level 1, aec needs a score above
                    // 1150; otherwise a score above 850 is enough. Example: a score of 1000 turns
                    // aec on when agc_orig is 2, but leaves it off when agc_orig and denoise_orig
                    // are both at most 1.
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


                // Only in auto mode are aecFast and aecNative values of exactly 1 turned into 2 or
                // 0 by score. With aec on, fast needs a score of at least 1000; with aec off, a
                // score above 750. Example: at a score of 900, fast becomes 2 only when aec is 0.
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
                    // A native aec value of 1 becomes 2 above a score of 550 and 0 at or below it.
                    if (settings.aecNative==1)
                    {
                        if (settings.performanceScore()>550)
                            settings.aecNative = 2;
                        else
                            settings.aecNative = 0;
                    }
                }
            }






            // The branch runs only if denoise_orig is present as a parameter. It maps 0 or less to
            // off, 3 or more to 2, 2 to 1, and 1 to automatic. engineDenoise is left as is when
            // hardwareMedia is 1, and the automatic branch never sets it. aec must already be
            // settled here because the automatic thresholds read it.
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
                    // With aec on or agc_orig above 1, the cut-offs are 1450 and 1250; without
                    // them they are 1600 and 1350. Example: a score of 1300 gives denoise 1 with
                    // aec on and 0 with aec off.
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

            // The same mapping as denoise_orig: 0 or less gives off, 3 or more gives 2, 2 gives 1,
            // and 1 is decided by score. engineAgc is not touched when hardwareMedia is 1 or in
            // the automatic branch.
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
                        // With aec on, a score above 1550 gives agc 2 and a score above 1100 gives
                        // agc 1. Without aec, the cut-offs are 1550 and 1300.
                        if (settings.aec>0)
                        {
                            if (settings.denoise>1 && settings.performanceScore()>1400)
                                settings.agc = 2;
                            if (settings.performanceScore()>1550)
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




            frame.PutToDebugLog(5, "EVENT, autovalues aec: "+PhoneSettings.intToString(settings.aec)+""
                                    +", aecfast: "+PhoneSettings.intToString(settings.aecFast)+""
                                    +", aecvol: "+PhoneSettings.intToString(settings.aecVol)+""
                                    +", aecnative: "+PhoneSettings.intToString(settings.aecNative)+""
                                    +", aecorig: "+PhoneSettings.intToString(settings.aecOrigLevel)+""
                                    +", agc: "+PhoneSettings.intToString(settings.agc)+""
                                    +", denoise: "+PhoneSettings.intToString(settings.denoise)+""
                                    +", plc: "+PhoneSettings.boolToString(settings.plc)
                                    );

        } catch (Throwable t) {}




        try
        {

            // A negative codecDowngrade defers to codecDowngradeDefault, and 0 turns the downgrade
            // off. The cap to priority 1 applies only if some other codec still has a priority
            // above 1, downgradeAllowed() holds and downgradeLevel is positive. The Saved copies
            // are capped too, so restoring from them cannot bring back priority 2.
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



            // This runs after the automatic selection, so a missing audio-processing capability
            // overrides any configured or computed aec, denoise and agc value.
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
                // The thresholds differ per codec. Example: licenseLevel 30 with licenseSubLevel 1
                // keeps g729, basic, basicAlt and native. The same license zeroes the wide, tier
                // and premium codecs and clears licensedFeature.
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
                // Line 427 already zeroed premium below level 40, so this only affects levels 40
                // to 49. It exempts platformType 3, buildVariant 4, the two named brands and
                // isLicenseExempt().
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






            // The Saved copies are taken after the downgrade cap and the license limits, so they
            // hold the limited priorities.
            settings.basicCodecPrioritySaved = settings.basicCodecPriority;
            settings.wideCodecPrioritySaved = settings.wideCodecPriority;
            settings.wideAltCodecPrioritySaved = settings.wideAltCodecPriority;
            settings.basicAltCodecPrioritySaved=settings.basicAltCodecPriority;

            settings.tierCodecPrioritySaved = settings.tierCodecPriority;
            settings.tierAltCodecPrioritySaved = settings.tierAltCodecPriority;
            settings.tierExtraCodecPrioritySaved = settings.tierExtraCodecPriority;



            // A codec whose library failed to load gets priority 0. This happens before the
            // fallback check below, so such a failure can trigger the fallback.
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
                // This guarantees at least one codec at priority 2. Example: if every priority is
                // 0 or 1, fallbackPriority becomes 2 and secondaryFallbackPriority becomes at
                // least 1.
                settings.fallbackPriority = 2;
                if (settings.secondaryFallbackPriority<1)
                    settings.secondaryFallbackPriority = 1;
            }

        } catch (Throwable t)
        {
            // This is the only stage whose exceptions are logged; the codec and audio stages above
            // fail silently and keep whatever they had assigned before the exception.
            settings.logException(3, "init 0002", t);
        }


        // LoadSettings runs after every codec and audio value above has been computed.
        if (settings.loadSavedSettings)
            frame.LoadSettings();



        // The look-and-feel is set before any component colors, and each color group below has its
        // own try block. A bad value therefore stops only its own group, and the groups already
        // applied stay.
        if (PhoneSettings.guiEnabled)
        {
            try
            {
                // The names are matched case-insensitively after trimming. An unknown name leaves
                // the current look-and-feel unchanged. A look-and-feel class that cannot be loaded
                // throws, and the exception is swallowed.
                String lookandfeel = settings.getParam("lookandfeel", "").trim();

                if (lookandfeel.length()>0)
                {
                    if (lookandfeel.equalsIgnoreCase("motif"))
                    {
                        javax.swing.UIManager.setLookAndFeel("com.sun.java.swing.plaf.motif.MotifLookAndFeel");
                    }
                    else if (lookandfeel.equalsIgnoreCase("nimbus"))
                    {
                        // Nimbus is looked up by name among the installed look-and-feels; if none
                        // is found, nothing changes.
                        for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                            if ("Nimbus".equals(info.getName())) {
                                javax.swing.UIManager.setLookAndFeel(info.getClassName());
                                break;
                            }
                        }
                    }
                    else if (lookandfeel.equalsIgnoreCase("metal"))
                    {
                        javax.swing.UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
                    }
                    else if (lookandfeel.equalsIgnoreCase("windows"))
                    {
                        javax.swing.UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
                    }
                    else if (lookandfeel.equalsIgnoreCase("mac"))
                    {
                        javax.swing.UIManager.setLookAndFeel("javax.swing.plaf.mac.MacLookAndFeel");
                    }
                    else if (lookandfeel.equalsIgnoreCase("platform"))
                    {
                        // "platform" and "system" both select the system look-and-feel.
                        javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
                    }
                    else if (lookandfeel.equalsIgnoreCase("system"))
                    {
                        javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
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
                col_bg_str = settings.getParam("color_background", "");
                // The raw string, even when empty, is stored on the frame before any parsing.
                frame.color_background=col_bg_str;
                if (col_bg_str!=null)
                {
                    // Only the word "black" (case-insensitive) switches the default text color to
                    // white and applies it to label5. The background itself is still set by
                    // parseColor below.
                    if (col_bg_str.toLowerCase(PhoneSettings.locale).equalsIgnoreCase("black"))
                    {
                        frame.deftextcolor = Color.white;
                        frame.label5.setForeground(frame.deftextcolor);
                    }
                }
                if (col_bg_str.length()>0)
                {
                    // parseColor gets the current color as its fallback.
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
                // The label colors apply only when the parameter is non-empty; otherwise the
                // labels keep their current colors.
                if (col_label_bg_str.length()>0)
                {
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
                // The edit-field colors apply only when the parameter is non-empty; otherwise the
                // fields keep their current colors.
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
                    frame.field_username.setForeground(settings.parseColor(col_edit_fg_str, frame.field_username.getBackground()));
                    frame.field_server.setForeground(settings.parseColor(col_edit_fg_str, frame.field_server.getBackground()));
                    frame.field_password.setForeground(settings.parseColor(col_edit_fg_str, frame.field_password.getBackground()));
                    frame.field_callto.setForeground(settings.parseColor(col_edit_fg_str, frame.field_callto.getBackground()));
                }
            }
            catch (Throwable t) {}


            try
            {
                col_buton_bg_str = settings.getParam("color_buton_background", "");
                frame.color_buton_background = col_buton_bg_str;
                // The button colors apply only when the parameter is non-empty; otherwise the
                // buttons keep their current colors.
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
                // Unlike the other groups, the dial and other-background strings are not stored on
                // the frame.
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
                // When useSettingsButton() holds, jButton23 is relabelled as a settings button.
                if (PhoneSettings.useSettingsButton())
                {
                    frame.jButton23.setText("Settings");
                    frame.jButton23.setToolTipText("Select audio and video device");
                }
                // Color.yellow is both the fallback and the marker for "not configured".
                Color mdefstatuscoloR = settings.parseColor(settings.getParam("color_status", ""), Color.yellow);
                // This test compares references. Status colors stay enabled only when parseColor
                // returns the very Color.yellow instance it was passed; any other returned Color
                // turns them off and is applied to label5 and jLabel1xx.
                if (mdefstatuscoloR != Color.yellow)
                {
                    frame.usestatuscolors = false;
                    frame.label5.setForeground(mdefstatuscoloR);
                    frame.jLabel1xx.setForeground(mdefstatuscoloR);
                }
            }
            catch (Throwable t) {}
        }

    }


}
