package solrenor.crypto;

/**
 * This is a simple extension of the Exception class.  It's intended to
 * indicate that an error has occured during a cryptographic operation.
 */
public class CryptoException extends Exception {

/**
 * This constructor is used when no message is to be included with the thrown
 * Exception.
 */
  public CryptoException () {
    super();
  }

/**
 * This constructor is used when a message is to be included with the thrown
 * Exception.
 * @param  msg The message to include.
 */
  public CryptoException (String msg) {
    super (msg);
  }
}
