package crypto;

public class InvalidDataException extends CryptoException2 {

  public InvalidDataException () {
    super ();
  }
  
  public InvalidDataException (String m) {
    super (m);
  }
}
