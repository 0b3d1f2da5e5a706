/*
 * Checked exception, built with or without a message string.
 */
package crypto;

public class VerifyException extends java.lang.Exception {

  public VerifyException () {
    super ();
  }
  
  public VerifyException (String m) {
    super (m);
  }
}
