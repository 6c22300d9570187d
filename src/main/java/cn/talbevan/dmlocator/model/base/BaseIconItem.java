/*
 * Interface for entries that supply an icon resource id and a title.
 */
package cn.talbevan.dmlocator.model.base;

public interface BaseIconItem {
        /**
         * @return 图标ID
         */
        int iconItemRes();

        /**
         * @return 标题
         */
        String iconItemTitle();
}
