/*
 * Wraps another stream and writes each byte as two lowercase hex characters, high nibble first, so
 * output is twice the input length.
 */
package crypto;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class HexOutputStream extends FilterOutputStream {
    /**
     * 创建一个新的流输出更改为16进制代码。
     *
     * @param out OutputStream, 未修改的流
     */
    public HexOutputStream(OutputStream out) {
        super(out);
    }
    public synchronized void write(int b) throws IOException {
        String digits = "0123456789abcdef";
        // Masking with 0xff first keeps sign-extended bytes in range: -1 gives index 15.
        out.write((byte)digits.charAt((b & 0xff) >> 4));
        out.write((byte)digits.charAt(b & 0xf));
    }
    public void write(byte[] b, int off, int len) throws IOException {
        // Each byte goes through write(int), one byte at a time.
        for(int i = off; i < off + len; i++) write(b[i]);
    }
}
