package crypto;

/**
 * Implementing this interface allows an object to be read or written from
 * an input or output stream.
 *
*/

public interface Streamable {

  /* Writes the object to the stream.*/
  
  public void writeTo (java.io.OutputStream o)
    throws java.io.IOException;

  /**
   * Reads the object from the stream.
   * @param i The input stream.
   */
  
  public void readFrom (java.io.InputStream i)
    throws java.io.IOException;

  /* The size of the object.*/
  
  public int size ();
}
