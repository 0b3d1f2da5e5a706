package crypto;

/**
 * 超类为流密码
 */
public abstract class StreamCipher extends AbstractCipher {
    public StreamCipher() throws CryptoException {
        super();
    }

    /**
     * 加密算法该产品加密和解密算法
     *
     * @return int 返回1 字节的块大小
     */
    public int getBlockSize() {return 1;}

    /**
     * 设置该算法的密钥。当密钥是与前一个密钥不同，
     * 对更新的加密和解密过程的初始化.
     *
     * @param key Record, 该密钥用于加密算法
     */
    public void setKey(Record key) {
        // The same Record instance skips reinitialization, so stream state is not reset.
        if (key == getKey()) return;
        super.setKey(key);
        try {
            initialize();
        } catch(InvalidDataException x) {}
    }
}
