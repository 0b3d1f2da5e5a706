/*
 * Adds cipher block chaining around a wrapped AbstractCipher, keeping the running chaining value
 * in iv and updating it after every block. Blocks therefore must be processed in order. An IV must
 * be set through the two-argument constructor, setIv or initEncrypt before the first block.
 */
package crypto;

/**
 * 这是该类的块密码 <i>密码的常见用法也是通过包装已知的块来进行加密
 * 密码和锁定它们的处理方式。 </i> 的cbc模式, 是一种使用最广泛的操作
 * 格式的模式为块密码。
 */
public class CbcMode extends AbstractCipher {
    /**
     * 这是一个没有填充的链式块密码
     */
    protected AbstractCipher cipher;

    /**
     * 初始化向量
     */
    protected byte[] iv;
    /**
     * 将会被用于这种模式的方法加密
     *
     * @param cipher 块密码
     * @param iv 初始化向量，这里设置字节级的数据
     * @exception CryptoException 如果IV长度与块大小不匹配
     */
    public CbcMode(AbstractCipher cipher, byte[] iv) throws CryptoException {
        this.cipher = cipher;
        // Cloned so later changes to the caller's array do not alter the chaining state; the
        // length must equal the wrapped cipher's block size.
        this.iv = iv.clone();

        if (this.iv.length != this.cipher.getBlockSize())
            throw new CryptoException("IV length is not equal to block size");
    }

    /**
     * 使用给定的块密码创建，不设置初始化向量
     */
    public CbcMode(AbstractCipher cipher) throws CryptoException {
        this.cipher = cipher;
    }

    public CbcMode() throws CryptoException {
        super();
    }

    //------------------------------------------------------ 初始化和配置

    //
    // (Inherits doc.)
    //
    public void setupKeys(RandomSource rs, int bytes) {}

    //
    // (Inherits doc.)
    //
    public void initEncrypt(RandomSource rs, int bytes) {
        cipher.initEncrypt(rs, bytes);
        // The wrapped cipher creates its key first, then a fresh random IV of exactly one block is
        // drawn from the same source.
        iv = new byte[cipher.getBlockSize()];
        rs.nextBytes(iv);
    }

    //------------------------------------------------------------ 属性

    //
    // (Inherits doc.)
    //
    public String getName() {
        return cipher.getName() + "-CBC";
    }

    /**
     * @return 该密码的块大小，它取决于所使用的块密码
     *
     */
    public int getBlockSize() {
        return cipher.getBlockSize();
    }

    //---------------------------------------------------------- 加密

    //
    // (Inherits doc.)
    //
    public void encryptBlock(byte[] in, int inoff, byte[] out, int outoff) throws InvalidDataException {
        // The XOR is written into iv itself, so iv briefly holds the masked plaintext: with IV V
        // and plaintext P1, the wrapped cipher encrypts P1^V to C1.
        for (int i = 0; i < iv.length; i++) {
            iv[i] = (byte)(in[inoff + i] ^ iv[i]);
        }

        cipher.encryptBlock(iv, 0, out, outoff);
        // Copying the ciphertext back makes it the chaining value, so the next block P2 is
        // encrypted as P2^C1.
        System.arraycopy(out, outoff, iv, 0, iv.length);
    }

    //
    // (Inherits doc.)
    //
    public void decryptBlock(byte[] in, int inoff, byte[] out, int outoff) throws InvalidDataException {
        byte[] next = new byte[iv.length];
        // The ciphertext is saved before decrypting because in and out may be the same array, and
        // this block's ciphertext is the chaining value for the next one.
        System.arraycopy(in, inoff, next, 0, iv.length);

        cipher.decryptBlock(in, inoff, out, outoff);

        for (int i = 0; i < iv.length; i++) {
            out[outoff + i] = (byte)(out[outoff + i] ^ iv[i]);
        }

        iv = next;
    }

    //---------------------------------------------------------- 键

    //
    // (Inherits doc.)
    //
    public void setKey(Record key) {
        super.setKey(key);
        // The wrapped cipher gets the key too, since it performs the block transform.
        cipher.setKey(key);
    }

    //------------------------------------------------------------ 访问器

    /**
     * 设置这种方法进行加密的块密码。
     *
     * @param newCipher 块密码
     */
    public void setCipher(AbstractCipher newCipher) {
        cipher = newCipher;
    }

    /**
     * 返回当前使用的块密码。
     *
     * @return the BlockCipher this mode is wrapping around 返回密码
     */
    public AbstractCipher getCipher() {
        return cipher;
    }

    /**
     * 设置第一个块到其他块中使用的向量。
     *
     * @param iv 初始化向量
     * @exception InvalidDataException 如果IV长度与块大小不匹配异常
     */
    public void setIv(byte[] iv) throws InvalidDataException {
        if (cipher.getBlockSize() != iv.length)
            throw new InvalidDataException("IV length is not equal to block size");

        this.iv = iv.clone();
    }

    /**
     * 初始化向量  返回使用过的
     *
     * @return initialization vector  返回初始化向量
     */
    public byte[] getIv() {
        return iv;
    }

    /**
     * 将加密点字符串输出
     */
    public String toString() {
        return "CBC(" + cipher + ", IV = " + ByteUtils.toHex(iv) + ")";
    }
}
