/*
 * Plain stand-in for ShareSDK's WechatHelper, which cannot be had here: only its ShareParams,
 * which are the framework's plain ShareParams.
 */
package cn.sharesdk.wechat.utils;

import cn.sharesdk.framework.Platform;

public class WechatHelper {

	public static class ShareParams extends Platform.ShareParams {
	}
}
