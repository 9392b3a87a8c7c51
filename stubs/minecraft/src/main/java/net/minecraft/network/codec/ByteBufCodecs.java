/* Stand-in for Minecraft: codecs of plain values on a Netty byte buffer. */
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.function.BiConsumer;
import java.util.function.Function;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Float> FLOAT = of(ByteBuf::writeFloat, ByteBuf::readFloat);
    StreamCodec<ByteBuf, Integer> VAR_INT = of(ByteBufCodecs::writeVarInt, ByteBufCodecs::readVarInt);
    /**
     * No length limit is checked in this stub, unlike Minecraft, whose STRING_UTF8 refuses strings
     * over its maximum length when encoding or decoding them.
     */
    StreamCodec<ByteBuf, String> STRING_UTF8 = of((buffer, text) -> {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(buffer, bytes.length);
        buffer.writeBytes(bytes);
    }, buffer -> {
        int length = readVarInt(buffer);
        String text = buffer.toString(buffer.readerIndex(), length, StandardCharsets.UTF_8);
        buffer.skipBytes(length);
        return text;
    });

    private static <V> StreamCodec<ByteBuf, V> of(BiConsumer<ByteBuf, V> encoder, Function<ByteBuf, V> decoder) {
        return new StreamCodec<>() {
            @Override
            public V decode(ByteBuf buffer) {
                return decoder.apply(buffer);
            }

            @Override
            public void encode(ByteBuf buffer, V value) {
                encoder.accept(buffer, value);
            }
        };
    }

    /** Seven bits a byte, low bits first; the high bit says another byte follows. */
    private static void writeVarInt(ByteBuf buffer, int value) {
        while ((value & ~0x7F) != 0) {
            buffer.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buffer.writeByte(value);
    }

    private static int readVarInt(ByteBuf buffer) {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte read = buffer.readByte();
            value |= (read & 0x7F) << shift;
            if ((read & 0x80) == 0) return value;
        }
        throw new IllegalStateException("VarInt too big");
    }
}
