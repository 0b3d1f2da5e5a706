package solrenor.console.support;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;

public class ConsoleWriter {
    
    /* PrintWriter that this class wraps around. */
    private PrintWriter writer;
    
    public static final boolean DEBUG = false;
    
    /**
     * CLass constructor.
     * 
     * @param stream OutputStream which will be wrapped around the
     *               ConsoleWriter object.
     */
    public ConsoleWriter(OutputStream stream) {
        if (stream != null) {
            this.writer = new PrintWriter(stream, true);
        } else {
            this.writer = new PrintWriter(System.out, true);
        }
    }
    
    /**
     * Get the PrintWriter object. The PrintWriter that's retrive is
     * the one where the ConsoleWriter object is wrapped around.
     * 
     * @return PrintWriter object.
     */
    public PrintWriter getWriter() {
        return writer;
    }
    
    /**
     * Prints the content of the string onto the screen
     *
     * @param obj   A string that needs to be printed out onto the screen.
     */
    public static void printLine(PrintStream ps, String obj) {
            ps.println(obj);
    }
        
    /**
     * Prints the content of the char array onto the screen
     *
     * @param obj   A char array that needs to be printed out onto the screen.
     */
    public static void printLine(PrintStream ps, char[] obj) {
            ps.println(obj);
    }
    
    /**
     * Prints the content of the object onto the screen
     *
     * @param obj   An object that needs to be printed out onto the screen.
     */
    public static void printLine(PrintStream ps, Object obj) {
            ps.println(obj);
    }
    
    /**
     * Prints the content of the integer onto the screen
     *
     * @param val   An integer that needs to be printed out onto the screen.
     */
    public static void printLine(PrintStream ps, int val) {
            ps.println(val);
    }
    
    /**
     * Check for debugging mode enabled.
     *
     * @param ob An object used for information about the calling class.
     * @param str A string used for control of the debugging method.
     * @return boolean true, if DEBUG is enabled, otherwise, false.
     */
    public static boolean isDebugEnabled(Object ob, String str) {
        return ConsoleWriter.DEBUG;
    }
}
