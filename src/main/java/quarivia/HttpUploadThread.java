/*
 * Uploads one local file to an HTTP or HTTPS address as a multipart/form-data request, each upload
 * on its own thread. A constructor records the file, the upload address or call details and the
 * app settings object, and can add the file to `app.pendingUploads`. `run()` then does the work in
 * this order: it builds the address and the sent file name from placeholders, opens the connection
 * with a short ladder of retries, streams the file and reads the response code. It reports the
 * result through `app.notifyEvent` and the log, and finally deletes the local file or keeps it
 * listed for a later retry. The static TLS fields are shared by every instance, so the TLS version
 * that last succeeded is tried first by the uploads that follow.
 */
package quarivia;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Each instance serves a single upload. All network and file work happens in `run()`, and the
 * constructors only set fields and update the pending-upload bookkeeping.
 */
public class HttpUploadThread extends Thread
{

   /**
    * Settings and helper object used for logging, configured addresses, file helpers and the
    * pending-upload list. Each constructor sets it before anything else, because the catch blocks
    * log through it.
    */
   PhoneSettings      app = null;
   /**
    * Local file to read. When it is empty, `run()` uses `fileName` as the path instead.
    */
   String path="";
   /**
    * Name sent to the server in the multipart part and the X-filename header. `run()` first
    * reduces it through `app.fileName` and then expands its placeholders.
    */
   String fileName="";
   /**
    * Only the value 2, together with `fromConfig`, lets `run()` delete the local file afterwards.
    * The default of 3 keeps the file.
    */
   int    keepSetting = 3;
   /**
    * True for the first two constructors. It allows the configured addresses to be used when no
    * explicit `targetUrl` is given, and it is required before the local file can be deleted.
    */
   boolean fromConfig = false;
   /**
    * Only the first constructor can set this. When it is true, neither the constructor nor a
    * failed run adds the file to the pending list again, and deletion after a failure depends on
    * `app.uploadRetry` being below 2.
    */
   boolean retryMode = false;
   /**
    * Explicit upload address, set only by the third constructor. An empty value makes config
    * uploads fall back to `app.voiceRecHttpAddr` and then `app.httpAddr`.
    */
   String targetUrl="";
   
   /**
    * These call details fill the CALLID, USER, CALLER and CALLED placeholders only when they are
    * non-empty. They are always sent as X- headers, as empty strings when unset.
    */
   String callId = "";
   String userName = "";
   String callerId = "";
   String calledId = "";
   /**
    * Holds the TLS version of the last successful upload. Once it is set, later uploads start with
    * it and skip the TLS-switching retry.
    */
   static String savedProtocol = "";
   /**
    * Current TLS version written to the `https.protocols` system property. It is static and that
    * property is process-wide, so all upload threads share one value.
    */
   static String tlsProtocol = "";
   
   /**
    * Constructor for a config-driven upload, which may be a retry of an earlier pending upload.
    */
   public HttpUploadThread(String path_, String fileName_,  PhoneSettings app_, int keepSetting_, boolean retryMode_)
   {
      try
      {
         app=app_;
         setName("HTTPUp");
         fromConfig=true;
         retryMode=retryMode_;
         path=path_;
         fileName = fileName_;
         keepSetting=keepSetting_;
         
         app.lastUploadTime = PhoneSettings.createAsyncSave();
         // The file is listed as pending before the upload even starts, so an upload that fails or
         // is cut off stays listed. A successful `run()` removes it again. Entries are appended as
         // "fileName,path," pairs, and the assignment to `asynccfgsave` asks for the settings to
         // be saved.
         if (app.uploadRetry > 0 && !retryMode ) {
            app.pendingUploads+=fileName+","+path+",";
            app.frame.asynccfgsave = PhoneSettings.createAsyncSave();
         }
      }
      catch(Throwable t)
      {
         app.logException(2, "HTTPFileUpload ctor", t);
      }
   }

   
   /**
    * Constructor for a config-driven upload of a call recording. It carries call metadata for the
    * placeholders and headers, and since `retryMode` stays false the file is always listed as
    * pending when `app.uploadRetry` is above 0.
    */
   public HttpUploadThread(String path_, String fileName_,  PhoneSettings app_, int keepSetting_, String callId_,
      String userName_, String callerId_, String calledId_) {
      try
      {
         app=app_;
         setName("HTTPU4p");
         fromConfig=true;
         path=path_;
         fileName = fileName_;
         keepSetting=keepSetting_;
         callId = callId_;
         userName = userName_;
         callerId = callerId_;
         calledId = calledId_;
         app.lastUploadTime = PhoneSettings.createAsyncSave();
         if (app.uploadRetry > 0 && !retryMode ) {
            app.pendingUploads+=fileName+","+path+",";
            app.frame.asynccfgsave = PhoneSettings.createAsyncSave();
         }
      }
      catch(Throwable t)
      {
         app.logException(2, "HTTPFileUpload ctor", t);
      }
   }
   
   /**
    * Constructor for an upload to an explicit address. `fromConfig` is false, so no configured
    * address is used as a fallback and the file is never deleted after the upload; `keepSetting`
    * keeps its default of 3.
    */
   public HttpUploadThread(String targetUrl_, String path_, String fileName_,  PhoneSettings app_)
   {
      try
      {
         app=app_;
         setName("HTTPUp2");
         fromConfig=false;
         targetUrl=targetUrl_;
         path=path_;
         fileName = fileName_;
         app.lastUploadTime = PhoneSettings.createAsyncSave();
         if (app.uploadRetry > 0  && !retryMode) {
            app.pendingUploads+=fileName+","+path+",";
            app.frame.asynccfgsave = PhoneSettings.createAsyncSave();
         }
      }
      catch(Throwable t)
      {
         app.logException(2, "HTTPUpload ctor2", t);
      }
   }
   
   /**
    * Constructor that takes the settings object from `PhoneSettings.getInstance()`. `targetUrl`
    * stays empty, and with `fromConfig` false no configured address is used either.
    */
   public HttpUploadThread(String path_, String fileName_)
   {
      try
      {
         app=PhoneSettings.getInstance();
         setName("HTTPUp2");
         fromConfig=false;
         path=path_;
         fileName = fileName_;
         app.lastUploadTime = PhoneSettings.createAsyncSave();
         if (app.uploadRetry > 0  && !retryMode ) {
            app.pendingUploads+=fileName+","+path+",";
            app.frame.asynccfgsave = PhoneSettings.createAsyncSave();
         }
      }
      catch(Throwable t)
      {
         // `app` can still be null here when `getInstance()` itself threw, which is why this catch
         // checks it.
         if (app!=null) app.logException(2, "HTTPUpload ctor3", t);
      }
   }
   
   /**
    * Runs the whole upload, then the keep-or-delete decision for the local file. Failures are
    * caught at three levels: connection and transfer errors, then setup errors, then anything
    * left, which only logs a fixed fatal marker.
    */
   public void run()
   {
      // Stays 0 when no response code could be read, and 0 is treated as a failure further down.
      int responseCode = 0;
      try
      {
         // Set to true only when the response is not an error and at least one file byte was sent.
         // It drives both the pending-list update and the deletion decision.
         boolean uploadIsDone = false;
         try
         {
            app.registerThread("HTTPFileUpload");
            
            if (path.length()<1) path = fileName;
            // With both path and name empty, this `return` leaves `run()` at once, skipping the
            // keep-or-delete step at the end.
            if (path.length()<1) return;
            
            app.trackFeature("http9");

            // The TLS version is chosen in this order: the last successful version, then
            // `app.tlsVersion`, then the current static value, then TLSv1.2 when nothing is set.
            // For example, if a retry switched to "TLS" and succeeded, the next upload starts with
            // "TLS" straight away.
            if (savedProtocol.length() > 0) {
               tlsProtocol = savedProtocol;
            }
            else if (app.tlsVersion.length() > 0)
            {
               tlsProtocol = app.tlsVersion;
            }
            else
            {
               if (tlsProtocol.length() < 1) tlsProtocol = "TLSv1.2";
            }
            
            PhoneSettings.setSystemProperty("https.protocols", tlsProtocol);

            URLConnection connection = null;
            OutputStream  out = null;

            PrintWriter writer = null;
            BufferedInputStream instream = null;
            
              // The boundary is the current time in milliseconds written in hex. It separates the
              // form parts and is repeated in the Content-Type header.
              String charset = "UTF-8";
              // The literal text "filename" is sent as the value of the form field named "param".
              // It is not the name of the file being uploaded.
              String param = "filename";
              String boundary =Long.toHexString(System.currentTimeMillis());
              String crlf = "\r\n";
              
              String ulurl = "";
              // `step` is a progress marker only. It is written into the error logs to show how
              // far the upload got.
              int step = 2;
              try {
                 step = 3;
                 // Address order is the explicit `targetUrl`, then `app.voiceRecHttpAddr`, then
                 // `app.httpAddr`. The two fallbacks apply only to config-driven uploads.
                 ulurl = targetUrl;
                 if (ulurl.length() < 1 && this.fromConfig) ulurl = this.app.voiceRecHttpAddr;
                 if (ulurl.length() < 1 && this.fromConfig) ulurl = this.app.httpAddr;
                 
                 if (fileName.length() < 1)
                    fileName = app.fileName(path);
                 else
                    fileName = app.fileName(fileName);
                 
                 // When `app.fileName` yields nothing, a name is derived from `app.hash` of the
                 // path.
                 if (fileName.length() < 1)
                    fileName =  this.app.hash(path);
                 
                 step = 4;
                 int pos = ulurl.indexOf("FILENAME");
                 if (pos<0) pos = ulurl.indexOf("THEFILE");
                 if (pos>=0) {
                    step = 5;
                    ulurl = ulurl.substring(0, pos) 
                    + fileName + ulurl.substring(pos + (ulurl.startsWith("FILENAME", pos) ? 8 : 7));
                 }

                 // DATETIME and DATE_TIME must be replaced before DATE and TIME. Otherwise
                 // "DATETIME" would become a date stamp followed by a time stamp.
                 if (ulurl.indexOf("DATETIME")>=0) 
                    ulurl = app.replaceAll(ulurl, "DATETIME", PhoneSettings.dateTimeStamp());
                 
                 if (ulurl.indexOf("DATE_TIME")>=0) 
                    ulurl = app.replaceAll(ulurl, "DATE_TIME", PhoneSettings.dateTimeStamp());
                 
                 if (ulurl.indexOf("DATE")>=0) 
                    ulurl = app.replaceAll(ulurl, "DATE", PhoneSettings.dateStamp());

                 if (ulurl.indexOf("TIME")>=0) 
                    ulurl = app.replaceAll(ulurl, "TIME", PhoneSettings.timeStamp());

                 // SERVER becomes the host part of stored value 5343, as extracted by
                 // `app.extractHost`.
                 if (ulurl.indexOf("SERVER")>=0) 
                    ulurl = app.replaceAll(ulurl, "SERVER", app.extractHost(
                       app.getStoredValue(5343)));
                 
                 // This second DATE pass catches any DATE text produced by the TIME or SERVER
                 // substitutions above, and it uses the full date-time stamp.
                 if (ulurl.indexOf("DATE")>=0) 
                    ulurl = app.replaceAll(ulurl, "DATE", PhoneSettings.dateTimeStamp());
                 
                 // Each call placeholder is replaced only when its value is non-empty. Otherwise
                 // the marker stays in the URL literally.
                 if (callId.length()>0 && ulurl.indexOf("CALLID")>=0) {
                    ulurl = app.replaceAll(ulurl, "CALLID", callId);
                 }
                 
                 if (userName.length()>0 && ulurl.indexOf("USER")>=0) {
                    ulurl = app.replaceAll(ulurl, "USER", userName);
                 }
                 
                 if (callerId.length()>0 && ulurl.indexOf("CALLER")>=0) {
                    ulurl = app.replaceAll(ulurl, "CALLER", callerId);
                 }
                 
                 if (calledId.length()>0 && ulurl.indexOf("CALLED")>=0) {
                    ulurl = app.replaceAll(ulurl, "CALLED", calledId);
                 }
                 

                 // The shared counter goes up once per upload that reaches this point, whether or
                 // not the upload later succeeds. Its new value is what COUNTER expands to.
                 PhoneSettings.uploadCounter++;

                 // apply wildcards also to filename:
                 if (fileName.indexOf("COUNTER")>=0) {
                    fileName = app.replaceAll(fileName, "COUNTER", PhoneSettings.intToStr(PhoneSettings.uploadCounter));
                 }
                 
                 if (fileName.indexOf("DATETIME")>=0) 
                    fileName = app.replaceAll(fileName, "DATETIME", PhoneSettings.dateTimeStamp());
                 
                 if (fileName.indexOf("DATE_TIME")>=0) 
                    fileName = app.replaceAll(fileName, "DATE_TIME", PhoneSettings.dateTimeStamp());
                 
                 if (fileName.indexOf("DATE")>=0) 
                    fileName = app.replaceAll(fileName, "DATE", PhoneSettings.dateStamp());

                 if (fileName.indexOf("TIME")>=0) 
                    fileName = app.replaceAll(fileName, "TIME", PhoneSettings.timeStamp());

                 if (fileName.indexOf("SERVER")>=0) 
                    fileName = app.replaceAll(fileName, "SERVER", app.extractHost(
                       app.getStoredValue(5343)));
                 
                 if (fileName.indexOf("DATE")>=0) 
                    fileName = app.replaceAll(fileName, "DATE", PhoneSettings.dateTimeStamp());
                 
                 if (callId.length()>0 && fileName.indexOf("CALLID")>=0) {
                    fileName = app.replaceAll(fileName, "CALLID", callId);
                 }
                 
                 if (userName.length()>0 && fileName.indexOf("USER")>=0) {
                    fileName = app.replaceAll(fileName, "USER", userName);
                 }
                 
                 if (callerId.length()>0 && fileName.indexOf("CALLER")>=0) {
                    fileName = app.replaceAll(fileName, "CALLER", callerId);
                 }
                 
                 if (calledId.length()>0 && fileName.indexOf("CALLED")>=0) {
                    fileName = app.replaceAll(fileName, "CALLED", calledId);
                 }
                 
                 
                 // Backslashes are turned into slashes and quote characters into underscores
                 // before the address is logged and opened.
                 if (ulurl.contains("\\")) {
                    ulurl = app.replaceAll(ulurl, "\\", "/");
                 }
                 if (ulurl.contains("'")) {
                    ulurl =app.replaceAll(ulurl, "'", "_");
                 }
                 if (ulurl.contains("\"")) {
                    ulurl =app.replaceAll(ulurl, "\"", "_");
                 }

                 
                 
                 app.log(this.app.eventLogLevel,
                          "EVENT, http upload to: " + ulurl  + " from file: " + this.path + " (" + fileName + ")");

                 step = 6;

                 // `prepareHttps` runs once, before the connect loop, and only for an address that
                 // starts with exactly "https" or "HTTPS".
                 if (ulurl.indexOf("https") ==0  || ulurl.indexOf("HTTPS") ==0)
                 { 
                    app.prepareHttps(); 
                 }
                 
                  // Records whether the first retry changed the TLS version, so that the
                  // path-cleanup retry can switch it back.
                  boolean changedTlsVersion = false;

                  // Position on the retry ladder, kept across loop passes. Stage 0 switches the
                  // TLS version, stages 1 and 2 have no action, stage 3 cleans up the path, and a
                  // failure at 4 or above ends the loop. With the TLS switch, at most three
                  // connect attempts are made (loop 0, 1 and 2); without it, at most two.
                  int tries = 0;

                  step = 64310;
                  for (int loop = 0; loop <= 4; loop++)
                  {


                     try
                     {
                        // Before each attempt the previous output stream is closed, and the
                        // previous connection is only dropped, not disconnected.
                        step = 64311;
                        if (out!=null) {
                           try { out.close(); } catch(Throwable tt) { }
                           out = null;
                        }
                        if (connection!=null) {
                           connection = null;
                        }

                        step = 64000;
                        if (loop > 0) {
                           // retry steps: other TLS version, then a cleaned-up path
                           if (tries == 0) {
                              if (savedProtocol.length() < 1)
                              {
                                 step = 64001;
                                 String oldTlsProtocol = tlsProtocol; 

                                 // The toggle maps an empty value, TLS, TLSv1.1 or TLSv1.0 to
                                 // TLSv1.2, and anything else, including TLSv1.2, to "TLS". So a
                                 // first attempt on TLSv1.2 retries with "TLS".
                                 if (tlsProtocol.length() < 1
                                       || tlsProtocol.equalsIgnoreCase("TLS")
                                       || tlsProtocol.equalsIgnoreCase("TLSv1.1")
                                       || tlsProtocol.equalsIgnoreCase("TLSv1.0")
                                          )
                                 {
                                    tlsProtocol = "TLSv1.2";
                                 }
                                 else
                                 {
                                    tlsProtocol = "TLS";
                                 }


                                 // If the property cannot be set, the TLS stage counts as used, so
                                 // the same pass moves on through stages 1 to 3.
                                 if (PhoneSettings.setSystemProperty("https.protocols",  tlsProtocol)) {
                                    app.log(5,
                                             "EVENT, retry with TLS version: "
                                             + tlsProtocol
                                             + " (old was: " + oldTlsProtocol + ")");
                                    changedTlsVersion = true;
                                 }
                                 else
                                 {
                                    tries++; // just to ensure we continue straight to the next step
                                 }
                              }
                              else
                              {
                                 // When a version has already succeeded before, it is not toggled.
                                 tries++; // just to ensure we continue straight to the next step
                              }
                           }

                           // Stages 1 and 2 carry no action and only advance the counter.
                           if (tries == 1)
                              tries++;

                           
                              
                           if (tries == 2) {
                              step = 64002;
                              // an https upload is not retried over plain http: that would send the recording unencrypted
                              tries++; // just to ensure we continue straight to the next step
                           }
                              if (tries == 3) {
                                 step = 64004;
                                 // Path cleanup happens only when the address contains one of
                                 // these characters or ends in an audio extension. Otherwise the
                                 // same address is retried unchanged.
                                 if ((ulurl.contains("?")) || 
                                       (ulurl.contains("|")) || 
                                       (ulurl.contains("{"))  || 
                                       (ulurl.contains("}")) || 
                                       (ulurl.contains("<")) || 
                                       (ulurl.contains(">")) || 
                                       (ulurl.contains("^")) || 
                                       (ulurl.contains("'")) || 
                                       (ulurl.contains("\"")) || 
                                       (ulurl.contains("\\"))||
                                       (ulurl.contains("["))||
                                       (ulurl.contains("]"))||
                                       (ulurl.endsWith(".wav"))||
                                       (ulurl.endsWith(".mp3"))||
                                       (ulurl.endsWith(".gsm"))||
                                       (ulurl.endsWith(".ogg"))) {
                                    
                                    step = 64005;
                                    // This undoes the earlier toggle with the same mapping. For
                                    // example, TLSv1.2 switched to "TLS" at the first retry goes
                                    // back to TLSv1.2 here. The switch-back only happens when the
                                    // address itself needed cleanup.
                                    if (changedTlsVersion)
                                    {
                                       if (tlsProtocol.length() < 1
                                             || tlsProtocol.equalsIgnoreCase("TLS")
                                             || tlsProtocol.equalsIgnoreCase("TLSv1.1")
                                             || tlsProtocol.equalsIgnoreCase("TLSv1.0")
                                                )
                                          tlsProtocol = "TLSv1.2";
                                       else
                                          tlsProtocol = "TLS";
                                       PhoneSettings.setSystemProperty("https.protocols", tlsProtocol);
                                    }
                                    // The query string is dropped, then each special character is
                                    // replaced by an underscore, with backslashes becoming
                                    // slashes.
                                    if (ulurl.contains("?")) {
                                       ulurl = app.substringBefore(ulurl, "?", true);
                                    }
                                    if (ulurl.contains("\\")) {
                                       ulurl = app.replaceAll(ulurl, "\\", "/");
                                    }
                                    if (ulurl.contains("[")) {
                                       ulurl = app.replaceAll(ulurl, "[", "_");
                                    }
                                    if (ulurl.contains("]")) {
                                       ulurl = app.replaceAll(ulurl, "]", "_");
                                    }
                                    if (ulurl.contains("|")) {
                                       ulurl = app.replaceAll(ulurl, "|", "_");
                                    }
                                    if (ulurl.contains("{")) {
                                       ulurl = app.replaceAll(ulurl, "{", "_");
                                    }
                                    if (ulurl.contains("}")) {
                                       ulurl = app.replaceAll(ulurl, "}", "_");
                                    }
                                    if (ulurl.contains("<")) {
                                       ulurl = app.replaceAll(ulurl, "<", "_");
                                    }
                                    if (ulurl.contains(">")) {
                                       ulurl = app.replaceAll(ulurl, ">", "_");
                                    }
                                    if (ulurl.contains("'")) {
                                       ulurl = app.replaceAll(ulurl, "'", "_");
                                    }
                                    if (ulurl.contains("\"")) {
                                       ulurl = app.replaceAll(ulurl, "\"", "_");
                                    }
                                    if (ulurl.contains("^")) {
                                       ulurl = app.replaceAll(ulurl, "^", "_");
                                    }
                                    if ((ulurl.endsWith(".wav"))||
                                          (ulurl.endsWith(".mp3"))||
                                          (ulurl.endsWith(".gsm"))||
                                          (ulurl.endsWith(".ogg"))) {
                                       int p = ulurl.lastIndexOf("/");
                                       if (p > 9) 
                                          ulurl = ulurl.substring(0, p);
                                    }

                                    app.log(5, "EVENT, retry with changed http path: " + ulurl);
                                 }
                              }

                              tries++; // just to ensure we continue straight to the next step

                              step = 64006;
                           }

                           step = 65000;
                        // `openConnection` does not reach the server yet. The network connection
                        // is made at `getOutputStream()`, so most failures in this loop come from
                        // there, and with output enabled `HttpURLConnection` sends a POST.
                        connection = (new URL(ulurl)).openConnection();
                        step = 65001;
                        connection.setDoOutput(true);
                        step = 65002;
                        // Connecting may take up to 10000 ms and each read up to 20000 ms.
                        connection.setConnectTimeout(10000);
                        connection.setAllowUserInteraction(false);
                        connection.setReadTimeout(20000);
                        
                        // The metadata headers are sent on every attempt, with empty strings for
                        // call details that were not given.
                        connection.setRequestProperty("X-type", "fileupload");
                        connection.setRequestProperty("X-filename",  fileName);
                        connection.setRequestProperty("X-user",  userName);
                        connection.setRequestProperty("X-caller",  callerId);
                        connection.setRequestProperty("X-called",  calledId);
                        connection.setRequestProperty("X-callid",  callId);
                        connection.setRequestProperty("X-server",  
                              app.extractHost(app.getStoredValue(5343)));


                        
                        
                        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary );
                        
                        try {
                           // modes 3 and 4: chunked (3 only for files of 5 MB or more), set before the output stream connects
                           if (app.httpUploadMode == 3 || app.httpUploadMode==4)
                           {
                              // chunked stream mode
                              boolean useIt = true;
                              // -2 marks a length that was never measured, which is the case in
                              // mode 4. It is only used in the log text.
                              long fileLength = -2;
                        
                              if (app.httpUploadMode == 3) {
                                 fileLength = app.fileLength(path);
                                 // 5242880 bytes is 5 × 1024 × 1024, so mode 3 uses chunking only
                                 // for files of 5 MiB or more. Each chunk is 1048576 bytes.
                                 if (fileLength < 5242880L) useIt = false; // smaller files are sent without chunking
                              }
                        
                              if (useIt) {
                                 app.log(5, "EVENT, http set chuned streaming "+PhoneSettings.numToString(fileLength));
                                 ((HttpURLConnection)connection).setChunkedStreamingMode(1048576);
                              }
                              else {
                                 app.log(5, "EVENT, http (warn) not set chuned streaming "+PhoneSettings.numToString(fileLength));
                              }
                           }
                        }
                        catch (Throwable t) {
                           // A failure here is only logged and the attempt goes on. For example,
                           // the cast throws for a URL that is not HTTP.
                           app.logError(5, "http apply httpuploadmode", t);
                        }

                        step = 65003;
                        out = connection.getOutputStream();
                        
                        // Leaves the retry loop with the connection open and `out` ready for
                        // writing.
                        break;
                     }
                     catch (Throwable t)
                     {
                        app.logError(5, "upload error cannot open url oop: " + PhoneSettings.intToStr(step) + " at trycount: " + PhoneSettings.intToStr(loop) 
                              + " url: " + ulurl + " short: " + fileName, t);

                        // The error is rethrown to the transfer catch below when the loop bound or
                        // the last ladder stage is reached, or when the app is exiting or
                        // stopping. In every other case the next pass retries.
                        if (loop >= 4 
                              || tries >= 4 
                              || PhoneSettings.fastExit > 0
                              || app.stopping)
                           throw t;

                        // else loop again
                     }
                  }



                  step = 6003;
                  // `PrintWriter` auto-flush applies only to println, printf and format, not to
                  // `append`. The explicit `flush()` calls are therefore what keep the text
                  // headers ahead of the raw file bytes that are written to `out` directly.
                  writer  = new PrintWriter(new OutputStreamWriter(out, charset), true);

                  // Send normal param.

                  step = 6004;
                  // The first form part is the text field "param".
                  writer.append("--" + boundary).append(crlf);
                  writer.append("Content-Disposition: form-data; name=\"param\"").append(crlf);
                  writer.append("Content-Type: text/plain; charset=" + charset).append(crlf);
                  writer.append(crlf).append(param).append(crlf).flush();

                  // Send binary file.
                  step = 6005;
                  File binaryFile = new File (path);

                  step = 6006;
                  // The second form part carries the file under the field name "file", with the
                  // expanded file name.
                  writer.append("--" + boundary).append(crlf);
                  writer.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"").append(crlf);
                  String contentType = "";
                  // The extension is matched anywhere after the first character, not only at the
                  // end. For example, "x.wav.bak" is still sent as audio/x-wav.
                  if (fileName.indexOf(".wav")>0)
                     contentType = "audio/x-wav";
                  else if (fileName.indexOf(".mp3")>0)
                     contentType = "audio/mpeg";
                  else if (fileName.indexOf(".gsm")>0)
                     contentType = "audio/x-gsm";
                  else if (fileName.indexOf(".ogg")>0)
                     contentType = "audio/ogg";

                  if (contentType.length()<1) {
                     // `guessContentTypeFromName` can return null. Null and empty results both
                     // fall back to application/octet-stream.
                     try { contentType = URLConnection.guessContentTypeFromName(binaryFile.getName()); }
                     catch(Throwable atmp) {}
                  }

                  if (contentType == null || contentType.length()<1) {
                     contentType = "application/octet-stream";
                  }

                  writer.append("Content-Type: "+ contentType).append(crlf); 
                  writer.append("Content-Transfer-Encoding: binary").append(crlf);
                  writer.append(crlf).flush();

                  step = 6007;
                  
                  try {
                     // modes 1 and 2: fixed length (1 only for files over 5 MB); modes 3 and 4 are set before the connection opens
                     if (app.httpUploadMode != 0 && app.httpUploadMode < 3) {
                        
                        long fileLength = app.fileLength(path);
                        // The length must be positive and fit the int cast. Mode 2 always uses a
                        // fixed length, while mode 1 uses it only above 5 MiB.
                        if (fileLength > 0 && fileLength < 2147483646) {
                           if (app.httpUploadMode == 2 || fileLength > 5242880L) {
                              app.log(5, "EVENT, http set precalculated content length "+PhoneSettings.numToString(fileLength));
                              ((HttpURLConnection)connection).setFixedLengthStreamingMode((int)fileLength);
                           }
                              
                        }
                        else {
                           app.log(5, "EVENT, http (warn) content length was not preset "+PhoneSettings.numToString(fileLength));
                        }
                     }
                  }
                  catch (Throwable t) {
                     app.logError(5, "http apply httpuploadmode", t);
                  }

                  // Waits on the file, using the limit of 40000, before it is opened for reading.
                  app.waitForFile(path, 40000);


                  
                  // File bytes are copied to `out` in 2048-byte blocks until end of file.
                  // `actuallyuploaded` counts every byte written, which decides success further
                  // down.
                  instream = new BufferedInputStream(new FileInputStream(path));
                  step = 6008;

                  int actuallyuploaded = 0;
                  
                  int readLen;
                  step = 11;
                  byte[] buffer = new byte[2048];
                  while ((readLen = instream.read(buffer)) != -1)
                  {
                     out.write(buffer, 0, readLen);
                     actuallyuploaded += readLen;
                  }

                  step = 6009;
                  try {  out.flush(); } catch(Throwable tt) {  app.logError(5, "http upload flush a",tt); }

                  // A CRLF ends the file part, and "--boundary--" closes the multipart body.
                  writer.append(crlf).flush();                 
                  writer.append("--" + boundary + "--").append(crlf).flush();
                  
                  step = 6010;
                  try {  writer.flush(); } catch(Throwable tt) {  app.logError(5, "http upload flush b",tt); }
                  try {  out.flush(); } catch(Throwable tt) {  app.logError(5, "http upload flush c", tt); }
                  
                  try {
                     // Reading the response code completes the request. If it throws,
                     // `responseCode` stays 0 and the upload is handled as failed.
                     responseCode= ((HttpURLConnection)connection).getResponseCode();
                     app.log(5,"EVENT, http response: "+PhoneSettings.intToStr(responseCode));
                  }
                  catch(Throwable ttt) {
                     app.logError(4, "http upload cannot obtain response code", ttt);
                  }
                  
                  step = 6011;
                  // The upload fails when there is no response code or the code is 400 to 699. For
                  // example, 404 is a failure, while 200 or 302 count as success as long as some
                  // bytes were sent.
                  if (responseCode < 1 || (responseCode >=400 && responseCode < 700)) {
                     // error, or no response code
                     app.notifyEvent("VREC,-1,4,3,"+ulurl
                           +",server response code "+PhoneSettings.intToStr(responseCode)
                           +",AUTO");
                     
                     app.log(this.app.eventLogLevel,
                          "WARNING, http upload server response code is "+PhoneSettings.intToStr(responseCode)
                          + " with data uploaded " + PhoneSettings.intToStr(actuallyuploaded)+ " bytes for http upload to: " + ulurl  + " from file: " + this.path + " (" + fileName + ")");
                  }
                  else {
                     // A non-error response with zero bytes sent is still reported as a failure,
                     // and `uploadIsDone` stays false.
                     if (actuallyuploaded > 0) {
                        
                        uploadIsDone = true;
                        // The TLS version that worked is kept in the static field for later
                        // uploads.
                        if (tlsProtocol.length()>0)
                           savedProtocol = tlsProtocol;
                        
                        // upload ok: drop the file from the pending upload list
                        if (this.app.uploadRetry > 0 && this.app.pendingUploads.length()>0) {
                           // Removes the "path," and "fileName," pieces of the pending list.
                           // `String.replace` removes every occurrence, so any other entry with
                           // the same path or name is removed as well. The list is then saved.
                           this.app.pendingUploads = this.app.pendingUploads.replace(path+",","");
                           this.app.pendingUploads = this.app.pendingUploads.replace(fileName+",","");
                           this.app.pendingUploads = this.app.pendingUploads.replace(path+",","");
                           this.app.pendingUploads = this.app.pendingUploads.replace(fileName+",","");
                           this.app.frame.asynccfgsave = PhoneSettings.createAsyncSave();
                        }

                        
                        
                        // Success events carry 3 in their third field, while the failure events in
                        // this method carry 4.
                        app.notifyEvent("VREC,-1,3,3,"+ulurl+
                              ",uploaded "+PhoneSettings.intToStr(actuallyuploaded)+" bytes,AUTO");
                        app.log(this.app.eventLogLevel,
                          "EVENT, http upload finished successfully " +PhoneSettings.intToStr(actuallyuploaded) +" bytes for http upload to: " + ulurl  + " from file: " + this.path + " (" + fileName + ")");
                     }
                     else {
                        app.notifyEvent("VREC,-1,4,3,"+ulurl+",no upload data,AUTO");
                        app.log(this.app.eventLogLevel,
                          "WARNING, http no data uploaded " +PhoneSettings.intToStr(actuallyuploaded) +" bytes for http upload to: " + ulurl  + " from file: " + this.path + " (" + fileName + ") to " + ulurl);
                     }
                  }
                  
                }
                catch (Throwable t) {
                   // The event reports `targetUrl` as given to the constructor, not the expanded
                   // address, with fields passed through `app.escapeField`.
                   if (t!=null) {
                      app.notifyEvent("VREC,-1,4,3,"+app.escapeField(this.targetUrl)+","+app.escapeField("upload error7 "+t.getMessage())+",AUTO");
                   } else {
                      app.notifyEvent("VREC,-1,4,3,"+app.escapeField(this.targetUrl)+",upload error6,AUTO");
                   }
                   app.logException(2, "http upload error1 to "+ulurl+" ("+fileName+" "+PhoneSettings.intToStr(step)+")", t);
                }
              
              
              
              // Resources are closed in this order: file stream, output stream, writer, then the
              // connection. Each close has its own catch so a failing close does not skip the
              // rest. This runs after both a successful and a failed transfer.
              try
              {
                 if ((instream != null))
                 {
                    try { instream.close(); }catch(Throwable t) { }
                 }
                 if ((out != null))
                 {
                    try { out.close(); }catch(Throwable t) { }
                 }
                 if ((writer != null))
                 {
                    try { writer.close(); }catch(Throwable t) { }
                 }

                 // `instanceof` is false for a null connection, so a connection that was never
                 // opened is skipped.
                 if (connection instanceof HttpURLConnection) ((HttpURLConnection)connection).disconnect();
                 instream=null;
                 out=null;
                 writer=null;
                 connection=null;
              }
              catch(Throwable t4)
              {
                 app.logError(5, "http upload close err "+fileName, t4);
              }
         }
         catch(Throwable t)
         {
            if (t!=null) {
                app.notifyEvent("VREC,-1,4,3,"+app.escapeField(this.targetUrl)+","+app.escapeField("upload error x "+t.getMessage())+",AUTO");
             } else {
                app.notifyEvent("VREC,-1,4,3,"+app.escapeField(this.targetUrl)+",upload error x,AUTO");
             }
            
            app.logException(2, "http upload error4 "+fileName, t);
         }
         
         
         try {
            boolean removeFileKeepInsteadUpload = false;
            
            // The file is deleted only for config uploads with `keepSetting` 2, and only when the
            // upload succeeded, retries are off, or this is a retry run and `app.uploadRetry` is
            // below 2. For example, with `uploadRetry` at 1 a failed first attempt keeps the file,
            // and a failed retry run then deletes it.
            if (this.fromConfig && this.keepSetting == 2 && 
                  (uploadIsDone || this.app.uploadRetry < 1 
                        || (retryMode && this.app.uploadRetry < 2)))
               removeFileKeepInsteadUpload = true;

            
                  if (removeFileKeepInsteadUpload)
                  {
                     app.log(5, "EVENT, removing local file "+this.path);
                     // Deletes the file itself and its copies with the other audio extensions,
                     // then clears `app.lastRecordFile`.
                     app.deleteFile(this.path);
                     app.deleteFile(app.changeExtension(this.path,"wav"));
                     app.deleteFile(app.changeExtension(this.path,"mp3"));
                     app.deleteFile(app.changeExtension(this.path,"ogg"));
                     app.deleteFile(app.changeExtension(this.path,"gsm"));
                     
                     this.app.lastRecordFile = "";
                  }
                  else 
                  {
                     // A failed first attempt with retries on keeps the file for later. The
                     // constructor normally listed it already, and the `contains` check prevents a
                     // second entry.
                     if (!uploadIsDone && this.app.uploadRetry > 0 && !retryMode) {
                        
                           app.log(5, "EVENT, not removing local file h on fail and later retry: "+this.path);

                           if (!this.app.pendingUploads.contains(fileName+","+this.path+","))
                           {
                              // but only once, save list:
                              this.app.pendingUploads+=fileName+","+this.path+",";
                              this.app.frame.asynccfgsave = PhoneSettings.createAsyncSave();
                           }
                           
                     } // else do not touch, cfg setting keep
                     else {
                        // Every other case leaves the file in place and only logs the keep
                        // settings.
                        app.log(5, "EVENT, not removing local file i on cfg keep ("+PhoneSettings.intToStr(this.keepSetting)+" / "+
                                       PhoneSettings.intToStr(this.app.keepRecFiles)+") "+this.path);
                     }
                  }
            
         } catch(Throwable t)
         {
            app.logException(2, "http upload error5 "+fileName, t);
         }
         
      }
      catch(Throwable d)
      {
         // Last-resort catch for anything that escapes the handlers above, including errors thrown
         // by their own logging. It only writes a fixed fatal marker.
         PhoneSettings.logFatal("FATALCATCH: hv564ddsdhhh");
      }
   }
}
