// Stand-in for Minecraft's FriendlyByteBuf: var-ints, var-longs, UTF-8 and identifiers over a Netty ByteBuf.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;

import java.nio.charset.StandardCharsets;

import net.minecraft.resources.Identifier;

/**
 * Minecraft's FriendlyByteBuf extends Netty's ByteBuf and exposes its whole API; this class only
 * wraps a ByteBuf and offers the few methods below.
 */
public class FriendlyByteBuf {
    private static final int MAX_IDENTIFIER = 32767;
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    /** Seven bits a byte, low group first; the high bit says another byte follows. */
    public void writeVarInt(int value) {
        writeVarLong(value & 0xFFFFFFFFL);
    }

    public int readVarInt() {
        return (int) readVar(5);
    }

    public void writeVarLong(long value) {
        while ((value & ~0x7FL) != 0) {
            source.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        source.writeByte((int) value);
    }

    public long readVarLong() {
        return readVar(10);
    }

    private long readVar(int maxBytes) {
        long value = 0;
        for (int index = 0; ; index++) {
            if (index == maxBytes) throw new DecoderException("Var-int longer than " + maxBytes + " bytes");
            byte next = source.readByte();
            value |= (long) (next & 0x7F) << (7 * index);
            if ((next & 0x80) == 0) return value;
        }
    }

    /** A var-int byte length, then the UTF-8 bytes; at most max characters and 3 * max bytes. */
    public void writeUtf(String text, int max) {
        if (text.length() > max) throw new EncoderException("String too long (" + text.length() + " > " + max + ")");
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > max * 3) throw new EncoderException("String too long in bytes (" + bytes.length + ")");
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
    }

    public String readUtf(int max) {
        int length = readVarInt();
        if (length < 0 || length > max * 3 || length > source.readableBytes())
            throw new DecoderException("Invalid string byte length: " + length);
        String text = source.readCharSequence(length, StandardCharsets.UTF_8).toString();
        if (text.length() > max) throw new DecoderException("String too long (" + text.length() + " > " + max + ")");
        return text;
    }

    public void writeIdentifier(Identifier id) {
        writeUtf(id.toString(), MAX_IDENTIFIER);
    }

    public Identifier readIdentifier() {
        String text = readUtf(MAX_IDENTIFIER);
        try {
            return Identifier.parse(text);
        } catch (IllegalArgumentException exception) {
            throw new DecoderException(exception.getMessage());
        }
    }

    public void writeByte(int value) {
        source.writeByte(value);
    }

    public short readUnsignedByte() {
        return source.readUnsignedByte();
    }

    public void writeBytes(FriendlyByteBuf from) {
        source.writeBytes(from.source);
    }

    public int readableBytes() {
        return source.readableBytes();
    }

    public boolean isReadable() {
        return source.isReadable();
    }

    public boolean release() {
        return source.release();
    }
}
