/*
 * Reads and writes whole files through static methods only. File reads join directory and name
 * into one path, refuse content over 10 MiB both before and while streaming, and collect the bytes
 * in memory; the text read decodes that byte result with a named charset, and the classpath read
 * applies the limit only while streaming. Writes create the directory and file when absent, then
 * overwrite or append bytes, a string encoded with a Charset, or a Netty ByteBuf's readable bytes,
 * logging any IOException and returning false. A null directory means "./", and a null or blank
 * file name throws NullPointerException.
 */
package com.galnevel.fea.monitor.utils;

import io.netty.buffer.ByteBuf;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * @Description: 文件读写工具类
 */
public class FileReadAndWriteUtil {
    private static final Logger LOGGER = LogManager.getLogger(FileReadAndWriteUtil.class);

    /**
     * 读文件最大字节数  10 * 1024 * 1024
     */
    private static final long MAX_READ_FILE_LEN = 10485760;

    private static final String NULL_MSG = "fileName is null";

    /**
     * Throwing here stops instances even when the private constructor is reached through
     * reflection.
     */
    private FileReadAndWriteUtil() {
        throw new IllegalAccessError("can not use constructor.");
    }

    /**
     * 文件读取(指定格式)
     * @param dirAddr 文件所在目录
     * @param fileName 文件名
     * @param format 指定文件读为string时的格式
     * @return  文件内容按照指定格式转为字符串
     * @throws IOException 文件读取异常
     */
    public static String read(String dirAddr, String fileName, String format) throws IOException {
        // Checked again here so a blank name fails before any file access, with
        // NullPointerException rather than IllegalArgumentException.
        if (null == fileName || fileName.trim().isEmpty()) {
            throw new NullPointerException(NULL_MSG);
        }

        byte[] fileContent = read(dirAddr, fileName);
        // An unknown charset name makes this constructor throw UnsupportedEncodingException, which
        // reaches the caller as the declared IOException.
        return new String(fileContent, format);
    }

    /**
     * 文件读取(注意：存在文件内存溢出风险, 允许读取单个文件大小 10M)
     * dirAddr：默认为相对路径./
     * 注意Path.get这个方法，如果dirAddr第一个字符为"/"，则会认为是绝对路径
     *
     * @param fileName 文件名，必须输入，不能为空
     * @return 文件内容
     * @throws IOException 流读取失败
     */
    public static byte[] read(String dirAddr, String fileName) throws IOException {
        if (null == fileName || fileName.trim().isEmpty()) {
            throw new NullPointerException(NULL_MSG);
        }

        // The default "./" resolves against the process working directory.
        if (null == dirAddr) {
            dirAddr = "./";
        }

        BufferedInputStream inputStream = null;
        ByteArrayOutputStream bos = null;
        try {
            // Both parts are trimmed and joined, e.g. (" logs ", "a.txt") gives logs/a.txt; a
            // dirAddr starting with "/" makes the path absolute.
            Path filePath = Paths.get(dirAddr.trim(), fileName.trim());
            //文件不存在
            if (!filePath.toFile().exists()) {
                throw new FileNotFoundException("file is not exist. fileDir " + dirAddr.trim() + ",fileName " + fileName.trim());
            }

            //文件过大，拒绝读操作
            if (Files.size(filePath) > MAX_READ_FILE_LEN) {
                throw new UnsupportedOperationException("refuse to read file size > 10M");
            }

            inputStream = new BufferedInputStream(new FileInputStream(filePath.toFile()));
            bos = new ByteArrayOutputStream();
            // Reads in 512-byte chunks until read returns -1 at end of stream.
            byte[] readBytes = new byte[512];
            int len;
            while ((len = inputStream.read(readBytes, 0, readBytes.length)) != -1) {
                bos.write(readBytes, 0, len);
                // This test uses >= while the one above uses >, so a file of exactly 10485760
                // bytes passes the size check and is still refused here once its last chunk is
                // written.
                if (bos.size() >= MAX_READ_FILE_LEN) {
                    throw new UnsupportedOperationException("refuse to read file size > 10M");
                }
            }

            return bos.toByteArray();
        } finally {
            // Close failures are only logged, so they never replace the returned array or an
            // exception already thrown from the try block.
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LOGGER.warn("dir {}, fileName {}", dirAddr.trim(), fileName.trim(), e);
                }
            }

            if (null != bos) {
                try {
                    bos.close();
                } catch (IOException e) {
                    LOGGER.warn("dir {}, fileName {}", dirAddr.trim(), fileName.trim(), e);
                }
            }
        }
    }

    /**
     * 读类路径下文件(注意：存在文件内存溢出风险，限制单个文件大小 10M)
     * @param resourcePath 文件相对路径，必须输入，不能为空
     * @return 文件内容
     * @throws IOException 流读取失败
     */
    public static byte[] readResource(String resourcePath) throws IOException {
        // Try-with-resources closes both streams in reverse order whether the loop returns or
        // throws.
        try (
                BufferedInputStream inputStream = new BufferedInputStream(FileReadAndWriteUtil.class.getClassLoader().getResourceAsStream(resourcePath));
                ByteArrayOutputStream bos = new ByteArrayOutputStream()
        ) {
            byte[] readBytes = new byte[512];
            int len;
            while ((len = inputStream.read(readBytes, 0, readBytes.length)) != -1) {
                bos.write(readBytes, 0, len);
                // The loop limit is the only size guard here, since no length is read before
                // streaming.
                if (bos.size() >= MAX_READ_FILE_LEN) {
                    throw new UnsupportedOperationException("refuse to read file size > 10M");
                }
            }

            return bos.toByteArray();
        }
    }

    /**
     * 文件写入
     * 注意使用相对路径时，实例Paths.get的第二个参数不能以“/”开头，否则会找不到文件
     *
     * @param dirAddr 文件所在目录 ./
     * @param fileName 文件名
     * @param contentStr 文本内容
     * @param format 文件存放时的编码格式
     * @param append 是否追加写
     * @return true 创建并写文件成功 false 失败
     */
    public static boolean write(String dirAddr, String fileName, String contentStr, Charset format, boolean append) {
        // Only the file name is required; a null contentStr is written as zero bytes, which with
        // append false leaves the file empty.
        if (null == fileName  || fileName.trim().isEmpty()) {
            throw new NullPointerException("fileName or contentStr is null");
        }

        if (null == contentStr) {
            contentStr = "";
        }

        // String.getBytes(Charset) replaces unmappable characters with the charset's replacement
        // bytes instead of throwing.
        byte[] content = contentStr.getBytes(format);

        return write(dirAddr, fileName, content, append);
    }

    /**
     * 写文件
     * 注意使用相对路径时，实例Paths.get的第二个参数不能以“/”开头，否则会找不到文件
     * @param dirAddr 文件所在目录 ./
     * @param fileName 文件名
     * @param content 文件内容
     * @param append 是否追加写
     * @return true 创建并写文件成功  false 失败
     */
    public static boolean write(String dirAddr, String fileName, byte[] content, boolean append) {
        if (null == fileName || fileName.trim().isEmpty() || null == content) {
            throw new NullPointerException("fileName or content is null");
        }

        if (null == dirAddr) {
            dirAddr = "./";
        }

        BufferedOutputStream outputStream = null;
        try {
            //dir不存在，先创建
            Path dirAddrPath = Paths.get(dirAddr.trim());
            // If the path exists as a regular file, createDirectories throws, the catch below logs
            // it and the method returns false.
            if (!dirAddrPath.toFile().exists() || !dirAddrPath.toFile().isDirectory()) {
                Files.createDirectories(dirAddrPath);
            }

            //文件不存在，先创建
            Path filePath = Paths.get(dirAddr.trim(), fileName.trim());
            if (!filePath.toFile().exists()) {
                // The file is created empty first so the stream below opens an existing file in
                // either mode.
                Files.createFile(filePath);
            }

            // With append true, bytes go after the existing content; with false, the file is
            // truncated first.
            outputStream = new BufferedOutputStream(new FileOutputStream(filePath.toFile(), append));
            outputStream.write(content);
            // Flush pushes buffered bytes to the file before true is returned; the stream itself
            // is closed in finally.
            outputStream.flush();

            return true;
        } catch (IOException e) {
            // Only IOException maps to false; the NullPointerException for bad arguments above is
            // thrown to the caller.
            LOGGER.error("dir {}, fileName {}", dirAddr.trim(), fileName.trim(), e);
            return false;
        } finally {
            try {
                if (null != outputStream) {
                    outputStream.close();
                }
            } catch (IOException e) {
                LOGGER.error("dir {}, fileName {}", dirAddr.trim(), fileName.trim(), e);
            }
        }
    }

    /**
     * 写文件
     * 注意使用相对路径时，实例Paths.get的第二个参数不能以“/”开头，否则会找不到文件
     * @param dirAddr 文件所在目录 ./
     * @param fileName 文件名
     * @param byteBuf 文件内容
     * @param append 是否追加写
     * @return true 创建并写文件成功  false 失败
     */
    public static boolean write(String dirAddr, String fileName, ByteBuf byteBuf, boolean append) {
        if (null == fileName || fileName.trim().isEmpty() || null == byteBuf) {
            throw new NullPointerException(NULL_MSG);
        }

        if (null == dirAddr) {
            dirAddr = "./";
        }

        FileOutputStream outputStream = null;
        try {
            //dir不存在，先创建
            Path dirAddrPath = Paths.get(dirAddr.trim());
            if (!dirAddrPath.toFile().exists() || !dirAddrPath.toFile().isDirectory()) {
                Files.createDirectories(dirAddrPath);
            }

            //文件不存在，先创建
            Path filePath = Paths.get(dirAddr.trim(), fileName.trim());
            if (!filePath.toFile().exists()) {
                Files.createFile(filePath);
            }

            outputStream = new FileOutputStream(filePath.toFile(), append);
            // Writes every readable byte in one call and advances the buffer's readerIndex by that
            // count, so after success readableBytes() is 0 for the caller.
            byteBuf.readBytes(outputStream, byteBuf.readableBytes());
            outputStream.flush();

            return true;
        } catch (IOException e) {
            LOGGER.error("dir {}, fileName {}", dirAddr.trim(), fileName.trim(), e);
            return false;
        } finally {
            try {
                if (null != outputStream) {
                    outputStream.close();
                }
            } catch (IOException e) {
                LOGGER.error("dir {}, fileName {}", dirAddr.trim(), fileName.trim(), e);
            }
        }
    }

}
