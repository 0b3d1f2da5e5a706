package crypto;

/**
  * A simple identifier.
  *
*/

public class Identifier {

  /* Accessors */

  public String getName () { return (name); }
  public void setName (String v) { name = v; }

  /**
    * Determine equality by name.
    * 
    * @param o The other object to test.
    * @return True if equal.
    */
  
  public boolean nameEquals (Identifier o) {

    return (name.equals (o.getName ()));
  }

  protected String name;

  public void fromBytes (byte[] b) throws CryptoException {

    name = new String (b, 0);
  }

  public byte[] toBytes () throws CryptoException {

    byte[] b = new byte [name.length ()];

    name.getBytes (0, name.length (), b, 0);

    return (b);
  }
}
