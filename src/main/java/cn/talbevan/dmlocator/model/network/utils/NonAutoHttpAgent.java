/*
 * Reads an InputStream into a byte array, either to the end of the stream or up to a known length.
 * It returns null on any error and leaves the stream open for the caller to close.
 */
package cn.talbevan.dmlocator.model.network.utils;

import cn.talbevan.utils.LogOut;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class NonAutoHttpAgent {

    public static byte[] readData(InputStream is, int size) {
        byte[] ret = null;
        try {
            // A size of 0 or less means unknown length, so the stream is read in 16 KB (0x4000)
            // chunks until read returns -1.
            if (size <= 0) {
                ByteArrayOutputStream byteArrayBuffer = new ByteArrayOutputStream();
                int current = 0;
                byte[] innerBuffer = new byte[0x4000];
                while ((current = is.read(innerBuffer)) >= 0) {
                    byteArrayBuffer.write(innerBuffer, 0, current);
                }
                byteArrayBuffer.close();
                ret = byteArrayBuffer.toByteArray();
            } else {
                // Known length: read is asked for the remaining byte count until size bytes are
                // counted or read returns -1.
                ret = new byte[size];
                int readCount = 0, i = 0;
                while ((readCount < size) && (i != -1)) {
                    i = is.read(ret, readCount, size - readCount);
                    readCount += i;
                }
            }
        } catch (Throwable e) {
            LogOut.err(e);
            ret = null;
        }
        return ret;
    }

}
