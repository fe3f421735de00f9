package com.lordara.util;

/**
 * mqtt 相关工具类
 */
public class MqttUtil {
    public static String getNode(String topic) {
        // With no slash, index is -1 and the whole topic is returned.
        int index = topic.lastIndexOf('/');
        return topic.substring(index + 1);
    }

    public static String getDbName(String topic) {
        // Returns the second segment, so "LordaRa/lordara/AABBCCDDEEFF/..." gives "lordara"; at
        // least two slashes are required.
        int first = topic.indexOf('/');
        int last = topic.indexOf('/', first + 1);
        return topic.substring(first + 1, last);
    }

    /**
     * 获取回路号  eg: LordaRa/lordara/AABBCCDDEEFF/PUBLISH/ebox/ebox/master/1  -> AABBCCDDEEFF/ebox/ebox/master
     * @param topic
     * @return
     */
    public static String getLoopCode(String topic) {
        topic=topic.replace("/PUBLISH","");
        int last = topic.lastIndexOf("/");
        int first = topic.indexOf("/");
        topic = topic.substring(first + 1, last);
        return topic.substring(topic.indexOf("/")+ 1);
    }

    /**
     * 获取回路  eg: LordaRa/lordara/AABBCCDDEEFF/PUBLISH/ebox/ebox/master/1 -> ebox/ebox/master
     * @param topic
     * @return
     */
    public static String getLoop(String topic) {
        // The topic must contain "/PUBLISH" followed by at least two further segments, or
        // substring throws.
        int firstIndex = topic.indexOf("/PUBLISH");
        int lastIndex = topic.lastIndexOf("/");
        topic=topic.substring(firstIndex + "/PUBLISH".length()+1, lastIndex);
        return topic;
    }
}
