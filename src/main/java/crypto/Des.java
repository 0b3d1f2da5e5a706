package crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The DES block cipher: 8 byte blocks under an 8 byte key. The block work
 * is done by the platform's DES in ECB mode without padding.
 */
public class Des extends AbstractCipher {

    /** Ciphers for the current key; null until a key is set. */
    private Cipher encryptor;
    /**
     * Each direction keeps its own ECB cipher. Blocks share no state, so one instance serves every
     * call.
     */
    private Cipher decryptor;

    public Des() throws CryptoException {
        super();
    }

    public String getName() {
        return "DES";
    }

    public int getBlockSize() {
        return 8;
    }

    /**
     * Generates a key from the random source. Called with no source by the
     * constructors, when there is nothing to set up.
     */
    public void setupKeys(RandomSource rs, int keySize) {
        // A null source means nothing is generated, which keeps the constructor from creating a
        // key.
        if (rs != null) {
            initEncrypt(rs, keySize);
        }
    }

    public void initEncrypt(RandomSource rs, int bytes) {
        // Always eight random bytes, whatever bytes asks for.
        setKey(new Record(rs.nextBytes(new byte[8])));
    }

    public void setKey(Record k) {
        // The base class records the key before the ciphers are built.
        super.setKey(k);
        try {
            // Only the first 8 bytes of the record's data are used. A shorter array makes
            // SecretKeySpec throw IllegalArgumentException.
            SecretKeySpec key = new SecretKeySpec(k.getData(), 0, 8, "DES");
            encryptor = Cipher.getInstance("DES/ECB/NoPadding");
            encryptor.init(Cipher.ENCRYPT_MODE, key);
            decryptor = Cipher.getInstance("DES/ECB/NoPadding");
            decryptor.init(Cipher.DECRYPT_MODE, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException("DES is not available: " + e);
        }
    }

    public void encryptBlock(byte[] in, int inOffset, byte[] out, int outOffset)
        throws InvalidDataException {
        crypt(encryptor, in, inOffset, out, outOffset);
    }

    public void decryptBlock(byte[] in, int inOffset, byte[] out, int outOffset)
        throws InvalidDataException {
        crypt(decryptor, in, inOffset, out, outOffset);
    }

    private void crypt(Cipher c, byte[] in, int inOffset, byte[] out, int outOffset)
        throws InvalidDataException {
        // Before any setKey there is no cipher, so block work fails with InvalidDataException.
        if (c == null) {
            throw new InvalidDataException("No key set");
        }
        try {
            // One 8-byte block per call. Too little room in out raises a ShortBufferException,
            // reported as InvalidDataException.
            c.update(in, inOffset, 8, out, outOffset);
        } catch (java.security.GeneralSecurityException e) {
            throw new InvalidDataException(e.toString());
        }
    }
}
