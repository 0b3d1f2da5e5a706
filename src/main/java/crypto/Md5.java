/*
 * Computes an MD5 digest incrementally. The update methods fill the 64-byte buffer in the shared
 * Md5State. Each full block is turned into sixteen little-endian words and mixed into four
 * registers by transform. finish pads a copy of the message, writes the 16-byte result into digest
 * and then restores the state from before padding. More data can therefore be added after finish,
 * and a later finish gives the digest of the longer message.
 */
package crypto;

public class Md5 extends MessageDigest {

  /**
   * Builds a little-endian int with b1 lowest: bytes 0x01, 0x02, 0x03, 0x04 give 0x04030201. Each
   * mask drops the sign bits that a negative byte gains when widened.
   */
  protected int bytesToInt (byte b1, byte b2, byte b3, byte b4) {

    int n = 0;

    n |= b1 & 0x000000ff;
    n |= ((int) b2 << 8) & 0x0000ff00;
    n |= ((int) b3 << 16) & 0x00ff0000;
    n |= ((int) b4 << 24) & 0xff000000;

    return (n);
  }

  /**
   * Reads four bytes per word, lowest first, so ac needs at least 4 * to.length bytes; for the 16
   * message words that is the whole 64-byte buffer.
   */
  protected void bytesToWords (byte[] ac, int[] to) {

    int idx = 0;
    
    for (int w = 0; w < to.length; w++) {
      to[w] = (  (int) ac[idx++] & 0xff)
	| (((int) ac[idx++] & 0xff) << 8)
	  | (((int) ac[idx++] & 0xff) << 16)
	    | (((int) ac[idx++] & 0xff) << 24);
    }
  }

  /**
   * Splits b into four bytes, lowest first; this is the inverse of bytesToInt.
   */
  protected byte[] intToBytes (int b) {

    byte[] n = new byte [4];
    
    n[0] = (byte) (b);
    n[1] = (byte) (b >> 8);
    n[2] = (byte) (b >> 16);
    n[3] = (byte) (b >> 24);

    return (n);
  }

  /**
   * Writes each word as four bytes, lowest first, so ac needs 4 * n.length bytes; finish uses it
   * to turn the 4 registers into the 16-byte digest.
   */
  protected void wordsToBytes (int[] n, byte[] ac) {

    int idx = 0;
    
    for (int w = 0; w < n.length; w++) {
      ac[idx++] = (byte) (n[w]);
      ac[idx++] = (byte) (n[w] >> 8);
      ac[idx++] = (byte) (n[w] >> 16);
      ac[idx++] = (byte) (n[w] >> 24);
    }
  }
  
  /**
   * The unsigned shift brings the high bits round to the bottom: rotateLeft(0x80000001, 1) gives
   * 0x00000003. The shifts used in this class run from 4 to 23.
   */
  protected int rotateLeft (int p, int d) {

    return (p << d | p >>> (32 - d));
  }

  /**
   * Discards any buffered input and bit count, and sets the four registers to the MD5 starting
   * values.
   */
  public void reset () {

    state = new Md5State ();

    /* Empty the buffer */

    state.bufferLength = 0;

    /* Initialize the message length */

    state.bitCount = 0l;

    /* Initialize the register variables */

    state.registers[0] = 0x67452301;
    state.registers[1] = 0xefcdab89;
    state.registers[2] = 0x98badcfe;
    state.registers[3] = 0x10325476;

    digest = new byte[16];
  }

  /**
   * Each step adds a, a boolean mix of b, c and d, message word k from state.words and the
   * constant s. It rotates that sum left by t and adds b. Int overflow gives the arithmetic modulo
   * 2^32 that MD5 needs. gg, hh and ii differ from this only in the mix.
   */
  protected int ff (int a, int b, int c, int d, int k, int t, int s) {

    return (b + rotateLeft (a + ((b & c) | (~b & d)) + state.words[k] + s, t));
  }

  protected int gg (int a, int b, int c, int d, int k, int t, int s) {

    return (b + rotateLeft (a + ((b & d) | (c & ~d)) + state.words[k] + s, t));
  }

  protected int hh (int a, int b, int c, int d, int k, int t, int s) {

    return (b + rotateLeft (a + (b ^ c ^ d) + state.words[k] + s, t));
  }

  protected int ii (int a, int b, int c, int d, int k, int t, int s) {

    return (b + rotateLeft (a + (c ^ (b | ~d)) + state.words[k] + s, t));
  }

  /**
   * Appends 0x80, then zeros until 56 bytes are buffered, which leaves room for the 8-byte bit
   * count. If more than 56 bytes are already buffered, zeros run to 64, the next update transforms
   * that block, and padding continues in a new one.
   */
  protected void padMessage () {

    update ((byte) 0x80);

    while (state.bufferLength != 56)
      update ((byte) 0);
  }

  /**
   * Expects state.words to hold the current block. The 64 steps rotate the roles of a, b, c and d,
   * and the additions at the end chain this block's result onto the previous registers.
   */
  protected void transform () {

    int a = state.registers[0];
    int b = state.registers[1];
    int c = state.registers[2];
    int d = state.registers[3];

    /* All the rounds */

    a = ff (a, b, c, d,  0,  7, 0xd76aa478); // 3614090360
    d = ff (d, a, b, c,  1, 12, 0xe8c7b756); // 3905402710
    c = ff (c, d, a, b,  2, 17, 0x242070db); //  606105819
    b = ff (b, c, d, a,  3, 22, 0xc1bdceee); // 3250441966
    a = ff (a, b, c, d,  4,  7, 0xf57c0faf); // 4118548399
    d = ff (d, a, b, c,  5, 12, 0x4787c62a); // 1200080426
    c = ff (c, d, a, b,  6, 17, 0xa8304613); // 2821735955
    b = ff (b, c, d, a,  7, 22, 0xfd469501); // 4249261313
    a = ff (a, b, c, d,  8,  7, 0x698098d8); // 1770035416
    d = ff (d, a, b, c,  9, 12, 0x8b44f7af); // 2336552879
    c = ff (c, d, a, b, 10, 17, 0xffff5bb1); // 4294925233
    b = ff (b, c, d, a, 11, 22, 0x895cd7be); // 2304563134
    a = ff (a, b, c, d, 12,  7, 0x6b901122); // 1804603682
    d = ff (d, a, b, c, 13, 12, 0xfd987193); // 4254626195
    c = ff (c, d, a, b, 14, 17, 0xa679438e); // 2792965006
    b = ff (b, c, d, a, 15, 22, 0x49b40821); // 1236535329

    a = gg (a, b, c, d,  1,  5, 0xf61e2562); // 4129170786
    d = gg (d, a, b, c,  6,  9, 0xc040b340); // 3225465664
    c = gg (c, d, a, b, 11, 14, 0x265e5a51); //  643717713
    b = gg (b, c, d, a,  0, 20, 0xe9b6c7aa); // 3921069994
    a = gg (a, b, c, d,  5,  5, 0xd62f105d); // 3593408605
    d = gg (d, a, b, c, 10,  9, 0x02441453); //   38016083
    c = gg (c, d, a, b, 15, 14, 0xd8a1e681); // 3634488961
    b = gg (b, c, d, a,  4, 20, 0xe7d3fbc8); // 3889429448
    a = gg (a, b, c, d,  9,  5, 0x21e1cde6); //  568446438
    d = gg (d, a, b, c, 14,  9, 0xc33707d6); // 3275163606
    c = gg (c, d, a, b,  3, 14, 0xf4d50d87); // 4107603335
    b = gg (b, c, d, a,  8, 20, 0x455a14ed); // 1163531501
    a = gg (a, b, c, d, 13,  5, 0xa9e3e905); // 2850285829
    d = gg (d, a, b, c,  2,  9, 0xfcefa3f8); // 4243563512
    c = gg (c, d, a, b,  7, 14, 0x676f02d9); // 1735328473
    b = gg (b, c, d, a, 12, 20, 0x8d2a4c8a); // 2368359562

    a = hh (a, b, c, d,  5,  4, 0xfffa3942); // 4294588738
    d = hh (d, a, b, c,  8, 11, 0x8771f681); // 2272392833
    c = hh (c, d, a, b, 11, 16, 0x6d9d6122); // 1839030562
    b = hh (b, c, d, a, 14, 23, 0xfde5380c); // 4259657740
    a = hh (a, b, c, d,  1,  4, 0xa4beea44); // 2763975236
    d = hh (d, a, b, c,  4, 11, 0x4bdecfa9); // 1272893353
    c = hh (c, d, a, b,  7, 16, 0xf6bb4b60); // 4139469664
    b = hh (b, c, d, a, 10, 23, 0xbebfbc70); // 3200236656
    a = hh (a, b, c, d, 13,  4, 0x289b7ec6); //  681279174
    d = hh (d, a, b, c,  0, 11, 0xeaa127fa); // 3936430074
    c = hh (c, d, a, b,  3, 16, 0xd4ef3085); // 3572445317
    b = hh (b, c, d, a,  6, 23, 0x04881d05); //   76029189
    a = hh (a, b, c, d,  9,  4, 0xd9d4d039); // 3654602809
    d = hh (d, a, b, c, 12, 11, 0xe6db99e5); // 3873151461
    c = hh (c, d, a, b, 15, 16, 0x1fa27cf8); //  530742520
    b = hh (b, c, d, a,  2, 23, 0xc4ac5665); // 3299628645

    a = ii (a, b, c, d,  0,  6, 0xf4292244); // 4096336452
    d = ii (d, a, b, c,  7, 10, 0x432aff97); // 1126891415
    c = ii (c, d, a, b, 14, 15, 0xab9423a7); // 2878612391
    b = ii (b, c, d, a,  5, 21, 0xfc93a039); // 4237533241
    a = ii (a, b, c, d, 12,  6, 0x655b59c3);
    d = ii (d, a, b, c,  3, 10, 0x8f0ccc92);
    c = ii (c, d, a, b, 10, 15, 0xffeff47d); // 4293915773
    b = ii (b, c, d, a,  1, 21, 0x85845dd1); // 2240044497
    a = ii (a, b, c, d,  8,  6, 0x6fa87e4f); // 1873313359
    d = ii (d, a, b, c, 15, 10, 0xfe2ce6e0); // 4264355552
    c = ii (c, d, a, b,  6, 15, 0xa3014314); // 2734768916
    b = ii (b, c, d, a, 13, 21, 0x4e0811a1); // 1309151649
    a = ii (a, b, c, d,  4,  6, 0xf7537e82); // 4149444226
    d = ii (d, a, b, c, 11, 10, 0xbd3af235);
    c = ii (c, d, a, b,  2, 15, 0x2ad7d2bb); //  718787259
    b = ii (b, c, d, a,  9, 21, 0xeb86d391); // 3951481745

    /* Add the result to the state */
    
    state.registers[0] += a;
    state.registers[1] += b;
    state.registers[2] += c;
    state.registers[3] += d;
  }

  public synchronized void update (byte b) {

    /* If the buffer is full, transform it first */

    if (state.bufferLength == 64) {
      bytesToWords (state.buffer, state.words);
      transform ();
      state.bufferLength = 0;
    }

    /* Append the byte to the buffer */

    state.buffer[state.bufferLength++] = b;
    
    /* increment message length by 8 */

    state.bitCount += 8l;
    
    showDigest = false;
  }

  public synchronized void update (byte[] m, int s, int l) {

    /* Fill the buffer, transforming each full 64-byte block */

    int bytes = l;

    showDigest = false;

    // The whole range is counted once here, because the loop below copies bytes directly instead
    // of going through the single-byte update.
    state.bitCount += (bytes << 3);

    while (bytes > 0) {

      // s2 is the free space in the buffer, and a chunk that fills it exactly is transformed at
      // once, leaving bufferLength 0. Example: with 60 bytes buffered and l = 10, the loop copies
      // 4 bytes, transforms, then buffers the remaining 6.
      int s2 = 64 - state.bufferLength;

      if (bytes < s2) {
	
	System.arraycopy (m, s, state.buffer, state.bufferLength, bytes);

	state.bufferLength += bytes;

	bytes = 0;

      } else {

	System.arraycopy (m, s, state.buffer, state.bufferLength, s2);

	bytes -= s2; // how much we copied
	s += s2;     // where we left off

	bytesToWords (state.buffer, state.words);
	transform ();
	state.bufferLength = 0;
      }
    }
  }

  public void finish () {

    /* Do this so we can continue hashing */

    Md5State oldState = (Md5State) state.clone ();

    padMessage ();

    /* Append the bit count */

    update ((byte) oldState.bitCount);
    update ((byte) (oldState.bitCount >> 8));
    update ((byte) (oldState.bitCount >> 16));
    update ((byte) (oldState.bitCount >> 24));
    update ((byte) (oldState.bitCount >> 32));
    update ((byte) (oldState.bitCount >> 40));
    update ((byte) (oldState.bitCount >> 48));
    update ((byte) (oldState.bitCount >> 56));

    // The length bytes leave exactly 64 bytes buffered, which the single-byte update does not
    // transform on its own, so the last block is processed here.
    bytesToWords (state.buffer, state.words);
    transform ();

    wordsToBytes (state.registers, digest);
    
    showDigest = true;

    state = oldState;
  }

  public String getName () { return ("MD5"); }

  /**
   * Copies the state arrays and the digest into a new instance, so the clone and the original can
   * be updated separately.
   */
  public Object clone () {

    Md5 p = new Md5 ();

    p.state = (Md5State) state.clone ();

    p.digest = new byte[16];

    System.arraycopy (this.digest, 0, p.digest, 0, 16);

    return (p);
  }

  public Md5State state;
}
