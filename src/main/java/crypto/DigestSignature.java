/*
 * Builds a signature tag by hashing the signature bytes with the message digest and encrypting
 * that digest with the keyed block cipher into hash. verify decrypts hash and compares it with a
 * freshly computed digest. Both operations reset the shared digest first, so any state left in it
 * from other use is discarded.
 */
package crypto;

/**
 * 用消息摘要和块密码生成并验证签名
 */
public class DigestSignature extends Authenticator {
    /**
     * 加密算法
     */
    protected MessageDigest digest;
    /**
     * 加密算法
     * @param digest 摘要算法
     */
    public DigestSignature(MessageDigest digest) {
        this.digest = digest;
    }

    /**
     * 将签名和哈希值保存
     *
     */
    public DigestSignature(MessageDigest digest, KeyedBlockCipher cipher, Identifier id, byte[] signature, byte[] hash) {
        super(cipher, id, signature, hash);
        this.digest = digest;
    }

    /**
     * 使用指定的摘要算法和Block Cipher创建一个新的实例，
     * 由其部分实现，对于签名处理
     *
     * @param digest 加密算法 用于身份验证
     * @param cipher 块密码
     * @param signature 算法
     * @exception InvalidDataException 抛出异常
     */
    public DigestSignature(MessageDigest digest, KeyedBlockCipher cipher, byte[] signature) throws InvalidDataException {
        // Inherited fields are set directly, and digest and cipher must be non-null before
        // computeHash runs at the end of this constructor.
        this.digest = digest;
        this.cipher = cipher;
        this.signature = signature;
        computeHash();
    }

    //------------------------------------------------------------ 操作

    /**
     * 计算签名的值
     *
     */
    public byte[] computeHash() throws InvalidDataException {
        digest.reset();
        digest.update(signature);
        digest.finish();
        // The encrypted digest replaces hash and is also returned.
        hash = cipher.encrypt(digest.digest);
        return hash;
    }

    /**
     * 验证签名的值
     *
     */
    public boolean verify() throws InvalidDataException {
        digest.reset();
        digest.update(signature);
        digest.finish();
        return arraysEqual(cipher.decrypt(hash), digest.digest);
    }

    //--------------------------------------------------------- 属性

    /**
     * 设置签名验证的算法。
     *
     * @param digest MessageDigest, 新的加密算法 签名验证
     */
    public void setDigest(MessageDigest digest) {
        this.digest = digest;
    }

    /**
     * 返回签名验证的算法。
     *
     */
    public MessageDigest getDigest() {
        return digest;
    }

    //---------------------------------------------------------- 摘要

    //
    // (Inherits doc.)
    //
    public String getName() {
        // Joins the two algorithm names with _with_ between them.
        return cipher.getName() + "_with_" + digest.getName();
    }
}
