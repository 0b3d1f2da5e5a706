package netscape.security;

/**
 * Stand-in for the browser's privilege manager (Netscape's netscape.security
 * API). The browser this stands for grants every privilege the applet asks for.
 */
public class PrivilegeManager {

    public static void enablePrivilege(String target) {
    }
}
