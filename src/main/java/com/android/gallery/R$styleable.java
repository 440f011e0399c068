/*
 * Holds forty-five public static int arrays of constants, all filled in by the static initializer,
 * which the JVM runs once before the class is first used. The fields are not final and the arrays
 * are mutable, so any code may swap an array or change an element, and every later reader sees
 * that change. Each array lists its values in strictly ascending order. Several arrays repeat
 * values from others.
 */
package com.android.gallery;

/**
 * No entry carries a name, so an element is known only by its index. Inserting or removing a value
 * shifts every later index in that array.
 */
public final class R$styleable {
    /**
     * Each field is set by the static block below. Being non-final, it can be reassigned
     * afterwards, even to null.
     */
    public static int[] attrSetA;
    public static int[] attrSetB;
    public static int[] attrSetC;
    public static int[] attrSetD;
    public static int[] attrSetE;
    public static int[] attrSetF;
    public static int[] attrSetG;
    public static int[] attrSetH;
    public static int[] attrSetI;
    public static int[] attrSetJ;
    public static int[] attrSetK;
    public static int[] attrSetL;
    public static int[] attrSetM;
    public static int[] attrSetN;
    public static int[] attrSetO;
    public static int[] attrSetP;
    public static int[] attrSetQ;
    public static int[] attrSetR;
    public static int[] attrSetS;
    public static int[] attrSetT;
    public static int[] attrSetU;
    public static int[] attrSetV;
    public static int[] attrSetW;
    public static int[] attrSetX;
    public static int[] attrSetY;
    public static int[] attrSetZ;
    public static int[] attrSetUpperA;
    public static int[] attrSetUpperB;
    public static int[] attrSetUpperC;
    public static int[] attrSetUpperD;
    public static int[] attrSetUpperE;
    public static int[] attrSetUpperF;
    public static int[] attrSetUpperG;
    public static int[] attrSetUpperH;
    public static int[] attrSetUpperI;
    public static int[] attrSetUpperJ;
    public static int[] attrSetUpperK;
    public static int[] attrSetUpperL;
    public static int[] attrSetUpperM;
    public static int[] attrSetUpperN;
    public static int[] attrSetUpperO;
    public static int[] attrSetUpperP;
    public static int[] attrSetUpperQ;
    public static int[] attrSetUpperR;
    public static int[] attrSetUpperS;

    static {
        // Twenty-nine values. Many of them recur in attrSetE and attrSetUpperP, but each new int[]
        // is its own object, so writing to one array never changes another.
        attrSetA = new int[] {
            0x7f03004a, 0x7f030051, 0x7f030052, 0x7f03014b, 0x7f03014c,
            0x7f03014d, 0x7f03014e, 0x7f03014f, 0x7f030150, 0x7f030179,
            0x7f03018c, 0x7f03018d, 0x7f0301b0, 0x7f030227, 0x7f03022f,
            0x7f030235, 0x7f030236, 0x7f03023a, 0x7f03024b, 0x7f030262,
            0x7f03038d, 0x7f030411, 0x7f030443, 0x7f03044a, 0x7f03044b,
            0x7f0304c5, 0x7f0304c9, 0x7f030551, 0x7f03055f
        };
        // One element, so only index 0 is valid. The same value also opens attrSetT and
        // attrSetUpperA.
        attrSetB = new int[] {
            0x010100b3
        };
        attrSetC = new int[] {
            0x0101013f
        };
        // Zero length: any indexed read throws ArrayIndexOutOfBoundsException, while a loop over
        // it runs zero times.
        attrSetD = new int[] {
        };
        // Six values. All but 0x7f0300f8 also appear in attrSetA, in the same relative order.
        attrSetE = new int[] {
            0x7f03004a, 0x7f030051, 0x7f0300f8, 0x7f030227, 0x7f0304c9,
            0x7f03055f
        };
        attrSetF = new int[] {
            0x7f0301cb, 0x7f030252
        };
        // Eight values. In this and every other mixed array, ascending order places the 0x0101
        // values ahead of the 0x7f03 ones.
        attrSetG = new int[] {
            0x010100f2, 0x7f030095, 0x7f030098, 0x7f030382, 0x7f030383,
            0x7f03040d, 0x7f03048d, 0x7f030495
        };
        // Same six values in the same order as attrSetUpperL, yet they are two separate arrays.
        attrSetH = new int[] {
            0x0101011c, 0x01010194, 0x01010195, 0x01010196, 0x0101030c,
            0x0101030d
        };
        // 0x01010199 appears here, in attrSetJ, and as the only entry of attrSetUpperM.
        attrSetI = new int[] {
            0x010100d0, 0x01010199
        };
        attrSetJ = new int[] {
            0x01010199, 0x01010449, 0x0101044a, 0x0101044b
        };
        attrSetK = new int[] {
            0x01010119, 0x7f0304a7, 0x7f03054e, 0x7f03054f
        };
        attrSetL = new int[] {
            0x01010142, 0x7f030548, 0x7f030549, 0x7f03054a
        };
        attrSetM = new int[] {
            0x01010034, 0x0101016d, 0x0101016e, 0x0101016f, 0x01010170,
            0x01010392, 0x01010393
        };
        // Twenty-two values. Its first value also opens attrSetM and attrSetUpperJ. 0x7f030212,
        // 0x7f03021b, 0x7f0304f3 and 0x7f03052a also end attrSetUpperO.
        attrSetN = new int[] {
            0x01010034, 0x7f030043, 0x7f030044, 0x7f030045, 0x7f030046,
            0x7f030047, 0x7f03019c, 0x7f03019d, 0x7f03019e, 0x7f03019f,
            0x7f0301a1, 0x7f0301a2, 0x7f0301a3, 0x7f0301a4, 0x7f0301b4,
            0x7f0301ec, 0x7f030212, 0x7f03021b, 0x7f030322, 0x7f03037b,
            0x7f0304f3, 0x7f03052a
        };
        // The longest array, with 127 values, so valid indexes run from 0 to 126.
        attrSetO = new int[] {
            0x01010057, 0x010100ae, 0x7f030003, 0x7f030004, 0x7f030005,
            0x7f030006, 0x7f030007, 0x7f030008, 0x7f030009, 0x7f03000a,
            0x7f03000b, 0x7f03000c, 0x7f03000d, 0x7f03000e, 0x7f03000f,
            0x7f030011, 0x7f030012, 0x7f030013, 0x7f030014, 0x7f030015,
            0x7f030016, 0x7f030017, 0x7f030018, 0x7f030019, 0x7f03001a,
            0x7f03001b, 0x7f03001c, 0x7f03001d, 0x7f03001e, 0x7f03001f,
            0x7f030020, 0x7f030021, 0x7f030022, 0x7f030023, 0x7f030028,
            0x7f03002a, 0x7f03002b, 0x7f03002c, 0x7f03002d, 0x7f030041,
            0x7f03007a, 0x7f03008d, 0x7f03008e, 0x7f03008f, 0x7f030090,
            0x7f030091, 0x7f030099, 0x7f03009a, 0x7f0300c4, 0x7f0300cf,
            0x7f030105, 0x7f030106, 0x7f030107, 0x7f030109, 0x7f03010a,
            0x7f03010b, 0x7f03010c, 0x7f030125, 0x7f030127, 0x7f03013c,
            0x7f03015a, 0x7f030189, 0x7f03018a, 0x7f03018b, 0x7f030192,
            0x7f030197, 0x7f0301a9, 0x7f0301aa, 0x7f0301ad, 0x7f0301ae,
            0x7f0301af, 0x7f030235, 0x7f030245, 0x7f03037e, 0x7f03037f,
            0x7f030380, 0x7f030381, 0x7f030384, 0x7f030385, 0x7f030386,
            0x7f030387, 0x7f030388, 0x7f030389, 0x7f03038a, 0x7f03038b,
            0x7f03038c, 0x7f03042c, 0x7f03042d, 0x7f03042e, 0x7f030442,
            0x7f030444, 0x7f030452, 0x7f030454, 0x7f030455, 0x7f030456,
            0x7f03046e, 0x7f03046f, 0x7f030470, 0x7f030471, 0x7f03049f,
            0x7f0304a0, 0x7f0304d0, 0x7f03050a, 0x7f03050c, 0x7f03050d,
            0x7f03050e, 0x7f030510, 0x7f030511, 0x7f030512, 0x7f030513,
            0x7f03051e, 0x7f03051f, 0x7f030562, 0x7f030563, 0x7f030565,
            0x7f030566, 0x7f03058c, 0x7f0305a1, 0x7f0305a2, 0x7f0305a3,
            0x7f0305a4, 0x7f0305a5, 0x7f0305a6, 0x7f0305a7, 0x7f0305a8,
            0x7f0305a9, 0x7f0305aa
        };
        // Single value; only index 0 exists.
        attrSetP = new int[] {
            0x7f030030
        };
        // Five values. The first one also opens attrSetY.
        attrSetQ = new int[] {
            0x010101a5, 0x0101031f, 0x01010647, 0x7f030031, 0x7f03031d
        };
        attrSetR = new int[] {
            0x01010107, 0x7f030092, 0x7f03009b, 0x7f03009c
        };
        attrSetS = new int[] {
            0x7f030279, 0x7f0304ba
        };
        attrSetT = new int[] {
            0x010100b3, 0x7f030329, 0x7f03032a, 0x7f03032b, 0x7f03035c,
            0x7f030369, 0x7f03036a
        };
        attrSetU = new int[] {
            0x7f03003c, 0x7f03003d, 0x7f030066, 0x7f030104, 0x7f0301a0,
            0x7f030221, 0x7f03049e, 0x7f030535
        };
        // Seven values, each exactly one above the one before.
        attrSetV = new int[] {
            0x7f030213, 0x7f030214, 0x7f030215, 0x7f030216, 0x7f030217,
            0x7f030218, 0x7f030219
        };
        // Ten values. 0x7f03021b is shared with attrSetN and attrSetUpperO.
        attrSetW = new int[] {
            0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570,
            0x7f030211, 0x7f03021a, 0x7f03021b, 0x7f03021c, 0x7f030584
        };
        attrSetX = new int[] {
            0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2, 0x010101a3,
            0x010101a4, 0x01010201, 0x0101020b, 0x01010510, 0x01010511,
            0x01010512, 0x01010513
        };
        // Two values. The first also opens attrSetQ.
        attrSetY = new int[] {
            0x010101a5, 0x01010514
        };
        // Nine values. The first one also opens attrSetUpperP, and 0x7f03018d also appears in
        // attrSetA.
        attrSetZ = new int[] {
            0x010100af, 0x010100c4, 0x01010126, 0x01010127, 0x01010128,
            0x7f03018d, 0x7f030195, 0x7f0303cf, 0x7f030488
        };
        attrSetUpperA = new int[] {
            0x010100b3, 0x010100f4, 0x010100f5, 0x01010181
        };
        attrSetUpperB = new int[] {
            0x010102ac, 0x010102ad
        };
        // Six values. All except 0x010101e0 also appear in attrSetUpperD.
        attrSetUpperC = new int[] {
            0x0101000e, 0x010100d0, 0x01010194, 0x010101de, 0x010101df,
            0x010101e0
        };
        // Twenty-three values, listed in ascending order like the rest.
        attrSetUpperD = new int[] {
            0x01010002, 0x0101000e, 0x010100d0, 0x01010106, 0x01010194,
            0x010101de, 0x010101df, 0x010101e1, 0x010101e2, 0x010101e3,
            0x010101e4, 0x010101e5, 0x0101026f, 0x7f030010, 0x7f030024,
            0x7f030026, 0x7f030032, 0x7f03014a, 0x7f030240, 0x7f030241,
            0x7f030418, 0x7f030483, 0x7f030568
        };
        attrSetUpperE = new int[] {
            0x010100ae, 0x0101012c, 0x0101012d, 0x0101012e, 0x0101012f,
            0x01010130, 0x01010131, 0x7f030448, 0x7f0304bf
        };
        // Three values. 0x01010176 is shared with attrSetUpperK.
        attrSetUpperF = new int[] {
            0x01010176, 0x010102c9, 0x7f030421
        };
        attrSetUpperG = new int[] {
            0x7f0304b1
        };
        attrSetUpperH = new int[] {
            0x7f030423, 0x7f03042a
        };
        // Twelve values, the same length as attrSetX.
        attrSetUpperI = new int[] {
            0x010100c4, 0x010100eb, 0x010100f1, 0x7f0301e7, 0x7f0301e8,
            0x7f0301e9, 0x7f0301ea, 0x7f0301eb, 0x7f030327, 0x7f030461,
            0x7f03049d, 0x7f0304a8
        };
        // Twenty-nine values, the same length as attrSetA but with different contents.
        attrSetUpperJ = new int[] {
            0x01010034, 0x010100da, 0x0101011f, 0x0101014f, 0x01010150,
            0x01010220, 0x01010264, 0x7f030035, 0x7f030036, 0x7f030042,
            0x7f030049, 0x7f030053, 0x7f0300f1, 0x7f030141, 0x7f030183,
            0x7f030223, 0x7f030226, 0x7f03022e, 0x7f030242, 0x7f030324,
            0x7f03044f, 0x7f030450, 0x7f03046b, 0x7f03046c, 0x7f03046d,
            0x7f0304c4, 0x7f0304cd, 0x7f030587, 0x7f030592
        };
        // Five values. 0x7f030443 also appears in attrSetA and attrSetUpperP.
        attrSetUpperK = new int[] {
            0x010100b2, 0x01010176, 0x0101017b, 0x01010262, 0x7f030443
        };
        // Identical contents to attrSetH. Changing an element here leaves attrSetH unchanged.
        attrSetUpperL = new int[] {
            0x0101011c, 0x01010194, 0x01010195, 0x01010196, 0x0101030c,
            0x0101030d
        };
        // One element, the value also found in attrSetI and attrSetJ.
        attrSetUpperM = new int[] {
            0x01010199
        };
        // Fourteen values. 0x01010142 also opens attrSetL.
        attrSetUpperN = new int[] {
            0x01010124, 0x01010125, 0x01010142, 0x7f03048c, 0x7f0304a1,
            0x7f0304ce, 0x7f0304cf, 0x7f0304d1, 0x7f030540, 0x7f030541,
            0x7f030542, 0x7f03056d, 0x7f030579, 0x7f03057a
        };
        // Sixteen values. Its last four match values near the end of attrSetN.
        attrSetUpperO = new int[] {
            0x01010095, 0x01010096, 0x01010097, 0x01010098, 0x0101009a,
            0x0101009b, 0x01010161, 0x01010162, 0x01010163, 0x01010164,
            0x010103ac, 0x01010585, 0x7f030212, 0x7f03021b, 0x7f0304f3,
            0x7f03052a
        };
        // Thirty values. 0x7f03014b through 0x7f030150 also appear in attrSetA.
        attrSetUpperP = new int[] {
            0x010100af, 0x01010140, 0x7f030093, 0x7f0300f9, 0x7f0300fa,
            0x7f03014b, 0x7f03014c, 0x7f03014d, 0x7f03014e, 0x7f03014f,
            0x7f030150, 0x7f03038d, 0x7f03038f, 0x7f0303c6, 0x7f0303d0,
            0x7f03040e, 0x7f03040f, 0x7f030443, 0x7f0304c5, 0x7f0304c7,
            0x7f0304c8, 0x7f030551, 0x7f030555, 0x7f030556, 0x7f030557,
            0x7f030558, 0x7f030559, 0x7f03055a, 0x7f03055c, 0x7f03055d
        };
        // Five values. 0x010100da is shared with attrSetUpperJ.
        attrSetUpperQ = new int[] {
            0x01010000, 0x010100da, 0x7f030425, 0x7f030428, 0x7f030534
        };
        // Three values. 0x7f030053 also appears in attrSetUpperJ.
        attrSetUpperR = new int[] {
            0x010100d4, 0x7f030053, 0x7f030054
        };
        // Three values, the last array assigned. 0x010100d0 also appears in attrSetI,
        // attrSetUpperC and attrSetUpperD.
        attrSetUpperS = new int[] {
            0x010100d0, 0x010100f2, 0x010100f3
        };
    };

}
