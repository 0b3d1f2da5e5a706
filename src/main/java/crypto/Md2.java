package crypto;

public class Md2 extends MessageDigest {

  /**
   * Starts a fresh state and a new 16-byte digest.
   */
  public void reset () {

    state = new Md2State ();

    digest = new byte[16];
  }

  // This doesn't work yet

  public void update (byte b) {

    /* MD2 is not implemented; input is ignored */
  }

  public void finish () {

    /* Do this so we can continue hashing */

    Md2State tState = (Md2State) state.clone ();

    System.err.println ("\7MD2 not implemented");

    state = tState;
  }

  public boolean verify (byte[] k) {

    System.err.println ("\7WARNING: MD2 not implemented. No verification was done.");

    return (false);
  }

  public String getName () { return ("MD2"); }

  /**
   * The copy gets its own state and digest array, so it does not share them with this object.
   * digest must be at least 16 bytes.
   */
  public Object clone () {

    Md2 t = new Md2 ();

    t.state = (Md2State) state.clone ();

    t.digest = new byte[16];

    System.arraycopy (digest, 0, t.digest, 0, 16);

    return (t);
  }

  public Md2State state;
}
