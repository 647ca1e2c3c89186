package com.torronor.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.torronor.db.DBManager;
import com.torronor.entity.money.TaskResult;
import com.torronor.global.Constant;
import com.torronor.helper.NotifyHelper;
import com.torronor.utils.GsonUtil;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Push消息处理receiver：
 * onBind用来处理startWork返回值；
 * onMessage用来接收透传消息； onSetTags、onDelTags、onListTags是tag相关操作的回调；
 * onNotificationClicked在通知被点击时回调； onUnbind是stopWork接口的返回值回调
 */

public class PushMessageReceiver extends FrontiaPushMessageReceiver {

    private GsonUtil gsonUtil = new GsonUtil();
    /**
     * Always three decimal places with at least one integer digit, for example 12.500.
     */
    private DecimalFormat df = new DecimalFormat("#0.000");

    /**
     * 绑定请求的结果通过onBind返回，获取的channel id和user id保存到本地数据库。
     * 
     * @param context
     *            BroadcastReceiver的执行Context
     * @param errorCode
     *            绑定接口返回值
     * @param appid
     *            应用id
     * @param userId
     *            应用user id
     * @param channelId
     *            应用channel id
     * @param requestId
     *            向服务端发起的请求id
     */
    @Override
    public void onBind(Context context, int errorCode, String appid,
                       String userId, String channelId, String requestId) {
        // The singleton is created here if needed, so later getInstance() calls without a context
        // can return it.
        DBManager dbManager = DBManager.getInstance(context);
    	String responseString = "onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
        System.out.println("push: onBind() is called,return:" + responseString);
        // Each successful bind replaces the stored row, so the table holds at most one user and channel pair.
        if (errorCode == 0) {
            dbManager.insertPushInfo(userId, channelId);
        }
    }

    /**
     * 接收透传消息的函数。
     * 
     * @param context
     *            上下文
     * @param message
     *            推送的消息
     * @param customContentString
     *            自定义内容
     */
    @Override
    public void onMessage(Context context, String message,
                          String customContentString) {
        String messageString = "透传消息" + "  message=" + message
                + " customContentString=" + customContentString;
        System.out.println(messageString);
        if(message != null && !message.isEmpty()){

        	// A payload that is not TaskResult JSON with a nickname is only logged.
        	TaskResult result = gsonUtil.getData(message, TaskResult.class);
        	if (result == null || result.getNickname() == null) {
        		return;
        	}
        	System.out.println("result.getNickname():"+result.getNickname());
        	System.out.println("User.getNickname():"+Constant.User.getNickname());
        	// Only a result for the current user triggers the notification, broadcast and toast;
        	// other users' results are only logged.
        	if(result.getNickname().equals(Constant.User.getNickname())){
        		System.out.println("消息返回，提示加钱");
        		NotifyHelper notifyHelper = new NotifyHelper(context);
        		// Amounts are scaled by 1000 for display, so a money value of 0.005 shows as 5.0
        		// coins.
        		notifyHelper.showNotify("随行赚：恭喜你获得"+result.getMoney()*1000.0F+"金币", "又赚钱咯!", "您现在共赚了"+result.getBalance()*1000.0F+"金币");

        		Bundle bundle = new Bundle();
        		Intent intent = new Intent("com.torronor.updatemoney");
        		// The unscaled balance is broadcast, and receivers of com.torronor.updatemoney
        		// must apply the 1000 factor themselves.
        		bundle.putFloat("com.torronor.totalmoney",result.getBalance());
        		intent.putExtras(bundle);
				context.sendBroadcast(intent);
                // The toast uses the three-decimal format, so 0.0125 money becomes 12.500 coins,
                // while the notification text above uses plain float concatenation.
                Toast.makeText(context, "结算成功,您现在赚了"+df.format(result.getMoney()*1000.0F)+"金币", Toast.LENGTH_SHORT).show();
        	}
        }
    }

    /**
     * 接收通知点击的函数。
     * 
     * @param context
     *            上下文
     * @param title
     *            推送的通知的标题
     * @param description
     *            推送的通知的描述
     * @param customContentString
     *            自定义内容
     */
    @Override
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContentString) {
        String notifyString = "通知点击" + "  title=" + title + " description="
                + description + " customContent=" + customContentString;
        System.out.println("push: onNotificationClicked() is called,return:" + notifyString);
    }

    /**
     * setTags() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码
     * @param sucessTags
     *            设置成功的tag
     * @param failTags
     *            设置失败的tag
     * @param requestId
     *            请求的id
     */
    @Override
    public void onSetTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "onSetTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        System.out.println("push: onSetTags() is called,return:" + responseString);
    }

    /**
     * delTags() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码
     * @param sucessTags
     *            成功删除的tag
     * @param failTags
     *            删除失败的tag
     * @param requestId
     *            请求的id
     */
    @Override
    public void onDelTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "onDelTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        System.out.println("push: onDelTags() is called,return:" + responseString);
    }

    /**
     * listTags() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码
     * @param tags
     *            当前应用设置的所有tag。
     * @param requestId
     *            请求的id
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
        String responseString = "onListTags errorCode=" + errorCode + " tags="
                + tags;
        // The log text names onDelTags although this is the listTags callback, so keep that in
        // mind when searching logs.
        System.out.println("push: onDelTags() is called,return:" + responseString);
    }

    /**
     * PushManager.stopWork() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码
     * @param requestId
     *            请求的id
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
    }
}
