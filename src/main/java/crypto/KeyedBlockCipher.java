/*
 * Abstract block cipher base that keeps an encryption and a decryption key record, caches each
 * key's raw bytes, and turns the subclass's single-block encryptBlock and decryptBlock into
 * whole-buffer operations. Encryption copies the requested range, pads it through padData, then
 * encrypts it block by block. Decryption checks that the range is a whole number of blocks,
 * decrypts it, then can unpad it. The constructor calls initialize, which calls the subclass's
 * setupKeys(null, 0) before that subclass's own field initializers have run.
 */
package crypto;

public abstract class KeyedBlockCipher extends BlockCipher {
    /**
     * The byte arrays below hold getData() of these records and are refreshed only when a
     * different Record object is set.
     */
    protected Record encKey, decKey;
    protected byte[] encKeyBytes, decKeyBytes;
    protected Padding padding = null;
    
    public KeyedBlockCipher() throws CryptoException {
        initialize();
    }

    /**
     * The check is by reference, so passing the same Record object again keeps the bytes fetched
     * earlier.
     */
    public void setEncKey(Record encKey) {
        if (this.encKey != encKey) {
            this.encKey = encKey;
            this.encKeyBytes = encKey.getData();
        }
    }
    public void setDecKey(Record decKey) {
        if (this.decKey != decKey) {
            this.decKey = decKey;
            this.decKeyBytes = decKey.getData();
        }
    }
    public Record getEncKey() { return encKey; }
    public Record getDecKey() { return decKey; }

    public abstract int getBlockSize();

    public abstract void configure(RandomSource r, int size);

    /** Encrypts a range of b, padding it first if a padding is set */
    public byte[] encryptRange(byte[] b, int offset, int token) 
        throws InvalidDataException
    {
        return processRange(b,offset,token,false);
    }

    /**
     * Works on a copy of token bytes from offset, so b is never changed; the output is as long as
     * the padded data. With block size 8 and no padding, token 16 gives blocks at 0 and 8, while
     * token 13 throws.
     */
    public byte[] processRange(byte[] b, int offset, int token, boolean unpad) 
        throws InvalidDataException
    {
        byte[] sub = new byte[token];
        int blockSize = getBlockSize();
        System.arraycopy(b,offset,sub,0,token);
        byte[] padded = padData(sub);
        byte[] ret = new byte[padded.length];
        for (int i = 0; i < padded.length; i += blockSize) {
            encryptBlock(padded, i, ret, i);
        }
        return ret;
    }
    
    public byte[] process(byte[] b, boolean unpad) throws InvalidDataException {
        return processRange(b,0,b.length,unpad);
    }
    public byte[] encrypt(byte[] b) throws InvalidDataException {
        return encryptRange(b,0,b.length);
    }    

    public abstract void encryptBlock(byte[] in, int inOffset, byte[] out, int outOffset)
        throws InvalidDataException;

    /**
     * Does no padding or length check, so b should already be a whole number of blocks.
     */
    public byte[] encryptBlocks(byte[] b) throws InvalidDataException {
        byte[] ret = new byte[b.length];
        for (int i = 0; i < b.length; i += getBlockSize()) {
            encryptBlock(b,i,ret,i);
        }
        return ret;
    }
    public byte[] encryptBlock(byte[] b) throws InvalidDataException {
        return encryptBlocks(b);
    }

    /**
     * Always asks decryptSegment to unpad.
     */
    public byte[] decryptRange(byte[] b, int offset, int token) 
        throws InvalidDataException 
    {
        return decryptSegment(b,offset,token,true);
    }
    /**
     * With block size 8, token 24 decrypts three blocks at 0, 8 and 16; token 20 throws before any
     * block is decrypted.
     */
    public byte[] decryptSegment(byte[] b, int offset, int token, boolean doUnpad) 
        throws InvalidDataException 
    {
        byte[] sub = new byte[token];
        int blockSize = getBlockSize();
        System.arraycopy(b,offset,sub,0,token);
        if (sub.length % blockSize != 0) {
            throw new InvalidDataException("Data size is not a multiple of block size");
        }
        byte[] ret = new byte[sub.length];
        for (int i = 0; i < sub.length; i += blockSize) {
            decryptBlock(sub, i, ret, i);
        }
        return ((doUnpad) ? unpadData(ret) : ret);
    }
    public byte[] decryptBytes(byte[] b, boolean shouldUnpad) 
        throws InvalidDataException
    {
        return decryptSegment(b,0,b.length,shouldUnpad);
    }

    public byte[] decrypt(byte[] b) throws InvalidDataException {
        return decryptRange(b,0,b.length);
    }

    public abstract void decryptBlock(byte[] in, int inOffset, byte[] out, int outOffset)
        throws InvalidDataException;

    public byte[] decryptBlocks(byte[] b) throws InvalidDataException {
        byte[] ret = new byte[b.length];
        for (int i = 0; i < b.length; i += getBlockSize()) {
            decryptBlock(b,i,ret,i);
        }
        return ret;
    }

    public byte[] decryptBlock(byte[] b) throws InvalidDataException {
        return decryptBlocks(b);
    }
    
    public void setPadding(Padding padding) {
        this.padding = padding;
    }

    public Padding getPadding() {
        return padding;
    }

    /**
     * With no padding set, aligned input is returned as the same array and not copied.
     */
    public byte[] padData(byte[] b) 
        throws InvalidDataException
    {
        if (padding != null) {
            return padding.pad(b, getBlockSize());
        } else {
            if (b.length % getBlockSize() != 0) {
                throw new InvalidDataException("Data size is not a multiple of block size");
            } else {
                return b;
            }
        }
    }
    /**
     * Unpads only when a padding is set; otherwise it only checks that the length is a multiple of
     * the block size.
     */
    public byte[] unpadData(byte[] b)
        throws InvalidDataException
    {
        if (padding != null) {
            return padding.unpad(b);
        } else {
            if (b.length % getBlockSize() != 0) {
                throw new InvalidDataException("Data size is not a multiple of block size");
            } else {
                return b;
            }
        }   
    }

    public abstract void setupKeys(RandomSource random, int keySize)
        throws InvalidDataException;

    /**
     * Passes a null random source and size 0, so setupKeys must accept both when it is called from
     * the constructor.
     */
    public void initialize() throws InvalidDataException { setupKeys(null, 0); }
}
