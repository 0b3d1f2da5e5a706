/*
 * A CryptoException subtype for invalid input, optionally carrying a message.
 */
package crypto;

public class InvalidDataException extends CryptoException {

  public InvalidDataException () {
    super ();
  }
  
  public InvalidDataException (String m) {
    super (m);
  }
}
