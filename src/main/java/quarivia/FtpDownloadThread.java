/*
 * Downloads one file from an FTP-style URL on its own thread, either into a local file or, when
 * the shared settings object's downloadToMemory flag is nonzero, appended as text to its
 * downloadedData field. run first fills in missing names: the remote name comes from the URL's
 * last separator segment and the local path from the remote name. It then builds the final URL
 * from the given one, the configured ftpAddr or a generated default, and streams it in 1 KB
 * blocks. Afterwards it clears downloadToMemory, logs the result with user info masked, opens the
 * file if asked, and shows an error when no bytes arrived; a numeric status marks progress in
 * error logs.
 */
package quarivia;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;

public class FtpDownloadThread extends Thread {

    /**
     * Shared settings object; it also carries the in-memory flag and text buffer that run reads
     * and resets.
     */
    PhoneSettings phone = null;
    String remoteName = "";
    String url = "";
    String localPath = "";
    /**
     * MODE_OPEN makes run open the local file after a nonempty download; any other value, such as
     * MODE_PLAIN, adds no step.
     */
    int postAction = 0;
    public static final int MODE_PLAIN = 0;
    public static final int MODE_OPEN = 1;

    public FtpDownloadThread(PhoneSettings phone, String url, String remoteName, String localPath, int postAction) {
        this.phone = phone;
        this.url = url;
        this.remoteName = remoteName;
        this.localPath = localPath;
        this.postAction = postAction;
    }

    /**
     * Uses the shared PhoneSettings instance and leaves url empty, so run falls back to ftpAddr or
     * the generated default, and postAction stays MODE_PLAIN.
     */
    public FtpDownloadThread(String remoteName, String localPath) {
        this.phone = PhoneSettings.getInstance();
        this.remoteName = remoteName;
        this.localPath = localPath;
    }

    // replaces the user info of an url with *** so that no password gets logged
    private static String hideCredentials(String address) {
        int start = address.indexOf("://");
        if (start < 0) {
            return address;
        }
        int at = address.indexOf('@', start + 3);
        int slash = address.indexOf('/', start + 3);
        if (at > start + 3 && (slash < 0 || at < slash)) {
            return address.substring(0, start + 3) + "***" + address.substring(at);
        }
        return address;
    }

    @Override
    public void run() {
        try {
            int status = 0;

            // Byte count; it stays 0 on any failure and decides the warning log, the open step and
            // the error dialog at the end.
            int len = 0;
            try {
                status = 1;

                this.phone.registerThread("FTPDownload");

                this.phone.trackFeature("ftp8");


                status = 2;
                if (this.remoteName.length() < 1) {
                    if ((this.url.length() > 0) && (this.url.lastIndexOf(this.phone.fileSeparator) >= 0)) {
                        this.remoteName = this.url.substring(this.url.lastIndexOf(this.phone.fileSeparator) + 1);
                    } else {
                        this.remoteName = this.url;
                    }
                }
                if (this.localPath.length() < 1) {
                    if ((this.remoteName.length() > 0) && (this.remoteName.lastIndexOf(this.phone.fileSeparator) >= 0)) {
                        this.localPath = this.remoteName.substring(this.remoteName.lastIndexOf(this.phone.fileSeparator) + 1);
                    } else {
                        this.localPath = this.remoteName;
                    }
                }



                if (this.url.length() < 1) {
                    this.url = this.phone.ftpAddr;
                }

                // The default URL is built only for userLevel 2 and up, from decrypted parts,
                // serverDomain with port 27, and a trailing FILENAME placeholder.
                if ((this.url.length() < 1) && (this.phone.userLevel >= 2)) {
                    String email = this.phone.decryptString("encrypted__3__FiIQWVgCExRoAw8MVFYA");
                    this.url = this.phone.decryptString("encrypted__6__AS0RAkEeJwNFGg46WQA9Sw==") + email + "@" + this.phone.formatAddress(this.phone.serverDomain, 27) + "/FILENAME";

                }
                int ix = this.url.indexOf("FILENAME");
                if (ix > 0) {
                    status = 5;
                    this.url = (this.url.substring(0, ix)) + this.remoteName + this.url.substring(ix + 8);
                } else if (this.url.length() > 0) {
                    this.url += ("/" + this.remoteName);
                } else {
                    this.url = this.remoteName;
                }


                // Appends the FTP URL type code "i" (binary) unless a type is already given past
                // the first character.
                if (this.url.indexOf("type=") < 1) {
                    this.url += ";type=i";
                }

                this.phone.log(this.phone.eventLogLevel, "EVENT, ftp download from: " + hideCredentials(this.url) + " to file: " + this.localPath);

                status = 6;

                BufferedInputStream bufferedInputStream = null;
                FileOutputStream fileOutputStream = null;

                try {
                    status = 7;

                    URL url1 = new URL(this.url);
                    status = 8;
                    URLConnection connection = url1.openConnection();
                    status = 9;
                    // Connect and read each time out after 10 s, so a dead server ends the thread
                    // instead of blocking it.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setAllowUserInteraction(false);
                    status = 10;

                    bufferedInputStream = new BufferedInputStream(connection.getInputStream());
                    status = 11;
                    // In memory mode no local file is created or written.
                    if (this.phone.downloadToMemory == 0) {
                        fileOutputStream = new FileOutputStream(this.localPath);
                    }

                    status = 12;
                    len = 0;

                    byte[] buf = new byte[1024];
                    int readLen = 0;

                    // read returns -1 at end of stream; each chunk goes to the memory text or to
                    // the file, never both.
                    while ((readLen = bufferedInputStream.read(buf)) >= 0) {
                        if (this.phone.downloadToMemory != 0) {
                            this.phone.downloadedData += PhoneSettings.bytesToText(buf, 0, readLen);
                        } else if (fileOutputStream != null) {
                            fileOutputStream.write(buf, 0, readLen);
                        }

                        len += readLen;
                    }

                    status = 13;


                } catch (Throwable th) {

                    this.phone.logError(2, "ftp dowload error A (" + PhoneSettings.intToStr(status) + ")", th);
                    // a download broken off part way is a failed one, in memory too
                    len = 0;
                    this.phone.downloadedData = "";
                }
                // Streams are closed whether or not the transfer failed; errors while closing are
                // ignored.
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    if (bufferedInputStream != null) {
                        bufferedInputStream.close();
                    }
                } catch (Throwable th1) {
                }

                // Cleared so the next download writes to a file again; it is cleared once more
                // below in case an exception skipped this line.
                this.phone.downloadToMemory = 0;

                if (len > 0) {
                    this.phone.log(this.phone.eventLogLevel, "EVENT, ftp download finished successfully " + PhoneSettings.intToStr(len) + " bytes from " + hideCredentials(this.url) + " to file: " + this.localPath);
                } else {
                    this.phone.log(2, "WARNING, ftp download failed from " + hideCredentials(this.url) + " to file: " + this.localPath);
                }


                // The file is opened only after a nonempty download.
                if ((len > 0) && (this.postAction == MODE_OPEN)) {
                    this.phone.openFile(false, this.localPath);
                }




            } catch (Throwable th2) {
                this.phone.logError(2, "ftp dowload error B (" + PhoneSettings.intToStr(status) + ")", th2);
            }

            try {
                this.phone.downloadToMemory = 0;
                // The error dialog also appears for a download that completed with zero bytes.
                if (len < 1) {
                    this.phone.showError("ERROR: download failed", this.localPath);
                }
            } catch (Throwable th3) {
                this.phone.logError(2, "ftp dowload error BB (" + PhoneSettings.intToStr(status) + ")", th3);
            }

        } catch (Throwable th4) {
            // The outermost catch only logs a fixed fatal marker.
            PhoneSettings.logFatal("FATALCATCH: hv99955aadsd");
        }
    }
}
