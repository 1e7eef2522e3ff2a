/*
 * Keeps three hash tables indexed by hashes of 2, 3 and 4 leading bytes, each slot holding the
 * last position seen. calcHash sets the three indexes, the getters read the stored positions, and
 * update overwrites them. Callers must read before updating.
 */
package codec.lz;

/**
 * 2、3、4字节的hash表
 */
final class HashTables extends CrcTable {
    /**
     * For example, a size of 4096 gives 65536, the minimum. A size of 8388608 gives 0x3FFFFF + 1 =
     * 4194304. Results above 0x01000000 are halved.
     */
    static int hashSize(int size) {
        int val = size - 1;
        val |= val >>> 1;
        val |= val >>> 2;
        val |= val >>> 4;
        val |= val >>> 8;
        val >>>= 1;
        val |= 0x0000FFFF;
        if (val > 0x01000000)
            val >>>= 1;
        return val + 1;
    }

    private final int[] hash2Table = new int[1 << 10];
    private final int[] hash3Table = new int[1 << 16];
    private final int[] hash4Table;
    private int hash2Index = 0;
    private int hash3Index = 0;
    private int hash4Index = 0;
    private final int hashMask;

    HashTables(int size) {
        this.hash4Table = new int[hashSize(size)];
        this.hashMask = hash4Table.length - 1;
    }

    void calcHash(byte[] buffer, int pos) {
        // Reads buffer[pos] through buffer[pos + 3]. Each index masks the same running value to
        // its own table size.
        int val = table[buffer[pos++] & 0xff] ^ buffer[pos++] & 0xff;
        hash2Index = val & (hash2Table.length - 1);

        val ^= (buffer[pos++] & 0xff) << 8;
        hash3Index = val & (hash3Table.length - 1);

        val ^= table[buffer[pos] & 0xff] << 5;
        hash4Index = val & hashMask;
    }

    int getHash2() {
        return hash2Table[hash2Index];
    }

    int getHash3() {
        return hash3Table[hash3Index];
    }

    int getHash4() {
        return hash4Table[hash4Index];
    }

    /**
     * Shifts every stored position down along with the finder's position counter.
     */
    void slide(int normalizeOffset) {
        MatchFinder.normalize(hash2Table, normalizeOffset);
        MatchFinder.normalize(hash3Table, normalizeOffset);
        MatchFinder.normalize(hash4Table, normalizeOffset);
    }

    void update(int position) {
        hash2Table[hash2Index] = position;
        hash3Table[hash3Index] = position;
        hash4Table[hash4Index] = position;
    }
}
