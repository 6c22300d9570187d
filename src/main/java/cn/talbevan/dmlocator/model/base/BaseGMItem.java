package cn.talbevan.dmlocator.model.base;

/**
 * Common accessors for list entries shown with an id, a title, a subtitle and a cover.
 */
public interface BaseGMItem
{
    /**
     * @return ID
     */
    String getId();

    /**
     * @return 标题
     */
    String getTitle();

    /**
     * @return 副标题
     */
    String getSubTitle();


    /**
     * @return 封面
     */
    String getCover();

}
