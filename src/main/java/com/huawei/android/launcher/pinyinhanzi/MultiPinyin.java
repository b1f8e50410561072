package com.huawei.android.launcher.pinyinhanzi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The other readings of a title whose Chinese characters can be read more than one way (银行 is
 * "yin hang" as well as "yin xing"), so that a search by either reading finds the app.
 */
public final class MultiPinyin {
    /** At most this many readings of one title are tried. */
    private static final int MAX_READINGS = 32;

    /** Common characters with more than one reading, and their readings. */
    private static final String[] POLYPHONES = {
        "行:xing,hang", "长:chang,zhang", "重:zhong,chong", "乐:le,yue", "调:tiao,diao", "传:chuan,zhuan",
        "还:hai,huan", "会:hui,kuai", "藏:cang,zang", "大:da,dai", "都:du,dou", "了:le,liao",
        "着:zhe,zhao,zhuo", "得:de,dei", "地:di,de", "和:he,huo,hu", "便:bian,pian", "降:jiang,xiang",
        "薄:bao,bo", "差:cha,chai", "称:cheng,chen", "弹:dan,tan", "的:de,di", "度:du,duo",
        "率:lv,shuai", "落:luo,la,lao", "没:mei,mo", "模:mo,mu", "朴:pu,piao", "强:qiang,jiang",
        "省:sheng,xing", "盛:sheng,cheng", "识:shi,zhi", "数:shu,shuo", "说:shuo,shui", "属:shu,zhu",
        "约:yue,yao", "扎:zha,za", "厦:xia,sha", "参:can,shen", "系:xi,ji", "给:gei,ji", "卡:ka,qia",
        "区:qu,ou", "单:dan,shan", "曾:ceng,zeng", "解:jie,xie", "朝:chao,zhao", "车:che,ju",
        "查:cha,zha", "提:ti,di", "期:qi,ji",
    };

    private static final Map<String, String[]> READINGS = new HashMap<>();

    static {
        for (String entry : POLYPHONES) {
            READINGS.put(entry.substring(0, 1), entry.substring(2).split(","));
        }
    }

    private MultiPinyin() {
    }

    /**
     * The title's readings other than pinyinTitle, in the same form (each token followed by a space,
     * lowercase), or null when the title has no other reading.
     *
     * @param title the title
     * @param pinyinTitle the title's reading made from HanziToPinyin's tokens
     * @param includeSource whether pinyinTitle itself is among the readings returned
     */
    public static String[] getMultiPinyin(String title, String pinyinTitle, boolean includeSource) {
        if (title == null) {
            return null;
        }
        List<String> readings = new ArrayList<>();
        readings.add("");
        HanziToPinyin translator = HanziToPinyin.getInstance();
        for (HanziToPinyin.Token token : translator.stringToTokenList(title)) {
            Set<String> options = new LinkedHashSet<>();
            options.add(token.getTarget().toLowerCase(Locale.getDefault()));
            String[] known = READINGS.get(token.getSource());
            if (known != null) {
                for (String reading : known) {
                    options.add(reading);
                }
            }
            if (HanziToPinyin.isHan(token.getSource().codePointAt(0))) {
                String nameReading = translator.getNameReading(token.getSource());
                if (nameReading != null) {
                    options.add(nameReading.toLowerCase(Locale.getDefault()));
                }
            }
            List<String> next = new ArrayList<>();
            for (String reading : readings) {
                for (String option : options) {
                    if (next.size() < MAX_READINGS) {
                        next.add(reading + option + " ");
                    }
                }
            }
            readings = next;
        }
        if (!includeSource) {
            readings.remove(pinyinTitle);
        }
        return readings.isEmpty() ? null : readings.toArray(new String[0]);
    }
}
