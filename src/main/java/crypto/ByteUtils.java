package crypto;

import app.math.BigNum;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Functions for converting between various types into what
  * we represent as bytes. Also has methods for serialization,
  * I/O, and other things related to encoding
  */
public class ByteUtils {
    
    /** Fill an array with a repeating value. */
    public static void fill(byte[] buffer, byte fillWith) {
        for (int i = 0; i < buffer.length; i++) buffer[i] = fillWith;
    }

    /** Fill an array with a repeating value. */
    public static void fillInts(int[] buffer, int fillWith) {
        for (int i = 0; i < buffer.length; i++) buffer[i] = fillWith;
    }

    /** Convert a part of a byte[] to a Hex string */
    public static String toHex(byte[] data, int offset, int count) {
        String hex = "0123456789abcdef";
        StringBuffer sb = new StringBuffer();
        for (int i = offset; i < offset+count; i++) {
            // Masking before the shift stops negative bytes from sign-extending. For example, 0xAB
            // gives "ab".
            sb.append(hex.charAt((data[i] & 0xFF) >> 4));
            sb.append(hex.charAt(data[i] & 0xF));
        }
        return new String(sb);
    }
                     
    /** Convert a hex string to a byte[] */
    public static byte[] fromHex(String hex) {
        // An odd-length string has its last character ignored. Pairs that are not hex throw
        // NumberFormatException.
        byte[] result = new byte[hex.length()/2];

        for (int i = 0; i < hex.length()/2; i++) {
            String hexValue = hex.substring(i*2,i*2+2);
            result[i] = (byte)Integer.parseInt(hexValue, 16);
        }
        
        return result;
    }

    /** Convert an byte[] to a Hex string */
    public static String toHex(byte[] data) {
        // A null array gives an empty string rather than an exception.
        return ((data == null) ? "" : toHex(data, 0, data.length));
    }

    /** Rotate an integer to the left by the specified number of bits */
    public static int rotateLeft(int x, int numBits) {
        // Java uses only the low 5 bits of a shift count, so numBits 0 shifts by 32 and returns x
        // unchanged. For example, rotateLeft(0x80000001, 1) is 0x00000003.
        return (x << numBits) | (x >>> (32 - numBits));
    }

    /** Rotate an integer to the right by the specified number of bits */
    public static int rotateRight(int x, int numBits) {
        return (x >>> numBits) | (x << (32 - numBits));
    }

    /** Concatenate four bytes into an integer */
    public static int bytesToInt(byte b1, byte b2, byte b3, byte b4) {
        // b1 is the most significant byte. For example, 0x12, 0x34, 0x56, 0x78 gives 0x12345678.
        return (b4 & 0xFF) | ((b3 & 0xFF) << 8) | 
            ((b2 & 0xFF) << 16) | ((b1 & 0xFF) << 24);
    }

    /** Concatenate two bytes into a short */
    public static short bytesToShort(byte b1, byte b2) {
        return (short)((b2 & 0xFF) | ((b1 & 0xFF) << 8));
    }

    // ************ Stream helpers *********************
    
    /** Reads 4 bytes from the input stream and 
      * returns a value of type int
      */
    public static int readInt(InputStream in) 
        throws IOException
    {
        byte[] data = new byte[4];
        readFully(data, in);
        return bytesToInt(data[0], data[1], data[2], data[3]);
    }

    /** Reads 3 bytes from the input stream and 
      * returns a value of type int
      */
    public static int readInt24(InputStream in) 
        throws IOException
    {
        byte[] data = new byte[3];
        readFully(data, in);
        // The top byte is zero, so the result is always in 0..0xFFFFFF and never negative.
        return bytesToInt((byte)0, data[0], data[1], data[2]);
    }

    public static short readShort(InputStream in)
        throws IOException
    {
        byte[] data = new byte[2];
        readFully(data, in);
        return bytesToShort(data[0],data[1]);
    }

    public static byte readByte(InputStream in) throws IOException {
        // read() returns -1 at end of stream, which is turned into an exception so it cannot be
        // taken for the byte 0xFF.
        int readVal = in.read();
        if (readVal == -1) throw new IOException("End of input");
        return (byte)readVal;
    }

    public static byte[] readFully(byte[] buf, InputStream in)
        throws IOException 
    {
        int bytesRead = 0;
        // The loop is needed because read may return fewer bytes than requested. An empty buf
        // returns at once without reading.
        while (bytesRead < buf.length) {
            int justRead = in.read(buf, bytesRead, buf.length - bytesRead);
            if (justRead == -1) throw new IOException("End of input");
            bytesRead += justRead;
        }
        return buf;
    }

    /** Converts numInts big-endian ints from b into i */
    public static void bytesToInts(byte[] b, int byteOffset, 
                                   int[] i, int intOffset, int numInts)
    {
        int currByte = byteOffset;
        // b must hold at least byteOffset + 4*numInts bytes, or ArrayIndexOutOfBoundsException is
        // thrown partway, leaving the earlier ints already written.
        for (int j = intOffset; j < intOffset + numInts; j++) {
            i[j] = (b[currByte++] & 0xFF) << 24 |
                (b[currByte++] & 0xFF) << 16 |
                (b[currByte++] & 0xFF) << 8 |
                (b[currByte++] & 0xFF);
        }
    }

    /** Converts the entire array b into the array i */
    public static void bytesToInts(byte[] b, int[] i) {
        // The count comes from i.length, so b must hold at least 4*i.length bytes.
        bytesToInts(b,0,i,0,i.length);
    }

    public static void bytesToShorts(byte[] b, short[] s) {
        // The output is big-endian and b must hold at least 2*s.length bytes.
        int currByte = 0;
        for (int j = 0; j < s.length; j++) {
            s[j] = (short)((b[currByte++] & 0xFF) << 8 |
                           (b[currByte++] & 0xFF));
        }
    }

    /** Converts a long to a big-endian byte array */
    public static byte[] longToBytes(long l) {
        byte[] ret = new byte[8];
        ret[0] = (byte)(l >> 56);
        ret[1] = (byte)(l >> 48);
        ret[2] = (byte)(l >> 40);
        ret[3] = (byte)(l >> 32);
        ret[4] = (byte)(l >> 24);
        ret[5] = (byte)(l >> 16);
        ret[6] = (byte)(l >> 8); 
        ret[7] = (byte)(l);
        return ret;
    }

    /** Converts an int to a big-endian byte array */
    public static byte[] intToBytes(int i) {
        byte[] ret = new byte[4];
        ret[0] = (byte)(i >> 24); 
        ret[1] = (byte)(i >> 16); 
        ret[2] = (byte)(i >> 8);  
        ret[3] = (byte)i;
        return ret;
    }

    /** Converts a short to a big-endian byte array */
    public static byte[] shortToBytes(short s) {
        byte[] ret = new byte[2];
        ret[0] = (byte)(s >> 8); 
        ret[1] = (byte)s;
        return ret;
    }

    /** Converts a long to big-endian bytes and writes them to a stream */
    public static void writeLong(long l, OutputStream out)
        throws IOException
    {
        writeLongBE(l,out);
    }

    /** Converts an int to big-endian bytes and writes them to a stream */
    public static void writeInt(int i, OutputStream out)
        throws IOException
    {
        writeIntBE(i,out);
    }

    /** Converts a short to big-endian bytes and writes them to a stream */
    public static void writeShort(short i, OutputStream out)
        throws IOException
    {
        writeShortBE(i,out);
    }

    /** Writes a bitstring as a string of big-endian bytes to a stream */
    public static void writeBitString(BigNum n, OutputStream out)
        throws IOException
    {
        writeBitStringBody(n,out);
    }

    /** Converts a long to big-endian bytes and writes them to a stream */
    public static void writeLongBE(long l, OutputStream out) throws IOException {
        out.write((byte)(l >> 56));
        out.write((byte)(l >> 48));
        out.write((byte)(l >> 40));
        out.write((byte)(l >> 32));
        out.write((byte)(l >> 24));
        out.write((byte)(l >> 16));
        out.write((byte)(l >> 8));
        out.write((byte)(l));
    }

    /** Converts an int to big-endian bytes and writes them to a stream */
    public static void writeIntBE(int i, OutputStream out) throws IOException {
        out.write((byte)(i >> 24));
        out.write((byte)(i >> 16));
        out.write((byte)(i >> 8));
        out.write((byte)(i));
    }

    /** Converts the least significant 24 bits 
      * of an int to big-endian bytes and writes them to a stream 
      */
    public static void write24(int i, OutputStream out) throws IOException {
        // Bits above the low 24 are dropped. For example, 0x01ABCDEF writes AB CD EF.
        out.write((byte)(i >> 16));
        out.write((byte)(i >> 8));
        out.write((byte)(i));
    }

    /** Converts a short to big-endian bytes and writes them to a stream */
    public static void writeShortBE(short i, OutputStream out) throws IOException {
        out.write((byte)(i >> 8));
        out.write((byte)(i));
    }


    /** Converts an array of longs to an array of bytes */
    public static void longsToBytes(long[] l, byte[] b) {
        // Writes from index 0, and b must hold at least 8*l.length bytes.
        int currByte = 0;
        for (int j = 0; j < l.length; j++) {
            b[currByte++] = (byte)(l[j] >> 56);
            b[currByte++] = (byte)(l[j] >> 48);
            b[currByte++] = (byte)(l[j] >> 40);
            b[currByte++] = (byte)(l[j] >> 32);
            b[currByte++] = (byte)(l[j] >> 24);
            b[currByte++] = (byte)(l[j] >> 16);
            b[currByte++] = (byte)(l[j] >> 8);
            b[currByte++] = (byte)(l[j]);
        }
    }
    
    /** Converts a range of an array of ints to an array of bytes */
    public static void intsToBytes(int[] i, int intOffset, 
                                   byte[] b, int byteOffset, int numInts)
    {
        int currByte = byteOffset;
        for (int j = intOffset; j < intOffset+numInts; j++) {
            b[currByte++] = (byte)(i[j] >> 24);
            b[currByte++] = (byte)(i[j] >> 16);
            b[currByte++] = (byte)(i[j] >> 8);
            b[currByte++] = (byte)(i[j]);
        }
    }

    /** Converts an array of ints to an array of bytes */
    public static void intsToBytes(int[] i, byte[] b) {
        intsToBytes(i,0,b,0,i.length);
    }

    public static void shortsToBytes(short[] s, byte[] b) {
        int currByte = 0;
        for (int j = 0; j < s.length; j++) {
            b[currByte++] = (byte)(s[j] >> 8);
            b[currByte++] = (byte)(s[j]);
        }
    }

    public static void charsToBytes(char[] c, byte[] b) {
        int currByte = 0;
        // Each char is written as two bytes, high byte first, and b needs 2*c.length bytes.
        for (int j = 0; j < c.length; j++) {
            b[currByte++] = (byte)(c[j] >> 8);
            b[currByte++] = (byte)(c[j]);
        }
    }

    public static byte[] toByteArray(Streamable s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An IOException gives an empty array, so an empty result cannot be told apart from a
        // stream that wrote nothing.
        try {
            s.writeTo(out);
            return out.toByteArray();
        } catch (IOException e) {
            return new byte[0];
        }
    }

    public static Streamable readInto(Streamable s, File file) 
        throws IOException, FileNotFoundException
    {
        FileInputStream in = new FileInputStream(file);
        // The finally block closes the file even when readFrom throws. The same s is returned.
        try {
            s.readFrom(in);
        } finally {
            in.close();
        }
        return s;
    }

    public static void writeBitStringBody(BigNum n, OutputStream out)
        throws IOException
    {
        n = new BigNum(n);
        int numBits = n.bitLength();
        // Zero needs no bits but still gets one byte; otherwise it is ceil(numBits/8). For
        // example, 8 bits gives 1 byte and 9 bits gives 2.
        int byteCount = ((numBits == 0) ? 1 : (((numBits-1)/8)+1));
        byte[] nBytes = new byte[byteCount];
        // Filled from the last index down, so the lowest byte ends up last and the output is
        // big-endian. The byte cast keeps only the low 8 bits of lowWord().
        for (int i = byteCount-1; i >= 0; i--) {
            nBytes[i] = (byte)n.lowWord();
            n.shiftRight(8);
        }
        out.write(nBytes);
    }
    public static BigNum readBitString(int numBytes, InputStream in) 
        throws IOException
    {
        byte[] b = new byte[numBytes];
        readFully(b, in);
        BigNum n = new BigNum(0);
        for (int i = 0; i < b.length; i++) {
            // The shift comes before the add, so the first byte read ends up most significant. For
            // example, bytes 0x01 0x02 give 258. Masking with 0xFF keeps bytes of 0x80 and up from
            // going negative.
            n.shiftLeft(8);
            n.add(new BigNum(b[i] & 0xFF));
        }
        return n;
    }
    /**
     * Uses the same rule as writeBitStringBody, so this is the number of bytes that method writes
     * and the count to give readBitString.
     */
    public static int byteLength(BigNum n) {
        int numBits = n.bitLength();
        return ((numBits == 0) ? 1 : (((numBits-1)/8)+1));
    }


    /** Writes a string of ascii to a stream */
    public static void writeString(String s, OutputStream out)
        throws IOException
    {
        byte[] asciiBytes = new byte[s.length()];
        // This getBytes overload keeps only the low 8 bits of each char, so characters above 0xFF
        // lose their high bits. One byte is written per character.
        s.getBytes(0, s.length(), asciiBytes, 0);
        out.write(asciiBytes);
    }

}
