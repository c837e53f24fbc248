/*
 * Provides a fixed table of kgb/b3 string pairs, built once when the class is loaded and handed
 * out through getDefaultList, while each instance is a plain mutable pair. Both values are kept as
 * the literal strings written below, so any caller that needs numbers must parse them itself. The
 * order of rows in the list is the order in which they are added.
 */
package com.live.vo;

import java.util.ArrayList;
import java.util.List;

public class B3ExpVo {
    private String kgb;
    private String b3;

    /**
     * Returns the one shared static list itself, so any change made through it is seen by every
     * later caller for as long as the class stays loaded.
     */
    public static List<B3ExpVo>getDefaultList(){
        return defaultList;
    }

    /**
     * This field initializer must stay above the static block: Java runs static initializers in
     * text order, so if the block came first, this line would replace its filled list with an
     * empty one.
     */
    private static List<B3ExpVo> defaultList=new ArrayList<>();
     static {
        defaultList.add(new B3ExpVo("10*10*1.5", "0.51"));
        defaultList.add(new B3ExpVo("10*10*2", "0.64"));
        defaultList.add(new B3ExpVo("10*12*2", "0.72"));
        defaultList.add(new B3ExpVo("10*16*2", "0.88"));
        defaultList.add(new B3ExpVo("12*10*2", "0.60"));
        defaultList.add(new B3ExpVo("12*12*2", "0.6667"));
        defaultList.add(new B3ExpVo("12*18*2.5", "1.04"));
        defaultList.add(new B3ExpVo("14*14*2", "0.6857"));
        defaultList.add(new B3ExpVo("14*16*2", "0.74"));
        defaultList.add(new B3ExpVo("14*18*2", "0.80"));
        defaultList.add(new B3ExpVo("14*20*2", "0.857"));
        defaultList.add(new B3ExpVo("16*10*2", "0.55"));
        defaultList.add(new B3ExpVo("16*14*2", "0.65"));
        defaultList.add(new B3ExpVo("16*18*2", "0.75"));
        defaultList.add(new B3ExpVo("16*15*2.5", "0.8125"));
        defaultList.add(new B3ExpVo("16*20*2.5", "0.969"));
        defaultList.add(new B3ExpVo("16*16*3", "0.975"));
        defaultList.add(new B3ExpVo("18*12*2.5", "0.69"));
        defaultList.add(new B3ExpVo("18*14*2", "0.62"));
        defaultList.add(new B3ExpVo("18*16*2", "0.667"));
        defaultList.add(new B3ExpVo("18*22*3", "1.13"));
        defaultList.add(new B3ExpVo("20*14*2", "0.60"));
        defaultList.add(new B3ExpVo("20*16*2.5", "0.775"));
        defaultList.add(new B3ExpVo("20*20*2.5", "0.969"));
        defaultList.add(new B3ExpVo("20*24*2.5", "0.975"));
        defaultList.add(new B3ExpVo("20*26*3", "1.20"));
        defaultList.add(new B3ExpVo("22*10*2", "0.5091"));
        defaultList.add(new B3ExpVo("22*18*3.0", "1.13"));
        defaultList.add(new B3ExpVo("24*20*2.5", "0.813"));
        defaultList.add(new B3ExpVo("24*28*3", "1.15"));
        defaultList.add(new B3ExpVo("26*20*3", "0.92"));
        defaultList.add(new B3ExpVo("28*24*3", "0.99"));
        defaultList.add(new B3ExpVo("30*22*3", "0.92"));
        defaultList.add(new B3ExpVo("30*24*3", "0.96"));
        // This row has an empty b3, and its kgb does not follow the number*number*number pattern
        // of the rows above it.
        defaultList.add(new B3ExpVo("△ 异形铜管", ""));
        // From here on, kgb values carry a '/D' segment before the last '*', so code that splits
        // kgb on '*' gets a different shape for these rows.
        defaultList.add(new B3ExpVo("20.25*10.5/D7*1.5", "1.5458"));
        defaultList.add(new B3ExpVo("23*14/D11*1.5", "1.8357)"));
        defaultList.add(new B3ExpVo("30*15/D11*2", "(2.2067)"));
        defaultList.add(new B3ExpVo("34*28/D20*4", "1.9786)"));
    }
    /**
     * Stores both strings as given, with no parsing or checking.
     */
    public B3ExpVo(String kgb, String b3) {
        this.kgb = kgb;
        this.b3 = b3;
    }

    public String getKgb() {
        return kgb;
    }

    public void setKgb(String kgb) {
        this.kgb = kgb;
    }

    public String getB3() {
        return b3;
    }

    public void setB3(String b3) {
        this.b3 = b3;
    }
}
