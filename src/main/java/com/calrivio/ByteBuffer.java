package com.calrivio;

import java.nio.charset.StandardCharsets;

/**
 * Big-endian reader over a byte array, for binary package blocks (ControllerData.initWithBuffer).
 * A block table at blockStart is a byte count followed by one int offset per block, relative to
 * blockStart; offset 0 marks a missing block. Strings are an unsigned short byte length followed
 * by UTF-8 bytes; length 0xFFFF is null.
 */
public class ByteBuffer {
    private final byte[] m_data;
    private int m_pos;

    public ByteBuffer(byte[] data) {
        m_data = data;
    }

    public int getPosition() {
        return m_pos;
    }

    public void setPosition(int pos) {
        m_pos = pos;
    }

    /**
     * Moves to block blockIndex of the table at blockStart. Returns false, without moving, when
     * the block does not exist.
     */
    public boolean seek(int blockStart, int blockIndex) {
        int save = m_pos;
        m_pos = blockStart;
        int count = readByte() & 0xFF;
        if (blockIndex < count) {
            m_pos = blockStart + 1 + blockIndex * 4;
            int offset = readInt();
            if (offset > 0) {
                m_pos = blockStart + offset;
                return true;
            }
        }
        m_pos = save;
        return false;
    }

    public String readS() {
        int len = readShort() & 0xFFFF;
        if (len == 0xFFFF) {
            return null;
        }
        String s = new String(m_data, m_pos, len, StandardCharsets.UTF_8);
        m_pos += len;
        return s;
    }

    public boolean readBool() {
        return readByte() != 0;
    }

    public byte readByte() {
        return m_data[m_pos++];
    }

    public short readShort() {
        return (short) (((m_data[m_pos++] & 0xFF) << 8) | (m_data[m_pos++] & 0xFF));
    }

    public int readInt() {
        return ((readShort() & 0xFFFF) << 16) | (readShort() & 0xFFFF);
    }

    public float readFloat() {
        return Float.intBitsToFloat(readInt());
    }
}
