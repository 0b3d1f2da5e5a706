package crypto;

/* Discards everything written to it */

public class NullOutputStream extends java.io.OutputStream {

  public void write (int b) {} 
}
