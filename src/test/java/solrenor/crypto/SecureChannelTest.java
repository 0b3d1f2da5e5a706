package solrenor.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

import crypto.ByteUtils;
import crypto.CbcMode;
import crypto.Des;
import crypto.Pkcs5Padding;
import crypto.Record;
import crypto.TripleDes;

public class SecureChannelTest {

    private static final byte[] KEY = "314159265358979323846264".getBytes();
    private static final byte[] IV = "rane26s7".getBytes();

    private static Cipher jdk(int mode, String transformation) throws Exception {
        Cipher c = Cipher.getInstance(transformation);
        c.init(mode, new SecretKeySpec(KEY, "DESede"), new IvParameterSpec(IV));
        return c;
    }

    @Test
    public void cipherStackIsTripleDesCbcWithPkcs5Padding() throws Exception {
        byte[] text = "Hello12*Zq!Vorla__##$$%%, and some more".getBytes();
        CbcMode cipher = new CbcMode(new TripleDes(new Des(), new Des(), new Des()));
        cipher.setIv(IV.clone());
        cipher.setKey(new Record(KEY));
        cipher.setPadding(new Pkcs5Padding());

        byte[] encrypted = cipher.process(text, true);
        assertArrayEquals(jdk(Cipher.ENCRYPT_MODE, "DESede/CBC/PKCS5Padding").doFinal(text), encrypted);

        cipher.setIv(IV.clone());
        assertArrayEquals(text, cipher.decryptBytes(encrypted, true));
    }

    /** A channel keyed with KEY, reading the given bytes. */
    private static SecureChannel reading(byte[] input) throws Exception {
        SecureChannel channel = new SecureChannel(new ByteArrayInputStream(input), new ByteArrayOutputStream());
        channel.initCiphers(KEY);
        return channel;
    }

    private static byte[] record(byte[] body) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteUtils.writeIntBE(body.length, out);
        out.write(body);
        return out.toByteArray();
    }

    private static void assertRefused(byte[] input) throws Exception {
        try {
            reading(input).receiveData();
            fail("record accepted");
        } catch (CryptoException expected) {
        }
    }

    @Test
    public void recordsThatAreTooLongOrDoNotDecryptAreRefused() throws Exception {
        assertArrayEquals("ok".getBytes(),
                reading(record(jdk(Cipher.ENCRYPT_MODE, "DESede/CBC/PKCS5Padding").doFinal("ok".getBytes()))).receiveData());

        assertRefused(record(new byte[4096]));
        assertRefused(record(new byte[12]));
        // a block whose plain text ends in a zero byte has no valid padding
        assertRefused(record(jdk(Cipher.ENCRYPT_MODE, "DESede/CBC/NoPadding").doFinal(new byte[8])));
    }
}
