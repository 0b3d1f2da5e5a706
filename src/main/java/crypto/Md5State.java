package crypto;

class Md5State {

  public Md5State () {

    /* Initialize the 64-byte buffer */

    buffer = new byte[64];

    /* Initialize the message words */

    words = new int[16];

    /* Initialize the register variables */

    registers = new int[4];
  }

  public Object clone () {

    Md5State n = new Md5State ();

    n.bitCount = bitCount;
    n.bufferLength = bufferLength;

    System.arraycopy (buffer, 0, n.buffer, 0, 64);
    System.arraycopy (words, 0, n.words, 0, 16);
    System.arraycopy (registers, 0, n.registers, 0, 4);

    return (n);
  }

  public byte[] buffer;      /* 64 bytes */

  public int[] words;        /* 16 ints */

  public int[] registers;    /* 4 ints */

  public long bitCount;      /* How many bits have been sent */

  public int bufferLength;   /* length of buffer contents */
}
