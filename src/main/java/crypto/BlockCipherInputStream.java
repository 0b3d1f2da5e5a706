package crypto;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 块加密的输入流是一种称为流的高层加密组件
 */
public class BlockCipherInputStream extends FilterInputStream {
    /**
     * 解密模式
     */
    public static final int DECRYPT_MODE = 0;
    /**
     * 加密模式
     */
    public static final int ENCRYPT_MODE = 1;
    /**
     * 加密方法
     */
    protected BlockCipher cipher;
    /**
     * 读取的字符字节缓存
     */
    protected byte[] buffer;

    /**
     * 记录输入流中已读取的字节数
     */
    protected int bufferPos;

    protected int mode;

    /**
     * 块加密的输入流是吧又一个输入流进行流的高级块加密。
     *
     * @param in InputStream, 用于读入流
     * @param ciph BlockCipher, 块密码
     */
    public BlockCipherInputStream(InputStream in, BlockCipher ciph) {
        super(in);
        cipher = ciph;
        buffer = new byte[cipher.getBlockSize()];
        // Starting at the block size marks the buffer as used up, so the first read fetches and
        // transforms a fresh block.
        bufferPos = cipher.getBlockSize();
        mode = DECRYPT_MODE;
    }

    /**
     * Leaves the cipher unset; setCipher must be called before any read or available call.
     */
    public BlockCipherInputStream(InputStream in) {
        super(in);
    }

    /**
     * 切换连接密码
     *
     * @param ciph BlockCipher, 块密码
     */
    public void setCipher(BlockCipher ciph) {
        cipher = ciph;
        buffer = new byte[cipher.getBlockSize()];
        // A new cipher drops any transformed bytes still left in the old buffer.
        bufferPos = cipher.getBlockSize();
    }

    /**
     * 获取连接的密码。
     *
     * @return BlockCipher, current block cipher 块密码
     */
    public BlockCipher getCipher() {
        return cipher;
    }

    /**
     * 获取输入流的加密模式。
     *
     * @return int, 加密模式 encryption mode: {@link #ENCRYPT_MODE ENCRYPT_MODE} or {@link #DECRYPT_MODE DECRYPT_MODE}
     */
    public int getMode() {
        return mode;
    }

    /**
     * 设置输入流的加密模式。
     *
     * @param m int, 加密模式：{@link #ENCRYPT_MODE ENCRYPT_MODE} or {@link #DECRYPT_MODE DECRYPT_MODE}
     */
    public void setMode(int m) {
        mode = m;
    }

    /**
     * 读取输入流中的单个字节
     *
     * @return 从输入流中的下一个字节。如果字节流的末端则为-1    从流中输入读取的数据
     * @exception IOException异常情况
     */
    public synchronized int read() throws IOException {
        // Serves bytes left from the last transformed block. The mask gives 0..255, so only end of
        // stream yields -1.
        if (bufferPos < cipher.getBlockSize()) return buffer[bufferPos++] & 0xff;
        else {
            byte[] b = new byte[cipher.getBlockSize()];
            // Needs a whole block before transforming. If input ends mid-block, the bytes already
            // read are dropped and -1 is returned.
            for (int i = 0; i < cipher.getBlockSize(); i++) {
                int r = in.read();
                if (r == -1) return -1;
                b[i] = (byte)r;
            }

            try {
                if (mode == ENCRYPT_MODE) buffer = cipher.encryptBlock(b);
                else buffer = cipher.decryptBlock(b);
                bufferPos = 0;
            } catch(CryptoException x) {
                // read may only throw IOException, so cipher errors are wrapped.
                throw new IOException(x.toString());
            }

            return buffer[bufferPos++] & 0xff;
        }
    }

    /**
     * 从输入流读取一些数据。
     *
     * @param b byte[], 数据要读取的数组
     * @param start int, the value where to start to store the data 开始存储的值的地方数据
     * @param size int, the length of the data to read 要读取的数据的长度
     * @return 实际读取的数据字节数，如果没有，则是-1
     * 更多的数据可用是否到了字节流的末尾异常require
     */
    public int read(byte[] b, int start, int size) throws IOException {
        int i;
        for (i = 0; i < size; i++) {
            int r = read();
            if (r == -1) break;
            b[start + i] = (byte)r;
        }
        // Returns -1 only when nothing was read for a nonzero request; a size of 0 returns 0.
        if (i == 0 && size > 0) return -1;
        else return i;
    }

    /**
     * 在不阻塞的情况下从此输入流中读取的字节数。
     * 实际上，它提供的信息有多少字节没有被读取，但
     * 在缓存写入和加密在一起没有被 InputStream - 加密保持一个字节数
     *
     * @exception IOException 异常情况
     */
    public synchronized int available() throws IOException {
        int bs = cipher.getBlockSize();
        // Counts bytes left in the buffer plus only whole blocks waiting below. Example: block 8,
        // bufferPos 3, 20 bytes waiting gives 5 + 16 = 21.
        return bs - bufferPos + ((in.available() / bs) * bs);
    }

}
