// Stand-in for the China Telecom account SDK's sign-in result callback
// (cn.com.chinatelecom.account.lib.auth).
package cn.com.chinatelecom.account.lib.auth;

import cn.com.chinatelecom.account.lib.base.entities.AuthResultModel;

public interface AuthResultListener {
    void onResult(AuthResultModel model);
}
