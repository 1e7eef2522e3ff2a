/*
 * Holds fixed integer data and no behaviour: 320 int constants whose values run from 0 to 73,
 * followed by int arrays whose entries fall in two numeric bands, one between about 16.84 and
 * 16.85 million and one between about 2.1309 and 2.1310 billion. Nothing here reads, combines or
 * changes the data. No line in the class links a given constant to a given array, so any pairing
 * between them is made by the code that reads these fields.
 */
package com.google.android.material;

/**
 * Final, with only static members and a private constructor, so it is neither subclassed nor
 * instantiated; every field is read through the class name.
 */
public final class R$styleable {
    /**
     * Each int field is static final with a literal initialiser, which makes it a compile-time
     * constant. The Java compiler copies such values into every class that reads them, so editing
     * a value here does not reach callers that were already compiled until they are rebuilt.
     */
    public static final int A0 = 21;
    /**
     * The constants are listed in name order, capitals before lowercase as in String ordering, not
     * in value order, so neighbouring lines can hold unrelated values: A0 is 21 while A1 just
     * below is 5.
     */
    public static final int A1 = 5;
    public static final int A2 = 6;
    public static final int A4 = 16;
    public static final int A5 = 6;
    public static final int A6 = 12;
    /**
     * A7 through H7 continue a run that starts at a7 = 38 and rises by one per name, except that
     * x7 = 61 is followed by y7 = 64; the run ends at H7 = 73, the largest value among all the
     * constants.
     */
    public static final int A7 = 66;
    /**
     * The single capital letters count up by one from B = 0 through W = 21, after which X is 23.
     */
    public static final int B = 0;
    public static final int B0 = 22;
    public static final int B1 = 6;
    public static final int B2 = 7;
    public static final int B4 = 17;
    public static final int B6 = 13;
    public static final int B7 = 67;
    public static final int C = 1;
    public static final int C0 = 23;
    public static final int C1 = 7;
    public static final int C2 = 8;
    public static final int C4 = 18;
    public static final int C6 = 14;
    public static final int C7 = 68;
    public static final int D = 2;
    public static final int D0 = 24;
    public static final int D1 = 16;
    public static final int D2 = 9;
    /**
     * Many names share the value 0 (B, D3, E5, G3, J7, K3 and others), and the same holds for 1, 2
     * and so on. Because they are compile-time constants, using two equal ones as case labels in
     * one switch is rejected by the compiler as a duplicate label.
     */
    public static final int D3 = 0;
    public static final int D4 = 19;
    public static final int D6 = 15;
    public static final int D7 = 69;
    public static final int E = 3;
    public static final int E0 = 25;
    public static final int E1 = 17;
    public static final int E2 = 10;
    public static final int E3 = 1;
    public static final int E4 = 20;
    public static final int E5 = 0;
    public static final int E6 = 16;
    public static final int E7 = 70;
    public static final int F = 4;
    public static final int F0 = 26;
    public static final int F1 = 18;
    public static final int F2 = 11;
    public static final int F4 = 21;
    public static final int F5 = 1;
    public static final int F6 = 17;
    public static final int F7 = 71;
    public static final int G = 5;
    public static final int G0 = 27;
    public static final int G1 = 19;
    public static final int G2 = 12;
    public static final int G3 = 0;
    public static final int G4 = 22;
    public static final int G5 = 2;
    public static final int G6 = 18;
    public static final int G7 = 72;
    public static final int H = 6;
    public static final int H0 = 28;
    public static final int H1 = 20;
    public static final int H2 = 13;
    public static final int H3 = 1;
    public static final int H4 = 23;
    public static final int H5 = 3;
    public static final int H6 = 19;
    public static final int H7 = 73;
    public static final int I = 7;
    public static final int I0 = 29;
    public static final int I1 = 23;
    public static final int I2 = 14;
    public static final int I4 = 24;
    public static final int I5 = 4;
    public static final int I6 = 20;
    public static final int J = 8;
    public static final int J0 = 30;
    public static final int J1 = 24;
    public static final int J2 = 15;
    public static final int J4 = 25;
    public static final int J5 = 5;
    public static final int J6 = 21;
    /**
     * J7, K7 and L7 are 0, 1 and 2, so they do not continue the run that ends at H7 = 73. A shared
     * suffix therefore does not imply a shared numbering.
     */
    public static final int J7 = 0;
    public static final int K = 9;
    public static final int K0 = 31;
    public static final int K2 = 16;
    public static final int K3 = 0;
    public static final int K4 = 26;
    public static final int K5 = 6;
    public static final int K6 = 22;
    public static final int K7 = 1;
    public static final int L = 10;
    public static final int L0 = 32;
    public static final int L1 = 0;
    public static final int L2 = 19;
    public static final int L3 = 1;
    public static final int L4 = 27;
    public static final int L5 = 7;
    public static final int L6 = 23;
    public static final int L7 = 2;
    public static final int M = 11;
    public static final int M0 = 33;
    public static final int M2 = 20;
    public static final int M3 = 2;
    public static final int M4 = 28;
    public static final int M5 = 8;
    public static final int M6 = 24;
    public static final int N = 12;
    public static final int N0 = 34;
    public static final int N2 = 21;
    public static final int N4 = 31;
    public static final int N5 = 9;
    public static final int N6 = 25;
    public static final int O = 13;
    public static final int O0 = 35;
    public static final int O3 = 0;
    public static final int O4 = 32;
    public static final int O6 = 26;
    public static final int P = 14;
    public static final int P0 = 36;
    public static final int P2 = 0;
    public static final int P3 = 1;
    public static final int P4 = 33;
    public static final int P6 = 27;
    public static final int Q = 15;
    public static final int Q0 = 37;
    public static final int Q1 = 0;
    public static final int Q2 = 1;
    public static final int Q3 = 2;
    public static final int Q4 = 34;
    public static final int Q6 = 28;
    public static final int R = 16;
    public static final int R0 = 39;
    public static final int R1 = 1;
    public static final int R2 = 2;
    public static final int R4 = 35;
    public static final int R6 = 29;
    public static final int S = 17;
    public static final int S0 = 40;
    public static final int S1 = 2;
    public static final int S2 = 3;
    public static final int S6 = 30;
    public static final int T = 18;
    public static final int T0 = 41;
    public static final int T3 = 0;
    public static final int T6 = 31;
    public static final int U = 19;
    public static final int U2 = 1;
    public static final int U3 = 1;
    public static final int U6 = 32;
    public static final int V = 20;
    public static final int V2 = 2;
    public static final int V3 = 2;
    public static final int V6 = 33;
    public static final int W = 21;
    public static final int W2 = 3;
    public static final int W3 = 3;
    public static final int W6 = 34;
    public static final int X = 23;
    public static final int X0 = 0;
    public static final int X2 = 4;
    public static final int X3 = 4;
    public static final int X6 = 35;
    public static final int Y0 = 1;
    public static final int Y2 = 5;
    public static final int Y4 = 0;
    public static final int Y5 = 0;
    public static final int Y6 = 36;
    public static final int Z2 = 7;
    public static final int Z5 = 1;
    public static final int Z6 = 37;
    public static final int a1 = 0;
    public static final int a3 = 8;
    public static final int a6 = 2;
    public static final int a7 = 38;
    public static final int b1 = 1;
    public static final int b3 = 9;
    public static final int b6 = 3;
    public static final int b7 = 39;
    public static final int c0 = 0;
    public static final int c1 = 2;
    public static final int c3 = 10;
    public static final int c5 = 0;
    public static final int c6 = 4;
    public static final int c7 = 40;
    public static final int d6 = 5;
    public static final int d7 = 41;
    public static final int e3 = 0;
    public static final int e5 = 0;
    public static final int e6 = 6;
    public static final int e7 = 42;
    public static final int f0 = 0;
    public static final int f3 = 1;
    public static final int f6 = 7;
    public static final int f7 = 43;
    public static final int g0 = 1;
    public static final int g3 = 2;
    public static final int g5 = 0;
    public static final int g6 = 8;
    public static final int g7 = 44;
    public static final int h0 = 2;
    public static final int h3 = 3;
    public static final int h6 = 9;
    public static final int h7 = 45;
    public static final int i0 = 3;
    public static final int i3 = 4;
    public static final int i6 = 10;
    public static final int i7 = 46;
    public static final int j0 = 4;
    public static final int j3 = 5;
    public static final int j6 = 12;
    public static final int j7 = 47;
    public static final int k0 = 5;
    public static final int k3 = 6;
    public static final int k5 = 0;
    public static final int k6 = 14;
    public static final int k7 = 48;
    public static final int l0 = 6;
    public static final int l3 = 7;
    public static final int l4 = 1;
    public static final int l5 = 1;
    public static final int l7 = 49;
    public static final int m0 = 7;
    public static final int m2 = 0;
    public static final int m3 = 8;
    public static final int m4 = 2;
    public static final int m5 = 2;
    public static final int m6 = 0;
    public static final int m7 = 50;
    /**
     * n, o and p hold 0, 1 and 2, the same values as B, C and D, so two fields with equal values
     * can sit under names that look unrelated.
     */
    public static final int n = 0;
    public static final int n0 = 8;
    public static final int n2 = 1;
    public static final int n3 = 9;
    public static final int n4 = 3;
    public static final int n5 = 3;
    public static final int n7 = 51;
    public static final int o = 1;
    public static final int o0 = 9;
    public static final int o2 = 2;
    public static final int o4 = 4;
    public static final int o5 = 4;
    public static final int o6 = 0;
    public static final int o7 = 52;
    public static final int p = 2;
    public static final int p0 = 10;
    public static final int p2 = 3;
    public static final int p4 = 5;
    public static final int p5 = 5;
    public static final int p6 = 1;
    public static final int p7 = 53;
    public static final int q0 = 11;
    public static final int q2 = 4;
    public static final int q3 = 0;
    public static final int q4 = 6;
    public static final int q5 = 6;
    public static final int q6 = 2;
    public static final int q7 = 54;
    public static final int r0 = 12;
    public static final int r2 = 5;
    public static final int r3 = 1;
    public static final int r4 = 7;
    public static final int r5 = 7;
    public static final int r6 = 3;
    public static final int r7 = 55;
    public static final int s0 = 13;
    public static final int s1 = 0;
    public static final int s2 = 6;
    public static final int s3 = 2;
    public static final int s4 = 8;
    public static final int s5 = 8;
    public static final int s6 = 4;
    public static final int s7 = 56;
    public static final int t0 = 14;
    public static final int t1 = 1;
    public static final int t3 = 3;
    public static final int t4 = 9;
    public static final int t5 = 9;
    public static final int t6 = 5;
    public static final int t7 = 57;
    public static final int u0 = 15;
    public static final int u2 = 0;
    public static final int u3 = 4;
    public static final int u4 = 10;
    public static final int u6 = 6;
    public static final int u7 = 58;
    public static final int v0 = 16;
    public static final int v1 = 0;
    public static final int v2 = 1;
    public static final int v3 = 6;
    public static final int v4 = 11;
    public static final int v6 = 7;
    public static final int v7 = 59;
    public static final int w0 = 17;
    public static final int w1 = 1;
    public static final int w2 = 2;
    public static final int w3 = 7;
    public static final int w4 = 12;
    public static final int w5 = 2;
    public static final int w6 = 8;
    public static final int w7 = 60;
    public static final int x0 = 18;
    public static final int x1 = 2;
    public static final int x2 = 3;
    public static final int x3 = 8;
    public static final int x4 = 13;
    public static final int x5 = 3;
    public static final int x6 = 9;
    public static final int x7 = 61;
    public static final int y0 = 19;
    public static final int y1 = 3;
    public static final int y2 = 4;
    public static final int y3 = 9;
    public static final int y4 = 14;
    public static final int y5 = 4;
    public static final int y6 = 10;
    public static final int y7 = 64;
    public static final int z0 = 20;
    public static final int z1 = 4;
    public static final int z2 = 5;
    public static final int z3 = 10;
    public static final int z4 = 15;
    public static final int z5 = 5;
    public static final int z6 = 11;
    public static final int z7 = 65;
    /**
     * From here on the fields are arrays. Unlike the int constants, they are not compile-time
     * constants, so readers fetch them at run time; final fixes which array object a name refers
     * to. a has 29 entries in ascending order, so valid positions are 0 to 28. Because the entries
     * ascend, Arrays.binarySearch(a, 2130969297) returns 13.
     */
    public static final int a[] = {
            2130968712, 2130968721, 2130968722, 2130968978, 2130968979, 2130968980, 2130968981, 2130968982,
            2130968983, 2130969052, 2130969081, 2130969082, 2130969152, 2130969297, 2130969305, 2130969313,
            2130969314, 2130969320, 2130969340, 2130969364, 2130969497, 2130969644, 2130969722, 2130969741,
            2130969742, 2130969939, 2130969943, 2130970085, 2130970099
    };
    /**
     * b has a single value, so only index 0 exists. The same value is also the first entry of m1,
     * g2 and k4.
     */
    public static final int b[] = {
            16842931
    };
    /**
     * c's only value is also the first entry of a0 and appears inside h1, i1 and k1.
     */
    public static final int c[] = {
            16843071
    };
    /**
     * d has length zero: a loop over it runs no iterations, and d[0] throws
     * ArrayIndexOutOfBoundsException. q, further down, is a separate empty array, so d == q is
     * false even though both are empty.
     */
    public static final int d[] = {};
    /**
     * e has six ascending entries, and all but 2130968882 also occur in a. Arrays.binarySearch(e,
     * 2130969297) gives 3 while the same value sits at 13 in a, so a position in one array says
     * nothing about the other.
     */
    public static final int e[] = {
            2130968712, 2130968721, 2130968882, 2130969297, 2130969943, 2130970099
    };
    public static final int f[] = {
            2130969183, 2130969346
    };
    /**
     * g opens with its one small-band value and follows with seven large ones, which keeps the
     * array ascending; its eight positions run from 0 to 7.
     */
    public static final int g[] = {
            16842994, 2130968793, 2130968796, 2130969485, 2130969486, 2130969640, 2130969849, 2130969880
    };
    /**
     * h lists six ascending values. Q5 further down holds exactly the same six, but it is a
     * distinct object: h == Q5 is false, Arrays.equals(h, Q5) is true, and a write into one array
     * leaves the other unchanged.
     */
    public static final int h[] = {
            16843036, 16843156, 16843157, 16843158, 16843532, 16843533
    };
    /**
     * i's second value, 16843161, is also the first entry of j and the only entry of R5.
     */
    public static final int i[] = {
            16842960, 16843161
    };
    public static final int j[] = {
            16843161, 16843849, 16843850, 16843851
    };
    /**
     * k has nine ascending entries, three from the small band followed by six from the large band,
     * so indices 0 to 8 are valid.
     */
    public static final int k[] = {
            16842964, 16843919, 16844096, 2130969152, 2130969184, 2130969474, 2130969475, 2130969476,
            2130969929
    };
    public static final int l[] = {
            2130969920, 2130969921, 2130969925, 2130969926
    };
    public static final int m[] = {
            2130969470, 2130969471, 2130969472
    };
    /**
     * q has no elements, so q.length is 0 and any index into it fails.
     */
    public static final int q[] = {};
    public static final int r[] = {
            16843033, 2130969909, 2130970082, 2130970083
    };
    public static final int s[] = {
            16843074, 2130970075, 2130970076, 2130970077
    };
    /**
     * t's seven ascending values all come from the small band.
     */
    public static final int t[] = {
            16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
    };
    /**
     * u has 22 entries. It shares 2130969274, 2130969283, 2130969993 and 2130970048 with X5, but
     * in u they sit at positions 16, 17, 20 and 21 because two other values come between them,
     * while in X5 they occupy 12 to 15.
     */
    public static final int u[] = {
            16842804, 2130968704, 2130968705, 2130968706, 2130968707, 2130968708, 2130969094, 2130969095,
            2130969096, 2130969097, 2130969099, 2130969100, 2130969101, 2130969102, 2130969156, 2130969238,
            2130969274, 2130969283, 2130969399, 2130969478, 2130969993, 2130970048
    };
    /**
     * v ascends throughout. Two small-band values come first, then a long stretch of large values
     * that is consecutive in places, such as 2130968578 to 2130968590, and skips elsewhere; for
     * example, 2130968590 is followed by 2130968592.
     */
    public static final int v[] = {
            16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583,
            2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592,
            2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600,
            2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608,
            2130968609, 2130968610, 2130968616, 2130968665, 2130968666, 2130968667, 2130968668, 2130968702,
            2130968765, 2130968785, 2130968786, 2130968787, 2130968788, 2130968789, 2130968798, 2130968799,
            2130968828, 2130968839, 2130968906, 2130968907, 2130968908, 2130968910, 2130968911, 2130968912,
            2130968913, 2130968938, 2130968940, 2130968962, 2130968993, 2130969071, 2130969076, 2130969077,
            2130969084, 2130969089, 2130969107, 2130969108, 2130969129, 2130969130, 2130969132, 2130969313,
            2130969334, 2130969481, 2130969482, 2130969483, 2130969484, 2130969487, 2130969488, 2130969489,
            2130969490, 2130969491, 2130969492, 2130969493, 2130969494, 2130969495, 2130969675, 2130969676,
            2130969677, 2130969721, 2130969723, 2130969778, 2130969780, 2130969781, 2130969782, 2130969814,
            2130969819, 2130969821, 2130969822, 2130969897, 2130969898, 2130969956, 2130970016, 2130970018,
            2130970019, 2130970020, 2130970022, 2130970023, 2130970024, 2130970025, 2130970036, 2130970037,
            2130970102, 2130970103, 2130970105, 2130970106, 2130970161, 2130970195, 2130970196, 2130970197,
            2130970198, 2130970199, 2130970200, 2130970201, 2130970202, 2130970203, 2130970204
    };
    /**
     * w's 27 ascending entries all come from the large band, so valid positions are 0 to 26.
     */
    public static final int w[] = {
            2130968700, 2130968713, 2130968725, 2130968726, 2130968727, 2130968728, 2130968729, 2130968731,
            2130968732, 2130968733, 2130968734, 2130968735, 2130968736, 2130968737, 2130968738, 2130968739,
            2130968740, 2130968741, 2130969315, 2130969316, 2130969398, 2130969555, 2130969559, 2130969651,
            2130969654, 2130970159, 2130970160
    };
    /**
     * x has nine entries: index 0 holds the single small-band value and indices 1 to 8 hold large
     * ones.
     */
    public static final int x[] = {
            16843065, 2130969302, 2130969341, 2130969575, 2130969841, 2130969843, 2130970115, 2130970118,
            2130970123
    };
    /**
     * y has 17 entries. 2130969152, at index 2 here, is the same value found at index 12 of a and
     * as the only entry of p1.
     */
    public static final int y[] = {
            2130968624, 2130968723, 2130969152, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206,
            2130969207, 2130969208, 2130969306, 2130969570, 2130969643, 2130969667, 2130969669, 2130969670,
            2130969792
    };
    /**
     * z ends with 2130969827 and 2130969835, the exact pair that makes up F3. The same two values
     * appear in this order in A, e0, u1, t2, o3, j4, k4, u5, v5, D5 and n6.
     */
    public static final int z[] = {
            16843072, 2130968968, 2130969358, 2130969827, 2130969835
    };
    /**
     * A has 24 ascending entries. Every entry of Y1 except 2130969672 also occurs in A, and A's
     * first three small-band values also open v5.
     */
    public static final int A[] = {
            16843039, 16843040, 16843840, 2130968723, 2130968751, 2130968752, 2130968753, 2130968754,
            2130968755, 2130968757, 2130968758, 2130968759, 2130968760, 2130969291, 2130969502, 2130969503,
            2130969504, 2130969667, 2130969669, 2130969670, 2130969674, 2130969827, 2130969835, 2130969840
    };
    public static final int Y[] = {
            2130968672
    };
    public static final int Z[] = {
            2130969776, 2130969838
    };
    /**
     * a0 has 13 entries. Its last five (2130968984, 2130968985, 2130968987, 2130968988,
     * 2130968990) also occur in u5, which has 2130968986 and 2130968989 between them, so u5 is a
     * run of seven consecutive values.
     */
    public static final int a0[] = {
            16843071, 16843072, 2130968802, 2130968803, 2130968804, 2130968806, 2130968807, 2130968808,
            2130968984, 2130968985, 2130968987, 2130968988, 2130968990
    };
    /**
     * b0 is one run of eleven consecutive values, so the entry at index k equals 2130968810 + k;
     * index 10 gives 2130968820.
     */
    public static final int b0[] = {
            2130968810, 2130968811, 2130968812, 2130968813, 2130968814, 2130968815, 2130968816, 2130968817,
            2130968818, 2130968819, 2130968820
    };
    public static final int d0[] = {
            16843016, 2130968825, 2130968826, 2130968827
    };
    /**
     * e0 has 42 entries: seven from the small band at indices 0 to 6, then 35 large ones at
     * indices 7 to 41, starting with 2130968831.
     */
    public static final int e0[] = {
            16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968831, 2130968832,
            2130968836, 2130968837, 2130968840, 2130968841, 2130968842, 2130968844, 2130968845, 2130968846,
            2130968847, 2130968848, 2130968849, 2130968850, 2130968855, 2130968856, 2130968857, 2130968859,
            2130968875, 2130968876, 2130968877, 2130968878, 2130968879, 2130968880, 2130968881, 2130969170,
            2130969303, 2130969321, 2130969326, 2130969796, 2130969827, 2130969835, 2130969845, 2130970038,
            2130970053
    };
    /**
     * U0 has seven entries. 2130969824 and 2130969883 also appear in the four-entry O2, at
     * different positions.
     */
    public static final int U0[] = {
            2130968830, 2130968851, 2130968852, 2130968853, 2130969824, 2130969881, 2130969883
    };
    public static final int V0[] = {
            2130969342, 2130969344, 2130969345
    };
    public static final int W0[] = {
            2130968871, 2130968874
    };
    /**
     * Z0's middle entry, 2130969533, is also the sole entry of X4.
     */
    public static final int Z0[] = {
            2130968872, 2130969533, 2130969825
    };
    /**
     * d1's 24 ascending entries all lie in the large band.
     */
    public static final int d1[] = {
            2130968897, 2130968898, 2130968899, 2130968991, 2130969186, 2130969187, 2130969188, 2130969189,
            2130969190, 2130969191, 2130969192, 2130969193, 2130969201, 2130969285, 2130969558, 2130969803,
            2130969805, 2130969930, 2130970085, 2130970087, 2130970088, 2130970095, 2130970098, 2130970101
    };
    public static final int e1[] = {
            2130969408, 2130969409
    };
    /**
     * f1's first value, 16843173, also opens W1 and appears in h4.
     */
    public static final int f1[] = {
            16843173, 16843551, 16844359, 2130968673, 2130969394
    };
    /**
     * g1's first two values match the first two of p3, but its last value, 2130968801, does not
     * appear in p3.
     */
    public static final int g1[] = {
            16843015, 2130968790, 2130968800, 2130968801
    };
    /**
     * h1, i1 and k1 share long stretches, for example 2130969254 through 2130969266 and then
     * 2130969268 through 2130969272, with 2130969267 skipped in all three. They differ elsewhere,
     * so one index can select different values in each.
     */
    public static final int h1[] = {
            16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
            16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968677, 2130968680,
            2130968746, 2130968747, 2130968748, 2130968823, 2130968973, 2130968974, 2130969093, 2130969254,
            2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262,
            2130969263, 2130969264, 2130969265, 2130969266, 2130969268, 2130969269, 2130969270, 2130969271,
            2130969272, 2130969293, 2130969410, 2130969411, 2130969412, 2130969413, 2130969414, 2130969415,
            2130969416, 2130969417, 2130969418, 2130969419, 2130969420, 2130969421, 2130969422, 2130969423,
            2130969424, 2130969425, 2130969426, 2130969427, 2130969428, 2130969429, 2130969430, 2130969431,
            2130969432, 2130969433, 2130969434, 2130969435, 2130969436, 2130969437, 2130969438, 2130969439,
            2130969440, 2130969441, 2130969442, 2130969443, 2130969444, 2130969445, 2130969446, 2130969447,
            2130969448, 2130969449, 2130969450, 2130969451, 2130969452, 2130969453, 2130969454, 2130969455,
            2130969457, 2130969458, 2130969459, 2130969460, 2130969461, 2130969462, 2130969463, 2130969464,
            2130969465, 2130969468, 2130969473, 2130969634, 2130969635, 2130969683, 2130969709, 2130969718,
            2130969771, 2130969772, 2130969773, 2130970126, 2130970128, 2130970130, 2130970184
    };
    /**
     * i1 opens with 25 small-band values, so index 25 is its first large value, 2130968746. It
     * shares the run from 2130969410 upward with h1, k1 and e2.
     */
    public static final int i1[] = {
            16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
            16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
            16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968746, 2130968747, 2130968748,
            2130968823, 2130968863, 2130968864, 2130968865, 2130968866, 2130968867, 2130968970, 2130968973,
            2130968974, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260,
            2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969268, 2130969269,
            2130969270, 2130969271, 2130969272, 2130969293, 2130969402, 2130969410, 2130969411, 2130969412,
            2130969413, 2130969414, 2130969415, 2130969416, 2130969417, 2130969418, 2130969419, 2130969420,
            2130969421, 2130969422, 2130969423, 2130969424, 2130969425, 2130969426, 2130969427, 2130969428,
            2130969429, 2130969430, 2130969431, 2130969432, 2130969433, 2130969434, 2130969435, 2130969436,
            2130969437, 2130969438, 2130969439, 2130969440, 2130969441, 2130969442, 2130969443, 2130969444,
            2130969445, 2130969446, 2130969447, 2130969448, 2130969449, 2130969450, 2130969451, 2130969452,
            2130969453, 2130969454, 2130969455, 2130969457, 2130969458, 2130969459, 2130969460, 2130969461,
            2130969462, 2130969463, 2130969464, 2130969465, 2130969468, 2130969469, 2130969473
    };
    public static final int j1[] = {
            2130968976, 2130969714
    };
    /**
     * Within the run that starts at 2130969410, k1 leaves out 2130969428 and 2130969451, both of
     * which h1 includes. k1 also carries small-band values, 16843189 and 16843190, that h1 lacks.
     */
    public static final int k1[] = {
            16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
            16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
            2130968677, 2130968680, 2130968746, 2130968747, 2130968748, 2130968823, 2130968969, 2130968973,
            2130968974, 2130969070, 2130969093, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258,
            2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266,
            2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969293, 2130969410, 2130969411,
            2130969412, 2130969413, 2130969414, 2130969415, 2130969416, 2130969417, 2130969418, 2130969419,
            2130969420, 2130969421, 2130969422, 2130969423, 2130969424, 2130969425, 2130969426, 2130969427,
            2130969429, 2130969430, 2130969431, 2130969432, 2130969433, 2130969434, 2130969435, 2130969436,
            2130969437, 2130969438, 2130969439, 2130969440, 2130969441, 2130969442, 2130969443, 2130969444,
            2130969445, 2130969446, 2130969447, 2130969448, 2130969449, 2130969450, 2130969452, 2130969453,
            2130969454, 2130969455, 2130969457, 2130969458, 2130969459, 2130969460, 2130969461, 2130969462,
            2130969463, 2130969464, 2130969465, 2130969468, 2130969473, 2130969634, 2130969635, 2130969683,
            2130969709, 2130969718, 2130969773, 2130970128, 2130970130
    };
    public static final int l1[] = {
            2130969393, 2130969928
    };
    public static final int m1[] = {
            16842931, 2130969405, 2130969406, 2130969407, 2130969456, 2130969466, 2130969467
    };
    /**
     * n1 has eleven entries: 2130968699, then the consecutive 2130969046 to 2130969051, then
     * 2130969053 to 2130969055 (2130969052 is skipped), and finally 2130969572.
     */
    public static final int n1[] = {
            2130968699, 2130969046, 2130969047, 2130969048, 2130969049, 2130969050, 2130969051, 2130969053,
            2130969054, 2130969055, 2130969572
    };
    public static final int o1[] = {
            2130968697, 2130968698, 2130968743, 2130968905, 2130969098, 2130969290, 2130969896, 2130970059
    };
    /**
     * p1's single value also appears in a, k, y, q1, u1, t2, i4, k4, h5 and D5.
     */
    public static final int p1[] = {
            2130969152
    };
    public static final int q1[] = {
            2130968896, 2130969152, 2130969194, 2130969195, 2130969303, 2130969845, 2130969859
    };
    /**
     * r1's first value is the only entry of K1.
     */
    public static final int r1[] = {
            2130968749, 2130968750
    };
    /**
     * u1 has 25 entries: one small-band value at index 0 followed by 24 large ones.
     */
    public static final int u1[] = {
            16842766, 2130968723, 2130968724, 2130968764, 2130969152, 2130969170, 2130969209, 2130969210,
            2130969216, 2130969217, 2130969218, 2130969220, 2130969221, 2130969225, 2130969226, 2130969227,
            2130969303, 2130969317, 2130969557, 2130969739, 2130969796, 2130969827, 2130969835, 2130969845,
            2130970152
    };
    public static final int K1[] = {
            2130968749
    };
    public static final int M1[] = {
            2130969375, 2130969479
    };
    /**
     * N1 holds seven consecutive values, so index k gives 2130969275 + k, ending at 2130969281 at
     * index 6.
     */
    public static final int N1[] = {
            2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281
    };
    /**
     * O1 splits evenly into five small-band values at indices 0 to 4 and five large ones at
     * indices 5 to 9.
     */
    public static final int O1[] = {
            16844082, 16844083, 16844095, 16844143, 16844144, 2130969273, 2130969282, 2130969283, 2130969284,
            2130970135
    };
    public static final int P1[] = {
            16843017, 16843264, 2130969287
    };
    /**
     * U1 is T1 without its middle value 16842960, so 16842961 sits at index 2 in T1 and at index 1
     * in U1.
     */
    public static final int T1[] = {
            16842755, 16842960, 16842961
    };
    public static final int U1[] = {
            16842755, 16842961
    };
    /**
     * V1's twelve entries all come from the small band.
     */
    public static final int V1[] = {
            16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
            16844049, 16844050, 16844051
    };
    public static final int W1[] = {
            16843173, 16844052
    };
    public static final int X1[] = {
            2130968675, 2130968761, 2130968783, 2130968992, 2130969041, 2130969335, 2130969336, 2130969337,
            2130969338, 2130969665, 2130969798, 2130969799, 2130969800, 2130970187
    };
    public static final int Y1[] = {
            2130969502, 2130969503, 2130969504, 2130969667, 2130969669, 2130969670, 2130969672, 2130969674
    };
    /**
     * Z1 has 19 ascending entries, and every entry of O7 occurs within it.
     */
    public static final int Z1[] = {
            16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130969045, 2130969289, 2130969634, 2130969636, 2130970126, 2130970128,
            2130970130
    };
    /**
     * a2 and c2 both have 21 entries and agree at indices 0 to 15. From index 16 on, a2 runs from
     * 2130970189 to 2130970193 and c2 from 2130970188 to 2130970192, so c2's value is one less
     * than a2's at each of those positions.
     */
    public static final int a2[] = {
            16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130969045, 2130969289, 2130969634, 2130969636, 2130970128, 2130970130, 2130970189,
            2130970190, 2130970191, 2130970192, 2130970193
    };
    public static final int b2[] = {
            2130969045, 2130969093, 2130969289, 2130969391, 2130969636, 2130969683, 2130969685, 2130969686,
            2130969687, 2130969688, 2130969885, 2130970128
    };
    public static final int c2[] = {
            16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130969045, 2130969289, 2130969634, 2130969636, 2130970128, 2130970130, 2130970188,
            2130970189, 2130970190, 2130970191, 2130970192
    };
    public static final int d2[] = {
            2130969289, 2130969636, 2130969637, 2130969638, 2130969655, 2130969657, 2130969658, 2130970132,
            2130970133, 2130970134, 2130970163, 2130970164, 2130970165
    };
    public static final int e2[] = {
            16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
            2130968746, 2130968747, 2130968748, 2130968823, 2130968973, 2130968974, 2130969293, 2130969410,
            2130969411, 2130969412, 2130969413, 2130969414, 2130969415, 2130969416, 2130969417, 2130969418,
            2130969419, 2130969420, 2130969421, 2130969422, 2130969423, 2130969424, 2130969425, 2130969426,
            2130969427, 2130969428, 2130969429, 2130969430, 2130969431, 2130969432, 2130969433, 2130969434,
            2130969435, 2130969436, 2130969437, 2130969438, 2130969439, 2130969440, 2130969441, 2130969442,
            2130969443, 2130969445, 2130969446, 2130969447, 2130969448, 2130969449, 2130969450, 2130969451,
            2130969452, 2130969453, 2130969454, 2130969455, 2130969457, 2130969458, 2130969459, 2130969460,
            2130969461, 2130969462, 2130969463, 2130969464, 2130969465, 2130969468, 2130969473, 2130969556,
            2130969561, 2130969574, 2130969578
    };
    public static final int f2[] = {
            16842927, 16842948, 16843046, 16843047, 16843048, 2130969082, 2130969087, 2130969568, 2130969844
    };
    /**
     * g2's four ascending values all lie in the small band, and its first value matches b.
     */
    public static final int g2[] = {
            16842931, 16842996, 16842997, 16843137
    };
    public static final int h2[] = {
            2130969339, 2130969343
    };
    public static final int i2[] = {
            16843436, 16843437
    };
    public static final int j2[] = {
            2130968716, 2130968717, 2130968718, 2130968719, 2130968723
    };
    /**
     * k2 is six consecutive values, 2130969505 to 2130969510, so index k gives 2130969505 + k.
     */
    public static final int k2[] = {
            2130969505, 2130969506, 2130969507, 2130969508, 2130969509, 2130969510
    };
    public static final int l2[] = {
            16843296, 16843916, 2130969106, 2130969876, 2130969877, 2130969878, 2130969879
    };
    /**
     * t2 has 22 entries: six small-band values at indices 0 to 5, then 16 large ones. Its second
     * to fifth values, 16843191 to 16843194, also open d3.
     */
    public static final int t2[] = {
            16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968723, 2130968724, 2130969003,
            2130969152, 2130969320, 2130969322, 2130969323, 2130969324, 2130969327, 2130969328, 2130969796,
            2130969827, 2130969835, 2130969931, 2130969932, 2130970100
    };
    public static final int O2[] = {
            16842766, 2130968829, 2130969824, 2130969883
    };
    public static final int T2[] = {
            16843277, 2130968723, 2130969056, 2130969057, 2130969058, 2130969059, 2130969650, 2130969779,
            2130970205, 2130970206, 2130970207
    };
    public static final int d3[] = {
            16843191, 16843192, 16843193, 16843194, 2130969356, 2130969368, 2130969369, 2130969376,
            2130969377, 2130969382
    };
    public static final int o3[] = {
            16843237, 2130968805, 2130968831, 2130968833, 2130968834, 2130968835, 2130968836, 2130969796,
            2130969827, 2130969835, 2130969922, 2130969931, 2130969932
    };
    /**
     * p3 has eleven entries and contains both values of C3; its last value, 2130970154, is also
     * the sole entry of U5.
     */
    public static final int p3[] = {
            16843015, 2130968790, 2130968792, 2130968794, 2130968795, 2130968800, 2130968821, 2130968838,
            2130969173, 2130969180, 2130970154
    };
    public static final int A3[] = {
            2130969923, 2130969924
    };
    public static final int B3[] = {
            2130969083, 2130969085, 2130969086, 2130969088, 2130969400
    };
    public static final int C3[] = {
            2130968800, 2130970154
    };
    /**
     * F3 holds only the pair noted at z, so its indices are 0 and 1.
     */
    public static final int F3[] = {
            2130969827, 2130969835
    };
    /**
     * I3 has seven entries: four consecutive from 2130970062 to 2130970065, then three consecutive
     * from 2130970119 to 2130970121.
     */
    public static final int I3[] = {
            2130970062, 2130970063, 2130970064, 2130970065, 2130970119, 2130970120, 2130970121
    };
    /**
     * J3 and N3 differ only in their first value; both continue with 16844159 and 2130969478 at
     * indices 1 and 2.
     */
    public static final int J3[] = {
            16843958, 16844159, 2130969478
    };
    public static final int N3[] = {
            16842804, 16844159, 2130969478
    };
    public static final int R3[] = {
            2130968723, 2130968873, 2130969392
    };
    public static final int S3[] = {
            2130969498, 2130969500, 2130969643, 2130969940, 2130970086
    };
    public static final int Y3[] = {
            16842766, 16842960, 16843156, 16843230, 16843231, 16843232
    };
    /**
     * Z3 has 23 entries: 13 small-band values at indices 0 to 12, then ten large ones starting
     * with 2130968591 at index 13.
     */
    public static final int Z3[] = {
            16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
            16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968674, 2130968977,
            2130969327, 2130969328, 2130969653, 2130969842, 2130970108
    };
    public static final int a4[] = {
            16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969738, 2130969933
    };
    /**
     * b4 is six consecutive values from 2130969588 to 2130969593.
     */
    public static final int b4[] = {
            2130969588, 2130969589, 2130969590, 2130969591, 2130969592, 2130969593
    };
    public static final int c4[] = {
            2130968677, 2130968680, 2130969093, 2130969633, 2130969635, 2130969683, 2130969771, 2130969772,
            2130969773, 2130970128
    };
    public static final int d4[] = {
            2130969656, 2130969659
    };
    public static final int e4[] = {
            2130968695, 2130969042, 2130969402, 2130969594, 2130969634, 2130969846
    };
    public static final int f4[] = {
            2130969060, 2130969403
    };
    /**
     * g4 is three consecutive values, 2130969990 to 2130969992.
     */
    public static final int g4[] = {
            2130969990, 2130969991, 2130969992
    };
    public static final int h4[] = {
            16843093, 16843097, 16843173, 2130969501, 2130969827
    };
    public static final int i4[] = {
            2130968614, 2130968723, 2130969152, 2130969354, 2130969355, 2130969360, 2130969361, 2130969365,
            2130969366, 2130969367, 2130969379, 2130969380, 2130969381, 2130969382, 2130969397, 2130969569
    };
    public static final int j4[] = {
            2130969296, 2130969363, 2130969571, 2130969667, 2130969672, 2130969674, 2130969827, 2130969835
    };
    /**
     * k4 has 36 entries: four small-band values at indices 0 to 3, then 32 large ones starting
     * with 2130968767 at index 4. Its values 2130969085 and 2130969086 also appear in B3.
     */
    public static final int k4[] = {
            16842931, 16842964, 16842973, 16843039, 2130968767, 2130969085, 2130969086, 2130969104,
            2130969152, 2130969296, 2130969355, 2130969357, 2130969359, 2130969360, 2130969361, 2130969362,
            2130969367, 2130969368, 2130969369, 2130969370, 2130969371, 2130969372, 2130969373, 2130969374,
            2130969378, 2130969380, 2130969382, 2130969383, 2130969569, 2130969827, 2130969835, 2130969934,
            2130969935, 2130969936, 2130969937, 2130970109
    };
    public static final int S4[] = {
            2130968870, 2130969989
    };
    public static final int T4[] = {
            2130968701, 2130969090, 2130969091, 2130969092, 2130969477, 2130969552, 2130969560, 2130969639,
            2130969648, 2130969661, 2130969797, 2130969904, 2130969905, 2130969906, 2130969907, 2130969908,
            2130970110, 2130970111, 2130970112
    };
    public static final int U4[] = {
            16843126, 16843465, 2130969664
    };
    public static final int V4[] = {
            2130969919
    };
    public static final int W4[] = {
            16842972, 16843551, 2130969444, 2130969634, 2130970184
    };
    public static final int X4[] = {
            2130969533
    };
    public static final int Z4[] = {
            2130969576, 2130970158
    };
    public static final int a5[] = {
            2130969666, 2130969673
    };
    /**
     * b5 has twelve entries: three small-band values, then nine large ones.
     */
    public static final int b5[] = {
            16842948, 16842987, 16842993, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235,
            2130969404, 2130969795, 2130969895, 2130969910
    };
    public static final int d5[] = {
            2130969348
    };
    public static final int f5[] = {
            2130968756
    };
    public static final int h5[] = {
            16842804, 16843087, 16843088, 2130968723, 2130969061, 2130969063, 2130969152, 2130969286,
            2130969304, 2130969643, 2130969931, 2130969932, 2130970084
    };
    /**
     * i5 has 29 entries: seven small-band values at indices 0 to 6, then 22 large ones.
     */
    public static final int i5[] = {
            16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968678, 2130968679,
            2130968703, 2130968711, 2130968723, 2130968875, 2130968967, 2130969062, 2130969292, 2130969296,
            2130969304, 2130969329, 2130969401, 2130969774, 2130969775, 2130969811, 2130969812, 2130969813,
            2130969938, 2130969947, 2130970153, 2130970185
    };
    /**
     * j5 covers 2130968998 to 2130969002 and then 2130969004 to 2130969008. It leaves out
     * 2130969003, which appears in t2, so index 5 holds 2130969004.
     */
    public static final int j5[] = {
            2130968998, 2130968999, 2130969000, 2130969001, 2130969002, 2130969004, 2130969005, 2130969006,
            2130969007, 2130969008
    };
    public static final int u5[] = {
            2130968984, 2130968985, 2130968986, 2130968987, 2130968988, 2130968989, 2130968990, 2130969827,
            2130969835, 2130969931, 2130969932
    };
    public static final int v5[] = {
            16843039, 16843040, 16843840, 2130968723, 2130968751, 2130968996, 2130969827, 2130969835
    };
    /**
     * B5 has 25 entries: five small-band values, then 20 large ones.
     */
    public static final int B5[] = {
            16842766, 16842788, 16843078, 16843486, 16843487, 2130969294, 2130969295, 2130969395, 2130969396,
            2130969577, 2130970060, 2130970061, 2130970066, 2130970067, 2130970068, 2130970072, 2130970073,
            2130970074, 2130970078, 2130970079, 2130970080, 2130970115, 2130970116, 2130970117, 2130970122
    };
    /**
     * C5 is three consecutive values, 2130969892 to 2130969894.
     */
    public static final int C5[] = {
            2130969892, 2130969893, 2130969894
    };
    public static final int D5[] = {
            16843039, 2130968612, 2130968692, 2130968720, 2130968723, 2130968724, 2130969152, 2130969553,
            2130969827, 2130969835
    };
    public static final int O5[] = {
            16842930, 16843126, 16843131, 16843362, 2130969722
    };
    public static final int P5[] = {
            16842960, 2130968975
    };
    public static final int Q5[] = {
            16843036, 16843156, 16843157, 16843158, 16843532, 16843533
    };
    public static final int R5[] = {
            16843161
    };
    public static final int S5[] = {
            2130969064
    };
    /**
     * T5 has 14 entries: three small-band values, then eleven large ones.
     */
    public static final int T5[] = {
            16843044, 16843045, 16843074, 2130969848, 2130969903, 2130969952, 2130969953, 2130969957,
            2130970069, 2130970070, 2130970071, 2130970114, 2130970124, 2130970125
    };
    public static final int U5[] = {
            2130970154
    };
    public static final int V5[] = {
            16842754, 16842994, 16843087
    };
    /**
     * W5 has 27 entries: indices 0 to 21 run consecutively from 2130969960 to 2130969981, then
     * come 2130969983, 2130969984 and 2130969986 to 2130969988, so index 22 holds 2130969983
     * rather than 2130969982.
     */
    public static final int W5[] = {
            2130969960, 2130969961, 2130969962, 2130969963, 2130969964, 2130969965, 2130969966, 2130969967,
            2130969968, 2130969969, 2130969970, 2130969971, 2130969972, 2130969973, 2130969974, 2130969975,
            2130969976, 2130969977, 2130969978, 2130969979, 2130969980, 2130969981, 2130969983, 2130969984,
            2130969986, 2130969987, 2130969988
    };
    public static final int X5[] = {
            16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130969274, 2130969283, 2130969993, 2130970048
    };
    public static final int l6[] = {
            2130970043
    };
    /**
     * n6 opens with seven small-band values. They are followed by eleven consecutive values,
     * 2130968772 to 2130968782, at indices 7 to 17.
     */
    public static final int n6[] = {
            16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968772, 2130968773,
            2130968774, 2130968775, 2130968776, 2130968777, 2130968778, 2130968779, 2130968780, 2130968781,
            2130968782, 2130969009, 2130969010, 2130969011, 2130969012, 2130969013, 2130969014, 2130969043,
            2130969044, 2130969160, 2130969161, 2130969162, 2130969163, 2130969164, 2130969165, 2130969166,
            2130969167, 2130969174, 2130969175, 2130969176, 2130969177, 2130969178, 2130969179, 2130969181,
            2130969182, 2130969185, 2130969298, 2130969299, 2130969300, 2130969301, 2130969309, 2130969310,
            2130969311, 2130969312, 2130969678, 2130969679, 2130969680, 2130969681, 2130969682, 2130969711,
            2130969712, 2130969713, 2130969735, 2130969736, 2130969737, 2130969827, 2130969835, 2130969912,
            2130969913, 2130969914, 2130969915, 2130969916, 2130969917, 2130969918, 2130969944, 2130969945,
            2130969946
    };
    public static final int I7[] = {
            16842804, 2130969168, 2130969169
    };
    /**
     * M7 has 30 entries and contains the six consecutive values 2130968978 to 2130968983. They sit
     * at indices 5 to 10 here but at indices 3 to 8 in a.
     */
    public static final int M7[] = {
            16842927, 16843072, 2130968791, 2130968894, 2130968895, 2130968978, 2130968979, 2130968980,
            2130968981, 2130968982, 2130968983, 2130969497, 2130969499, 2130969554, 2130969569, 2130969641,
            2130969642, 2130969722, 2130969939, 2130969941, 2130969942, 2130970085, 2130970089, 2130970090,
            2130970091, 2130970092, 2130970093, 2130970094, 2130970096, 2130970097
    };
    /**
     * N7 has eight entries: seven small-band values and a single large one, 2130968723, at index
     * 7.
     */
    public static final int N7[] = {
            16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968723
    };
    public static final int O7[] = {
            16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
            16843770, 16843840, 2130970126
    };
    public static final int P7[] = {
            16842960, 2130968709, 2130968971, 2130968972, 2130969127, 2130969403, 2130969631, 2130969683,
            2130969911, 2130970127, 2130970129
    };
    /**
     * Q7's first value, 2130968975, is also the only large value in P5; the remaining four are
     * consecutive, from 2130969788 to 2130969791.
     */
    public static final int Q7[] = {
            2130968975, 2130969788, 2130969789, 2130969790, 2130969791
    };
    public static final int R7[] = {
            16842752, 16842970, 2130969668, 2130969671, 2130970058
    };
    public static final int S7[] = {
            16842964, 2130968723, 2130968724
    };
    /**
     * T7's single value also opens h1, i1, k1, e2 and b5.
     */
    public static final int T7[] = {
            16842948
    };
    public static final int U7[] = {
            16842960, 16842994, 16842995
    };

    /**
     * Private and empty, so no instance can be created from outside the class.
     */
    private R$styleable() {}
}
