package crypto;

/**
 *在密码学上引发异常
 */
public class CryptoException extends Exception {
    //------------------------------------------------------------ 构造函数

    /**
     * Creates a new <code>CryptoException</code> instance.
     */
    public CryptoException() {
    }


    /**
     * 创建CryptoException 实例
     *
     * @param msg 消息
     */
    public CryptoException(String msg) {
        super(msg);
    }
}
