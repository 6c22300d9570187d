package cn.talbevan.dmlocator.model.network.utils;

import java.util.Comparator;

/**
 *
 * 字典序比较
 *
 */

public class DictionaryComparator implements Comparator<String> {
    @Override
    public int compare(String test1, String test2) {

        int index1 = test1.indexOf('=');
        if(index1 > 0){
            test1 = test1.substring(0, index1);
        }

        int index2 = test2.indexOf('=');
        if(index2 > 0){
            test2 = test2.substring(0, index2);
        }

        int count = (test1.length() > test2.length() ? test1.length() : test2.length());
        int c = 0, i = 0;

        for (; i < count; i++) {
            if ((i < test1.length()) && (i < test2.length())) {
                c = test1.charAt(i) - test2.charAt(i);
            } else if (i < test1.length()) {
                c = test1.charAt(i);
            } else if (i < test2.length()) {
                c = -test2.charAt(i);
            }
            if (0 != c)
                break;
        }

        return c;
    }

}
