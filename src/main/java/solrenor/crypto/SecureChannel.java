package solrenor.crypto;

import app.math.BigNum;
import crypto.ByteUtils;
import crypto.CbcMode;
import crypto.Des;
import crypto.DiffieHellman;
import crypto.InvalidDataException;
import crypto.Pkcs5Padding;
import crypto.RandomPool;
import crypto.RandomSource;
import crypto.Record;
import crypto.TripleDes;

import java.io.ByteArrayInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SecureChannel.
 *
 * This class uses crypto library to perform a diffie hellman(DF) Key Agreement
 * Using the session key generated with a DF algorithm, this class provides encryption
 * methods for sending and receiving data.
 *
 */
public class SecureChannel
{
    /** Output stream to write data to */
    private OutputStream       output;

    /** Input stream to read data from */
    private InputStream        input;

    /** Encrypted output stream */
    private FilterOutputStream encryptedOutput;

    /** Random source for the key agreement */
    private RandomSource       randomSource;

    /** Control Sequence Encryption cipher */
    private CbcMode            cipher;

    /** Control Sequence decryption cipher */
    private CbcMode            decipher;

    /** fixed string used as the cipher initialization vector */
    private static final String ivSeed = "rane26s7";

    /** encryption initialization vector bytes */
    private byte[] encIv;

    /** decryption initialization vector bytes */
    private byte[] decIv;

    /** debug mode  */
    private static boolean debug        = false;

    /** verbose error output */
    private static boolean verbose      = false;

    /** Maximum length */
    private static final short MAX_SIZE = 2048;

    /**
     * Encoded Diffie-Hellman modulus. The second byte holds the number of
     * bytes that follow it and is filled in by the static initializer.
     */
    private static final byte encodedModulus[] = new byte[] {
        0, 0,
        -37, 28, 91, 62, 109, 51, 123, 33,
        -48, 32, 88, -55, 22, -122, 69, 38,
        7, 117, -79, 12, 126, 63, 93, 93,
        -114, -28, 26, -115, -12, 97, -18, -21,
        -100, 40, 56, -121, -125, 95, 34, -16,
        -56, -106, 101, 60, -38, 22, -11, -75,
        105, -28, -38, 102, 89, -16, 2, 50,
        39, -18, 87, 112, 61, 115, 84, -9
    };

    static {
        // Writes the count of body bytes into the second byte of the two-byte prefix that
        // negotiateKey reads back with readShort. The count is 64 here and must fit in that one
        // byte.
        encodedModulus[1] = (byte) (encodedModulus.length - 2);
    }

    /**
     * Construct the objects involved in generating and using secure connections.
     *
     * @param input The stream to read from.
     * @param output The stream to write to.
     */
    public SecureChannel(InputStream input, OutputStream output)
    {
        this.input = input;

        this.output = output;

        // Both IV buffers match the seed's byte length, so the arraycopy calls that refill them
        // from ivSeed stay within bounds.
        encIv = new byte[ivSeed.getBytes().length];

        decIv = new byte[ivSeed.getBytes().length];
    }

    /**
     * Perform a handshake with a sender or listener on the other side.
     *
     * Successful results: A key has been negotiated and the send and receive
     * ciphers have been sucessfully initialized.
     *
     * @throws IOException
     */
    public boolean performHandshake() throws IOException
    {
        boolean result = false;

        try {
            byte[] negotiatedKey = negotiateKey();

            if (negotiatedKey == null) {
                return false;
            }

            // Triple DES takes 24 bytes, three 8-byte DES keys, cut from the front of the
            // negotiated bytes. A shorter secret makes arraycopy throw IndexOutOfBoundsException,
            // which none of the catch blocks here handle.
            byte[] key = new byte[24];

            System.arraycopy(negotiatedKey, 0, key, 0, 24);

            if (debug) {
                System.out.println("no of bytes in the key" + negotiatedKey.length);
            }

            initCiphers(key);

            if (debug) {
                System.out.println("no of bytes in the key" + key.length);
            }

            //
            // Attempt to send some data encrypted.
            //

            encryptedOutput = new FilterOutputStream(this.output);

            try {
                // The peer must send these exact bytes back as its first encrypted message. The
                // handshake succeeds only if they decrypt to the same string.
                String word = "Hello12*Zq!Vorla__##$$%%";

                // sendData writes through encryptedOutput, which is created only just above, so
                // performHandshake must run before any other sendData call.
                sendData(word.getBytes());

                byte[] initRecv = receiveData();

                if (debug) {
                    System.out.println("word is " + new String(initRecv));
                }

                if (word.equals(new String(initRecv))) {
                    result = true;
                }
            }
            catch (CryptoException e) {
                if (debug) {
                    e.printStackTrace();
                }

                // A failed check wipes the sending key. An IOException is not caught and reaches
                // the caller.
                resetKeys();

                result = false;
            }
        }
        catch (InvalidDataException e) {
            result = false;
        }
        catch (crypto.CryptoException e) {
            result = false;
        }
        catch (ArrayStoreException e) {
            result = false;
        }

        return result;
    }

    /**
     * A Diffie-Hellman key negotiation.
     *
     * @return b The generated session key.
     *
     * @throws IOException
     */
    private byte[] negotiateKey() throws IOException
    {
        randomSource = new RandomPool();

        ( (RandomPool) randomSource).seed();  // Must seed it

        BigNum g = new BigNum(0x689f);

        ByteArrayInputStream table = new ByteArrayInputStream(encodedModulus);

        // Reads the two-byte count, then that many bytes as the modulus p.
        BigNum p = ByteUtils.readBitString(ByteUtils.readShort(table), table);

        DiffieHellman dh = new DiffieHellman(p, g, randomSource);

        BigNum myKey = dh.getPublicKey();
      
        // each end's key travels in the modulus's length, leading zero bytes first
        int     len = ByteUtils.byteLength(p);

        // Pads with leading zero bytes so every public key on the wire is exactly the modulus
        // length, e.g. two zero bytes before a 62-byte key for a 64-byte modulus. The peer's key
        // is read back with the same fixed length.
        output.write(new byte[len - ByteUtils.byteLength(myKey)]);

        ByteUtils.writeBitStringBody(myKey, output);

        BigNum theirKey = ByteUtils.readBitString(len,input);
      
        BigNum newKey = dh.computeSecret(theirKey);
      
        // The key material is the bytes of the secret's string form, not its binary value. Both
        // ends must derive it the same way.
        byte[] b = newKey.toString().getBytes();
      
        return b;
    }

    /**
     * Initialize ciphers for send and receive.
     *
     * the ivSeed is the initialization vector.
     */
    public void initCiphers(byte[] key) throws InvalidDataException, crypto.CryptoException
    {
        // Each direction has its own cipher object, so decrypting never changes the sending chain
        // state.
        cipher = new CbcMode(new TripleDes(new Des(), new Des(), new Des()));

        byte[] fixedIv = ivSeed.getBytes();

        System.arraycopy(fixedIv, 0, encIv, 0, fixedIv.length);

        cipher.setIv(encIv);

        cipher.setKey(new Record(key));

        cipher.setPadding(new Pkcs5Padding());

        decipher = new CbcMode(new TripleDes(new Des(), new Des(), new Des()));

        byte[] fixedDecIv = ivSeed.getBytes();

        System.arraycopy(fixedDecIv, 0, decIv, 0, fixedDecIv.length);

        decipher.setIv(decIv);

        decipher.setKey(new Record(key));

        decipher.setPadding(new Pkcs5Padding());
    }

    /**
     * Main call for data input. Get the inputs, convert to a byte array, and send to crypto method
     *
     * @param   data The data to send
     *
     * @throws IOException
     * @throws CryptoException
     */
    public void sendData(byte[] data) throws IOException, CryptoException
    {
        try {
            if (data.length > MAX_SIZE) {
                if (verbose) {
                    System.out.println("cwccrypto:length = " + data.length);
                    System.out.flush();
                }

                throw new CryptoException("Input data size is more than MAXSIZE");
            }

            if (data.length < 0) {
                if (verbose) {
                    System.out.println("cwccrypto:length = " + data.length);
                    System.out.flush();
                }

                throw new CryptoException("NegativeArraySizeException");
            }

            // The IV is reset to the seed before every message, so each message is chained on its
            // own. receiveData resets the receiving IV the same way.
            byte[] fixedIv = ivSeed.getBytes();

            System.arraycopy(fixedIv, 0, encIv, 0, fixedIv.length);

            cipher.setIv(encIv);

            // Pkcs5Padding adds 1 to 8 bytes, so 20 plaintext bytes become 24 and 24 become 32.
            byte[] cipherBytes = cipher.process(data,true);

            if (cipherBytes == null) {
                throw new CryptoException("Null Cipher Bytes");
            }
            else {
                // Frame layout: a 4-byte big-endian ciphertext length written directly to output,
                // then the ciphertext through encryptedOutput, which writes to the same stream.
                ByteUtils.writeIntBE(cipherBytes.length, output);

                encryptedOutput.write(cipherBytes);

                encryptedOutput.flush();

                if (debug) {
                    System.out.println("no of bytes = " + cipherBytes.length);
                }
            }
        } catch (InvalidDataException ce) {
            throw new CryptoException("CipherException");
        }
    }

    /**
     * Read data from a stream and return a decoded string.
     *
     * @return - The plain text
     *
     * @throws IOException
     * @throws CryptoException
     */
    public byte[] receiveData() throws IOException, CryptoException
    {
        try {
            byte[] fixedIv = SecureChannel.ivSeed.getBytes();

            System.arraycopy(fixedIv, 0, decIv, 0, fixedIv.length);

            decipher.setIv(decIv);

            int length = ByteUtils.readInt(input);

            // Checked before any buffer is allocated, so a negative or oversized length prefix
            // never allocates.
            if (length > MAX_SIZE) {
                if (verbose) {
                    System.out.println("cwccrypto:length = " + length);
                    System.out.flush();
                }

                throw new CryptoException("Input data size is more than MAXSIZE");
            }

            if (length < 0) {
                if (verbose) {
                    System.out.println("cwccrypto:length = " + length);
                    System.out.flush();
                }

                throw new CryptoException("NegativeArraySizeException");
            }

            byte[] buff = new byte[length];

            byte[] temp = new byte[length];

            int numOfBytes;

            int bytesRead = 0;

            int tempLen = length;

            if (debug) {
                System.out.println("length = " + length);
            }

            // Each read fills temp from index 0 and is copied into buff at bytesRead. The loop
            // ends when one read returns all the remaining bytes, e.g. 24 arriving as 10 then 14.
            // End of stream first raises IOException.
            while (true) {
                numOfBytes = input.read(temp, 0, tempLen);

                if (numOfBytes == -1) {
                    throw new IOException("End of input");
                }

                System.arraycopy(temp, 0, buff, bytesRead, numOfBytes);

                if (numOfBytes != tempLen) {
                    bytesRead += numOfBytes;

                    tempLen -= numOfBytes;

                    // A brief pause between partial reads. An interrupt here becomes a
                    // CryptoException.
                    Thread.sleep(0, 10);
                }
                else {
                    break;
                }
            }

            if (debug) {
                System.out.println("no of bytes recv= " + buff.length);
            }

            return decipher.decryptBytes(buff, true);
        }
        catch (InvalidDataException ce) {
            throw new CryptoException("CipherException");
        }
        catch (crypto.CryptoException e) {
            throw new CryptoException("CoderException");
        }
        catch (ArrayStoreException e) {
            throw new CryptoException("ArrayStoreException");
        }
        catch (InterruptedException e) {
            throw new CryptoException("InterruptedException");
        }
    }

    /**
     * Zeroes the encryption initialization vector and key.
     */
    public void resetKeys()
    {
        //
        // Zeroize keys
        //
        ByteUtils.fill(this.cipher.getIv(), (byte) 0);

        // Replaces the sending key with a 24-byte zero key. decipher keeps its key.
        byte[] tmpKey = new byte[24];
        ByteUtils.fill(tmpKey, (byte) 0);
        this.cipher.setKey(new Record(tmpKey));
    }

    /**
     * Debug routine for key dumping.
     */
    public void dumpKey()
    {
        // Prints nothing unless debug is set.
        if (debug) {
            Record key = this.cipher.getKey();
            byte[] keyBytes = key.getData();

            System.out.println(new String(keyBytes));
        }
    }

}
