package com.elrinor.video;

/**
 * Fields are static but not final, so they are not compile-time constants and every read loads the
 * value at run time.
 */
public final class R$id {
    /**
     * Each value below is distinct from the others, so one id maps to exactly one field.
     */
    public static int viewIdUpperA = 0x7f0806ee;
    public static int viewIdUpperB = 0x7f0806fb;
    public static int viewIdUpperC = 0x7f080749;
    public static int viewIdUpperD = 0x7f08074d;
    public static int viewIdUpperE = 0x7f08079f;
    public static int viewIdUpperF = 0x7f0807a2;
    public static int viewIdA = 0x7f080050;
    public static int viewIdB = 0x7f0800c9;
    public static int viewIdC = 0x7f0800e2;
    public static int viewIdD = 0x7f0800e4;
    public static int viewIdE = 0x7f08012d;
    public static int viewIdF = 0x7f080141;
    public static int viewIdG = 0x7f080144;
    public static int viewIdH = 0x7f080147;
    public static int viewIdI = 0x7f08015c;
    public static int viewIdJ = 0x7f08015e;
    public static int viewIdK = 0x7f080164;
    public static int viewIdL = 0x7f08016f;
    public static int viewIdM = 0x7f0801a4;
    public static int viewIdN = 0x7f0801c3;
    public static int viewIdO = 0x7f0804c1;
    public static int viewIdP = 0x7f08056a;
    public static int viewIdQ = 0x7f080572;
    public static int viewIdR = 0x7f08057b;
    public static int viewIdS = 0x7f0806bf;
    public static int viewIdT = 0x7f0806c0;
    public static int viewIdU = 0x7f0806c1;
    public static int viewIdV = 0x7f0806de;
    public static int viewIdW = 0x7f0806df;
    public static int viewIdX = 0x7f0806e0;
    public static int viewIdY = 0x7f0806e1;
    public static int viewIdZ = 0x7f0806e2;
}
