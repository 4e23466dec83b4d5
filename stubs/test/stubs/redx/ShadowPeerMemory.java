// Stand-in for libREDX_jni's memory calls (PeerMemory): a heap of byte arrays in Java, so that
// the addresses handed out with frames and captures come back as bytes.
package stubs.redx;

import com.zennenor.android.redx.util.PeerMemory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(value = PeerMemory.class, isInAndroidSdk = false)
public class ShadowPeerMemory {
    private static final ConcurrentSkipListMap<Long, byte[]> heap = new ConcurrentSkipListMap<>();
    private static final AtomicLong next = new AtomicLong(0x10000);

    @Implementation
    protected static long malloc(long size) {
        long address = next.getAndAdd((size + 0x100) & ~0xffL);
        heap.put(address, new byte[(int) size]);
        return address;
    }

    @Implementation
    protected static void free(long address) {
        heap.remove(address);
    }

    /** A copy of size bytes at address, which may lie inside a block. */
    @Implementation
    protected static byte[] allocateByteArray(long address, long size) {
        Map.Entry<Long, byte[]> block = heap.floorEntry(address);
        if (block == null || address - block.getKey() + size > block.getValue().length) {
            throw new IllegalArgumentException("no " + size + " bytes at " + address);
        }
        int offset = (int) (address - block.getKey());
        return Arrays.copyOfRange(block.getValue(), offset, offset + (int) size);
    }
}
