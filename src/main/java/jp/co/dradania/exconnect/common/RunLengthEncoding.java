package jp.co.dradania.exconnect.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Defines a class for compressing and uncompressing byte arrays.
 */
public class RunLengthEncoding {

    // for compress process
    private static final char COMP_KEY = (char) 0xFD;
    private static final char COMP_CHAR = (char) 0x20;

    /**
     * Compresses a byte array.
     * Runs of null characters are written as 0xFE followed by the run length,
     * runs of spaces as 0xFD followed by the run length. A literal 0xFE or 0xFD
     * is written as the marker followed by 0x00.
     * @param isCompressNull Flag to compress null characters (0x00). To not compress, specify false.
     * @param isCompressSpace Flag to compress space characters (0x20). To not compress, specify false.
     * @param data Byte array to compress.
     * @return Compressed byte array, the input itself if no compression is requested,
     *     or null if the input is null or empty.
     */
    public static byte[] compress(boolean isCompressNull, boolean isCompressSpace, byte[] data) {
        // Null or empty input returns null. With both flags false, the input array itself is
        // returned.
        byte[] returnBytes = null;
        int size = 0;

        if (data != null && data.length != 0) {
            int dataLength = data.length;
            // size and cnt advance together, and both index the input.
            int cnt = 0;

            if (isCompressNull || isCompressSpace) {

                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                while (cnt < dataLength) {
                    // Marker bytes are checked before runs, so a literal 0xFE or 0xFD is escaped
                    // as the marker plus 0x00. The escape only happens when that marker's
                    // compression is on, so unCompress must use the same flags.
                    if (isCompressNull && convertToUnsignedInt(data[size]) == 254) {
                        baos.write(254);
                        baos.write(0);
                        size++;
                        cnt++;
                    } else if (isCompressSpace && convertToUnsignedInt(data[size]) == 253) {
                        baos.write(253);
                        baos.write(0);
                        size++;
                        cnt++;
                    } else if ((isCompressNull && convertToUnsignedInt(data[size]) == 0)
                            || (isCompressSpace && convertToUnsignedInt(data[size]) == 32)) {
                        if (isCompressNull && convertToUnsignedInt(data[size]) == 0) {
                            int equalCnt = 0;
                            // Runs are capped at 255 so the count fits in one byte: 300 zeros
                            // become FE FF FE 2D. A single zero stays raw because the pair would
                            // be longer, so counts run from 2 to 255 and 0 stays free for the
                            // escape.
                            while ((cnt < dataLength) && (equalCnt < 255)
                                    && (convertToUnsignedInt(data[size]) == 0)) {
                                size++;
                                cnt++;
                                equalCnt++;
                            }

                            if (equalCnt > 1) {
                                baos.write(254);
                                baos.write(equalCnt);
                            } else {
                                baos.write(0);
                            }
                        } else if (isCompressSpace && convertToUnsignedInt(data[size]) == 32) {
                            int equalCnt = 0;
                            while ((cnt < dataLength) && (equalCnt < 255) && (convertToUnsignedInt(data[size]) == 32)) {
                                size++;
                                cnt++;
                                equalCnt++;
                            }

                            if (equalCnt > 1) {
                                baos.write(253);
                                baos.write(equalCnt);
                            } else {
                                baos.write(32);
                            }
                        }
                    } else {
                        baos.write(convertToUnsignedInt(data[size]));
                        size++;
                        cnt++;
                    }
                }

                returnBytes = baos.toByteArray();
            } else {
                return data;
            }
        }

        return returnBytes;
    }

    /**
     * Uncompresses a byte array.
     * @param isUnCompressNull Flag to uncompress null characters (0x00). To not uncompress, specify false.
     * @param isUnCompressSpace Flag to uncompress space characters (0x20). To not uncompress, specify false.
     * @param data Bytes to uncompress.
     * @param dataLength Byte length of the original data.
     * @return Uncompressed bytes, or null if the data does not match the expected length.
     */
    public static byte[] unCompress(boolean isUnCompressNull, boolean isUnCompressSpace, byte[] data, int dataLength) {
        byte[] returnBytes = null;
        int size = 0;
        int cnt = 0;

        if (data == null) {
            return null;
        } else {
            int bytesLength = data.length;

            // Without flags, the data must already be dataLength bytes long and is returned as is.
            if (!isUnCompressNull && !isUnCompressSpace) {
                if (dataLength != bytesLength) {
                    return null;
                }
                returnBytes = data;
            } else {
                if (dataLength < 0) {
                    return null;
                }

                // Java zero-fills the new array, which is why null runs below only advance the
                // index.
                returnBytes = new byte[dataLength];

                int unzipCnt = 0;

                int totalDataCnt = 0;

                // Stops once dataLength bytes are produced, ignoring any further input; unzipCnt
                // and totalDataCnt move together. For example, FE 03 41 with dataLength 4 gives 00
                // 00 00 41.
                while (cnt < dataLength && unzipCnt < bytesLength) {
                    if (convertToUnsignedInt(data[totalDataCnt]) == 254 && isUnCompressNull) {
                        totalDataCnt++;
                        unzipCnt++;
                        // A marker as the final byte ends the loop with output incomplete, so the
                        // length check below returns null.
                        if (unzipCnt >= bytesLength) {
                            break;
                        }
                        if (convertToUnsignedInt(data[totalDataCnt]) == 0) {
                            returnBytes[size++] = (byte) 0xFE;
                            cnt++;
                        } else {
                            int runLength = convertToUnsignedInt(data[totalDataCnt]);
                            // A run past dataLength rejects the whole input, which keeps writes
                            // inside returnBytes.
                            if (runLength > 255 || runLength > dataLength - size) {
                                return null;
                            }
                            size += runLength;
                            cnt += runLength;
                        }
                    } else if (convertToUnsignedInt(data[totalDataCnt]) == 253 && isUnCompressSpace) {
                        totalDataCnt++;
                        unzipCnt++;
                        if (unzipCnt >= bytesLength) {
                            break;
                        }
                        if (convertToUnsignedInt(data[totalDataCnt]) == 0) {
                            returnBytes[size++] = (byte) 0xFD;
                            cnt++;
                        } else {
                            int runLength = convertToUnsignedInt(data[totalDataCnt]);
                            if (runLength > 255 || runLength > dataLength - size) {
                                return null;
                            }
                            for (int cnt2 = size; cnt2 < size + runLength; cnt2++) {
                                returnBytes[cnt2] = ' ';
                            }

                            size += runLength;
                            cnt += runLength;
                        }
                    } else {
                        returnBytes[size++] = data[totalDataCnt];
                        cnt++;
                    }
                    totalDataCnt++;
                    unzipCnt++;
                }

                // Null when the input ran out before dataLength bytes were produced.
                if (dataLength != cnt) {
                    return null;
                }
            }
        }

        return returnBytes;
    }

    /**
     * Gets the number of compressed bytes that expand to the given uncompressed length,
     * reading from the current position of the file. The file position is restored afterwards.
     * @param isCompressNull Flag to compress null characters (0x00). To not compress, specify false.
     * @param isCompressSpace Flag to compress space characters (0x20). To not compress, specify false.
     * @param raf File to read the compressed data from.
     * @param dataLength Uncompressed length in bytes.
     * @return Length of the compressed data, or 0 on error.
     */
    public static int getCompressedSize(boolean isCompressNull, boolean isCompressSpace, RandomAccessFile raf, int dataLength) {
        // size counts the compressed bytes read; totalDataCnt counts the uncompressed bytes they
        // expand to.
        int returnInt = 0;
        int size = 0;
        int totalDataCnt = 0;
        byte nowByte;
        byte nextByte;
        long nextPoint = 0;

        if (raf == null) {
            return 0;
        }

        if (!isCompressNull && !isCompressSpace) {
            // Without flags, the sizes match and the file is not read.
            return dataLength;
        } else {
            try {
                nextPoint = raf.getFilePointer();
            } catch (IOException e) {
                e.printStackTrace();
            }

            while (totalDataCnt < dataLength) {
                try {
                    // On a read error, 0 is returned and the file pointer is left where reading
                    // stopped.
                    nowByte = raf.readByte();
                } catch (IOException e) {
                    e.printStackTrace();
                    return 0;
                }
                if (convertToUnsignedInt(nowByte) == 254 && isCompressNull) {
                    // A marker pair counts as two bytes: this increment plus the one at the end of
                    // the loop.
                    size++;
                    try {
                        nextByte = raf.readByte();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return 0;
                    }
                    if (convertToUnsignedInt(nextByte) == 0) {
                        totalDataCnt++;
                    } else {
                        int unzipCnt = convertToUnsignedInt(nextByte);
                        if (unzipCnt > 255) {
                            return 0;
                        }
                        // A run may carry totalDataCnt past dataLength, which the check after the
                        // loop turns into 0.
                        totalDataCnt += unzipCnt;
                    }
                } else if (convertToUnsignedInt(nowByte) == 253 && isCompressSpace) {
                    size++;
                    try {
                        nextByte = raf.readByte();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return 0;
                    }
                    if (convertToUnsignedInt(nextByte) == 0) {
                        totalDataCnt++;
                    } else {
                        int unzipCnt = convertToUnsignedInt(nextByte);
                        if (unzipCnt > 255) {
                            return 0;
                        }
                        totalDataCnt += unzipCnt;
                    }
                } else {
                    totalDataCnt++;
                }
                size++;
            }
        }

        if (dataLength != totalDataCnt) {
            return 0;
        }

        returnInt = size;

        try {
            // Restores the position saved before reading, so the caller can read the compressed
            // bytes next. For example, FE 03 41 with dataLength 4 gives 3.
            raf.seek(nextPoint);
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }

        return returnInt;
    }

    /**
     * Masking maps a signed byte to 0..255, so 0xFE compares as 254 rather than -2.
     */
    private static int convertToUnsignedInt(byte data) {
        return (data & 0xFF);
    }
}
