/*
 * Sends profile changes for the current user and reports only the error message to an optional
 * listener.
 */
package cn.talbevan.dmlocator.model.network;

import cn.talbevan.dmlocator.model.base.BaseGMJBean;
import cn.talbevan.dmlocator.model.network.config.URLCenter;
import cn.talbevan.dmlocator.model.network.utils.GMJBeanHttpResponseHandler;
import cn.talbevan.dmlocator.model.network.utils.HttpUnit;
import cn.talbevan.utils.StringUtils;

public class UserHttpHelper extends BaseHttpHelper{

    public static void updateUserInfo(String imageId, final String nickname,
                                      final UpdateUserInfoListener listener) {
        String url = URLCenter.getUpdateUserInfo();
        HttpUnit httpUnit = new HttpUnit();
        // Null or empty values are left out, so a call with only a nickname sends just that field.
        if (!StringUtils.isEmpty(imageId)) {
            httpUnit.put("imageId", imageId);
        }
        if (!StringUtils.isEmpty(nickname)) {
            httpUnit.put("nickname", nickname);
        }
        // Sent as a network-only GET through BaseHttpHelper, with the same headers as the other
        // requests.
        requestGet(url, httpUnit,
                new GMJBeanHttpResponseHandler<BaseGMJBean>(BaseGMJBean.class) {

                    @Override
                    public void onResult(
                            GMJBeanHttpResponseHandler handler,
                            BaseGMJBean bean, String msg) {
                        // msg is passed whether or not a bean was parsed.
                        if (listener != null) {
                            listener.onResult(msg);
                        }

                    }
                });
    }


    public interface UpdateUserInfoListener {
        void onResult(String errormsg);
    }

}
