/*
 * Tracks a read position (index, lastIndex) and a counter (expectedModCount) over the object held
 * in buffer. Some methods cast buffer to ByteBuffer and others to e_2, so a caller must set buffer
 * to the type the method it calls expects. The no-argument constructor also makes sure the shared
 * SpanCheckerBase instance exists.
 */
package buffer.table;

import java.nio.ByteBuffer;
import java.util.ConcurrentModificationException;

import support.SpanCheckerBase;
import k2.e_2;

public abstract class BufferIterator {
    public int index;
    public int lastIndex;
    public int expectedModCount;
    public Object buffer;

    public BufferIterator() {
        if (SpanCheckerBase.instance == null)
            SpanCheckerBase.instance = new SpanCheckerBase(23);
    }

    public int readShortField(int value) {
        // Reads the short at lastIndex + value only when value is below expectedModCount. For
        // example, with lastIndex 100 and a bound of 16, value 14 reads at byte 114, while value
        // 16 returns 0.
        return value < expectedModCount ?
            (int)((ByteBuffer) buffer)
                .getShort(lastIndex + value) :
                    0;
    }

    public void checkForComodification() {
        if (((e_2) buffer).k != expectedModCount)
            throw new ConcurrentModificationException();
    }

    public void advanceToValid() {
        // Stops at i, so index never passes it even if every remaining entry of f is negative.
        while (index < ((e_2)buffer).i &&
            ((e_2)buffer).f[index] < 0
        )
            index++;
    }

    public boolean hasNext() {
        return index < ((e_2) buffer).i;
    }

    public void remove() {
        checkForComodification();

        if (lastIndex == -1)
            throw new IllegalStateException(
                "Call next() before removing element from the iterator."
            );

        e_2 set = (e_2) buffer;

        set.b();
        set.k(lastIndex);

        // Resetting lastIndex makes a second remove() without next() throw, and the counter is
        // taken from k again after the removal.
        lastIndex = -1;
        expectedModCount = set.k;
    }

    // Skips the shared instance setup done by the no-argument constructor.
    public BufferIterator(int marker) {}
}
