/* Stand-in for Minecraft: encodes values into a buffer and decodes them back. */
package net.minecraft.network.codec;

import com.mojang.datafixers.util.Function5;
import com.mojang.datafixers.util.Function9;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Only composite for one, two, five and nine fields is offered here; Minecraft's StreamCodec also
 * has other field counts and helpers such as map.
 */
public interface StreamCodec<B, V> {
    V decode(B buffer);

    void encode(B buffer, V value);

    @SuppressWarnings("unchecked")
    static <B, C, T1> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1,
            Function<T1, C> factory) {
        return composite(List.of(c1), List.of(g1), v -> factory.apply((T1) v[0]));
    }

    @SuppressWarnings("unchecked")
    static <B, C, T1, T2> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1,
            StreamCodec<? super B, T2> c2, Function<C, T2> g2, BiFunction<T1, T2, C> factory) {
        return composite(List.of(c1, c2), List.of(g1, g2), v -> factory.apply((T1) v[0], (T2) v[1]));
    }

    @SuppressWarnings("unchecked")
    static <B, C, T1, T2, T3, T4, T5> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1,
            StreamCodec<? super B, T2> c2, Function<C, T2> g2, StreamCodec<? super B, T3> c3, Function<C, T3> g3,
            StreamCodec<? super B, T4> c4, Function<C, T4> g4, StreamCodec<? super B, T5> c5, Function<C, T5> g5,
            Function5<T1, T2, T3, T4, T5, C> factory) {
        return composite(List.of(c1, c2, c3, c4, c5), List.of(g1, g2, g3, g4, g5),
                v -> factory.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4]));
    }

    @SuppressWarnings("unchecked")
    static <B, C, T1, T2, T3, T4, T5, T6, T7, T8, T9> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> c1, Function<C, T1> g1, StreamCodec<? super B, T2> c2, Function<C, T2> g2,
            StreamCodec<? super B, T3> c3, Function<C, T3> g3, StreamCodec<? super B, T4> c4, Function<C, T4> g4,
            StreamCodec<? super B, T5> c5, Function<C, T5> g5, StreamCodec<? super B, T6> c6, Function<C, T6> g6,
            StreamCodec<? super B, T7> c7, Function<C, T7> g7, StreamCodec<? super B, T8> c8, Function<C, T8> g8,
            StreamCodec<? super B, T9> c9, Function<C, T9> g9, Function9<T1, T2, T3, T4, T5, T6, T7, T8, T9, C> factory) {
        return composite(List.of(c1, c2, c3, c4, c5, c6, c7, c8, c9), List.of(g1, g2, g3, g4, g5, g6, g7, g8, g9),
                v -> factory.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6],
                        (T8) v[7], (T9) v[8]));
    }

    /** Fields written in order with their codecs, read back in the same order into the factory. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <B, C> StreamCodec<B, C> composite(List<? extends StreamCodec> codecs,
            List<? extends Function> getters, Function<Object[], C> factory) {
        return new StreamCodec<>() {
            @Override
            public C decode(B buffer) {
                Object[] values = new Object[codecs.size()];
                for (int i = 0; i < values.length; i++) values[i] = codecs.get(i).decode(buffer);
                return factory.apply(values);
            }

            @Override
            public void encode(B buffer, C value) {
                for (int i = 0; i < codecs.size(); i++) codecs.get(i).encode(buffer, getters.get(i).apply(value));
            }
        };
    }
}
