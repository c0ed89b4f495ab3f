/*
 * Turns an XML stream of rollnews entries into a list of gallery items, each a set of
 * getter/setter fields. parse walks the pull-parser events once. A rollnews start tag opens a new
 * item, and child tags named by the NODE_ constants or by literal names fill its fields through
 * nextText. The matching rollnews end tag appends the item and clears it. Child tags seen while no
 * item is open are ignored, and the shared static Random adds a random query value to image paths.
 */
package com.zalvilix.app360.data.net;

import android.util.Xml;

import com.zalvilix.lib.utils.StringUtilBase;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 宝典
 */
public class BaoDianGallery {
    // 图片url
    public static final String NODE_PATH = "image";
    // 简介
    public static final String NODE_DESC = "description";
    // id
    public static final String NODE_URL = "id";
    //开始标签
    public static final String NODE_START = "rollnews";
    /**
     * Shared by all calls to parse; it supplies the random suffix appended to each non-empty image
     * path.
     */
    private static Random mRandom = new Random();

    private int id;
    private String description;
    private String introduction;
    private String pubDate;
    private String author;
    private String path;

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the items completed so far whenever parsing stops early. An IOException returns from
     * inside the loop, and an XmlPullParserException leaves the loop and falls through to the
     * final return, so the caller gets a possibly short list rather than null.
     */
    public static List<BaoDianGallery> parse(InputStream inputStream) {
        List<BaoDianGallery> baoDianList = new ArrayList<BaoDianGallery>();
        // The item being filled; null means the parser is not inside a rollnews element, which is
        // how stray child tags are skipped.
        BaoDianGallery item = null;

        XmlPullParser xmlParser = Xml.newPullParser();

        try {
            xmlParser.setInput(inputStream, "UTF-8");
            int eventType = xmlParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                try {
                    String nodeName = xmlParser.getName();

                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:

                            break;
                        case XmlPullParser.START_TAG:
                            // Each break inside these ifs leaves the switch, so one start tag
                            // fills at most one field.
                            if (nodeName.equalsIgnoreCase(BaoDianGallery.NODE_START)) {
                                item = new BaoDianGallery();
                                break;
                            }

                            if (item != null) {

                                // 图片的url
                                if (nodeName.equalsIgnoreCase(BaoDianGallery.NODE_PATH)) {
                                    // 非空的url后追加随机参数
                                    String imgUrl = xmlParser.nextText();
                                    // Example: text a.jpg becomes a.jpg?random=0.37, with a new
                                    // float in [0, 1) each time; text that stringIsEmpty rejects
                                    // stores an empty path instead.
                                    if(!StringUtilBase.stringIsEmpty(imgUrl)){
                                        StringBuffer sb = new StringBuffer(imgUrl);
                                        sb.append("?random=");
                                        sb.append(mRandom.nextFloat());
                                        item.setPath(sb.toString());
                                    }else{
                                        item.setPath("");
                                    }
                                    break;
                                }

                                // 简介
                                if (nodeName.equalsIgnoreCase(BaoDianGallery.NODE_DESC)) {
                                    item.setDescription(xmlParser.nextText());
                                    break;
                                }
                                // id
                                if (nodeName.equalsIgnoreCase(BaoDianGallery.NODE_URL)) {
                                    // A non-numeric id makes Integer.parseInt throw
                                    // NumberFormatException, which neither catch handles, so it
                                    // leaves parse.
                                    item.setId(Integer.parseInt(xmlParser.nextText()));
                                    break;
                                }
                                // 发布时间
                                if (nodeName.equalsIgnoreCase("pubDate")) {
                                    item.setPubDate(xmlParser.nextText());
                                    break;
                                }
                                // 作者
                                if (nodeName.equalsIgnoreCase("author")) {
                                    item.setAuthor(xmlParser.nextText());
                                    break;
                                }
                                // 介绍
                                if (nodeName.equalsIgnoreCase("introduction")) {
                                    item.setIntroduction(xmlParser.nextText());
                                    break;
                                }
                            }

                            break;

                        case XmlPullParser.END_TAG:
                            // Only a rollnews end tag with an open item adds to the list, so an
                            // entry whose end tag never arrives is dropped.
                            if (nodeName.equalsIgnoreCase(BaoDianGallery.NODE_START)
                                    && item != null) {
                                baoDianList.add(item);
                                item = null;
                            }

                            break;
                    }
                    // After nextText the parser already sits on the child's end tag, so this
                    // next() moves past it and the switch never sees that END_TAG event.
                    eventType = xmlParser.next();
                } catch (IOException e) {
                    e.printStackTrace();
                    return baoDianList;
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return baoDianList;
    }
}
