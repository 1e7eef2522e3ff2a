/*
 * Finds LZ matches for the current read position using a binary search tree of earlier positions,
 * ordered by the bytes that follow them and stored in a cyclic array one slot larger than the
 * dictionary. Each getMatches call, and each unit of skip, first advances one position through
 * readMatchPosition. It then reads the hash tables for the latest positions that share 2, 3 and 4
 * leading bytes, and records the current position in those tables. The 4-byte hit is the root to
 * walk, and the walk relinks the tree so that the current position becomes the new root. Positions
 * are therefore consumed strictly in order.
 */
package codec.lz;

/**
 * 基于二叉树的匹配查找器
 */
final class BtMatchFinder extends MatchFinder {

    /**
     * 二叉树，每个循环位置占两个元素
     */
    private final int[] tree;
    /**
     * Reused result object: getMatches resets its count and returns this same instance every time,
     * so its contents are only valid until the next call.
     */
    private final Matches matches;
    /**
     * 搜索深度
     */
    private final int depthLimit;
    /**
     * A candidate whose distance from position reaches this value is outside the window and ends
     * any search.
     */
    private final int cyclicSize;
    private final int matchLenMax;
    private final HashTables hash;

    /**
     * Cyclic slot of the current position, from 0 to cyclicSize - 1. It starts at -1 so that the
     * first advance lands on slot 0.
     */
    private int lastMatch = -1;
    /**
     * 当前位置
     */
    private int position;

    BtMatchFinder(int dictSize, int keepSizeBefore, int keepSizeAfter, int matchLenMax,
            int niceLen,
            int depthLimit) {
        super(dictSize, keepSizeBefore, keepSizeAfter, matchLenMax, niceLen);

        this.cyclicSize = dictSize + 1;
        // Starting here means the zeros in fresh hash tables and tree give distances above
        // cyclicSize once position has advanced, so they read as empty.
        this.position = cyclicSize;

        // 2、3、4字节的hash表
        this.hash = new HashTables(dictSize);

        // The even entry of a slot links to the subtree of smaller following bytes, and the odd
        // entry links to the larger ones.
        this.tree = new int[cyclicSize * 2];

        this.matches = new Matches(matchLenMax - 1);
        this.matchLenMax = matchLenMax;

        if (depthLimit <= 0) {
            // For example, matchLenMax 273 gives 16 + 136 = 152 nodes per walk.
            depthLimit = 16 + matchLenMax / 2;
        }

        this.depthLimit = depthLimit;
    }

    /**
     * 前移一个位置，计数器溢出前规范化
     */
    private int readMatchPosition() {
        // The returned count is what callers treat as the bytes available. Position and slot
        // advance only when it is nonzero.
        int matchLen = movePos(niceLen, 4);

        if (matchLen != 0) {
            if (++position == Integer.MAX_VALUE) {
                // Shifting every stored position down by MAX_VALUE - cyclicSize keeps distances
                // unchanged and leaves position at cyclicSize.
                int normalizeOffset = Integer.MAX_VALUE - cyclicSize;
                hash.slide(normalizeOffset);
                normalize(tree, normalizeOffset);
                position -= normalizeOffset;
            }

            if (++lastMatch == cyclicSize) {
                lastMatch = 0;
            }
        }

        return matchLen;
    }

    /**
     * 不收集匹配，只更新二叉树
     */
    private void skipMatches(int maxLength, int cur) {
        int depth = depthLimit;
        // The two tree entries still waiting for a link: ptr0 starts as the new root's larger-side
        // entry and ptr1 as its smaller-side entry.
        int ptr0 = (lastMatch << 1) + 1;
        int ptr1 = lastMatch << 1;
        // Bytes known to match the nearest larger (single) and smaller (value) candidates so far.
        // The next candidate lies between them, so comparing can start at their minimum.
        int single = 0, value = 0;

        while (true) {
            int delta = position - cur;
            // Closing both open links with 0 ends the new root's subtrees here.
            if (depth-- == 0 || delta >= cyclicSize) {
                tree[ptr0] = 0;
                tree[ptr1] = 0;
                break;
            }

            // Wraps the candidate's slot around the cyclic array. For example, lastMatch 5 and
            // delta 3 give 2 << 1 = 4; with cyclicSize 20, delta 8 gives (5 - 8 + 20) << 1 = 34.
            int pair = (lastMatch - delta + (delta > lastMatch ? cyclicSize : 0)) << 1;
            int len = Math.min(single, value);

            if (buffer[readPos + len - delta] == buffer[readPos + len]) {
                while (++len != maxLength) {
                    if (buffer[readPos + len - delta] != buffer[readPos + len]) {
                        break;
                    }
                }
                if (len == maxLength) {
                    // The candidate equals the current string up to the limit, so the current
                    // position takes over its two children and the candidate drops out of the
                    // tree.
                    tree[ptr1] = tree[pair];
                    tree[ptr0] = tree[pair + 1];
                    return;
                }
            }

            // The unsigned byte at the first difference decides which side the candidate belongs
            // to.
            if ((buffer[readPos + len - delta] & 0xFF) < (buffer[readPos + len] & 0xFF)) {
                tree[ptr1] = cur;
                cur = tree[pair + 1];
                ptr1 = pair + 1;
                value = len;

            } else {
                tree[ptr0] = cur;
                cur = tree[pair];
                ptr0 = pair;
                single = len;
            }
        }
    }

    @Override
    public Matches getMatches() {
        matches.count = 0;
        int lenLimit = matchLenMax;
        int niceLenLimit = niceLen;
        // avail caps both limits near the end of input. When it is 0, nothing advanced and the
        // empty result is returned.
        int avail = readMatchPosition();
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
        // The tables hold positions, so subtracting gives distances. Distances are reported as
        // delta - 1, so a match one byte back is 0.
        int pos2 = position - hash.getHash2();
        int pos3 = position - hash.getHash3();
        int cur = hash.getHash4();
        // Records the current position before searching, so that later positions can find it.
        hash.update(position);

        int matchLen;
        if (pos2 >= cyclicSize || buffer[readPos - pos2] != buffer[readPos]) {
            matchLen = 0;
        } else {
            matches.lengths[0] = 2;
            matches.distances[0] = pos2 - 1;
            matches.count = 1;
            matchLen = 2;
        }

        // A different 3-byte candidate is appended, and pos2 now tracks it so the extension below
        // measures its length.
        if (pos2 != pos3 && pos3 < cyclicSize && buffer[readPos - pos3] == buffer[readPos]) {
            matches.distances[matches.count++] = pos3 - 1;
            pos2 = pos3;
            matchLen = 3;
        }

        if (matches.count > 0) {
            while (matchLen < lenLimit && buffer[readPos + matchLen - pos2] == buffer[readPos +
                    matchLen]) {
                ++matchLen;
            }

            matches.lengths[matches.count - 1] = matchLen;

            if (matchLen >= niceLenLimit) {
                // Even though enough matches were found, the current position still has to be
                // inserted into the tree.
                skipMatches(niceLenLimit, cur);
                return matches;
            }
        }

        if (matchLen < 3) {
            // Tree matches are kept only when longer than this, so only matches of 4 bytes or more
            // are added from here on.
            matchLen = 3;
        }

        int depth = depthLimit;
        int ptr0 = (lastMatch << 1) + 1;
        int ptr1 = lastMatch << 1;
        int maxLen = 0, maxPos = 0;

        while (true) {
            int delta = position - cur;

            if (depth-- == 0 || delta >= cyclicSize) {
                tree[ptr0] = 0;
                tree[ptr1] = 0;
                break;
            }

            int pairAt = (lastMatch - delta + (delta > lastMatch ? cyclicSize : 0)) << 1;
            int len = Math.min(maxLen, maxPos);
            if (buffer[readPos + len - delta] == buffer[readPos + len]) {
                while (++len < lenLimit) {
                    if (buffer[readPos + len - delta] != buffer[readPos + len]) {
                        break;
                    }
                }
                // 只记录比已有匹配更长的匹配
                if (len > matchLen) {
                    matchLen = len;
                    matches.lengths[matches.count] = len;
                    matches.distances[matches.count++] = delta - 1;

                    if (len >= niceLenLimit) {
                        // Same replacement as in skipMatches: the matched node leaves the tree and
                        // its children move to the current root.
                        tree[ptr1] = tree[pairAt];
                        tree[ptr0] = tree[pairAt + 1];
                        return matches;
                    }
                }
            }

            if ((buffer[readPos + len - delta] & 0xFF) < (buffer[readPos + len] & 0xFF)) {
                tree[ptr1] = cur;
                cur = tree[pairAt + 1];
                ptr1 = pairAt + 1;
                maxPos = len;
            } else {
                tree[ptr0] = cur;
                cur = tree[pairAt];
                ptr0 = pairAt;
                maxLen = len;
            }
        }

        return matches;
    }

    @Override
    public void skip(int len) {
        // Each unit advances one position and inserts it into the hash tables and the tree without
        // collecting matches. A position with nothing available is passed over.
        while (len > 0) {
            len -= 1;

            int niceLenLimit = niceLen;
            int avail = readMatchPosition();
            if (avail < niceLenLimit) {
                if (avail == 0) {
                    continue;
                }
                niceLenLimit = avail;
            }

            hash.calcHash(buffer, readPos);
            // cur为即将更新的
            int cur = hash.getHash4();
            hash.update(position);
            skipMatches(niceLenLimit, cur);
        }
    }
}
