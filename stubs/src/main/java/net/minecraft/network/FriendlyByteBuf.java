// Stand-in for Minecraft's net.minecraft.network.FriendlyByteBuf (1.20.1, SRG names): a netty
// ByteBuf (every ByteBuf method delegates to the wrapped buffer) with the game's extra encodings:
// VarInt/VarLong (7 bits a byte, low group first, high bit = more), UTF-8 strings prefixed by
// their byte length as VarInt, UUIDs as two longs, byte arrays prefixed by VarInt length, and NBT
// compounds in binary form (a single 0 byte for null).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends ByteBuf {
    /** Longest string m_130277_ accepts, in characters. */
    public static final int MAX_STRING_LENGTH = 32767;
    private final ByteBuf buf;

    public FriendlyByteBuf(ByteBuf buf) {
        this.buf = buf;
    }

    // ---- VarInt / VarLong -------------------------------------------------------------------
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
        return this;
    }

    public int m_130242_() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            // Throws DecoderException before reading a sixth byte, while Minecraft reads the sixth
            // byte and then throws a plain RuntimeException; both accept at most five bytes.
            if (shift >= 35) throw new DecoderException("VarInt too big");
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public FriendlyByteBuf m_130103_(long value) {
        while ((value & ~0x7FL) != 0) {
            buf.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte((int) value);
        return this;
    }

    public long m_130258_() {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            // Throws DecoderException before reading an eleventh byte, while Minecraft reads the
            // eleventh byte and then throws a plain RuntimeException; both accept at most ten
            // bytes.
            if (shift >= 70) throw new DecoderException("VarLong too big");
            byte b = buf.readByte();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    // ---- strings, UUIDs, byte arrays ---------------------------------------------------------
    public FriendlyByteBuf m_130070_(String s) {
        return writeUtf(s, MAX_STRING_LENGTH);
    }

    public String m_130277_() {
        return readUtf(MAX_STRING_LENGTH);
    }

    /** Plain: string of at most maxChars characters. */
    public FriendlyByteBuf writeUtf(String s, int maxChars) {
        if (s.length() > maxChars) throw new EncoderException("string too long (" + s.length() + " > " + maxChars + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        buf.writeBytes(bytes);
        return this;
    }

    /** Plain: string of at most maxChars characters. */
    public String readUtf(int maxChars) {
        int n = m_130242_();
        if (n < 0 || n > maxChars * 3) throw new DecoderException("string byte length " + n + " out of range");
        if (n > buf.readableBytes()) throw new DecoderException("string longer than the buffer");
        String s = buf.toString(buf.readerIndex(), n, StandardCharsets.UTF_8);
        buf.skipBytes(n);
        if (s.length() > maxChars) throw new DecoderException("string too long (" + s.length() + " > " + maxChars + ")");
        return s;
    }

    public FriendlyByteBuf m_130077_(UUID id) {
        buf.writeLong(id.getMostSignificantBits());
        buf.writeLong(id.getLeastSignificantBits());
        return this;
    }

    public UUID m_130259_() {
        return new UUID(buf.readLong(), buf.readLong());
    }

    public FriendlyByteBuf m_130087_(byte[] bytes) {
        m_130130_(bytes.length);
        buf.writeBytes(bytes);
        return this;
    }

    /** Byte array of at most maxLength bytes. */
    public byte[] m_130101_(int maxLength) {
        int n = m_130242_();
        // The negative-length check and the check against the readable bytes exist only in this
        // stub: Minecraft checks only n > maxLength, so there a negative length fails when the
        // array is allocated and a short buffer fails in readBytes.
        if (n < 0 || n > maxLength) throw new DecoderException("byte array length " + n + " exceeds " + maxLength);
        if (n > buf.readableBytes()) throw new DecoderException("byte array longer than the buffer");
        byte[] out = new byte[n];
        buf.readBytes(out);
        return out;
    }

    // ---- NBT, ids, enums ---------------------------------------------------------------------
    public FriendlyByteBuf m_130079_(@Nullable CompoundTag tag) {
        if (tag == null) {
            buf.writeByte(0);
            return this;
        }
        try {
            NbtIo.m_128941_(tag, new ByteBufOutputStream(buf));
        } catch (IOException e) {
            throw new EncoderException(e);
        }
        return this;
    }

    @Nullable
    public CompoundTag m_130260_() {
        int start = buf.readerIndex();
        if (buf.readByte() == 0) return null;
        buf.readerIndex(start);
        try {
            // Reads with no size limit, unlike Minecraft, whose m_130260_ reads through an
            // NbtAccounter capped at 2097152 bytes and fails on a larger compound.
            return NbtIo.read(new ByteBufInputStream(buf));
        } catch (IOException e) {
            throw new DecoderException(e);
        }
    }

    // ---- io.netty.buffer.ByteBuf, delegated --------------------------------------------------
    @Override public io.netty.buffer.ByteBufAllocator alloc() { return buf.alloc(); }
    @Override public int arrayOffset() { return buf.arrayOffset(); }
    @Override public byte[] array() { return buf.array(); }
    @Override public io.netty.buffer.ByteBuf asReadOnly() { return buf.asReadOnly(); }
    @Override public int bytesBefore(byte a0) { return buf.bytesBefore(a0); }
    @Override public int bytesBefore(int a0, byte a1) { return buf.bytesBefore(a0, a1); }
    @Override public int bytesBefore(int a0, int a1, byte a2) { return buf.bytesBefore(a0, a1, a2); }
    @Override public int capacity() { return buf.capacity(); }
    @Override public io.netty.buffer.ByteBuf capacity(int a0) { buf.capacity(a0); return this; }
    @Override public io.netty.buffer.ByteBuf clear() { buf.clear(); return this; }
    @Override public int compareTo(io.netty.buffer.ByteBuf a0) { return buf.compareTo(a0); }
    @Override public io.netty.buffer.ByteBuf copy() { return buf.copy(); }
    @Override public io.netty.buffer.ByteBuf copy(int a0, int a1) { return buf.copy(a0, a1); }
    @Override public io.netty.buffer.ByteBuf discardReadBytes() { buf.discardReadBytes(); return this; }
    @Override public io.netty.buffer.ByteBuf discardSomeReadBytes() { buf.discardSomeReadBytes(); return this; }
    @Override public io.netty.buffer.ByteBuf duplicate() { return buf.duplicate(); }
    @Override public int ensureWritable(int a0, boolean a1) { return buf.ensureWritable(a0, a1); }
    @Override public io.netty.buffer.ByteBuf ensureWritable(int a0) { buf.ensureWritable(a0); return this; }
    @Override public boolean equals(java.lang.Object a0) { return this == a0 || buf.equals(a0); }
    @Override public int forEachByteDesc(int a0, int a1, io.netty.util.ByteProcessor a2) { return buf.forEachByteDesc(a0, a1, a2); }
    @Override public int forEachByteDesc(io.netty.util.ByteProcessor a0) { return buf.forEachByteDesc(a0); }
    @Override public int forEachByte(int a0, int a1, io.netty.util.ByteProcessor a2) { return buf.forEachByte(a0, a1, a2); }
    @Override public int forEachByte(io.netty.util.ByteProcessor a0) { return buf.forEachByte(a0); }
    @Override public boolean getBoolean(int a0) { return buf.getBoolean(a0); }
    @Override public byte getByte(int a0) { return buf.getByte(a0); }
    @Override public io.netty.buffer.ByteBuf getBytes(int a0, byte[] a1, int a2, int a3) { buf.getBytes(a0, a1, a2, a3); return this; }
    @Override public io.netty.buffer.ByteBuf getBytes(int a0, byte[] a1) { buf.getBytes(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf getBytes(int a0, io.netty.buffer.ByteBuf a1, int a2, int a3) { buf.getBytes(a0, a1, a2, a3); return this; }
    @Override public io.netty.buffer.ByteBuf getBytes(int a0, io.netty.buffer.ByteBuf a1, int a2) { buf.getBytes(a0, a1, a2); return this; }
    @Override public io.netty.buffer.ByteBuf getBytes(int a0, io.netty.buffer.ByteBuf a1) { buf.getBytes(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf getBytes(int a0, java.io.OutputStream a1, int a2) throws java.io.IOException { buf.getBytes(a0, a1, a2); return this; }
    @Override public io.netty.buffer.ByteBuf getBytes(int a0, java.nio.ByteBuffer a1) { buf.getBytes(a0, a1); return this; }
    @Override public int getBytes(int a0, java.nio.channels.FileChannel a1, long a2, int a3) throws java.io.IOException { return buf.getBytes(a0, a1, a2, a3); }
    @Override public int getBytes(int a0, java.nio.channels.GatheringByteChannel a1, int a2) throws java.io.IOException { return buf.getBytes(a0, a1, a2); }
    @Override public java.lang.CharSequence getCharSequence(int a0, int a1, java.nio.charset.Charset a2) { return buf.getCharSequence(a0, a1, a2); }
    @Override public char getChar(int a0) { return buf.getChar(a0); }
    @Override public double getDouble(int a0) { return buf.getDouble(a0); }
    @Override public float getFloat(int a0) { return buf.getFloat(a0); }
    @Override public int getIntLE(int a0) { return buf.getIntLE(a0); }
    @Override public int getInt(int a0) { return buf.getInt(a0); }
    @Override public long getLongLE(int a0) { return buf.getLongLE(a0); }
    @Override public long getLong(int a0) { return buf.getLong(a0); }
    @Override public int getMediumLE(int a0) { return buf.getMediumLE(a0); }
    @Override public int getMedium(int a0) { return buf.getMedium(a0); }
    @Override public short getShortLE(int a0) { return buf.getShortLE(a0); }
    @Override public short getShort(int a0) { return buf.getShort(a0); }
    @Override public short getUnsignedByte(int a0) { return buf.getUnsignedByte(a0); }
    @Override public long getUnsignedIntLE(int a0) { return buf.getUnsignedIntLE(a0); }
    @Override public long getUnsignedInt(int a0) { return buf.getUnsignedInt(a0); }
    @Override public int getUnsignedMediumLE(int a0) { return buf.getUnsignedMediumLE(a0); }
    @Override public int getUnsignedMedium(int a0) { return buf.getUnsignedMedium(a0); }
    @Override public int getUnsignedShortLE(int a0) { return buf.getUnsignedShortLE(a0); }
    @Override public int getUnsignedShort(int a0) { return buf.getUnsignedShort(a0); }
    @Override public boolean hasArray() { return buf.hasArray(); }
    @Override public boolean hasMemoryAddress() { return buf.hasMemoryAddress(); }
    @Override public int hashCode() { return buf.hashCode(); }
    @Override public int indexOf(int a0, int a1, byte a2) { return buf.indexOf(a0, a1, a2); }
    @Override public java.nio.ByteBuffer internalNioBuffer(int a0, int a1) { return buf.internalNioBuffer(a0, a1); }
    @Override public boolean isDirect() { return buf.isDirect(); }
    @Override public boolean isReadOnly() { return buf.isReadOnly(); }
    @Override public boolean isReadable() { return buf.isReadable(); }
    @Override public boolean isReadable(int a0) { return buf.isReadable(a0); }
    @Override public boolean isWritable() { return buf.isWritable(); }
    @Override public boolean isWritable(int a0) { return buf.isWritable(a0); }
    @Override public io.netty.buffer.ByteBuf markReaderIndex() { buf.markReaderIndex(); return this; }
    @Override public io.netty.buffer.ByteBuf markWriterIndex() { buf.markWriterIndex(); return this; }
    @Override public int maxCapacity() { return buf.maxCapacity(); }
    @Override public int maxWritableBytes() { return buf.maxWritableBytes(); }
    @Override public long memoryAddress() { return buf.memoryAddress(); }
    @Override public int nioBufferCount() { return buf.nioBufferCount(); }
    @Override public java.nio.ByteBuffer nioBuffer() { return buf.nioBuffer(); }
    @Override public java.nio.ByteBuffer nioBuffer(int a0, int a1) { return buf.nioBuffer(a0, a1); }
    @Override public java.nio.ByteBuffer[] nioBuffers() { return buf.nioBuffers(); }
    @Override public java.nio.ByteBuffer[] nioBuffers(int a0, int a1) { return buf.nioBuffers(a0, a1); }
    @Override public java.nio.ByteOrder order() { return buf.order(); }
    @Override public io.netty.buffer.ByteBuf order(java.nio.ByteOrder a0) { return buf.order(a0); }
    @Override public boolean readBoolean() { return buf.readBoolean(); }
    @Override public byte readByte() { return buf.readByte(); }
    @Override public io.netty.buffer.ByteBuf readBytes(byte[] a0, int a1, int a2) { buf.readBytes(a0, a1, a2); return this; }
    @Override public io.netty.buffer.ByteBuf readBytes(byte[] a0) { buf.readBytes(a0); return this; }
    @Override public io.netty.buffer.ByteBuf readBytes(io.netty.buffer.ByteBuf a0, int a1, int a2) { buf.readBytes(a0, a1, a2); return this; }
    @Override public io.netty.buffer.ByteBuf readBytes(io.netty.buffer.ByteBuf a0, int a1) { buf.readBytes(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf readBytes(io.netty.buffer.ByteBuf a0) { buf.readBytes(a0); return this; }
    @Override public io.netty.buffer.ByteBuf readBytes(java.io.OutputStream a0, int a1) throws java.io.IOException { buf.readBytes(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf readBytes(java.nio.ByteBuffer a0) { buf.readBytes(a0); return this; }
    @Override public int readBytes(java.nio.channels.FileChannel a0, long a1, int a2) throws java.io.IOException { return buf.readBytes(a0, a1, a2); }
    @Override public io.netty.buffer.ByteBuf readBytes(int a0) { return buf.readBytes(a0); }
    @Override public int readBytes(java.nio.channels.GatheringByteChannel a0, int a1) throws java.io.IOException { return buf.readBytes(a0, a1); }
    @Override public java.lang.CharSequence readCharSequence(int a0, java.nio.charset.Charset a1) { return buf.readCharSequence(a0, a1); }
    @Override public char readChar() { return buf.readChar(); }
    @Override public double readDouble() { return buf.readDouble(); }
    @Override public float readFloat() { return buf.readFloat(); }
    @Override public int readIntLE() { return buf.readIntLE(); }
    @Override public int readInt() { return buf.readInt(); }
    @Override public long readLongLE() { return buf.readLongLE(); }
    @Override public long readLong() { return buf.readLong(); }
    @Override public int readMediumLE() { return buf.readMediumLE(); }
    @Override public int readMedium() { return buf.readMedium(); }
    @Override public io.netty.buffer.ByteBuf readRetainedSlice(int a0) { return buf.readRetainedSlice(a0); }
    @Override public short readShortLE() { return buf.readShortLE(); }
    @Override public short readShort() { return buf.readShort(); }
    @Override public io.netty.buffer.ByteBuf readSlice(int a0) { return buf.readSlice(a0); }
    @Override public short readUnsignedByte() { return buf.readUnsignedByte(); }
    @Override public long readUnsignedIntLE() { return buf.readUnsignedIntLE(); }
    @Override public long readUnsignedInt() { return buf.readUnsignedInt(); }
    @Override public int readUnsignedMediumLE() { return buf.readUnsignedMediumLE(); }
    @Override public int readUnsignedMedium() { return buf.readUnsignedMedium(); }
    @Override public int readUnsignedShortLE() { return buf.readUnsignedShortLE(); }
    @Override public int readUnsignedShort() { return buf.readUnsignedShort(); }
    @Override public int readableBytes() { return buf.readableBytes(); }
    @Override public int readerIndex() { return buf.readerIndex(); }
    @Override public io.netty.buffer.ByteBuf readerIndex(int a0) { buf.readerIndex(a0); return this; }
    @Override public int refCnt() { return buf.refCnt(); }
    @Override public boolean release() { return buf.release(); }
    @Override public boolean release(int a0) { return buf.release(a0); }
    @Override public io.netty.buffer.ByteBuf resetReaderIndex() { buf.resetReaderIndex(); return this; }
    @Override public io.netty.buffer.ByteBuf resetWriterIndex() { buf.resetWriterIndex(); return this; }
    @Override public io.netty.buffer.ByteBuf retain() { buf.retain(); return this; }
    @Override public io.netty.buffer.ByteBuf retain(int a0) { buf.retain(a0); return this; }
    @Override public io.netty.buffer.ByteBuf retainedDuplicate() { return buf.retainedDuplicate(); }
    @Override public io.netty.buffer.ByteBuf retainedSlice() { return buf.retainedSlice(); }
    @Override public io.netty.buffer.ByteBuf retainedSlice(int a0, int a1) { return buf.retainedSlice(a0, a1); }
    @Override public io.netty.buffer.ByteBuf setBoolean(int a0, boolean a1) { buf.setBoolean(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf setByte(int a0, int a1) { buf.setByte(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf setBytes(int a0, byte[] a1, int a2, int a3) { buf.setBytes(a0, a1, a2, a3); return this; }
    @Override public io.netty.buffer.ByteBuf setBytes(int a0, byte[] a1) { buf.setBytes(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf setBytes(int a0, io.netty.buffer.ByteBuf a1, int a2, int a3) { buf.setBytes(a0, a1, a2, a3); return this; }
    @Override public io.netty.buffer.ByteBuf setBytes(int a0, io.netty.buffer.ByteBuf a1, int a2) { buf.setBytes(a0, a1, a2); return this; }
    @Override public io.netty.buffer.ByteBuf setBytes(int a0, io.netty.buffer.ByteBuf a1) { buf.setBytes(a0, a1); return this; }
    @Override public int setBytes(int a0, java.io.InputStream a1, int a2) throws java.io.IOException { return buf.setBytes(a0, a1, a2); }
    @Override public io.netty.buffer.ByteBuf setBytes(int a0, java.nio.ByteBuffer a1) { buf.setBytes(a0, a1); return this; }
    @Override public int setBytes(int a0, java.nio.channels.FileChannel a1, long a2, int a3) throws java.io.IOException { return buf.setBytes(a0, a1, a2, a3); }
    @Override public int setBytes(int a0, java.nio.channels.ScatteringByteChannel a1, int a2) throws java.io.IOException { return buf.setBytes(a0, a1, a2); }
    @Override public int setCharSequence(int a0, java.lang.CharSequence a1, java.nio.charset.Charset a2) { return buf.setCharSequence(a0, a1, a2); }
    @Override public io.netty.buffer.ByteBuf setChar(int a0, int a1) { buf.setChar(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf setDouble(int a0, double a1) { buf.setDouble(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf setFloat(int a0, float a1) { buf.setFloat(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf setIndex(int a0, int a1) { buf.setIndex(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf setIntLE(int a0, int a1) { buf.setIntLE(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf setInt(int a0, int a1) { buf.setInt(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf setLongLE(int a0, long a1) { buf.setLongLE(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf setLong(int a0, long a1) { buf.setLong(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf setMediumLE(int a0, int a1) { buf.setMediumLE(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf setMedium(int a0, int a1) { buf.setMedium(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf setShortLE(int a0, int a1) { buf.setShortLE(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf setShort(int a0, int a1) { buf.setShort(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf setZero(int a0, int a1) { buf.setZero(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf skipBytes(int a0) { buf.skipBytes(a0); return this; }
    @Override public io.netty.buffer.ByteBuf slice() { return buf.slice(); }
    @Override public io.netty.buffer.ByteBuf slice(int a0, int a1) { return buf.slice(a0, a1); }
    @Override public java.lang.String toString() { return buf.toString(); }
    @Override public java.lang.String toString(java.nio.charset.Charset a0) { return buf.toString(a0); }
    @Override public java.lang.String toString(int a0, int a1, java.nio.charset.Charset a2) { return buf.toString(a0, a1, a2); }
    @Override public io.netty.buffer.ByteBuf touch() { buf.touch(); return this; }
    @Override public io.netty.buffer.ByteBuf touch(java.lang.Object a0) { buf.touch(a0); return this; }
    /**
     * Returns the wrapped buffer itself, unlike Minecraft, which returns that buffer's own
     * unwrap() result, which is null when it wraps nothing.
     */
    @Override public io.netty.buffer.ByteBuf unwrap() { return buf; }
    @Override public int writableBytes() { return buf.writableBytes(); }
    @Override public io.netty.buffer.ByteBuf writeBoolean(boolean a0) { buf.writeBoolean(a0); return this; }
    @Override public io.netty.buffer.ByteBuf writeByte(int a0) { buf.writeByte(a0); return this; }
    @Override public io.netty.buffer.ByteBuf writeBytes(byte[] a0, int a1, int a2) { buf.writeBytes(a0, a1, a2); return this; }
    @Override public io.netty.buffer.ByteBuf writeBytes(byte[] a0) { buf.writeBytes(a0); return this; }
    @Override public io.netty.buffer.ByteBuf writeBytes(io.netty.buffer.ByteBuf a0, int a1, int a2) { buf.writeBytes(a0, a1, a2); return this; }
    @Override public io.netty.buffer.ByteBuf writeBytes(io.netty.buffer.ByteBuf a0, int a1) { buf.writeBytes(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf writeBytes(io.netty.buffer.ByteBuf a0) { buf.writeBytes(a0); return this; }
    @Override public int writeBytes(java.io.InputStream a0, int a1) throws java.io.IOException { return buf.writeBytes(a0, a1); }
    @Override public io.netty.buffer.ByteBuf writeBytes(java.nio.ByteBuffer a0) { buf.writeBytes(a0); return this; }
    @Override public int writeBytes(java.nio.channels.FileChannel a0, long a1, int a2) throws java.io.IOException { return buf.writeBytes(a0, a1, a2); }
    @Override public int writeBytes(java.nio.channels.ScatteringByteChannel a0, int a1) throws java.io.IOException { return buf.writeBytes(a0, a1); }
    @Override public int writeCharSequence(java.lang.CharSequence a0, java.nio.charset.Charset a1) { return buf.writeCharSequence(a0, a1); }
    @Override public io.netty.buffer.ByteBuf writeChar(int a0) { buf.writeChar(a0); return this; }
    @Override public io.netty.buffer.ByteBuf writeDouble(double a0) { buf.writeDouble(a0); return this; }
    @Override public io.netty.buffer.ByteBuf writeFloat(float a0) { buf.writeFloat(a0); return this; }
    @Override public io.netty.buffer.ByteBuf writeIntLE(int a0) { buf.writeIntLE(a0); return this; }
    @Override public io.netty.buffer.ByteBuf writeInt(int a0) { buf.writeInt(a0); return this; }
    @Override public io.netty.buffer.ByteBuf writeLongLE(long a0) { buf.writeLongLE(a0); return this; }
    @Override public io.netty.buffer.ByteBuf writeLong(long a0) { buf.writeLong(a0); return this; }
    @Override public io.netty.buffer.ByteBuf writeMediumLE(int a0) { buf.writeMediumLE(a0); return this; }
    @Override public io.netty.buffer.ByteBuf writeMedium(int a0) { buf.writeMedium(a0); return this; }
    @Override public io.netty.buffer.ByteBuf writeShortLE(int a0) { buf.writeShortLE(a0); return this; }
    @Override public io.netty.buffer.ByteBuf writeShort(int a0) { buf.writeShort(a0); return this; }
    @Override public io.netty.buffer.ByteBuf writeZero(int a0) { buf.writeZero(a0); return this; }
    @Override public int writerIndex() { return buf.writerIndex(); }
    @Override public io.netty.buffer.ByteBuf writerIndex(int a0) { buf.writerIndex(a0); return this; }
}
