/*
 * Finds LZ matches by following hash chains. For each cyclic slot, chain stores the previous
 * position that had the same 4-byte hash. getMatches advances one position, checks the 2- and
 * 3-byte hash hits, and then walks the chain from the 4-byte hit for up to depthLimit steps,
 * recording each strictly longer match. The current position is linked into the chain before any
 * search. Because of that, an early return still leaves the structure complete, and skip only
 * needs to do the hashing and linking.
 */
package codec.lz;

final class HashChainMatchFinder extends MatchFinder {

    // 将字节流hash为三个整形key
    private final HashTables hash;
    /**
     * 每个循环位置上同一hash的上一个位置
     */
    private final int[] chain;
    /**
     * Reused on every call; its contents are only valid until the next getMatches.
     */
    private final Matches matches;

    private final int depthLimit;
    /**
     * Distances at or above this size are outside the window, including those computed from the
     * zeros in fresh tables.
     */
    private final int cyclicSize;
    private final int matchLenMax;

    /**
     * Cyclic slot of the current position; -1 makes the first advance land on slot 0.
     */
    private int lastMatch = -1;
    private int position;

    HashChainMatchFinder(int dictSize, int keepSizeBefore, int keepSizeAfter,
                           int matchLenMax, int niceLen, int depth) {
        super(dictSize, keepSizeBefore, keepSizeAfter,
                matchLenMax, niceLen);

        this.hash = new HashTables(dictSize);

        this.cyclicSize = dictSize + 1;
        this.chain = new int[cyclicSize];

        this.position = cyclicSize;

        this.matches = new Matches(matchLenMax - 1);
        this.matchLenMax = matchLenMax;

        if (depth <= 0) {
            // For example, matchLenMax 273 gives 4 + 68 = 72 chain steps.
            depth = 4 + matchLenMax / 4;
        }

        this.depthLimit = depth;
    }

    private int readMatchPosition() {
        final int ahead = 4;
        // The result is the number of bytes available; position only advances when it is nonzero.
        final int matchLen = movePos(ahead, ahead);

        if (matchLen != 0) {
            if (++position == Integer.MAX_VALUE) {
                // Shifts stored positions down so that position becomes cyclicSize again while
                // distances stay the same.
                int normalizeOffset = Integer.MAX_VALUE - cyclicSize;
                hash.slide(normalizeOffset);
                normalize(chain, normalizeOffset);
                position -= normalizeOffset;
            }

            if (++lastMatch == cyclicSize) {
                lastMatch = 0;
            }
        }

        return matchLen;
    }

    @Override
    public Matches getMatches() {
        matches.count = 0;

        int lenLimit = matchLenMax;
        int niceLenLimit = niceLen;
        int avail = readMatchPosition();
        // Near the end of input the limits shrink to avail, and 0 yields an empty result.
        if (avail < lenLimit) {
            if (avail == 0) {
                return matches;
            }
            lenLimit = avail;
            if (niceLenLimit > avail) {
                niceLenLimit = lenLimit;
            }
        }

        hash.calcHash(buffer, readPos);
        // Distances to the latest positions with the same 2- and 3-byte hash; they are reported as
        // delta - 1.
        int pos2 = position - hash.getHash2();
        int pos3 = position - hash.getHash3();
        int pos4 = hash.getHash4();
        hash.update(position);

        // The current slot links back to the previous holder of this 4-byte hash, which is how the
        // chain is built.
        chain[lastMatch] = pos4;

        int matchLen;
        if (pos2 >= cyclicSize || buffer[readPos - pos2] != buffer[readPos]) {
            // No 2-byte match found
            matchLen = 0;
        } else {
            matches.lengths[0] = 2;
            matches.distances[0] = pos2 - 1;
            matches.count = 1;
            matchLen = 2;
        }

        // A distinct 3-byte candidate replaces pos2 so that the extension below measures its
        // length.
        if (pos2 != pos3 && pos3 < cyclicSize && buffer[readPos - pos3] == buffer[readPos]) {
            matches.distances[matches.count++] = pos3 - 1;
            pos2 = pos3;
            matchLen = 3;
        }

        if (matches.count > 0) {
            // Extend the match found so far up to lenLimit.
            while (matchLen < lenLimit && buffer[readPos + matchLen - pos2] ==
                    buffer[readPos + matchLen]) {
                ++matchLen;
            }

            // Store the length into the match length array since
            // such info has been gathered anyway.
            matches.lengths[matches.count - 1] = matchLen;

            if (matchLen >= niceLenLimit) {
                return matches;
            }
        }

        // Chain matches must beat this to be recorded, so they are 4 bytes or longer.
        if (matchLen < 3) {
            matchLen = 3;
        }

        int cycleCount = depthLimit;
        while (true) {
            int delta = position - pos4;
            // Stops after depthLimit steps or once the chain leaves the window.
            if (cycleCount-- == 0 || delta >= cyclicSize) {
                break;
            }

            // The next link is read before testing this candidate, so a rejected candidate still
            // moves the walk on.
            pos4 = chain[lastMatch - delta + (delta <= lastMatch ? 0 : cyclicSize)];
            // Cheap rejection: a candidate that differs at matchLen cannot be longer, and one that
            // differs at the first byte cannot match at all.
            if (buffer[readPos + matchLen - delta] != buffer[readPos + matchLen]
                    || buffer[readPos - delta] != buffer[readPos]) {
                continue;
            }

            int len = 0;
            while (++len < lenLimit) {
                if (buffer[readPos + len - delta] != buffer[readPos + len]) {
                    break;
                }
            }

            if (len > matchLen) {
                matchLen = len;
                matches.lengths[matches.count] = len;
                matches.distances[matches.count++] = delta - 1;

                // Reaching the nice length ends the search early.
                if (len >= niceLenLimit) {
                    break;
                }
            }
        }

        return matches;
    }

    @Override
    public void skip(int len) {
        assert len >= 0;
        // Each skipped position is hashed and linked into the chain without comparing bytes.
        while (len-- > 0) {
            if (readMatchPosition() != 0) {
                hash.calcHash(buffer, readPos);
                int delta4 = hash.getHash4();
                hash.update(position);
                chain[lastMatch] = delta4;
            }
        }
    }
}
