/*
 * Acts as a stream cipher that leaves data unchanged: every transform copies its input, and key
 * setup does nothing.
 */
package crypto;

/**
 * 不做任何变换的流密码
 */

public class NullCipher extends StreamCipher {

    /**
     * 空加密算法
     *
     * @exception CryptoException 错误消息
     */
    public NullCipher() throws CryptoException {}

    /**
     * @return 算法名称
     */
    public String getName() {
        return "NullCipher";
    }

    public void setupKeys(RandomSource rs, int keySize) {}

    public void initEncrypt(RandomSource rs, int keySize) {}

    /**
     * Returns a new array of size bytes copied from start, so the result does not share the input
     * array.
     */
    public byte[] processRange (byte[] msg, int start, int size, boolean encrypt) {
        byte[] result = new byte[size];
        System.arraycopy(msg, start, result, 0, size);
        return result;
    }

    public void encryptBlock(byte[] in, int inoff, byte[] out, int outoff) {
        // Copies a single byte because the inherited block size is 1.
        out[outoff] = in[inoff];
    }

    public byte[] decryptSegment(byte[] in, int inoff, int inlen, boolean result) {
        byte[] out = new byte[inlen];
        System.arraycopy(in, inoff, out, 0, inlen);
        return out;
    }

    public void decryptBlock(byte in[], int inoff, byte out[], int outoff) {
        out[outoff] = in[inoff];
    }


}
