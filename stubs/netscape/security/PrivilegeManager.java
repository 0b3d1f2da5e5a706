package netscape.security;

/**
 * Stand-in for the browser's privilege manager (Netscape's netscape.security
 * API). The browser this stands for grants every privilege the applet asks for,
 * but the one a test names in refused: that one the user answers with No.
 */
public class PrivilegeManager {

    public static String refused;

    /**
     * Answers at once, where the browser asks the user.
     */
    public static void enablePrivilege(String target) {
        if (target.equals(refused)) {
            throw new ForbiddenTargetException(target);
        }
    }
}
