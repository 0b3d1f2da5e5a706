package crypto;

/**
 * The PKCS5-Padding
 * 为8字节(>7 <256)
 * <pre>
 *   n = int(i % 8)
 *   (m = 8 - n ; n != 0)  ->  m + n = 8
 *   ( n == 0 ? len = n + 8 bytes : len = n bytes )
 * </pre>
 */
public class Pkcs5Padding extends Padding {
    /**
     *  填充返回数据的长度并且是字节长度为块大小的倍数。
     */
    public byte[] pad(byte[] msg, int blocksize) throws InvalidDataException {
        if ((blocksize < 0) || (blocksize > 255)) {
            throw new InvalidDataException("Block size has to be between 0 and 255");
        }

        // Pad length runs 1..blocksize; a full block is added when already aligned. Example: 13
        // bytes, block 8 gives 3 bytes of value 3, and 16 bytes gives 8 bytes of 8.
        byte[] pad = new byte[blocksize - (msg.length % blocksize)];
        ByteUtils.fill(pad, (byte)pad.length);

        byte[] result = new byte[msg.length + pad.length];
        System.arraycopy(msg, 0, result, 0, msg.length);
        System.arraycopy(pad, 0, result, msg.length, pad.length);

        return result;
    }

    /**
     * 截掉电文后面填充的字节
     *
     * @param msg byte[], 填充过的数据
     * @return 字节[],解包的数据. added bytes cut off
     * @exception InvalidDataException 如果pad字符串是无效的抛出异常
     */
    public byte[] unpad(byte[] msg) throws InvalidDataException {
        if (msg.length == 0)
            throw new InvalidDataException("Invalid padding string");

        // Masked so pad values read as 0..255.
        int padding = msg[msg.length - 1] & 0xFF;

        // Rejects zero or too-long padding before indexing back into msg.
        if (padding == 0 || padding > msg.length)
            throw new InvalidDataException("Invalid padding string");

        int diff = 0;
        // Accumulates every difference instead of stopping at the first, so all pad bytes are
        // checked each time.
        for (int i = msg.length - padding; i < msg.length; i++)
            diff |= (msg[i] & 0xFF) ^ padding;

        if (diff != 0)
            throw new InvalidDataException("Invalid padding string");

        byte[] result = new byte[msg.length - padding];
        System.arraycopy(msg, 0, result, 0, result.length);

        return result;
    }

    /**
     * 返回此填充方式
     *
     * @return PKCS5Padding
     */
    public String getName() {
        return "PKCS5Padding";
    }
}
