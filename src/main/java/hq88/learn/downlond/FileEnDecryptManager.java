/*
 * Scrambles or restores a file in place by XOR-ing its first bytes, at most 512, with each byte's
 * offset. XOR with the same mask is its own inverse, so encryptFile and decryptFile both run the
 * same private routine, and two runs give back the original bytes. Within one call the file is
 * opened read-write, memory-mapped, changed, flushed and closed.
 */
package hq88.learn.downlond;

import android.util.Log;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class FileEnDecryptManager {

    private final int REVERSE_LENGTH = 512;
     
    private RandomAccessFile raf = null;

    public FileEnDecryptManager() {}

    /**
     * A supplied file handle is used in place of opening the path, and encrypt closes it when
     * done.
     */
    public FileEnDecryptManager(RandomAccessFile raf) {
            this.raf = raf;
    }

    /**
     * 加密入口
     * 文件保障 必须 设置为可读写
     * @param fileURL 加密文件路径
     * @return true 加密成功。 false 加密失败
     */
    public boolean encryptFile(String fileURL) {
            try {
                    return  encrypt(fileURL);
            } catch (Exception e) {
                    e.printStackTrace();
            }
            return false;
    }

    /**
     * 解密入口
     * 文件保障 必须 设置为可读写
     * @param fileURL 解密文件路径
     * @return true 解密成功。 false 解密失败
     */
    public boolean decryptFile(String fileURL) {
            try {
                    return  encrypt(fileURL);
                     
            } catch (Exception e) {
                     e.printStackTrace();                 
            }
            return false;
    }

    /**
     * 异或运算加密指定文件的前512字节
     * 文件加密与解密均用此方法，满足异或特性
     * @param fileURL 文件路径
     * @return true 成功。 false 失败
     */
    private boolean encrypt(String fileURL) {
            try {
                    long sTime = System.currentTimeMillis();
                    File f =  new File(fileURL);
                    if(this.raf == null){
                            this.raf = new RandomAccessFile(f, "rw");
                    }
                    long totalLen = this.raf.length();
                     
                     
     
                    //确定处理长度，最多REVERSE_LENGTH字节
                    int len = 0;
                    // A file shorter than the limit is processed whole; an empty file maps zero
                    // bytes and still reports success.
                    if(totalLen<=REVERSE_LENGTH) len = (int) totalLen;
                    else  len = REVERSE_LENGTH;
                                     
                    FileChannel channel = this.raf .getChannel();
                    MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_WRITE, 0, len);
                    for (int i = 0; i < len; i++) {
                            byte rawByte = buffer.get(i);
                            // Only the low eight bits of i survive the cast, so the mask repeats
                            // every 256 bytes: a byte 0x41 at offset 3 becomes 0x42, and at offset
                            // 256 it is left unchanged.
                            byte tmp = (byte) (rawByte ^ i);
                            buffer.put(i, tmp);
                    }
                    // force writes the mapped changes back to the file before the channel and file
                    // are closed.
                    buffer.force();
                    buffer.clear();
                    channel.close();
                    this.raf.close();
     
                    long eTime = System.currentTimeMillis();
                     
                    Log.i("lgx.system", "文 件 名 --> " + fileURL);
                    Log.i("lgx.system", "文件大小 --> " + (f.length()/1024/1024) + " MB");
                    Log.i("lgx.system", "加密长度 --> " + len + " byte");
                    Log.i("lgx.system", "加密耗时 --> " + (eTime - sTime) + " ms");
     
                    return true;
            } catch (Exception e) {
                    e.printStackTrace();
            }
            return false;
    }
 
}
