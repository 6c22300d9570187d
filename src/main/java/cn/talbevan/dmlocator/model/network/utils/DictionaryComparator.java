/*
 * Orders name=value strings by the name part alone, character by character, so HttpUnit can sort
 * parameters before signing; text after the first '=' never affects the result.
 */
package cn.talbevan.dmlocator.model.network.utils;

import java.util.Comparator;

/**
 *
 * 字典序比较
 *
 */

public class DictionaryComparator implements Comparator<String> {
    @Override
    public int compare(String first, String second) {

        int index1 = first.indexOf('=');
        if(index1 > 0){
            first = first.substring(0, index1);
        }

        int index2 = second.indexOf('=');
        if(index2 > 0){
            second = second.substring(0, index2);
        }

        // Example: ab=1 versus abc=2 compares ab with abc; at index 2 only the second has a
        // character, giving -'c', so the shorter name sorts first.
        int count = (first.length() > second.length() ? first.length() : second.length());
        int c = 0, i = 0;

        for (; i < count; i++) {
            if ((i < first.length()) && (i < second.length())) {
                c = first.charAt(i) - second.charAt(i);
            } else if (i < first.length()) {
                c = first.charAt(i);
            } else if (i < second.length()) {
                c = -second.charAt(i);
            }
            if (0 != c)
                break;
        }

        return c;
    }

}
