package crypto;

/**
 * A package of bytes with an optional name and date.
 * The bytes are copied when set.
 */

public class Record {

  /** Constructors */

  public Record (byte[]     b,
		 Identifier n,
		 java.util.Date d) {

    setData (b);
    setName (n);
    setDate (d);
  }

  public Record (Identifier n,
		 java.util.Date d) {

    this (new byte [0], n, d);
  }

  public Record (byte[] d) {

    this (d, null, null);
  }
  
  public Record () {

    this (new byte [0], null, null);
  }

  /**
   * The length of the data
   */
     
  public int getDataLength () { return (data.length); }

  /* Accessors */

  public void setName (Identifier i) { name = i; }
  public Identifier getName () { return (name); }
  
  public void setData (byte[] i) {

    data = new byte [i.length];

    System.arraycopy (i, 0, data, 0, i.length);
  }

  public byte[] getData () { return (data); }
  
  public void setDate (java.util.Date i) { date = i; }
  public java.util.Date getDate () { return (date); }

  public void readFrom (java.io.InputStream i) throws CryptoException {

  }

  public void writeTo (java.io.OutputStream i) throws CryptoException {

  }

  protected byte[] data;
  
  protected Identifier name;
  protected java.util.Date date;

}
