package netscape.security;

/**
 * Stand-in for the browser's exception for a privilege the user refused.
 * Unchecked, and not a SecurityException, as the applet's catch order needs.
 */
public class ForbiddenTargetException extends RuntimeException {

    public ForbiddenTargetException(String message) {
        super(message);
    }
}
