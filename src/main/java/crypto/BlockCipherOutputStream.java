/*
 * Collects written bytes in a one-block buffer and, once it is full, passes the block to the
 * cipher's encryptBlock or decryptBlock according to mode. It then writes the result to the
 * wrapped stream, so nothing reaches that stream until a whole block is collected.
 */
package crypto;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 块加密的输出流是吧又一个流输出进行流的高级块加密
 */
public class BlockCipherOutputStream extends FilterOutputStream {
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
     * 缓存
     */
    protected byte[] buffer;
    /**
     * 记录缓存中已写入的字节数
     */
    protected int bufferPos;
    /**
     * ENCRYPT_MODE selects encryption in write; any other value decrypts.
     */
    protected int mode;

    /**
     * 块加密的输出流是吧又一个流输出进行流的高级块加密
     *
     * @param out 输出流
     * @param ciph 块密码, 正在使用的
     */
    public BlockCipherOutputStream(OutputStream out, BlockCipher ciph) {
        super(out);
        cipher = ciph;
        buffer = new byte[cipher.getBlockSize()];
        bufferPos = 0;
        mode = ENCRYPT_MODE;
    }

    /**
     * Leaves cipher and buffer null, so setCipher must run before the first write.
     */
    public BlockCipherOutputStream(OutputStream out) {
        super(out);
    }

    /**
     * 设置的加密算法进行加密
     *
     * @param ciph 块密码
     */
    public void setCipher(BlockCipher ciph) {
        cipher = ciph;
        buffer = new byte[cipher.getBlockSize()];
        bufferPos = 0;
    }

    /**
     * 返回加密算法
     *
     * @return 块密码
     */
    public BlockCipher getCipher() {
        return cipher;
    }

    /**
     * 获取加密模式
     *
     * @return ENCRYPT_MODE 或 DECRYPT_MODE
     */
    public int getMode() {
        return mode;
    }

    /**
     * 设置加密模式
     *
     */
    public void setMode(int m) {
        mode = m;
    }

    /**
     * 写入流的输出
     *
     * @param b int
     * @exception IOException 如果发生I/O错误
     */
    public synchronized void write(int b) throws IOException {
        buffer[bufferPos++] = (byte)b;
        try {
            if (bufferPos != cipher.getBlockSize()) return;
            // Reset before the cipher call, so even if this block fails, the next write starts a
            // new block in the same buffer array.
            bufferPos = 0;
            if (mode == ENCRYPT_MODE) out.write(cipher.encryptBlock(buffer));
            else out.write(cipher.decryptBlock(buffer));
        } catch(IOException x) {
           /* 传递出去... */
            throw x;
        } catch(CryptoException x) {
            // CryptoException is rewrapped so callers only deal with IOException.
            throw new IOException(x.toString());
        }
    }

    public void write(byte[] b, int off, int len) throws IOException {
        for(int i = off; i < off + len; i++) write(b[i]);
    }

    /**
     * 刷新流并检查未写入的字节。
     *
     * @exception IOException 如果数据长度无效
     */
    public synchronized void flush() throws IOException {
        // With block size 8, writing 12 bytes emits one block and leaves bufferPos at 4, so flush
        // throws until 4 more bytes arrive.
        if (bufferPos != 0) {
            throw new IOException("Data length not multiple of block size");
        }
        out.flush();
    }

}
