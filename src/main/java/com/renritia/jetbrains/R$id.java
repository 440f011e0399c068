package com.renritia.jetbrains;

/**
 * Every value here must equal the hex suffix of its field name, and all share the high half
 * 0x7f08, so each lies between 0x7f080000 (2131230720) and 0x7f08ffff. Changing a name or a value
 * on its own breaks that pairing, so change both or neither. A duplicate field name will not
 * compile. A duplicate value would compile, but two names would then be indistinguishable by
 * value.
 */
public final class R$id {
    /**
     * These fields are static but not final, so Java does not treat them as constants. They are
     * read at run time rather than inlined into callers. They cannot be used as switch case
     * labels, and any code in the program can reassign them.
     */
    public static int id_7f0800ef = 2131230959;
    public static int id_7f0801d3 = 2131231187;
    public static int id_7f08052c = 2131232044;
    public static int id_7f080723 = 2131232547;
    public static int id_7f0807b6 = 2131232694;
    public static int id_7f0800f0 = 2131230960;
    public static int id_7f0801d4 = 2131231188;
    public static int id_7f080538 = 2131232056;
    public static int id_7f080724 = 2131232548;
    public static int id_7f0807c0 = 2131232704;
    public static int id_7f0800f1 = 2131230961;
    public static int id_7f0801d5 = 2131231189;
    public static int id_7f080539 = 2131232057;
    public static int id_7f080727 = 2131232551;
    /**
     * This is the largest value in the class: 0x7f0807c2 = 2131230720 + 1986 = 2131232706. Because
     * the top byte 0x7f is below 0x80, every value in these classes stays a positive int.
     */
    public static int id_7f0807c2 = 2131232706;
    public static int id_7f0800f2 = 2131230962;
    public static int id_7f0801d6 = 2131231190;
    public static int id_7f08053a = 2131232058;
    public static int id_7f080729 = 2131232553;
    public static int id_7f0800f3 = 2131230963;
    public static int id_7f0801d7 = 2131231191;
    public static int id_7f080540 = 2131232064;
    public static int id_7f08072b = 2131232555;
    public static int id_7f0800f4 = 2131230964;
    public static int id_7f0801d8 = 2131231192;
    public static int id_7f080541 = 2131232065;
    public static int id_7f08072d = 2131232557;
    public static int id_7f0800f5 = 2131230965;
    public static int id_7f0801d9 = 2131231193;
    public static int id_7f080542 = 2131232066;
    public static int id_7f08072f = 2131232559;
    public static int id_7f0800f6 = 2131230966;
    public static int id_7f0801da = 2131231194;
    public static int id_7f080543 = 2131232067;
    public static int id_7f080730 = 2131232560;
    public static int id_7f0800f7 = 2131230967;
    public static int id_7f0801db = 2131231195;
    public static int id_7f080545 = 2131232069;
    public static int id_7f080731 = 2131232561;
    public static int id_7f0800f8 = 2131230968;
    public static int id_7f0801dc = 2131231196;
    public static int id_7f080546 = 2131232070;
    public static int id_7f080739 = 2131232569;
    public static int id_7f0800f9 = 2131230969;
    public static int id_7f0801dd = 2131231197;
    public static int id_7f080547 = 2131232071;
    public static int id_7f080744 = 2131232580;
    public static int id_7f0800fa = 2131230970;
    public static int id_7f0801de = 2131231198;
    public static int id_7f080556 = 2131232086;
    public static int id_7f080745 = 2131232581;
    public static int id_7f0800fb = 2131230971;
    public static int id_7f0801df = 2131231199;
    public static int id_7f080557 = 2131232087;
    public static int id_7f080746 = 2131232582;
    public static int id_7f0800fd = 2131230973;
    public static int id_7f0801e0 = 2131231200;
    public static int id_7f080558 = 2131232088;
    public static int id_7f080747 = 2131232583;
    public static int id_7f080100 = 2131230976;
    public static int id_7f0801e1 = 2131231201;
    public static int id_7f080577 = 2131232119;
    public static int id_7f080749 = 2131232585;
    public static int id_7f080101 = 2131230977;
    public static int id_7f0801e3 = 2131231203;
    public static int id_7f080578 = 2131232120;
    public static int id_7f08074a = 2131232586;
    public static int id_7f080102 = 2131230978;
    public static int id_7f0801e4 = 2131231204;
    public static int id_7f080579 = 2131232121;
    public static int id_7f08074e = 2131232590;
    public static int id_7f080103 = 2131230979;
    public static int id_7f0801e5 = 2131231205;
    public static int id_7f08057d = 2131232125;
    public static int id_7f08074f = 2131232591;
    public static int id_7f080104 = 2131230980;
    public static int id_7f0801e7 = 2131231207;
    public static int id_7f08057f = 2131232127;
    public static int id_7f080752 = 2131232594;
    public static int id_7f08010e = 2131230990;
    public static int id_7f0801e8 = 2131231208;
    public static int id_7f080587 = 2131232135;
    public static int id_7f080754 = 2131232596;
    public static int id_7f08010f = 2131230991;
    public static int id_7f0801e9 = 2131231209;
    public static int id_7f08059c = 2131232156;
    public static int id_7f080758 = 2131232600;
    public static int id_7f080110 = 2131230992;
    public static int id_7f0801ea = 2131231210;
    public static int id_7f0806cf = 2131232463;
    public static int id_7f080786 = 2131232646;
    public static int id_7f080111 = 2131230993;
    public static int id_7f0801eb = 2131231211;
    public static int id_7f0806ea = 2131232490;
    public static int id_7f080789 = 2131232649;
    public static int id_7f080112 = 2131230994;
    public static int id_7f0801ec = 2131231212;
    public static int id_7f0806eb = 2131232491;
    public static int id_7f08078a = 2131232650;
    public static int id_7f080113 = 2131230995;
    public static int id_7f0801ed = 2131231213;
    public static int id_7f0806ec = 2131232492;
    public static int id_7f08078b = 2131232651;
    public static int id_7f08011d = 2131231005;
    public static int id_7f0801ee = 2131231214;
    public static int id_7f0806ed = 2131232493;
    public static int id_7f08078c = 2131232652;
    /**
     * Declaration order is not numeric order. This is the smallest value in the class (0x7f08004d
     * = 2131230797), yet it appears well down the list. Nothing here depends on the fields being
     * sorted, so a new field may go anywhere.
     */
    public static int id_7f08004d = 2131230797;
    public static int id_7f08011e = 2131231006;
    public static int id_7f0801ef = 2131231215;
    public static int id_7f0806ee = 2131232494;
    public static int id_7f08078d = 2131232653;
    public static int id_7f08004e = 2131230798;
    public static int id_7f08011f = 2131231007;
    public static int id_7f0801f0 = 2131231216;
    public static int id_7f0806f0 = 2131232496;
    public static int id_7f08078e = 2131232654;
    public static int id_7f0800bd = 2131230909;
    public static int id_7f080120 = 2131231008;
    public static int id_7f0801f1 = 2131231217;
    public static int id_7f0806f2 = 2131232498;
    public static int id_7f08078f = 2131232655;
    public static int id_7f0800be = 2131230910;
    public static int id_7f080121 = 2131231009;
    public static int id_7f0801f2 = 2131231218;
    public static int id_7f0806f3 = 2131232499;
    public static int id_7f080793 = 2131232659;
    public static int id_7f0800bf = 2131230911;
    public static int id_7f080122 = 2131231010;
    public static int id_7f0801f3 = 2131231219;
    public static int id_7f0806f4 = 2131232500;
    public static int id_7f080794 = 2131232660;
    public static int id_7f0800c7 = 2131230919;
    public static int id_7f08013a = 2131231034;
    public static int id_7f0801f4 = 2131231220;
    public static int id_7f0806f8 = 2131232504;
    public static int id_7f080795 = 2131232661;
    public static int id_7f0800c8 = 2131230920;
    public static int id_7f080141 = 2131231041;
    public static int id_7f0801f5 = 2131231221;
    public static int id_7f0806fc = 2131232508;
    public static int id_7f080796 = 2131232662;
    public static int id_7f0800ce = 2131230926;
    public static int id_7f080146 = 2131231046;
    public static int id_7f0801f6 = 2131231222;
    public static int id_7f0806fd = 2131232509;
    public static int id_7f08079a = 2131232666;
    public static int id_7f0800d3 = 2131230931;
    public static int id_7f080159 = 2131231065;
    public static int id_7f0801fa = 2131231226;
    public static int id_7f0806fe = 2131232510;
    public static int id_7f08079b = 2131232667;
    public static int id_7f0800d5 = 2131230933;
    public static int id_7f08015a = 2131231066;
    /**
     * Worked check: 0x7f0804b7 = 2131230720 + 0x4b7 (1207) = 2131231927.
     */
    public static int id_7f0804b7 = 2131231927;
    public static int id_7f0806ff = 2131232511;
    public static int id_7f08079c = 2131232668;
    public static int id_7f0800d6 = 2131230934;
    public static int id_7f08015b = 2131231067;
    public static int id_7f0804b8 = 2131231928;
    public static int id_7f080700 = 2131232512;
    public static int id_7f08079d = 2131232669;
    public static int id_7f0800d7 = 2131230935;
    public static int id_7f08015d = 2131231069;
    public static int id_7f0804b9 = 2131231929;
    public static int id_7f080701 = 2131232513;
    public static int id_7f08079e = 2131232670;
    public static int id_7f0800d8 = 2131230936;
    public static int id_7f080165 = 2131231077;
    public static int id_7f0804c2 = 2131231938;
    public static int id_7f080702 = 2131232514;
    public static int id_7f0807a3 = 2131232675;
    public static int id_7f0800d9 = 2131230937;
    public static int id_7f080180 = 2131231104;
    public static int id_7f0804c5 = 2131231941;
    public static int id_7f080703 = 2131232515;
    public static int id_7f0807a5 = 2131232677;
    public static int id_7f0800da = 2131230938;
    public static int id_7f080181 = 2131231105;
    public static int id_7f0804c6 = 2131231942;
    public static int id_7f080704 = 2131232516;
    public static int id_7f0807a6 = 2131232678;
    public static int id_7f0800db = 2131230939;
    public static int id_7f080182 = 2131231106;
    public static int id_7f0804c7 = 2131231943;
    public static int id_7f080708 = 2131232520;
    public static int id_7f0807a7 = 2131232679;
    public static int id_7f0800dc = 2131230940;
    public static int id_7f080183 = 2131231107;
    public static int id_7f0804ca = 2131231946;
    public static int id_7f080709 = 2131232521;
    public static int id_7f0807a8 = 2131232680;
    public static int id_7f0800dd = 2131230941;
    public static int id_7f080184 = 2131231108;
    public static int id_7f0804d3 = 2131231955;
    public static int id_7f08070b = 2131232523;
    public static int id_7f0807a9 = 2131232681;
    public static int id_7f0800de = 2131230942;
    public static int id_7f08018d = 2131231117;
    public static int id_7f0804d4 = 2131231956;
    public static int id_7f08070c = 2131232524;
    public static int id_7f0807aa = 2131232682;
    public static int id_7f0800df = 2131230943;
    public static int id_7f08019f = 2131231135;
    public static int id_7f0804d5 = 2131231957;
    public static int id_7f08070d = 2131232525;
    public static int id_7f0807ab = 2131232683;
    public static int id_7f0800e9 = 2131230953;
    public static int id_7f0801a7 = 2131231143;
    public static int id_7f0804d6 = 2131231958;
    public static int id_7f08070e = 2131232526;
    public static int id_7f0807ac = 2131232684;
    public static int id_7f0800ea = 2131230954;
    public static int id_7f0801b2 = 2131231154;
    public static int id_7f0804d7 = 2131231959;
    public static int id_7f08070f = 2131232527;
    public static int id_7f0807ad = 2131232685;
    public static int id_7f0800eb = 2131230955;
    public static int id_7f0801b3 = 2131231155;
    public static int id_7f0804d8 = 2131231960;
    public static int id_7f080711 = 2131232529;
    public static int id_7f0807ae = 2131232686;
    public static int id_7f0800ec = 2131230956;
    public static int id_7f0801b4 = 2131231156;
    public static int id_7f0804db = 2131231963;
    public static int id_7f080712 = 2131232530;
    public static int id_7f0807af = 2131232687;
    public static int id_7f0800ed = 2131230957;
    public static int id_7f0801b5 = 2131231157;
    public static int id_7f0804dd = 2131231965;
    public static int id_7f080713 = 2131232531;
    public static int id_7f0807b0 = 2131232688;
    public static int id_7f0800ee = 2131230958;
    public static int id_7f0801c2 = 2131231170;
    public static int id_7f0804fa = 2131231994;
    public static int id_7f080714 = 2131232532;
    public static int id_7f0807b1 = 2131232689;
}
