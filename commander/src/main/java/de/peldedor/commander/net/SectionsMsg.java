/*
 * Sends the client a batch of keyed, optionally present section payloads for one dimension,
 * compressed as a single deflate stream. pack writes the entry count, then each key, a presence
 * flag and, when a section is present, its SectionCodec record. It then deflates the result and
 * caches it, so size and encode share one compression pass. decode reverses these steps, caps both
 * the compressed and the inflated length, and keeps whatever entries were parsed before any
 * failure.
 */
package de.peldedor.commander.net;

import de.peldedor.commander.explore.SectionCodec;

import io.netty.buffer.Unpooled;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import net.minecraft.network.FriendlyByteBuf;

/** Batch of filtered sections for one dimension, each under a long key. */
public final class SectionsMsg {
    /**
     * A null section still sends its key, and the presence flag restores the null on the receiving
     * side.
     */
    public record Entry(long key, SectionCodec.Filtered section) {
    }

    public final String dim;
    public final boolean reset;
    public final List<Entry> entries;

    public SectionsMsg(String dim, boolean reset, List<Entry> entries) {
        this.dim = dim;
        this.reset = reset;
        this.entries = entries;
    }

    /** Deflated section records, built lazily. */
    private byte[] packed;

    private byte[] pack() {
        // The bytes are cached after the first call, so entries must not change afterwards or the
        // sent bytes will no longer match the list.
        if (packed == null) {
            FriendlyByteBuf raw = new FriendlyByteBuf(Unpooled.buffer());
            raw.m_130130_(entries.size());
            for (Entry e : entries) {
                raw.writeLong(e.key());
                raw.writeBoolean(e.section() != null);
                if (e.section() != null) {
                    SectionCodec.write(raw, e.section());
                }
            }
            byte[] bytes = new byte[raw.readableBytes()];
            raw.readBytes(bytes);
            // Releases the temporary buffer once its contents have been copied into the array.
            raw.release();
            // BEST_SPEED gives up some compression ratio to save encoding time.
            Deflater deflater = new Deflater(Deflater.BEST_SPEED);
            deflater.setInput(bytes);
            deflater.finish();
            // The initial capacity guesses about a quarter of the raw size plus 64 bytes, and the
            // stream grows as needed.
            ByteArrayOutputStream out = new ByteArrayOutputStream(bytes.length / 4 + 64);
            byte[] chunk = new byte[16384];
            // deflate reports how many bytes it placed in chunk. The loop keeps draining until the
            // finished flag is set, which finish() makes possible.
            while (!deflater.finished()) {
                out.write(chunk, 0, deflater.deflate(chunk));
            }
            // end releases the deflater's native resources.
            deflater.end();
            packed = out.toByteArray();
        }
        return packed;
    }

    /** Size of the compressed payload in bytes. */
    public int size() {
        return pack().length;
    }

    void encode(FriendlyByteBuf buf) {
        buf.m_130070_(dim);
        buf.writeBoolean(reset);
        buf.m_130087_(pack());
    }

    static SectionsMsg decode(FriendlyByteBuf buf) {
        String dim = buf.m_130277_();
        boolean reset = buf.readBoolean();
        // The compressed payload is capped at 8 MiB when it is read.
        byte[] packed = buf.m_130101_(8 * 1024 * 1024);
        List<Entry> entries = new ArrayList<>();
        try {
            Inflater inflater = new Inflater();
            inflater.setInput(packed);
            // The buffer starts at four times the compressed size.
            ByteArrayOutputStream out = new ByteArrayOutputStream(packed.length * 4);
            byte[] chunk = new byte[16384];
            while (!inflater.finished()) {
                int n = inflater.inflate(chunk);
                // Stops the loop instead of spinning when the stream is truncated or asks for a
                // preset dictionary.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) break;
                out.write(chunk, 0, n);
                if (out.size() > 64 * 1024 * 1024) break; // zip-bomb guard
            }
            inflater.end();
            FriendlyByteBuf raw = new FriendlyByteBuf(Unpooled.wrappedBuffer(out.toByteArray()));
            int n = raw.m_130242_();
            for (int i = 0; i < n; i++) {
                long key = raw.readLong();
                // The presence flag decides whether a SectionCodec record follows, mirroring the
                // layout that pack writes.
                entries.add(new Entry(key, raw.readBoolean() ? SectionCodec.read(raw) : null));
            }
        } catch (DataFormatException | RuntimeException ignored) {
            // Malformed payload: keep whatever parsed so far.
        }
        // After a malformed payload, entries holds the records parsed before the failure, possibly
        // none, while dim and reset are still kept.
        return new SectionsMsg(dim, reset, entries);
    }
}
