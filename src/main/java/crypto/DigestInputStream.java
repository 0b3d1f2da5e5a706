package crypto;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 摘要输入流是一个包装的流，它也会建立一个给定消息摘要的摘要
 * 消息摘要算法。这在你想要核对时非常有用
 * 加密文件的一致性。
 */
public class DigestInputStream extends FilterInputStream {
    /**
     * 要更新的摘要算法。
     */
    protected MessageDigest digest;

    /**
     * 使用MessageDigest算法的摘要流的输入流。
     *
     * @param in InputStream,  底层流
     * @param d MessageDigest, 计算的算法
     *
     */
    public DigestInputStream(InputStream in, MessageDigest d) {
        super(in);
        digest = d;
    }

    /**
     * 用读字符信息更新摘要算法
     *
     * @exception IOException 如果发生在流中使用的I/O错误
     */
    public synchronized int read() throws IOException {
        int ret = in.read();
        // Only real data bytes reach the digest, never the end-of-stream marker.
        if (ret != -1) digest.update((byte)ret);
        return ret;
    }

    /**
     * 从INPUTSTREAM读取字节到提供的数组{@link #read read} ,
     * 用这些字节更新摘要算法。
     *
     * @param out 字节[], 输出数组
     * @param start 字节[] 管理的开始在哪里
     * @param size 字节大小
     * @return 读字节大小 first.
     * @exception IOException 如果发生I/O错误
     */
    public int read(byte[] out, int start, int size) throws IOException {
        int i;
        for (i = 0; i < size; i++) {
            // Goes through read() so every byte is digested exactly once.
            int ret = read();
            if (ret == -1) break;
            out[start + i] = (byte)ret;
        }
        // Returns -1 only when nothing was read for a nonzero request.
        if (i == 0 && size > 0) return -1;
        else return i;
    }

    /**
     * 获取该 digest 值.
     */
    public byte[] getDigestValue() {
        // Finishes over all bytes read so far; the digest is not reset here.
        digest.finish();
        return digest.digest;
    }

    /**
     * 获取该 digest 算法.
     */
    public MessageDigest getDigest() {
        return digest;
    }

    /**
     * 设置该 digest 算法. 可以随意切换
     * diverse 算法在同一个流上, but 它是
     * 通常更有意义的获取的摘要值
     * 前的改变。
     *
     * @param d MessageDigest, 新的加密算法
     */
    public void setDigest(MessageDigest d) {
        // Bytes read before the switch are not in the new digest.
        digest = d;
    }
}
