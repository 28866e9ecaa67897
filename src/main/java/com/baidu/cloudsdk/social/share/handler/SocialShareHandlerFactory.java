/*
 * Maps a media type name to the ISocialShareHandler that performs the share. The constructor reads
 * the per-platform client IDs and QQ client name from SocialConfig once, so later config changes
 * need a new factory. clean resets static state in four handler classes, including the pending
 * QZone listener map.
 */
package com.baidu.cloudsdk.social.share.handler;

import android.content.Context;
import android.text.TextUtils;

import com.WeixinShareHandler;
import com.WeixinTimelineShareHandler;
import com.baidu.cloudsdk.common.util.Validator;
import com.baidu.cloudsdk.social.core.MediaType;
import com.baidu.cloudsdk.social.core.SocialConfig;
import com.baidu.cloudsdk.social.share.SocialShare;
import com.ClipboardShareHandler;
import com.BaseShareHandler;
import com.SinaWeiboShareHandler2;

public class SocialShareHandlerFactory {

	private Context context;
	private String clientId;
	private String sinaWeiboClientId;
	private String weixinClientId;
	private String qqClientId;
	private String qqClientName;
	private SocialShare.Theme theme;

	/**
	 * Null context or a null or empty clientId is rejected before any field is set. The generic
	 * clientId feeds the batch and cloud handlers.
	 */
	public SocialShareHandlerFactory(Context context, String clientId,
			SocialShare.Theme theme) {
		Validator.notNull(context, "context");
		Validator.notNullOrEmpty(clientId, "clientId");
		this.context = context;
		this.clientId = clientId;
		sinaWeiboClientId = SocialConfig.getInstance(context).getClientId(
				MediaType.SINAWEIBO);
		weixinClientId = SocialConfig.getInstance(context).getClientId(
				MediaType.WEIXIN);
		qqClientId = SocialConfig.getInstance(context).getClientId(
				MediaType.QQFRIEND);
		qqClientName = SocialConfig.getInstance(context).getClientName(
				MediaType.QQFRIEND);

		this.theme = theme;
	}

	public static void clean() {
		WeixinTimelineShareHandler.clean();
		QZoneShareHandlerNew.clean();
		QQFriendShareHandlerNew.clean();
		BaseShareHandler.clean();
	}

	/**
	 * Custom types return null, so callers must check the result. Weixin friend or timeline
	 * without a Weixin client ID, and QQ friend or QZone without a QQ client ID, throw
	 * IllegalArgumentException. Any type not listed falls to CloudShareHandler.
	 */
	public ISocialShareHandler newInstance(String mediaTypeName) {
		MediaType mediaType = MediaType.fromString(mediaTypeName);
		switch (mediaType) {
		case SINAWEIBO:
			return new SinaWeiboShareHandler2(context, sinaWeiboClientId,
					mediaType);
		case WEIXIN_FRIEND:
		case WEIXIN_TIMELINE:
			if (TextUtils.isEmpty(weixinClientId)) {
				throw new IllegalArgumentException(
						"no client_id provided for weixin");
			} else {
				// One handler class serves both Weixin types; the boolean is true only for the
				// timeline.
				return new WeixinTimelineShareHandler(context, weixinClientId,
						mediaType == MediaType.WEIXIN_TIMELINE);
			}
		case WEIXIN:
			return new WeixinShareHandler(context, theme);
		// client sharing
		case QQFRIEND:
			if (TextUtils.isEmpty(qqClientId)) {
				throw new IllegalArgumentException(
						"no client_id provided for QQ");
			} else {
				return new QQFriendShareHandlerNew(context, qqClientId,
						qqClientName);
			}
		case QZONE:
			if (TextUtils.isEmpty(qqClientId)) {
				throw new IllegalArgumentException(
						"no client_id provided for QQ");
			} else {
				return new QZoneShareHandlerNew(context, qqClientId,
						qqClientName);
			}
		// These types share the generic handler, which receives the raw name string rather than
		// the parsed enum.
		case TIEBA:
		case SMS:
		case EMAIL:
		case OTHERS:
		case BAIDUHI:
		case QRCODE:
			return new BaseShareHandler(context, mediaTypeName);

		case BATCHSHARE:
			return new CloudBatchShareHandler(context, clientId, null);
		case COPYLINK:
			return new ClipboardShareHandler(context);
		case CUSTOM1:
		case CUSTOM2:
		case CUSTOM3:
		case CUSTOM4:
		case CUSTOM5:
			// custom media types have no handler
			return null;
		default:
			return new CloudShareHandler(context, clientId, mediaType);
		}
	}
}
