package quarivia;

/**
 * Stand-in for the UPnP port mapping on the router, a device that is not here. It looks for no
 * router and ends at once in state 3 (no mapping); a mapping would be state 5.
 */
public class Mediaench {

    static int lastStatus = 0;
    int state = 0;
    final PhoneSettings phone;

    public Mediaench(PhoneSettings phone, int port, boolean start) {
        this.phone = phone;
        if (start) {
            state = 3;
            lastStatus = -1;
            phone.log(4, "EVENT,mediaench stand-in: no router to map ports on");
        }
    }
}
