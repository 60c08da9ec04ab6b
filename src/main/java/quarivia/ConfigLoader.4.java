package quarivia;

/**
 * Applies startup parameters and saved settings to the phone frame: call mode, server address,
 * auto provisioning, gateway, proxy and the username fields.
 */
public class ConfigLoader
{
  quarivia_2 frame = null;
  PhoneSettings settings = null;

  /**
   * Runs in three try blocks, so a failure in one does not stop the next. Only the first block
   * logs its failure. A throw in the last block skips every assignment after it.
   */
  private void initialize()
  {
    // Records how far the first block got, so the logged exception shows which call failed.
    int step = 0;
    try {
      step = 1;
      if (this.frame == null) {
        step = 2;
        // Without a frame, nothing below can be applied, so the whole method returns early.
        this.settings.log(1, "ERROR, wp is null on init");
        return;
      }

      step = 3;
      this.frame.InitJSObj();

      step = 4;
      this.frame.LoadVolumeSettings(true);

      this.frame.LoadVolumeSettings(false);
    } catch (Throwable e) {
      this.settings.logException(3, "init 43434 (" + PhoneSettings.intToString(step) + ")", e);
    }
    try
    {
      // A non-empty "call" parameter takes precedence over "autocall". The default is true when
      // autoCallMode is above 1 and false when it is 1. Otherwise the current auto_call value is
      // kept.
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
    catch (Throwable localThrowable)
    {
    }

    try
    {
      // The upper server is appended only when serverList already contains the "uppersrv" marker.
      // For example, "uppersrv" with "Host.Example" becomes "uppersrv,host.example,".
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

      String serveraddress = "";
      String serveraddress2 = "";
      serveraddress = this.settings.getParam("serveraddress_user", "").trim();

      // Precedence runs serveraddress_orig, then serveraddress, then serveraddress_user. A
      // non-empty s63g45 below overrides all of them.
      serveraddress2 = this.settings.getParam("serveraddress_orig", PhoneSettings.defaultServerAddress).trim();
      if (serveraddress2.trim().length() < 1)
      {
        serveraddress2 = this.settings.getParam("serveraddress", PhoneSettings.defaultServerAddress).trim();

        if (serveraddress2.trim().length() < 1)
          serveraddress2 = serveraddress;
      }
      serveraddress2 = this.settings.getParam("s63g45", serveraddress2).trim();

      if ((serveraddress2.length() > 0) && (serveraddress2.equalsIgnoreCase("mizu")))
        serveraddress2 = "voip." + this.settings.vendorDomain;

      // placeholder addresses left over from sample configurations are rejected
      this.frame.wrongserveraddress = false;
      if ((serveraddress2.equalsIgnoreCase("YOURSIPDOMAIN.COM")) || (serveraddress2.equalsIgnoreCase("serveraddress")) || (serveraddress2.equalsIgnoreCase("YOURSIPDOMAIN")) || (serveraddress2.equalsIgnoreCase("mydomain.com")) || (serveraddress2.indexOf("ENTER ") == 0) || (serveraddress2.indexOf("SERVERADDRESS") == 0) || (serveraddress2.equalsIgnoreCase("yoursipdomain.com")) || (serveraddress2.equalsIgnoreCase("SERVER_ADDRESS")) || (serveraddress2.equalsIgnoreCase("VOIPSERVER")) || (serveraddress2.equalsIgnoreCase("SIPSERVER")))
      {
        this.frame.wrongserveraddress = true;
        serveraddress2 = "";
        this.settings.log(1, "ERROR, the serveraddress is not configured");
        this.frame.SetStatusText("Serveraddress is not configured");
      }

      // a value without '.' or ':' is not a host, so it is treated as an operator code
      int nautoprovfrom = 0;

      // The first candidate without '.' or ':' wins, and nautoprovfrom records which one it was (1
      // to 7). If every candidate has host form, opCode comes from the first non-empty one and
      // nautoprovfrom stays 0.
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

      // Fallback order: the user address if the current one is invalid, then the forced address,
      // then the default address if the result is still invalid.
      if ((!this.settings.isValidAddress(serveraddress2)) && (this.settings.isValidAddress(serveraddress))) {
        serveraddress2 = serveraddress;
      }

      // The forced address replaces the value unless keepServerAddress is set and a value is
      // already present.
      if ((PhoneSettings.forcedServerAddress.length() > 0) && ((!this.settings.keepServerAddress) || (serveraddress2.length() < 1)))
        serveraddress2 = PhoneSettings.forcedServerAddress;

      if ((!this.settings.isValidAddress(serveraddress2)) && (this.settings.isValidAddress(PhoneSettings.defaultServerAddress)))
        serveraddress2 = PhoneSettings.defaultServerAddress;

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

      String lastproxy = this.settings.getParam("proxyaddress", PhoneSettings.proxyAddress).trim();

      // An operator-code server address combined with a host-form proxy sets nautoprovfrom to -1.
      // This stops the opCode source alone from starting auto provisioning; a level of 2 or more
      // still does.
      if ((nautoprovfrom > 0) && (serveraddress2.length() > 0) && (serveraddress2.indexOf(".") < 0) && (serveraddress2.indexOf(":") < 0))
      {
        if ((lastproxy.length() > 0) && ((lastproxy.indexOf(".") > 0) || (lastproxy.indexOf(":") > 0)))
        {
          nautoprovfrom = -1;
        }
      }

      // State results: 0 means none. 3 and 4 take the first runAutoProvisioning call, and 1 and 2
      // take the second.
      this.settings.autoProvisioningState = 0;
      if ((PhoneSettings.autoProvisioningLevel > 0) && ((nautoprovfrom > 0) || (PhoneSettings.autoProvisioningLevel >= 2)))
      {
        this.settings.autoProvisioningState = 1;
        // The disabled flag and startMode 1 override every other reason to provision.
        if ((PhoneSettings.autoProvisioningDisabled) || (this.settings.startMode == 1))
          this.settings.autoProvisioningState = 0;
        else if ((this.settings.isValidAddress(serveraddress2)) || (this.settings.isValidAddress(lastproxy)))
        {
          if (PhoneSettings.autoProvisioningLevel >= 3)
          {
            this.settings.autoProvisioningState = 3;
          }
          else if ((this.settings.provisioningTarget.length() > 0) && (PhoneSettings.upperServerMode > 1) && (!this.settings.isValidAddress(this.settings.upperServer)))
          {
            this.settings.autoProvisioningState = 3;
          }
          else if (this.settings.opCode.length() > 0)
          {
            // A changed operator code forces provisioning. An empty saved code does not.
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

        // With a provisioning target, state 3 is lowered to 2, so it goes through the second call
        // instead of the first.
        if ((this.settings.autoProvisioningState == 3) && (this.settings.provisioningTarget.length() > 0))
        {
          this.settings.autoProvisioningState = 2;
        }

        this.settings.log(5, "EVENT, autoprovisioning check " + PhoneSettings.intToString(PhoneSettings.autoProvisioningLevel) + " " + PhoneSettings.intToString(this.settings.autoProvisioningState) + " " + PhoneSettings.intToString(nautoprovfrom) + " " + serveraddress2 + " " + this.settings.upperServer);

        // State 4, reached when no valid address or proxy exists, also takes this path.
        if (this.settings.autoProvisioningState >= 3)
        {
          this.settings.runAutoProvisioning(this.settings.opCode, true, false, 1);
          if (this.settings.provisionedServer.length() > 0)
          {
            // After a successful run, the state is lowered to 1 and the provisioned server
            // replaces the address.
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
      // This is checked again because provisioning or the forced address may have changed the
      // value. An empty result marks the address as wrong but sets no status text.
      if (serveraddress2.length() < 1)
        this.frame.wrongserveraddress = true;
      else if ((serveraddress2.equalsIgnoreCase("YOURSIPDOMAIN.COM")) || (serveraddress2.equalsIgnoreCase("serveraddress")) || (serveraddress2.equalsIgnoreCase("YOURSIPDOMAIN")) || (serveraddress2.equalsIgnoreCase("mydomain.com")) || (serveraddress2.indexOf("ENTER ") == 0) || (serveraddress2.indexOf("SERVERADDRESS") == 0))
      {
        this.frame.wrongserveraddress = true;
        serveraddress2 = "";
        this.settings.log(1, "ERROR, the serveraddress is not configured correctly");
        this.frame.SetStatusText("Serveraddress is not configured correctly");
      }

      // This is a substring match, so any address containing vendorDomain switches to
      // webSocketTransport 7 (unless it is already 3 or above), connectionMode 2 and a minInterval
      // of at least 40.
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
      // For each pair, the later key wins when it is present: trough_serverdomainandport over
      // gateway, and trough_serveraddr over gatewayaddr.
      PhoneSettings.gateway = this.settings.getParam("gateway", PhoneSettings.gateway).trim();

      PhoneSettings.gateway = this.settings.getParam("trough_serverdomainandport", PhoneSettings.gateway).trim();
      PhoneSettings.gatewayAddress = this.settings.getParam("gatewayaddr", PhoneSettings.gatewayAddress).trim();

      PhoneSettings.gatewayAddress = this.settings.getParam("trough_serveraddr", PhoneSettings.gatewayAddress).trim();
      PhoneSettings.proxyAddress = this.settings.getParam("proxyaddress", PhoneSettings.proxyAddress).trim();
      // The order is proxyaddress, then sipproxy, then PhoneSettings.proxyAddress.
      this.frame.cfgproxyaddress = this.settings.getParam("proxyaddress", "").trim();
      if (this.frame.cfgproxyaddress.length() < 1)
        this.frame.cfgproxyaddress = this.settings.getParam("sipproxy", "").trim();
      if (this.frame.cfgproxyaddress.length() < 1)
        this.frame.cfgproxyaddress = PhoneSettings.proxyAddress;
      if ((PhoneSettings.callTo.length() > 0) && (this.frame.GetFieldCallto().length() < 1))
      {
        this.frame.SetFieldCallto(PhoneSettings.callTo, true);
      }

      // When a forced server address exists, the configured proxy is applied only if it equals
      // PhoneSettings.proxyAddress.
      if ((this.frame.cfgproxyaddress.length() > 0) && ((PhoneSettings.forcedServerAddress.length() < 1) || (this.frame.cfgproxyaddress.equalsIgnoreCase(PhoneSettings.proxyAddress))))
      {
        this.frame.usr_proxydomainandport = this.frame.cfgproxyaddress;
        this.frame.origproxyaddress = this.frame.usr_proxydomainandport;
      }

      // transport 2 uses port 5061 when no port is given
      if (this.settings.transport == 2)
      {
        if ((this.frame.cfgproxyaddress.length() > 0) && (!this.settings.hasPort(this.frame.cfgproxyaddress)))
          this.frame.cfgproxyaddress = this.settings.withPort(this.frame.cfgproxyaddress, 5061);
        if ((this.frame.usr_proxydomainandport.length() > 0) && (!this.settings.hasPort(this.frame.usr_proxydomainandport)))
          this.frame.usr_proxydomainandport = this.settings.withPort(this.frame.usr_proxydomainandport, 5061);
        // The server address gets the port only when no proxy is configured.
        if ((serveraddress2.length() > 0) && (!this.settings.hasPort(serveraddress2)) && (this.frame.cfgproxyaddress.length() < 1))
          serveraddress2 = this.settings.withPort(serveraddress2, 5061);
      }

      if (serveraddress2.length() > 0)
      {
        this.frame.SetFieldServer(serveraddress2, true, 2);
      }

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

      // The pair is stale when username and sipusername differ but the old values were equal. The
      // field still holding the old value is cleared, both in memory and in saved settings. For
      // example, with old values "a"/"a", username "b" and sipusername "a", sipusername is
      // cleared.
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

      String callerid = this.frame.GetFieldUsername();

      // Each later parameter overrides the earlier one: the field, then callerid, then username,
      // then t47r41.
      callerid = this.settings.getParam("callerid", callerid);
      callerid = this.settings.cleanUsername(callerid);

      callerid = this.settings.getParam("username", callerid);
      callerid = this.settings.cleanUsername(callerid);

      callerid = this.settings.getParam("t47r41", callerid).trim();

      // The sample USERNAME/PASSWORD pair is dropped only when no credential was provided.
      if ((callerid.equals("USERNAME")) && (this.settings.readSetting("password").equals("PASSWORD")) && (this.settings.providedCredential.length() < 1))
      {
        callerid = "";
      }

      this.frame.SetFieldUsername(callerid);

      this.frame.GetFieldAuthusername();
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
        // Example: username "alice" and callerid "100" leave callerid as "alice" above. Here auth
        // becomes "alice" and callerid becomes "100".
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

      // From here auth holds the display name, not the auth username.
      auth = this.settings.getParam("displayname", this.frame.GetFieldDisplayname());

      this.frame.SetFieldDisplayname(auth);
    }
    catch (Throwable localThrowable1)
    {
    }
  }
}
