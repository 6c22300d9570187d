/*
 * Shows one device-share request message and lets the user approve or reject it. The message
 * arrives either through intent extras or, when the IS_UMENG extra is true, by fetching it from
 * the message-detail endpoint with MSG_ID. Either way the same rule decides the screen: the
 * message's opType picks whether the approve/reject panel is visible, and what each button does. A
 * button press with opType 1 sends agreeDevice a status of 1 (agree) or 2 (reject). A successful
 * update closes the activity.
 */
package cn.talbevan.dmlocator.main.controller.gmhomeaccount;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.BaseActivity;
import cn.talbevan.dmlocator.model.network.ContentHttpHelper;
import cn.talbevan.dmlocator.model.network.DeviceHttpHelper;
import cn.talbevan.dmlocator.model.network.config.URLCenter;
import cn.talbevan.dmlocator.model.network.utils.HttpUnit;
import cn.talbevan.dmlocator.model.network.utils.JsonObjectResponseHandler;
import cn.talbevan.dmlocator.model.other.ToastHelper;
import cn.talbevan.dmlocator.model.other.UserBehavior;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers fill an Intent with the keys below. A missing int key reads as 0, so a bundle without
 * OPTYPE behaves like opType 0 ("not operable").
 */
public class DeviceShareRequestActivity extends BaseActivity {
    public static final String DEVICE_ID = "dev_id";
    public static final String MSGTYPE = "msgType";
    public static final String MSG_CONTENT = "msg_content";
    public static final String MSG_ID = "msg_id";
    public static final String MSG_TITLE = "msg_title";
    public static final String OPTYPE = "optype";
    public static final String IS_UMENG = "is_umeng";
    
    public String devId = "";
    public Button agree;
    public Button reject;
    public TextView subTitle;
    public TextView desc;
    /**
     * Defaults to -1 when the intent has no extras. The panel is then shown, but both buttons fall
     * through every branch and do nothing.
     */
    public int opType = -1;
    public int msgId = 0;
    public int msgType; // 消息类型
    public String msgContent;
    public String msgTitle;
    public LinearLayout request_ly;
    public boolean is_umeng = false;
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableNavBar = true;
        setContentView(R.layout.activity_device_share_request);
        if (getIntent() != null && getIntent().getExtras() != null) {
            is_umeng = getIntent().getExtras().getBoolean(IS_UMENG);
            devId = getIntent().getExtras().getString(DEVICE_ID);
            opType = getIntent().getExtras().getInt(OPTYPE);
            msgId = getIntent().getExtras().getInt(MSG_ID);
            msgContent = getIntent().getExtras().getString(MSG_CONTENT);
            msgTitle = getIntent().getExtras().getString(MSG_TITLE);
            msgType = getIntent().getExtras().getInt(MSGTYPE);
        }
        // The handler started here writes into subTitle, desc, request_ly and the two buttons,
        // which are looked up further down in this method. It must therefore not run before
        // onCreate finishes.
        if (is_umeng) { // 点击友盟推送进入时请求网络
            requestData(msgId);
        }
        topNavBarView.navTitleView.setText("我的消息");
        
        subTitle = findViewById(R.id.subTitle);
        desc = findViewById(R.id.desc);
        reject = findViewById(R.id.reject);
        agree = findViewById(R.id.agree);
        request_ly = findViewById(R.id.reques_ly);
        
        // In the push case this block is skipped entirely, so the title, text and click listeners
        // stay unset until requestData's response arrives.
        if (!is_umeng) {
            subTitle.setText(msgTitle);
            
            // Each msgType from 1 to 5 records its own behavior code; any other value records
            // nothing.
            if (msgType == 1) {
                UserBehavior.writeBehavorior("07010201");
            } else if (msgType == 2) {
                UserBehavior.writeBehavorior("07010202");
            } else if (msgType == 3) {
                UserBehavior.writeBehavorior("07010203");
            } else if (msgType == 4) {
                UserBehavior.writeBehavorior("07010204");
            } else if (msgType == 5) {
                UserBehavior.writeBehavorior("07010205");
            }
            
            desc.setText(msgContent);
            
            // Only opType 1 still awaits an answer. The values 0, 2 and 3 hide the panel, and
            // every other value, including the default -1, shows it.
            if (opType == 0 || opType == 2 || opType == 3) {
                request_ly.setVisibility(View.GONE);
            } else {
                request_ly.setVisibility(View.VISIBLE);
            }
            
            // These listeners read the opType field when clicked, not when attached. Reject maps
            // to status 2 in agreeDevice, and agree (below) maps to status 1.
            reject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (opType == 0) {
                        ToastHelper.show("不可操作");
                        
                    } else if (opType == 1) {
                        agreeDevice(devId, 2, msgId);
                        
                    } else if (opType == 2) {
                        ToastHelper.show("已同意");
                        
                    } else if (opType == 3) {
                        ToastHelper.show("已拒绝");
                    }
                }
            });
            
            agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (opType == 0) {
                        ToastHelper.show("不可操作");
                        
                    } else if (opType == 1) {
                        agreeDevice(devId, 1, msgId);
                        
                    } else if (opType == 2) {
                        ToastHelper.show("已同意");
                        
                    } else if (opType == 3) {
                        ToastHelper.show("已拒绝");
                    }
                }
            });
        }
    }
    
    /**
     * Fetches the message with GET on URLCenter.msgDetail(), passing msgId. It then repeats the
     * rendering and listener wiring of onCreate, using values from the response's "items" object.
     */
    private void requestData(int messageId) {
        HttpUnit unit = new HttpUnit();
        unit.put("msgId", messageId);
        ContentHttpHelper.requestGet(URLCenter.msgDetail(), unit, new JsonObjectResponseHandler(true) {
            @Override
            public void onSuccess(String content) {
            }
            
            @Override
            public void onFailure(Throwable error) {
            }
            
            @Override
            public void onSuccess(JSONObject jObj) {
                // A null body leaves the screen blank and the buttons without listeners.
                if (jObj == null) {
                    return;
                }
                try {
                    // getJSONObject throws if "items" is absent, which lands in the catch below.
                    // The opt* reads that follow never throw; missing fields become 0 or an empty
                    // string.
                    JSONObject json = jObj.getJSONObject("items");
                    final int msgId = json.optInt("msgId");
                    final String content = json.optString("msgContent");
                    final String title = json.optString("msgTitle");
                    final int opType = json.optInt("opType");
                    final String devId = json.optString("devId");
                    json.optInt("status");
                    final int msgType = json.optInt("msgType");
                    
                    subTitle.setText(title);
                    desc.setText(content);
                    
                    if (opType == 0 || opType == 2 || opType == 3) {
                        request_ly.setVisibility(View.GONE);
                        
                    } else {
                        request_ly.setVisibility(View.VISIBLE);
                    }
                    
                    if (msgType == 1) {
                        UserBehavior.writeBehavorior("07010201");
                    } else if (msgType == 2) {
                        UserBehavior.writeBehavorior("07010202");
                    } else if (msgType == 3) {
                        UserBehavior.writeBehavorior("07010203");
                    } else if (msgType == 4) {
                        UserBehavior.writeBehavorior("07010204");
                    } else if (msgType == 5) {
                        UserBehavior.writeBehavorior("07010205");
                    }
                    
                    // These listeners capture the response's local values, not the activity
                    // fields. devId, opType and msgId on the activity keep their intent values, 0
                    // or -1 in the push case.
                    reject.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (opType == 0) {
                                ToastHelper.show("不可操作");
                                
                            } else if (opType == 1) {
                                agreeDevice(devId, 2, msgId);
                                
                            } else if (opType == 2) {
                                ToastHelper.show("已同意");
                                
                            } else if (opType == 3) {
                                ToastHelper.show("已拒绝");
                            }
                        }
                    });
                    
                    agree.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (opType == 0) {
                                ToastHelper.show("不可操作");
                                
                            } else if (opType == 1) {
                                agreeDevice(devId, 1, msgId);
                                
                            } else if (opType == 2) {
                                ToastHelper.show("已同意");
                                
                            } else if (opType == 3) {
                                ToastHelper.show("已拒绝");
                            }
                        }
                    });
                    
                } catch (JSONException e) {
                    // After a parse failure the screen keeps its empty layout and no button
                    // listeners are attached.
                    e.printStackTrace();
                    ToastHelper.show("请求失败");
                }
            }
        });
    }
    
    /**
     * Sends the chosen status to the device-status endpoint. Here opType is the action (1 agree, 2
     * reject) and shadows the message's opType field.
     */
    private void agreeDevice(String devId, final int opType, int msgId) {
        DeviceHttpHelper.requestUpdateDeviceStatus(devId, opType, msgId, new DeviceHttpHelper.DeviceStatusListener() {
            @Override
            public void onResult(String errorMsg) {
                // A null errorMsg means success. Only statuses 1 and 2 produce a toast, hide the
                // panel and finish; any other status succeeds silently.
                if (errorMsg == null) {
                    if (opType == 1) {
                        ToastHelper.show("申请通过");
                        request_ly.setVisibility(View.GONE);
                        finish();
                        
                    } else if (opType == 2) {
                        ToastHelper.show("拒绝申请");
                        request_ly.setVisibility(View.GONE);
                        finish();
                    }
                } else {
                    // Any error message leaves the activity open with the panel visible, so the
                    // user can try again.
                    ToastHelper.show("请求失败");
                }
            }
        });
    }
    
    
}
