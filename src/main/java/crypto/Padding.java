package crypto;

/**
 * 填充是用于加密块密码的消息和消息的编码技术
 * 长度的通用块密码的每个块的大小为8字节的倍数
 * 加密
 */
public abstract class Padding {
    /**
     * 例程将一个值填充到8的倍数。
     *
     * @param msg 字节数，需要填充的字节数组
     * @param blocksize 加密算法的块大小
     * @return byte[], 在 pad添加字节数据
     * @exception InvalidDataException 如果数据是不适合提垫
     */
    public abstract byte[] pad(byte[] msg, int blocksize) throws InvalidDataException;

    /**
     * 例程去掉字节数组的填充并返回
     *
     * @param msg byte[], 消息数据
     * @return byte[], 去掉填充后的数据
     * @exception InvalidDataException 如果填充无效
     */
    public abstract byte[] unpad(byte[] msg) throws InvalidDataException;

    /**
     * 该填充方案的名称
     *
     * @return String, name of padding mode
     */
    public abstract String getName();
}
