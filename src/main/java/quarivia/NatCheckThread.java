/*
 * Runs a one-off UDP NAT check on its own thread and records the results in the shared
 * PhoneSettings object. detectNat picks a local port from a chain of settings, binds the first
 * free even port in a window of 30, and optionally waits for the Mediaench component while keeping
 * a stored failure counter. It then sends a short probe to one or two servers and reads replies
 * for up to five rounds. Each reply naming a public "ip:port" is compared with the previous reply
 * and the configured public address to set natMatch, publicAddress, publicPort and
 * natTraversalMode. natCheckState, natBindPort and natCheckNoAnswer report progress, and
 * terminate, called from another thread, closes the socket and stops the loops.
 */
package quarivia;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class NatCheckThread extends Thread {

    InetAddress localAddress = null;
    PhoneSettings phone = null;
    /**
     * Set by terminate on another thread and checked between steps of detectNat, so it must stay
     * volatile.
     */
    volatile boolean terminated = false;
    /**
     * Shared with terminate: closing it there makes a blocked receive throw, which ends the probe
     * loop.
     */
    DatagramSocket socket = null;
    /**
     * When true, detectNat does not wait for Mediaench to initialise.
     */
    boolean skipMediaWait = false;

    public NatCheckThread(PhoneSettings phone) {
        setName("Natcheck");
        this.phone = phone;
    }

    public void run() {
        try {

            this.phone.registerThread("natcheck");


            if (this.phone != null) {
                // natCheckStart holds the start time while the check runs and is set to 1
                // afterwards, and the phone's reference to this thread is cleared.
                this.phone.natCheckStart = PhoneSettings.now();
            }
            this.detectNat();
            if (this.phone != null) {
                this.phone.natCheckStart = 1;
                this.phone.natCheckThread = null;
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Sets the flag before closing the socket so that the exception the close causes in detectNat
     * is seen as a stop, not a failure; all errors are swallowed.
     */
    public void terminate() {
        try {
            this.terminated = true;

            if (this.socket != null) {
                this.logNat(5, "EVENT,udp nat terminated");
                try {
                    this.socket.close();
                } catch (Throwable th) {
                }
                this.socket = null;
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Levels 0 and 1 are always logged; higher levels only when they do not exceed the phone's
     * logLevel.
     */
    void logNat(int debugLevel, String txt) {
        if (this.phone == null) {
            return;
        }
        if ((debugLevel > 1) && (debugLevel > this.phone.logLevel)) {
            return;
        }
        txt += " [stun natcheck]";
        this.phone.log(debugLevel, txt);
    }

    public void detectNat() {
        // stays true unless the stun requests were sent and no answer came back
        boolean ok = true;

        try {

            this.socket = null;
            int status = 0;
            try {
                status = 1;
                this.phone.natCheckState = 1;
                int portToUse = 0;
                // tells which setting the port was taken from (logged as "byf")
                int portSource = 0;

                // Port sources are tried in order and the first that applies wins. Example:
                // randomLocalPort off and sipPort 5060 gives 5060 from source 2. With sipPort 0,
                // configuredLocalPort 0 and lastLocalPort 5062, source 4 gives 5062. sipPort
                // values 1 to 70 are only used at source 5, and 16100 is never taken from sipPort.
                if (this.phone.randomLocalPort) {
                    portToUse = this.phone.randomInRange(10000, 20000);
                    portSource = 1;
                } else if ((this.phone.sipPort > 70) && (this.phone.sipPort != 16100)) {
                    portToUse = this.phone.sipPort;
                    portSource = 2;
                } else if (this.phone.configuredLocalPort > 70) {
                    portToUse = this.phone.configuredLocalPort;
                    portSource = 3;
                } else if (this.phone.lastLocalPort > 1024) {
                    portToUse = this.phone.lastLocalPort;
                    portSource = 4;
                } else if ((this.phone.sipPort > 0) && (this.phone.sipPort != 16100)) {
                    portToUse = this.phone.sipPort;
                    portSource = 5;
                } else if (this.phone.configuredLocalPort > 0) {
                    portToUse = this.phone.configuredLocalPort;
                    portSource = 6;
                } else if (this.phone.natLocalPort > 0) {
                    portToUse = this.phone.natLocalPort;
                    portSource = 7;

                } else if (this.phone.publicPort > 0) {
                    portToUse = this.phone.publicPort;
                    portSource = 8;
                } else if (this.phone.wideRandomPorts || PhoneSettings.forceWideRandomPorts) {
                    portToUse = this.phone.randomInRange(10000, 63000);
                    portSource = 9;
                } else {
                    portToUse = this.phone.randomInRange(10000, 20000);
                    portSource = 10;
                }

                status = 2;

                // Odd ports are rounded up, e.g. 5061 becomes 5062, so every candidate tried below
                // is even.
                if (portToUse % 2 != 0) {
                    portToUse++;
                }

                int bound = 0;

                // natBindPort holds the port being tried while binding and is set to -12 at every
                // exit from this check.
                this.phone.natBindPort = -12;

                boolean failed = false;
                // try even ports until one can be bound
                for (int i = portToUse; i < (portToUse + 30); i += 2) {
                    try {
                        this.phone.natBindPort = i;
                        // The socket is created unbound so that SO_REUSEADDR, which only the first
                        // candidate gets, can be set before bind. Example: from 5062 the loop
                        // tries 5062, 5064 and so on up to 5090, 15 ports in all.
                        this.socket = new DatagramSocket(null);
                        if (i == portToUse) {
                            this.socket.setReuseAddress(true);
                        }
                        this.socket.bind(new InetSocketAddress(i));


                        if (this.phone.debugLevel >= 3) {
                            this.logNat(3, "EVENT,udp nat bind to port " + PhoneSettings.intToStr(i)
                                    + " (byf: " + PhoneSettings.intToStr(portSource) + ")");
                        }

                        // On success portToUse becomes the bound port and the break after the
                        // catch leaves the loop; a failure closes the socket and tries the next
                        // port unless terminate was called.
                        portToUse = i;
                        if (bound == 0) {
                            bound = 1;
                        }
                    } catch (Throwable th) {
                        if (this.phone.debugLevel >= 3) {
                            this.phone.logException(3, "udp nat bind (" + PhoneSettings.intToStr(i) + "/" + PhoneSettings.intToStr(portSource) + ")", th);
                        }
                        if (this.socket != null) {
                            this.socket.close();
                        }
                        failed = true;
                        if (this.terminated) {
                            break;
                        }
                        continue;
                    }
                    break;
                }


                // The bound port is logged again only when an earlier candidate failed, since it
                // then differs from the first choice.
                if (failed && (bound != 0)) {
                    if ((this.phone.debugLevel >= 3)) {
                        this.logNat(3, "EVENT,udp nat bind succ to port " + PhoneSettings.intToStr(portToUse)
                                + " (byf: " + PhoneSettings.intToStr(portSource) + ")");
                    }
                }

                // No port could be bound: state 3 and return. ok is still true here, so
                // natCheckNoAnswer is not set.
                if (bound == 0) {
                    this.socket = null;
                    this.phone.natCheckState = 3;
                    this.phone.natBindPort = -12;

                    return;

                }

                // Saved as lastLocalPort, it becomes source 4 for the next check when the earlier
                // sources do not apply and it is above 1024.
                if (portToUse > 0) {
                    this.phone.localUdpPort = portToUse;
                    this.phone.lastLocalPort = portToUse;
                }

                status = 3;

                try {
                    status = 4;
                    // Creates a Mediaench if none exists and waits for its state to reach 2. The
                    // wait is skipped when mediaenchWaitTime is 0, skipMediaWait is set or the
                    // stored fail count is 4 or more; a count of 17 or more zeroes the wait time.
                    if ((PhoneSettings.mediaenchMode > 0) && this.phone.isMediaenchAllowed()) {
                        status = 5;
                        long mediaWaitStart = PhoneSettings.now();


                        if (this.phone.mediaench == null) {
                            this.phone.mediaench = new Mediaench(this.phone, 0, true);
                        }

                        int errcount = this.phone.getIntSetting("stat_mediaenchfailcount", 0);

                        if (errcount >= 17) {
                            this.phone.mediaenchWaitTime = 0;
                        }

                        boolean wait = true;
                        if ((this.phone.mediaenchWaitTime > 0) && !skipMediaWait && (errcount < 4)) {
                            status = 6;
                            // Example: mediaenchWaitTime 3000 allows up to 30 sleeps of 100 ms;
                            // the loop also ends once 3000 ms have passed, when state reaches 2,
                            // or when sleepMs returns false.
                            for (int ix = 0; ix < (this.phone.mediaenchWaitTime / 100); ix++) {
                                if ((PhoneSettings.now() - mediaWaitStart) > this.phone.mediaenchWaitTime) {
                                    break;
                                }
                                if (this.phone.mediaench.state >= 2) {
                                    break;

                                }

                                if (wait) {
                                    wait = false;
                                    if (this.phone.debugLevel >= 4) {
                                        this.logNat(4, "EVENT,waiting for mediaench to load and init");
                                    }
                                }
                                if (!PhoneSettings.sleepMs(100)) {
                                    break;
                                }
                            }
                        }

                        status = 7;

                        // State 5 or higher counts as success and resets the stored fail count to
                        // 0; anything lower adds 1 to it while it is below 7.
                        if (this.phone.mediaench.state >= 5) {

                            if (this.phone.debugLevel >= 4) {
                                this.logNat(4, "EVENT,mediaench upnp ok "
                                        + PhoneSettings.intToStr(this.phone.mediaench.state)
                                        + " " + PhoneSettings.intToStr(Mediaench.lastStatus));
                            }
                            if (errcount > 0) {
                                this.phone.saveIntSetting("stat_mediaenchfailcount", 0);
                            }
                        } else {
                            if (this.phone.debugLevel >= 4) {
                                this.logNat(4, "EVENT,mediaench upnp fail "
                                        + PhoneSettings.intToStr(this.phone.mediaench.state)
                                        + " " + PhoneSettings.intToStr(Mediaench.lastStatus));
                            }
                            if (errcount < 7) {
                                this.phone.saveIntSetting("stat_mediaenchfailcount", errcount + 1);
                            }
                        }
                    }
                } catch (Throwable th) {
                    // A Mediaench error is logged and the NAT probing still goes ahead.
                    this.phone.logException(2, "upnp nat inin (" + PhoneSettings.intToStr(status) + ")", th);

                }

                status = 8;
                // Replies are read into a 1600-byte buffer; those longer than 1550 bytes are
                // ignored below.
                byte[] probe = PhoneSettings.toBytes("GG2");
                byte[] rcvbuf = new byte[1600];

                DatagramPacket incomingPacket = null;


                long timeStart = PhoneSettings.now();
                String lastIp = "";
                String lastAnswer = "";

                // Each receive waits at most 1.2 s. ok turns false only here, so natCheckNoAnswer
                // can be set only once probing has started.
                this.socket.setSoTimeout(1200);
                ok = false;


                // An empty stunServer is resolved from a "mnt." host under serverDomain, with a
                // fixed address used when that does not give an IP.
                if (this.phone.stunServer.length() < 1) {
                    this.phone.stunServer = this.phone.resolveHost("mnt." + this.phone.serverDomain);
                    if (!this.phone.isIpAddress(this.phone.stunServer)) {
                        this.phone.stunServer = "203.0.113.10";
                    }
                }

                status = 9;
                // Up to five rounds of send then receive, also capped at 10 s overall from
                // timeStart.
                for (int i = 0; i < 5; i++) {
                    status = 10;

                    if (this.terminated) {
                        break;
                    }

                    // With explicit server addresses, a "host:port" form is split once: the port
                    // moves into stunPort1 or stunPort2 and the address is stripped, so later
                    // rounds skip the split. Both addresses are probed every round.
                    if (PhoneSettings.stunAddress1.length() > 1) {

                        status = 11;
                        if (this.phone.hasPort(PhoneSettings.stunAddress1)) {
                            PhoneSettings.stunPort1 = this.phone.getPort(PhoneSettings.stunAddress1, PhoneSettings.stunPort1);
                            PhoneSettings.stunAddress1 = this.phone.removePort(PhoneSettings.stunAddress1);
                        }
                        this.socket.send(new DatagramPacket(probe, probe.length, InetAddress.getByName(PhoneSettings.stunAddress1), PhoneSettings.stunPort1));

                        status = 12;
                        if (PhoneSettings.stunAddress2.length() > 1) {
                            if (this.phone.hasPort(PhoneSettings.stunAddress2)) {
                                PhoneSettings.stunPort2 = this.phone.getPort(PhoneSettings.stunAddress2, PhoneSettings.stunPort2);
                                PhoneSettings.stunAddress2 = this.phone.removePort(PhoneSettings.stunAddress2);
                            }
                            this.socket.send(new DatagramPacket(probe, probe.length, InetAddress.getByName(PhoneSettings.stunAddress2), PhoneSettings.stunPort2));
                            status = 13;
                        }
                    } else {

                        status = 14;
                        boolean sent = false;

                        // The first server is resolved again each round; a result that is not an
                        // IP falls back to a fixed address.
                        String firstServer = this.phone.resolveHost(this.phone.stunServer);
                        if (this.terminated) {
                            break;
                        }
                        status = 1401;
                        if (!this.phone.isIpAddress(firstServer)) {
                            firstServer = "203.0.113.10";
                        }


                        status = 1402;
                        // The first server is probed on stunPort1 unless the last reply came from
                        // an address equal to the stunServer text.
                        if (!lastIp.equals(this.phone.stunServer)) {
                            status = 1408;
                            sent = true;
                            InetAddress ia = InetAddress.getByName(firstServer);

                            status = 1409;
                            if (ia == null) {
                                status = 1423;
                            }

                            this.socket.send(new DatagramPacket(probe, probe.length, ia, PhoneSettings.stunPort1));
                        }

                        status = 1403;
                        // The second server is a fixed host name, with its own fixed fallback
                        // address.
                        String second = this.phone.resolveHost("voipserver.example");
                        if (this.terminated) {
                            break;
                        }
                        status = 1404;
                        if (!this.phone.isIpAddress(second)) {
                            second = "203.0.113.11";
                        }
                        status = 1405;
                        // The second server is probed on stunPort2 unless the last reply came from
                        // its fallback address. In that case, from the third round on, the first
                        // server is probed on stunPort2 instead, unless the last reply came from
                        // the first fallback address.
                        if (!lastIp.equals("203.0.113.11")) {
                            sent = true;
                            status = 1406;
                            InetAddress ia = InetAddress.getByName(second);

                            status = 1410;
                            if (ia == null) {
                                status = 1421;
                            }

                            this.socket.send(new DatagramPacket(probe, probe.length, ia, PhoneSettings.stunPort2));
                        } else if (i > 1) {     //reach backup server
                            if (!lastIp.equals("203.0.113.10")) {
                                sent = true;
                                status = 1407;
                                InetAddress ia = InetAddress.getByName(firstServer);

                                status = 1411;
                                if (ia == null) {
                                    status = 1422;
                                }

                                this.socket.send(new DatagramPacket(probe, probe.length, ia, PhoneSettings.stunPort2));
                            }
                        }
                        status = 15;
                        // When no probe went out this round, waiting for a reply is pointless and
                        // the loop ends.
                        if (!sent) {
                            break;
                        }

                    }

                    if (this.terminated) {
                        break;
                    }
                    status = 16;

                    incomingPacket = null;
                    try {
                        // A timeout or a socket closed by terminate lands in the catch, leaving
                        // incomingPacket null so the round sends again.
                        incomingPacket = new DatagramPacket(rcvbuf, rcvbuf.length);
                        this.socket.receive(incomingPacket);
                    } catch (Throwable th) {
                        incomingPacket = null; // nothing received
                    }
                    if (this.terminated) {
                        break;
                    }
                    if (this.phone.stopping) {
                        break;
                    }
                    if ((PhoneSettings.now() - timeStart) > 10000) {
                        break;
                    }

                    if (incomingPacket != null) {
                        status = 17;
                        // Any nonempty packet counts as traffic: lastReceived is updated and
                        // receiveErrors reset.
                        if (incomingPacket.getLength() > 0) {
                            this.phone.lastReceived = PhoneSettings.now();
                            this.phone.receiveErrors = 0;
                        }
                        if (incomingPacket.getLength() <= 1550) {
                            // A zero-length packet waits 1 ms and goes on to the next round, or
                            // ends the loop once more than 5 s have passed.
                            if (incomingPacket.getLength() < 1) {
                                //no data
                                if ((PhoneSettings.now() - timeStart) > 5000) {
                                    break;
                                }
                                PhoneSettings.sleepMs(1);
                            } else {
                                status = 18;

                                // ok becomes true for any nonempty reply, even one that cannot be
                                // parsed.
                                ok = true;
                                String addr = this.phone.addressToString(incomingPacket.getAddress());
                                int port = incomingPacket.getPort();

                                String answer = PhoneSettings.bytesToString(incomingPacket.getData(), 0, incomingPacket.getLength());

                                status = 19;

                                int sep = answer.indexOf(" is ");
                                if (sep > 0) {
                                    status = 20;
                                    answer = answer.substring(sep + 4);
                                    String theip = answer.substring(0, answer.indexOf(':'));
                                    String portx = answer.substring(answer.indexOf(':') + 1, answer.indexOf(';'));


                                    status = 21;
                                    // The optional ";k1= ...;k2=" part is passed to decodeKey, and
                                    // the result is split at '-'. Any error here is ignored.
                                    int si = answer.indexOf(";k1= ");
                                    if (si > 0) {
                                        try{
                                            answer = answer.substring(si + 5, answer.indexOf(";k2="));
                                            answer = this.phone.decodeKey(answer);

                                            String k1 = answer.substring(0, answer.indexOf('-'));
                                            String k2 = answer.substring(answer.indexOf('-') + 1);

                                            int iika = PhoneSettings.strToInt(k1, 0);
                                            int iikb = PhoneSettings.strToInt(k2, 99);
                                            // The pair is kept only when the first number is 2021
                                            // to 2069 and the second 0 to 13; keyCheckTime is then
                                            // set randomNumber(5, 186) seconds ahead.
                                            if (iika > 2020 && (iika < 2070)) {
                                                if (iikb >= 0 && (iikb < 14)) {
                                                    this.phone.keyYear = iika;
                                                    this.phone.keyMonth = iikb;
                                                    this.phone.keyCheckTime = PhoneSettings.now() + (1000 * this.phone.randomNumber(5, 186));
                                                }
                                            }
                                        }catch (Throwable th){}
                                    }



                                    
                                    status = 22;

                                    theip = this.phone.normalizeAddress(theip, 10, false);
                                    int thePort = PhoneSettings.strToInt(portx, 0);
                                    status = 23;
                                    // The mapped address is used only if the port is positive and
                                    // the address looks like an IP that is neither ignored nor
                                    // local.
                                    if ((thePort > 0) && theip.length() > 3 && this.phone.isIpAddress(theip)) {
                                        if (!this.phone.isIgnoredAddress(theip)) {
                                            if (!this.phone.isLocalAddress(theip)) { //if ip not local network
                                                status = 24;
                                                // stunPublicAddress and stunPublicPort take every
                                                // accepted reply, before any match logic runs.
                                                this.phone.stunPublicAddress = theip;
                                                this.phone.stunPublicPort = thePort;

                                                this.phone.addKnownAddress(theip);

                                                if (this.phone.debugLevel >= 6) {
                                                    this.logNat(6, "EVENT,stun answer received for local: " + (this.phone.formatAddress(this.phone.getLocalIp(), portToUse))
                                                            + " as extern: " + (this.phone.formatAddress(theip, thePort)) + " from server: " + (this.phone.formatAddress(addr, port)));
                                                } else if (this.phone.debugLevel >= 5) {
                                                    this.logNat(5, "EVENT,stun answer received for local: " + (this.phone.formatAddress(this.phone.getLocalIp(), portToUse))
                                                            + " as extern: " + (this.phone.formatAddress(theip, thePort)) + " from server port: " + PhoneSettings.intToStr(port));
                                                }

                                                status = 25;
                                                // natDetectMode 0 or below, or 1 or 3 with a mapped
                                                // port different from the bound one, ends probing
                                                // after one reply. Example: mode 1, bound 5062,
                                                // mapped 40000 gives natMatch 0 and drops
                                                // natTraversalMode 1 to 0; mode 0 with equal ports
                                                // only logs a skip and leaves natMatch as it was.
                                                if ((PhoneSettings.natDetectMode <= 0) || ((PhoneSettings.natDetectMode != 2) && (PhoneSettings.natDetectMode < 4) && (thePort != portToUse))) {

                                                    if (thePort != portToUse) {
                                                        if (this.phone.debugLevel >= 3) {
                                                            this.logNat(3, "EVENT,udp nat not simmetric. local: " + (this.phone.formatAddress(this.phone.getLocalIp(), portToUse)) + " public: " + (this.phone.formatAddress(theip, thePort))
                                                                    + " oldchanged: " + (this.phone.formatAddress(this.phone.publicAddress, this.phone.publicPort)));
                                                        }
                                                        this.phone.natMatch = 0;
                                                        if (PhoneSettings.natTraversalMode == 1) {
                                                            PhoneSettings.natTraversalMode = 0;
                                                        }
                                                        break;
                                                    }
                                                    if (this.phone.debugLevel >= 3) {
                                                        this.logNat(3, "EVENT,udp nat skip stun detect");
                                                    }
                                                    break;
                                                }
                                                status = 26;
                                                // The reply equals the configured public address and
                                                // port: natMatch is raised by mode, and probing
                                                // continues to the next round.
                                                if ((thePort == this.phone.publicPort) && theip.equalsIgnoreCase(this.phone.publicAddress)) {
                                                    // Level 2 needs an unchanged port, or mode 2, plus
                                                    // the same mapping from a server other than the one
                                                    // that answered last.
                                                    if ((thePort == portToUse) && (lastIp.length() > 0)
                                                            && !lastIp.equals(addr)        //!=stun server
                                                            && lastAnswer.equals(this.phone.formatAddress(theip, thePort))) {
                                                        this.phone.natMatch = 2;
                                                    } else if ((PhoneSettings.natDetectMode == 2) && (lastIp.length() > 0)
                                                            && !lastIp.equals(addr)        //!=stun server
                                                            && lastAnswer.equals(this.phone.formatAddress(theip, thePort))) {
                                                        this.phone.natMatch = 2;
                                                    } else if ((PhoneSettings.natDetectMode == 3) && (thePort == portToUse)) {
                                                        this.phone.natMatch = 2;
                                                    } else if (PhoneSettings.natDetectMode >= 4) {
                                                        this.phone.natMatch = 1;
                                                    }
                                                    if (this.phone.debugLevel >= 3) {
                                                        this.logNat(3, "EVENT,stun addr is same as already changed addr: "
                                                                + this.phone.formatAddress(this.phone.publicAddress, this.phone.publicPort) + " match: " + PhoneSettings.intToStr(this.phone.natMatch));
                                                    }
                                                } else {
                                                    if ((PhoneSettings.natDetectMode >= 3) || ((lastIp.length() > 0) && (!lastIp.equals(addr))
                                                            && (lastAnswer.equals(this.phone.formatAddress(theip, thePort))))) {
                                                        status = 27;

                                                        // publicAddress and publicPort are filled only when
                                                        // unset. The port is taken only in mode 2, in mode 4
                                                        // and up, or when the bound port is sipPort.
                                                        if (this.phone.publicAddress.length() < 3) {
                                                            this.phone.detectedPublicAddress = theip;
                                                            this.phone.publicAddress = theip;
                                                        }
                                                        if (this.phone.publicPort < 3) {
                                                            if ((PhoneSettings.natDetectMode == 2) || (PhoneSettings.natDetectMode >= 4)
                                                                    || (portToUse == this.phone.sipPort)) {
                                                                this.phone.detectedPublicPort = thePort;
                                                                this.phone.publicPort = thePort;
                                                            }
                                                        }
                                                        // natMatch 1 means the same IP; it rises to 2 when
                                                        // the port is also unchanged and two different
                                                        // servers gave the same mapping.
                                                        if (theip.equalsIgnoreCase(this.phone.publicAddress)) {        //if new detected equal old detected
                                                            this.phone.natMatch = 1;          //same ip
                                                            if ((thePort == portToUse) || (this.phone.publicPort == thePort)) {		//same port
                                                                if (lastIp.length() > 0) {
                                                                    if (!lastIp.equals(addr)) {        //!=stun server
                                                                        if (lastAnswer.equals(this.phone.formatAddress(theip, thePort))) {

                                                                            this.phone.natMatch = 2;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }


                                                        // natLocalPort records the bound port unless random
                                                        // ports are in use; it is port source 7 in the next
                                                        // check.
                                                        if (!this.phone.randomLocalPort) {
                                                            this.phone.natLocalPort = portToUse;
                                                        }


                                                        status = 28;
                                                        this.phone.addKnownAddress(theip);
                                                        this.phone.addKnownAddress(this.phone.formatAddress(theip, thePort));


                                                        if (this.phone.debugLevel >= 3) {
                                                            this.logNat(3, "EVENT,udp nat detected public: " + (this.phone.formatAddress(theip, thePort)) + " match: "
                                                                    + PhoneSettings.intToStr(this.phone.natMatch) + " private: " + (this.phone.formatAddress(this.phone.getLocalIp(), portToUse))
                                                                    + " public: " + (this.phone.formatAddress(this.phone.publicAddress, this.phone.publicPort)));
                                                        }

                                                        break;		//success!
                                                    } else if ((PhoneSettings.natDetectMode >= 4)) {

                                                        status = 29;
                                                        if (this.phone.publicAddress.length() < 4) {
                                                            this.phone.detectedPublicAddress = theip;
                                                            this.phone.publicAddress = theip;
                                                            this.phone.addKnownAddress(theip);
                                                        }
                                                        if (PhoneSettings.natDetectMode >= 5) {
                                                            if (this.phone.publicPort < 4 ) {
                                                                this.phone.detectedPublicPort = thePort;

                                                                this.phone.publicPort = thePort;

                                                            }
                                                        }
                                                        if (theip.equalsIgnoreCase(this.phone.publicAddress)) {        //if new detected equal old detected
                                                            this.phone.natMatch = 1;          //same ip
                                                        }

                                                    } else if (lastAnswer.length() > 0) {     //not first request
                                                        // A mapping that differs from the previous reply is
                                                        // logged as unstable, clears natMatch, drops
                                                        // natTraversalMode 1 to 0 and ends probing.
                                                        if (!lastAnswer.equals(this.phone.formatAddress(theip, thePort))) {

                                                            status = 30;
                                                            if (this.phone.debugLevel >= 3) {
                                                                this.logNat(3, "EVENT,udp nat not stable. local: " + (this.phone.formatAddress(this.phone.getLocalIp(), portToUse)) + " public: " + (this.phone.formatAddress(theip, thePort))
                                                                        + " oldchanged: " + (this.phone.formatAddress(this.phone.publicAddress, this.phone.publicPort)));
                                                            }
                                                            this.phone.natMatch = 0;
                                                            if (PhoneSettings.natTraversalMode == 1) {
                                                                PhoneSettings.natTraversalMode = 0;
                                                            }
                                                            break;
                                                        }
                                                    }
                                                }

                                                status = 31;
                                                // Kept for the two-server comparison in the next
                                                // round; lastIp is the address the reply came from.
                                                lastAnswer = this.phone.formatAddress(theip, thePort);
                                                lastIp = addr;

                                                if (this.phone.debugLevel >= 3) {
                                                    this.logNat(3, "EVENT,udp nat from first server " + lastAnswer);

                                                }

                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }

                }


                // State 2 is set whether or not any reply arrived; natCheckNoAnswer tells the two
                // apart.
                this.phone.natCheckState = 2;
                this.phone.natBindPort = -12;

            } catch (Throwable th) {
                if (this.phone != null) {
                    this.phone.logException(2, "udp nat in (" + PhoneSettings.intToStr(status) + ") ", th);
                }

                // A socket error whose message contains "cess deni" sets accessDenied, unless
                // terminate caused the error.
                if (!this.terminated) {
                    if (this.phone != null) {
                        if (th != null) {
                            if (th.getMessage() != null) {
                                if (th.getMessage().indexOf("cess deni") > 0) {
                                    //something is blocking the socket
                                    this.phone.accessDenied = true;
                                }
                            }
                        }
                    }
                }
            }


            // The socket is closed after both the normal end and a caught failure.
            if (this.socket != null) {
                this.socket.close();
                this.socket = null;
            }

        } catch (Throwable th3) {
            if (this.phone != null) {
                this.phone.logException(2, "udp nat ex ", th3);
            }
        }



        // Set only when probing started and no nonempty reply came; an exception before probing
        // leaves ok true.
        if (!ok) {
            try {
                if (this.phone != null) {
                    this.phone.natCheckNoAnswer = true;
                    this.phone.natBindPort = -12;
                }
            } catch (Throwable th4) {
            }
        }

    }
}
