/*
 * Checks the triple-DES CBC cipher with PKCS5 padding byte for byte against the JDK's DESede
 * provider, and checks SecureChannel handshakes over a loopback socket. It also checks BigNum
 * arithmetic on numbers built from BigInteger bytes, and checks that SecureChannel refuses
 * malformed records. The fixed KEY and IV key every cipher here: the JDK reference ciphers, the
 * CbcMode stacks and the channels keyed by initCiphers.
 */
package solrenor.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.FutureTask;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

import app.math.BigNum;
import crypto.ByteUtils;
import crypto.CbcMode;
import crypto.Des;
import crypto.Pkcs5Padding;
import crypto.Record;
import crypto.TripleDes;

public class SecureChannelTest {

    /**
     * 24 bytes, which is three 8-byte DES keys; the JDK's DESede takes the same 24 bytes, so both
     * sides share one key.
     */
    private static final byte[] KEY = "314159265358979323846264".getBytes();
    /**
     * 8 bytes, one DES block, as CBC needs.
     */
    private static final byte[] IV = "rane26s7".getBytes();

    /**
     * Gives the JDK reference cipher that the outputs of CbcMode and SecureChannel are compared
     * with.
     */
    private static Cipher jdk(int mode, String transformation) throws Exception {
        Cipher c = Cipher.getInstance(transformation);
        c.init(mode, new SecretKeySpec(KEY, "DESede"), new IvParameterSpec(IV));
        return c;
    }

    private static CbcMode tripleDes(byte[] iv) throws Exception {
        CbcMode cipher = new CbcMode(new TripleDes(new Des(), new Des(), new Des()));
        cipher.setIv(iv);
        cipher.setKey(new Record(KEY));
        cipher.setPadding(new Pkcs5Padding());
        return cipher;
    }

    @Test
    public void cipherStackIsTripleDesCbcWithPkcs5Padding() throws Exception {
        byte[] text = "Hello12*Zq!Vorla__##$$%%, and some more".getBytes();
        // Each cipher gets its own copy of the IV, so the shared constant stays the same whatever
        // CbcMode does with the array it is given.
        CbcMode cipher = tripleDes(IV.clone());

        byte[] encrypted = cipher.process(text, true);
        // The text is 39 bytes, so PKCS5 adds one byte of value 1 and both ciphers must give 40
        // bytes.
        assertArrayEquals(jdk(Cipher.ENCRYPT_MODE, "DESede/CBC/PKCS5Padding").doFinal(text), encrypted);

        // CBC chaining must start again from the IV to decrypt the first block.
        cipher.setIv(IV.clone());
        assertArrayEquals(text, cipher.decryptBytes(encrypted, true));

        // one IV array for both ends: encrypting leaves it as it was
        byte[] iv = IV.clone();
        CbcMode encrypting = tripleDes(iv);
        CbcMode decrypting = tripleDes(iv);
        // Passes only if encrypting leaves the shared array unchanged, because decrypting then
        // starts from that same array.
        assertArrayEquals(text, decrypting.decryptBytes(encrypting.process(text, true), true));

        // decrypt takes the padding off that encrypt put on
        assertArrayEquals(text, tripleDes(IV.clone()).decrypt(tripleDes(IV.clone()).encrypt(text)));

        // blocks decrypted in place
        byte[] data = tripleDes(IV.clone()).process(text, true);
        CbcMode inPlace = tripleDes(IV.clone());
        // Steps one 8-byte block at a time, with source and destination the same array at the same
        // offset.
        for (int i = 0; i < data.length; i += 8) {
            inPlace.decryptBlock(data, i, data, i);
        }
        // The pad byte is still there after the block decrypt, so only the first 39 bytes are
        // compared.
        assertArrayEquals(text, Arrays.copyOf(data, text.length));

        // padding to a block size other than 8
        byte[] padded = new Pkcs5Padding().pad(new byte[10], 16);
        // Padding 10 bytes to a 16-byte block adds 6 bytes, each of value 6; unpad reads the last
        // byte and removes that many.
        assertEquals(16, padded.length);
        assertArrayEquals(new byte[10], new Pkcs5Padding().unpad(padded));
    }

    /** Two channels on a loopback connection shake hands; true when both ends agree. */
    private static boolean handshake(ServerSocket listener) throws Exception {
        // The client connects before accept is called; the listener's backlog of 1 holds the
        // connection until then.
        try (Socket a = new Socket(listener.getInetAddress(), listener.getLocalPort()); Socket b = listener.accept()) {
            // each end writes its key and records in small pieces: no waiting to gather them
            a.setTcpNoDelay(true);
            b.setTcpNoDelay(true);
            // The accepted end shakes hands on its own thread, so both handshakes run at once.
            FutureTask<Boolean> other = new FutureTask<Boolean>(
                    () -> new SecureChannel(b.getInputStream(), b.getOutputStream()).performHandshake());
            new Thread(other).start();
            // If this end's handshake fails, && skips other.get(). The sockets still close when
            // the try block ends, which ends the other thread's reads.
            return new SecureChannel(a.getInputStream(), a.getOutputStream()).performHandshake() && other.get();
        }
    }

    /**
     * Allows two minutes for all 600 handshakes.
     */
    @Test(timeout = 120000)
    public void handshakesAgreeWhateverTheLengthsOfTheKeys() throws Exception {
        // a key a byte shorter than the modulus comes once in about two hundred
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // At about one in two hundred, 600 runs give about three keys of the shorter length.
            for (int i = 0; i < 600; i++) {
                assertTrue(handshake(listener));
            }
        }
    }

    /**
     * toByteArray may start with a zero sign byte; for example, 255 gives {0x00, 0xFF}, and
     * readBitString reads both bytes. The sign is put back afterwards with negate.
     */
    private static BigNum big(String decimal) throws Exception {
        BigInteger value = new BigInteger(decimal);
        byte[] bytes = value.abs().toByteArray();
        BigNum n = ByteUtils.readBitString(bytes.length, new ByteArrayInputStream(bytes));
        if (value.signum() < 0) {
            n.negate();
        }
        return n;
    }

    @Test
    public void bigNumbersDivideShiftAndAddRight() throws Exception {
        // Division truncates toward zero: -100 / -7 is 14, and 3 / -10 is 0.
        assertEquals("14", big("-100").divide(big("-7")).toString());
        assertEquals("-14", big("-100").divide(big("7")).toString());
        assertEquals("0", big("3").divide(big("-10")).toString());
        assertEquals("-100000000", big("-1000000000000000000").divide(big("10000000000")).toString());
        // The remainder takes the dividend's sign: -100 = 14 × -7 + (-2).
        assertEquals("-2", big("-100").remainder(big("-7")).toString());
        // 3^5 = 243, and 243 mod 7 = 5.
        assertEquals("5", BigNum.modPowAlt(big("3"), big("5"), big("7")).toString());

        // 1 shifted right by one is zero, which has no bits.
        assertEquals(0, big("1").shiftRight(1).bitLength());
        // a shift leaves the words above the length as they were; adding does not count them
        BigNum shifted = big("1099511627776").shiftRight(40);
        // 1099511627776 is 2^40, so the shift gives 1, and 1 + 2^40 = 1099511627777.
        assertEquals("1099511627777", shifted.add(big("1099511627776")).toString());
    }

    /** A channel keyed with KEY, reading the given bytes. */
    private static SecureChannel reading(byte[] input) throws Exception {
        // The channel is keyed directly, with no handshake; its output goes to memory because only
        // receiving is tested.
        SecureChannel channel = new SecureChannel(new ByteArrayInputStream(input), new ByteArrayOutputStream());
        channel.initCiphers(KEY);
        return channel;
    }

    /**
     * Builds a record as SecureChannel reads it: a length written by writeIntBE, then the body.
     */
    private static byte[] record(byte[] body) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteUtils.writeIntBE(body.length, out);
        out.write(body);
        return out.toByteArray();
    }

    private static void assertRefused(byte[] input) throws Exception {
        try {
            reading(input).receiveData();
            // Reached only if receiveData returns a record instead of throwing CryptoException.
            fail("record accepted");
        } catch (CryptoException expected) {
        }
    }

    @Test
    public void recordsThatAreTooLongOrDoNotDecryptAreRefused() throws Exception {
        // "ok" pads to one 8-byte block; the channel must undo the JDK encryption and the padding.
        assertArrayEquals("ok".getBytes(),
                reading(record(jdk(Cipher.ENCRYPT_MODE, "DESede/CBC/PKCS5Padding").doFinal("ok".getBytes()))).receiveData());

        // A 4096-byte body must be refused as too long.
        assertRefused(record(new byte[4096]));
        // 12 bytes is not a whole number of 8-byte blocks.
        assertRefused(record(new byte[12]));
        // a block whose plain text ends in a zero byte has no valid padding
        assertRefused(record(jdk(Cipher.ENCRYPT_MODE, "DESede/CBC/NoPadding").doFinal(new byte[8])));
    }
}
