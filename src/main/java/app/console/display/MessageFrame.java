package app.console.display;

import solrenor.console.support.ByteCodec;

public class MessageFrame{
	
	final static boolean debug = false;

/**
  * Messages are framed with a header that includes a Type field
  * (1 byte) and a Length field (4 bytes).
  */

  public static final byte TYPE_NONE  	     = 0;  // None
  public static final byte TYPE_ACK  	     = 1;  // Acknowledgment
  public static final byte TYPE_NAK  	     = 2;  // NAK
  public static final byte TYPE_DATA 	     = 1;  // Application Data
  public static final byte TYPE_CONTROL      = 4;  // Control Commands
  public static final byte TYPE_QUERY 	     = 5;  // Queries
  public static final byte TYPE_REPLY 	     = 6;  // Replies
  public static final byte TYPE_STATUS 	     = 8;  // Status
  public static final byte TYPE_ERROR 	     = 12; // Error Reply 
  public static final byte TYPE_WRITE_REQUEST = 30; // Read-write access request
  public static final byte TYPE_WRITE_GRANTED = 31; // Read-write request granted
  public static final byte TYPE_WRITE_DENIED  = 32; // Read-write request denied
  public static final byte TYPE_WRITE_GIVEN   = 33; // Read-write privilege given
  public static final byte TYPE_WRITE_REVOKED = 34; // Read-write privilege revoked
  public static final byte TYPE_SESSIONS      = 35; // Shared sessions changed
  public static final byte TYPE_END   	     = 7;  // End

  public static final int VERSION_1 = 1;
  public static final int VERSION_5 = 5;

  public static final int HEADER_LENGTH_FIELD = 4;

  static final byte FLAG_NONE = 0;
  static final byte FLAG_SET  = 1;

  /**
   * The header is 1 type byte followed by HEADER_LENGTH_FIELD length bytes.
   */
  byte    header[] = new byte[5];
  byte    lengthBytes[] = new byte[4];
  byte[]  frame;
  byte    type;

  // Null constructor.
  public MessageFrame(){
  
  }

  public void reset(){
  }


   /** 
    * Accept an array of bytes and return an array of bytes
    * representing a framed message.
    */
  public byte[] encode(byte type, byte [] d){

    // A null payload throws inside the try, so encode returns null.
    try {
	    this.type = type;
	    header[0] = type;
	    // The payload length fills header bytes 1 to 4. For example, a 3-byte payload yields an
	    // 8-byte frame.
	    System.arraycopy(ByteCodec.intToBytes(d.length), 0, header, 1, 4);
	    frame = new byte[5 + d.length];
	    System.arraycopy(header, 0, frame, 0, 5);
	    System.arraycopy(d, 0, frame, 5, d.length);
    } catch(Exception e) {
	    return null;
    }
    return frame;
  }
  
  /**
   * Accept a framed message and return the data bytes it carries.
   */
   public byte[] decode(byte[] f, byte[] d){
    try{		
	if (f == null){ return null; }
	// type is overwritten even when decode later returns null.
	type = f[0];			//type.
	byte b[] = new byte[4];
	System.arraycopy(f, 1, b, 0, 4);
	if (b == null || b.length < 4){ return null; }
	int length = ByteCodec.bytesToInt(b);
	// The declared length must fit in the bytes after the header. Extra trailing bytes are
	// ignored, and a frame shorter than 5 bytes throws and yields null.
	if (length < 0 || length > f.length - 5){ return null; }
	b = new byte[length];
	System.arraycopy(f, 5, b, 0, length);
	return b;
    } catch(Exception e){}
    return null;
  }
}
