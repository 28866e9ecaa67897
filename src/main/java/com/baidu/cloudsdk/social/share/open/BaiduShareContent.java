/*
 * Holds the data for one share request read from a JSON string: common fields such as title,
 * content, links and media type, plus optional title and content overrides for five specific
 * platforms. parseJsonData fills every field and then copies each platform's override pair into
 * specialShares, a list that holds at most one entry per platform name. The per-platform setters
 * keep that list in step by changing only the title or only the content of the matching entry, and
 * create the entry if it is absent. The common fields are plain values with no such link.
 */
package com.baidu.cloudsdk.social.share.open;

import android.text.TextUtils;

import com.baidu.android.common.logger.DebugLog;
import com.baidu.cloudsdk.social.core.MediaType;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class BaiduShareContent {
    private String title;
    private String content;
    private String linkUrl;
    private String imageUrl;
    private String iconUrl;
    private String audioUrl;
    /**
     * Raw text from the JSON key "pannel"; SocialShareHelper parses it as a JSON array of media
     * type names, but only when mediaType is "all".
     */
    private String pannel;
    /**
     * Read from the JSON key "type", not "shareType"; SocialShareHelper compares it
     * case-sensitively with "image" and "audio".
     */
    private String shareType;
    /**
     * A required key: the value "all" opens the share panel, and any other value is used as the
     * single target platform.
     */
    private String mediaType;
    private String source;
    private String wbtitle;
    private String wbcontent;
    private String wxftitle;
    private String wxfcontent;
    private String wxttitle;
    private String wxtcontent;
    private String qftitle;
    private String qfcontent;
    private String qztitle;
    private String qzcontent;
    private String iconB64;


    public String getPannel() {
        return pannel;
    }

    public void setPannel(String pannel) {
        this.pannel = pannel;
    }

    public String getShareType() {
        return shareType;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    /**
     * One platform's override, where platformName is a MediaType string; title or content may be
     * empty when only the other part was set.
     */
    static public class SpecialShare {
        public String platformName;
        public String title;
        public String content;
    }

    /**
     * Keyed by platformName: the add and update methods change a matching entry in place, so each
     * platform appears once and keeps its first position.
     */
    final ArrayList<SpecialShare> specialShares = new ArrayList<SpecialShare>();

    /**
     * title, content, linkUrl and mediaType are read with getString, so a missing one throws
     * JSONException, and any fields assigned before it stay overwritten. Every other key is read
     * with optString and becomes an empty string when absent.
     */
    public void parseJsonData(final String data) throws JSONException {
        JSONObject jsonObject = new JSONObject(data);
        if (jsonObject != null) {
            this.title = jsonObject.getString("title");
            this.content = jsonObject.getString("content");
            this.linkUrl = jsonObject.getString("linkUrl");
            this.mediaType = jsonObject.getString("mediaType");
            this.imageUrl = jsonObject.optString("imageUrl");
            this.iconUrl = jsonObject.optString("iconUrl");
            this.iconB64 = jsonObject.optString("iconB64");
            this.audioUrl = jsonObject.optString("audioUrl");
            this.source = jsonObject.optString("source");
            this.pannel = jsonObject.optString("pannel");
            this.shareType = jsonObject.optString("type");

            this.wbtitle = jsonObject.optString("wbtitle");
            this.wbcontent = jsonObject.optString("wbcontent");

            this.wxftitle = jsonObject.optString("wxftitle");
            this.wxfcontent = jsonObject.optString("wxfcontent");

            this.wxttitle = jsonObject.optString("wxttitle");
            this.wxtcontent = jsonObject.optString("wxtcontent");

            this.qftitle = jsonObject.optString("qftitle");
            this.qfcontent = jsonObject.optString("qfcontent");

            this.qztitle = jsonObject.optString("qztitle");
            this.qzcontent = jsonObject.optString("qzcontent");

            // Logs the whole incoming JSON, including any icon data.
            DebugLog.log("BaiduShareContent", "call share : " + jsonObject.toString());

            // All five platform entries are always added or refreshed, even when both override
            // strings are empty. Parsing twice therefore updates the same five entries and does
            // not duplicate them.
            addSpecialShare(this.wbtitle, this.wbcontent, MediaType.SINAWEIBO.toString());
            addSpecialShare(this.wxftitle, this.wxfcontent, MediaType.WEIXIN_FRIEND.toString());
            addSpecialShare(this.wxttitle, this.wxtcontent, MediaType.WEIXIN_TIMELINE.toString());
            addSpecialShare(this.qftitle, this.qfcontent, MediaType.QQFRIEND.toString());
            addSpecialShare(this.qztitle, this.qzcontent, MediaType.QZONE.toString());
        }
    }

    /**
     * Returns the live list, not a copy, so changes made by a caller show up in this object.
     */
    public ArrayList<SpecialShare> getSpecialShares() {
        return specialShares;
    }

    /**
     * Upsert by linear search. Calling it twice for the same platform, first with title "A" and
     * then with "B", leaves one entry titled "B". A null or empty platformName is ignored. The
     * per-platform fields such as wbtitle are not touched, so a direct call can leave their
     * getters out of step with the list.
     */
    public void addSpecialShare(String title, String content, String platformName) {
        if (TextUtils.isEmpty(platformName)) {
            return;
        }
        int size = specialShares.size();
        boolean foundOne = false;
        for (int i = 0; i < size; ++i) {
            SpecialShare share = specialShares.get(i);
            if (TextUtils.equals(share.platformName, platformName)) {
                share.title = title;
                share.content = content;
                foundOne = true;
                break;
            }
        }

        if (!foundOne) {
            SpecialShare share = new SpecialShare();
            share.platformName = platformName;
            share.title = title;
            share.content = content;
            specialShares.add(share);
        }
    }

    /**
     * Replaces only the content of the matching entry. When no entry exists, a new one is created
     * with an empty title.
     */
    public void updateSpecialShareContent(String content, String platformName) {
        if (TextUtils.isEmpty(platformName)) {
            return;
        }
        int size = specialShares.size();
        boolean foundOne = false;
        for (int i = 0; i < size; ++i) {
            SpecialShare share = specialShares.get(i);
            if (TextUtils.equals(share.platformName, platformName)) {
                share.content = content;
                foundOne = true;
                break;
            }
        }

        if (!foundOne) {
            SpecialShare share = new SpecialShare();
            share.platformName = platformName;
            share.title = "";
            share.content = content;
            specialShares.add(share);
        }
    }

    /**
     * Replaces only the title of the matching entry. When no entry exists, a new one is created
     * with empty content.
     */
    public void updateSpecialShareTitle(String title, String platformName) {
        if (TextUtils.isEmpty(platformName)) {
            return;
        }
        int size = specialShares.size();
        boolean foundOne = false;
        for (int i = 0; i < size; ++i) {
            SpecialShare share = specialShares.get(i);
            if (TextUtils.equals(share.platformName, platformName)) {
                share.title = title;
                foundOne = true;
                break;
            }
        }

        if (!foundOne) {
            SpecialShare share = new SpecialShare();
            share.platformName = platformName;
            share.title = title;
            share.content = "";
            specialShares.add(share);
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getIconB64() {
        return iconB64;
    }

    public void setIconB64(String iconValue) {
        this.iconB64 = iconValue;
    }

    public String getWbtitle() {
        return wbtitle;
    }

    /**
     * This setter and the other per-platform setters below write the field and the matching list
     * entry together. A title setter leaves that entry's content unchanged, and a content setter
     * leaves its title unchanged.
     */
    public void setWbtitle(String wbtitle) {
        this.wbtitle = wbtitle;
        updateSpecialShareTitle(wbtitle, MediaType.SINAWEIBO.toString());
    }

    public String getWbcontent() {
        return wbcontent;
    }

    public void setWbcontent(String wbcontent) {
        this.wbcontent = wbcontent;
        updateSpecialShareContent(wbcontent, MediaType.SINAWEIBO.toString());
    }

    public String getWxftitle() {
        return wxftitle;
    }

    public void setWxftitle(String wxftitle) {
        this.wxftitle = wxftitle;
        updateSpecialShareTitle(wxftitle, MediaType.WEIXIN_FRIEND.toString());
    }

    public String getWxfcontent() {
        return wxfcontent;
    }

    public void setWxfcontent(String wxfcontent) {
        this.wxfcontent = wxfcontent;
        updateSpecialShareContent(wxfcontent, MediaType.WEIXIN_FRIEND.toString());
    }

    public String getWxttitle() {
        return wxttitle;
    }

    public void setWxttitle(String wxttitle) {
        this.wxttitle = wxttitle;
        updateSpecialShareTitle(wxttitle, MediaType.WEIXIN_TIMELINE.toString());
    }

    public String getWxtcontent() {
        return wxtcontent;
    }

    public void setWxtcontent(String wxtcontent) {
        this.wxtcontent = wxtcontent;
        updateSpecialShareContent(wxtcontent, MediaType.WEIXIN_TIMELINE.toString());
    }

    public String getQftitle() {
        return qftitle;
    }

    public void setQftitle(String qftitle) {
        this.qftitle = qftitle;
        updateSpecialShareTitle(qftitle, MediaType.QQFRIEND.toString());
    }

    public String getQfcontent() {
        return qfcontent;
    }

    public void setQfcontent(String qfcontent) {
        this.qfcontent = qfcontent;
        updateSpecialShareContent(qfcontent, MediaType.QQFRIEND.toString());
    }

    public String getQztitle() {
        return qztitle;
    }

    public void setQztitle(String qztitle) {
        this.qztitle = qztitle;
        updateSpecialShareTitle(qztitle, MediaType.QZONE.toString());
    }

    public String getQzcontent() {
        return qzcontent;
    }

    public void setQzcontent(String qzcontent) {
        this.qzcontent = qzcontent;
        updateSpecialShareContent(qzcontent, MediaType.QZONE.toString());
    }
}
