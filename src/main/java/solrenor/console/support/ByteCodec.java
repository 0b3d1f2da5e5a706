/*
 * Holds static helpers that pack an int into four big-endian bytes and read it back, and that
 * print a clock timestamp to standard output. It also holds shared constants: request parameter
 * names and values, resource paths, image file names, dialog texts and dialog button modes. The
 * helpers keep no state, and ConfirmDialog reads DEBUG and the dialog type codes from here.
 */
package solrenor.console.support;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ByteCodec {

    /**
     * This static method converts 32-bit integer into a byte array.
     *
     * @param a32BitInteger the 32-bit integer that needs to be converted to a byte array
     *
     * @return byte array of four elements.
     */
    public static byte[] intToBytes(int a32BitInteger) {
        // The most significant byte goes first, and each cast keeps only the low eight bits of the
        // shifted value, so 0x01020304 becomes {1, 2, 3, 4} and -1 becomes {-1, -1, -1, -1}.
        byte byteArray[] = new byte[4];
        byteArray[0] = (byte) (a32BitInteger >> 24);
        byteArray[1] = (byte) (a32BitInteger >> 16);
        byteArray[2] = (byte) (a32BitInteger >> 8);
        byteArray[3] = (byte) (a32BitInteger);

        return byteArray;
    }

    /**
     * This static method converts a four elements byte array into a 32-bit integer.
     *
     * @param a byte array of four elements
     *
     * @return 32-bit integer
     */
    public static int bytesToInt(byte a[]) {
        // A null array yields 0, the same result as an array that encodes zero, so callers cannot
        // tell the two apart.
        if (a == null) return 0;

        // BigInteger reads the array as big-endian two's complement, so {0, 0, 1, 2} gives 258 and
        // undoes intToBytes; a one-byte {-1} sign-extends to -1, and an empty array makes the
        // constructor throw NumberFormatException.
        BigInteger bi = new BigInteger(a);

        // intValue keeps only the low 32 bits, so with more than four bytes only the last four
        // count.
        return bi.intValue();
    }

    /**
     * static final method creates a timestamp with 3 digit millisecond
     * precision and sends it to System.out
     *
     */
    public final static void logTimestamp() {
        long millis = System.currentTimeMillis();
        Date d = new Date(millis);
        // The formatter is built anew on each call; hh is the 12-hour clock with no AM/PM marker
        // and milliseconds follow a colon, so 13:05:07.042 prints as 01:05:07:042 with a trailing
        // space.
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm:ss:SSS ");
        String s = formatter.format(d);
        System.out.println("[TIME]: " + s);
    }

    /**
     * A compile-time false constant that ConfirmDialog copies into its own DEBUG.
     */
    public static final boolean DEBUG = false;
    /**
     * These parameter names and values are public static but not final, so an assignment anywhere
     * changes what every later reader sees.
     */
    public static String CM_URL_PARAM = "CMURL";
    public static String PORT_PARAM = "PORT";
    public static String CONNECTION_NAME_PARAM = "CONNAME";
    public static String ACCESS_PARAM = "ACCESS";
    public static String ENCRYPT_PARAM = "ENCRYPT";
    public static String HELP_URL_PARAM = "HELPURL";
    public static String YES_VALUE = "YES";
    public static String NO_VALUE  = "NO";
    public static String TERM_TYPE_PARAM = "TERMTYPE";
    public static String AM_USERNAME_PARAM = "AM_USERNAME";
    public static String HPTERM_VALUE = "HPTERM";
    public static String VT100_VALUE  = "VT100";

    public static final String APP_NAME_21 = "Central Web Console 2.1";
    public static final String APP_NAME_211 = "Central Web Console 2.1.1";
    /**
     * Both paths are relative, so they resolve against whatever base the caller joins them to.
     */
    public static final String IMAGES_PATH = "./../images/";
    public static final String ROOT_PATH = "./../../../";

    //initialization pages
    public static final String DEFAULT_VT_PAGE = "default_vt.htm";
    public static final String HPTERM_MAP_PAGE = "hptermmap.htm";

    //CWC relative cgi-bin path
    public static final String CGI_BIN_PATH = "../../cgi-bin";

    //images
    public static final String SECURE_ICON_NORMAL   = "SBSecureNormal.gif";
    /**
     * Most controls have three image names, with Normal, Moving and Press suffixes, each kept as a
     * separate constant.
     */
    public static final String SECURE_ICON_MOVING   = "SBSecureMoving.gif";
    public static final String SECURE_ICON_PRESS    = "SBSecurePress.gif";
    public static final String UNSECURE_ICON_NORMAL  = "SBUnSecNormal.gif";
    public static final String UNSECURE_ICON_MOVING  = "SBUnSectMoving.gif";
    public static final String UNSECURE_ICON_PRESS   = "SBUnSecPress.gif";
    public static final String LOGO_ICON             = "CwcLogo.gif";
    public static final String ABOUT_LOGO_ICON       = "CwcAboutLogo.gif";
    public static final String CONNECT_ICON_NORMAL   = "ConnectNormal.gif";
    public static final String CONNECT_ICON_MOVING   = "ConnectMoving.gif";
    public static final String CONNECT_ICON_PRESS    = "ConnectPress.gif";
    public static final String DISCONNECT_ICON_NORMAL  = "DisconnectNormal.gif";
    public static final String DISCONNECT_ICON_MOVING  = "DisconnectMoving.gif";
    public static final String DISCONNECT_ICON_PRESS   = "DisconnectPress.gif";
    public static final String EDIT_MENU_ICON_NORMAL  = "EditMenuNormal.gif";
    public static final String EDIT_MENU_ICON_MOVING  = "EditMenuMoving.gif";
    public static final String EDIT_MENU_ICON_PRESS   = "EditMenuPress.gif";
    public static final String COMMANDS_MENU_ICON_NORMAL  = "CommandsMenuNormal.gif";
    public static final String COMMANDS_MENU_ICON_MOVING  = "CommandsMenuMoving.gif";
    public static final String COMMANDS_MENU_ICON_PRESS   = "CommandsMenuPress.gif";
    public static final String PRINT_ICON_NORMAL     = "PrintNormal.gif";
    public static final String PRINT_ICON_MOVING     = "PrintMoving.gif";
    public static final String PRINT_ICON_PRESS      = "PrintPress.gif";
    public static final String HOLD_ICON_NORMAL      = "HoldNormal.gif";
    public static final String HOLD_ICON_MOVING      = "HoldMoving.gif";
    public static final String HOLD_ICON_PRESS       = "HoldPress.gif";
    public static final String RESUME_ICON_NORMAL    = "ResumeNormal.gif";
    public static final String RESUME_ICON_MOVING    = "ResumeMoving.gif";
    public static final String RESUME_ICON_PRESS     = "ResumePress.gif";
    public static final String SECURITY_ICON_NORMAL  = "SecurityNormal.gif";
    public static final String SECURITY_ICON_MOVING  = "SecurityMoving.gif";
    public static final String SECURITY_ICON_PRESS   = "SecurityPress.gif";
    public static final String UNSECURED_ICON_PRESS  = "UnsecuredPress.gif";
    public static final String UNSECURED_ICON_MOVING = "UnsecuredMoving.gif";
    public static final String UNSECURED_ICON_NORMAL = "UnsecuredNormal.gif";
    public static final String HELP_MENU_ICON_NORMAL = "HelpMenuNormal.gif";
    public static final String HELP_MENU_ICON_MOVING = "HelpMenuMoving.gif";
    public static final String HELP_MENU_ICON_PRESS  = "HelpMenuPress.gif";
    public static final String FULL_SMVT_ICON      = "Cwcfullsmvt420.gif";
    public static final String PARTIAL_SMVT_ICON   = "Cwcpartsmvt420.gif";
    public static final String FULL_SMHPTERM_ICON  = "Cwcfullsmhpterm.gif";
    public static final String QUESTION_ICON  = "question.gif";
    public static final String INFO_ICON      = "info.gif";

    //readwrite read only
    public static final String READ_ONLY_ICON = "ro_st.gif";
    /**
     * File names for the read-only and read-write session indicators, which pair with the two
     * labels below.
     */
    public static final String READ_WRITE_ICON = "rw_st.gif";

    public static final String READ_WRITE_SESSION_LABEL = "Read Write Session";
    public static final String READ_ONLY_SESSION_LABEL  = "Read Only Session";

    //Terminal emulator types
    public static final String HP_TERM_TYPE    = "HP_TERM";
    /**
     * These type codes differ from HPTERM_VALUE and VT100_VALUE above, so compare each against the
     * matching set.
     */
    public static final String VT100_TERM_TYPE = "VT100_TERM";


    // Warning and Security messages for display in dialogs
    public static final String TERM_TYPE_WARNING_LINE1      = "Terminal type should be changed ";
    /**
     * The warning is split into two strings so each can sit on its own line, because ConfirmDialog
     * makes one label per array element.
     */
    public static final String TERM_TYPE_WARNING_LINE2      = "only at the command prompt.";
    public static final String TERM_TYPE_CONFIRM_QUESTION   = "Do you want to change the terminal type?";
    public static final String SECURITY_UNAVAILABLE_MSG     = "Security Settings are not available";
    public static final String SECURITY_UNAVAILABLE_DETAIL  = "unless there is an active connection.";
    public static final String NOT_SECURE_MSG = "This is not a secure connection.";
    public static final String SECURE_MSG     = "This is a secure connection";
    public static final String KEY_AGREEMENT_INFO = "Key Agreement: Deffie Hellman";
    public static final String ENCRYPTION_INFO    = "Encryption Algorithm: Symmetric Cipher";

    //dialogs
    public static final int DIALOG_TYPE_OK   = 0;
    public static final int DIALOG_TYPE_YES_NO = 1;

    public static final String NUMBER_TWO_STRING = "2";
}
