package crypto;

/**
 * 抽象的密码假设使用同一个密钥加密和解密。
 */
public abstract class AbstractCipher extends KeyedBlockCipher {
    public AbstractCipher() throws CryptoException {
        super();
    }

    //---------------------------------------------------------- 键

    /**
     * 设置该密码密钥加密和解密的方法吗
     *
     * @param k Record 一个键,用于加密
     */
    public void setKey(Record k) {
        // Calls the superclass setters directly, because this class's setEncKey and setDecKey call
        // back into setKey and would recurse without end.
        super.setEncKey(k);
        super.setDecKey(k);
    }

    /**
     * @return Record, 一个键:,用于加密和解密.
     */
    public Record getKey() {
        // Reads through the superclass getter, because this class's getEncKey returns getKey and
        // would loop back here.
        return super.getEncKey();
    }


    /**
     * 设置加密密钥，这隐含地设置了<B>解密</b>密钥到相同的值
     *
     */
    public void setEncKey(Record k) {
        // Routes through setKey so both keys always hold the same Record, including in subclasses
        // that override setKey.
        setKey(k);
    }

    /**
     * Sets the decryption key, this <em>implicitly</em> sets the <b>encryption</b>
     * key to the same value
     *
     * @param k the key, this is the same key used for encryption
     */
    public void setDecKey(Record k) {
        setKey(k);
    }

    /**
     * @return 返回加密密钥，它是相同的用于解密的密钥
     */
    public Record getEncKey() {
        return getKey();
    }

    /**
     * @return 返回解密密钥，它是相同的用于加密的密钥
     */
    public Record getDecKey() {
        return getKey();
    }

    //--------------------------------------------------- 初始化和配置

    /**
     * 按配置算法生成密钥.
     *
     * @param rs 熵的源
     * @param bytes 密钥的大小
     */
    public abstract void initEncrypt(RandomSource rs, int bytes);

    /**
     * 配置算法.
     *
     * @param rs 熵的源
     * @param bytes 密钥的大小
     *
     */
    public void configure(RandomSource rs, int bytes) {
        initEncrypt(rs, bytes);
    }

}
