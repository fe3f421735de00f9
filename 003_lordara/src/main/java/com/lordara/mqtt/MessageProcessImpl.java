/*
 * Receives each MQTT message with its topic, rewrites switch-error topics into topics named after
 * a point, and hands the message to the first injected TopicMessageProcess whose support accepts
 * the topic. The rewrite uses the IOMap table, keyed by the line segment and the last two topic
 * segments. Delivery depends on shared state: missStartDate stays null until startProcess runs,
 * and for missTime seconds after that every message is discarded once any rewrite is done.
 * missTime is bound from mqtt-prefixed configuration and must be set, because the time check
 * unboxes it.
 */
package com.lordara.mqtt;

import com.lordara.message.MessageProcess;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;
import javax.validation.constraints.NotNull;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 报文处理  转换topic并分发给对应的处理器
 */
@Component
@ConfigurationProperties(prefix = "mqtt")
public class MessageProcessImpl implements MessageProcess {

    private final static Logger log = LoggerFactory.getLogger(MessageProcessImpl.class);

    public static final String ALARM_SUFFIX = "";
    public static final String NODE = "/SwitchOn";
    /**
     * Final segment of every rewritten error topic; the looked-up point name sits just before it.
     */
    public static final String ERROR_NODE = "/SwitchError";
    //注入所有报文处理器
    @Resource
    private List<TopicMessageProcess> topicMessageProcesses;


    /**
     * 启动前多少秒丢弃消息
     */
    private @NotNull Integer missTime = null;
    /**
     * 启动时间
     */
    private Date missStartDate = null;


    public Integer getMissTime() {
        return missTime;
    }

    /**
     * Set by configuration binding; the value is in seconds, and process converts it with
     * TimeUnit.SECONDS, so 0 lets messages through as soon as startProcess has run.
     */
    public void setMissTime(Integer missTime) {
        this.missTime = missTime;
    }

    /**
     * Opens the gate in process: until this call missStartDate is null and every message is
     * dropped, and the missTime window is counted from this moment.
     */
    public void startProcess() {
        missStartDate = new Date();
    }



    /**
     * 存放线位置映射表
     */
    enum IOMap {

        /**
         * Each entry maps a line (T1 or T2), a switch block number and a bit number to a point
         * name. In blocks 1, 3, 7 and 9 the T2 bits are rotated by four against T1: T1 bit 1 and
         * T2 bit 5 both give SAN01. Names repeat across blocks, so a name alone does not identify
         * its block.
         */
        T1_1AA5_SAN1("T1", 1, 1, "SAN01"),
        T1_1AA5_SAN2("T1", 1, 2, "SAN02"),
        T1_1AA5_SAN3("T1", 1, 3, "SAN03"),
        T1_1AA5_SAN4("T1", 1, 4, "SAN04"),
        T1_1AA5_SAN5("T1", 1, 5, "SAN05"),
        T1_1AA5_SAN6("T1", 1, 6, "SAN06"),
        T1_1AA5_SAN7("T1", 1, 7, "SAN07"),
        T1_1AA5_SAN8("T1", 1, 8, "SAN08"),
        T2_1AA5_SAN1("T2", 1, 5, "SAN01"),
        T2_1AA5_SAN2("T2", 1, 6, "SAN02"),
        T2_1AA5_SAN3("T2", 1, 7, "SAN03"),
        T2_1AA5_SAN4("T2", 1, 8, "SAN04"),
        T2_1AA5_SAN5("T2", 1, 1, "SAN05"),
        T2_1AA5_SAN6("T2", 1, 2, "SAN06"),
        T2_1AA5_SAN7("T2", 1, 3, "SAN07"),
        T2_1AA5_SAN8("T2", 1, 4, "SAN08"),


        T1_1AA5_SAN9("T1", 3, 1, "SAN09"),
        T1_1AA5_SAN10("T1", 3, 2, "SAN10"),
        T1_1AA5_SAN11("T1", 3, 3, "SAN11"),
        T1_1AA5_SAN12("T1", 3, 4, "SAN12"),
        T1_1AA5_SAN13("T1", 3, 5, "SAN13"),
        T1_1AA5_SAN14("T1", 3, 6, "SAN14"),
        T1_1AA5_SAN15("T1", 3, 7, "SAN15"),
        T1_1AA5_SAN16("T1", 3, 8, "SAN16"),

        T2_1AA5_SAN9("T2", 3, 5, "SAN09"),
        T2_1AA5_SAN10("T2", 3, 6, "SAN10"),
        T2_1AA5_SAN11("T2", 3, 7, "SAN11"),
        T2_1AA5_SAN12("T2", 3, 8, "SAN12"),
        T2_1AA5_SAN13("T2", 3, 1, "SAN13"),
        T2_1AA5_SAN14("T2", 3, 2, "SAN14"),
        T2_1AA5_SAN15("T2", 3, 3, "SAN15"),
        T2_1AA5_SAN16("T2", 3, 4, "SAN16"),

        T1_1AA6_SAN11("T1", 5, 1, "SAN17"),
        T2_1AA6_SAN001("T2", 5, 1, "SAN17"),

        T1_1AA6_SAN1("T1", 7, 1, "SAN01"),
        T1_1AA6_SAN2("T1", 7, 2, "SAN02"),
        T1_1AA6_SAN3("T1", 7, 3, "SAN03"),
        T1_1AA6_SAN4("T1", 7, 4, "SAN04"),
        T1_1AA6_SAN5("T1", 7, 5, "SAN05"),
        T1_1AA6_SAN6("T1", 7, 6, "SAN06"),
        T1_1AA6_SAN7("T1", 7, 7, "SAN07"),
        T1_1AA6_SAN8("T1", 7, 8, "SAN08"),

        T2_1AA6_SAN1("T2", 7, 5, "SAN01"),
        T2_1AA6_SAN2("T2", 7, 6, "SAN02"),
        T2_1AA6_SAN3("T2", 7, 7, "SAN03"),
        T2_1AA6_SAN4("T2", 7, 8, "SAN04"),
        T2_1AA6_SAN5("T2", 7, 1, "SAN05"),
        T2_1AA6_SAN6("T2", 7, 2, "SAN06"),
        T2_1AA6_SAN7("T2", 7, 3, "SAN07"),
        T2_1AA6_SAN8("T2", 7, 4, "SAN08"),

        T1_1AA6_SAN9("T1", 9, 1, "SAN09"),
        T1_1AA6_SAN10("T1", 9, 2, "SAN10"),
        T1_1AA6_SAN111("T1", 9, 3, "SAN11"),
        T1_1AA6_SAN12("T1", 9, 4, "SAN12"),
        T1_1AA6_SAN13("T1", 9, 5, "SAN13"),
        T1_1AA6_SAN14("T1", 9, 6, "SAN14"),
        T1_1AA6_SAN15("T1", 9, 7, "SAN15"),
        T1_1AA6_SAN16("T1", 9, 8, "SAN16"),

        T2_1AA6_SAN9("T2", 9, 5, "SAN09"),
        T2_1AA6_SAN10("T2", 9, 6, "SAN10"),
        T2_1AA6_SAN11("T2", 9, 7, "SAN11"),
        T2_1AA6_SAN12("T2", 9, 8, "SAN12"),
        T2_1AA6_SAN13("T2", 9, 1, "SAN13"),
        T2_1AA6_SAN14("T2", 9, 2, "SAN14"),
        T2_1AA6_SAN15("T2", 9, 3, "SAN15"),
        T2_1AA6_SAN16("T2", 9, 4, "SAN16"),
        /**
         * A second T2 entry that yields SAN17, besides block 5 bit 1, so both switches rewrite to
         * the same point name.
         */
        T2_1AA6_SAN161("T2", 11, 1, "SAN17"),


        /**
         * From here on, T1 and T2 use different block numbers for the same name: LRMB81 is T1
         * block 17 bit 1 but T2 block 15 bit 5.
         */
        T1_1AA7_SAN1("T1", 13, 1, "SAN71"),
        T1_1AA7_SAN2("T1", 13, 2, "SAN72"),
        T1_1AA7_SAN3("T1", 13, 3, "SAN73"),
        T1_1AA7_SAN4("T1", 13, 4, "SAN74"),
        T1_1AA7_SAN5("T1", 13, 5, "SAN75"),
        T1_1AA7_SAN6("T1", 15, 1, "SAN76"),
        T1_1AA7_SAN7("T1", 15, 2, "SAN77"),
        T2_1AA7_SAN1("T2", 13, 4, "SAN71"),
        T2_1AA7_SAN2("T2", 13, 5, "SAN72"),
        T2_1AA7_SAN3("T2", 13, 6, "SAN73"),
        T2_1AA7_SAN4("T2", 13, 7, "SAN74"),
        T2_1AA7_SAN5("T2", 13, 1, "SAN75"),
        T2_1AA7_SAN6("T2", 13, 2, "SAN76"),
        T2_1AA7_SAN7("T2", 13, 3, "SAN77"),

        T1_1AA7_SAN8("T1", 17, 1, "LRMB81"),
        T1_1AA7_SAN9("T1", 17, 2, "LRMB82"),
        T1_1AA7_SAN10("T1", 17, 3, "LRMB83"),
        T1_1AA7_SAN11("T1", 17, 4, "LRMB84"),
        T1_1AA7_SAN12("T1", 17, 5, "LRMB85"),
        T1_1AA7_SAN13("T1", 17, 6, "LRMB86"),
        T1_1AA7_SAN14("T1", 17, 7, "LRMB87"),
        T1_1AA7_SAN15("T1", 17, 8, "LRMB88"),
        T1_1AA7_SAN16("T1", 19, 1, "LRMB89"),

        T2_1AA7_SAN8("T2", 15, 5, "LRMB81"),
        T2_1AA7_SAN9("T2", 15, 6, "LRMB82"),
        T2_1AA7_SAN10("T2", 15, 7, "LRMB83"),
        T2_1AA7_SAN11("T2", 15, 8, "LRMB84"),
        T2_1AA7_SAN12("T2", 15, 1, "LRMB85"),
        T2_1AA7_SAN13("T2", 15, 2, "LRMB86"),
        T2_1AA7_SAN14("T2", 15, 3, "LRMB87"),
        T2_1AA7_SAN15("T2", 15, 4, "LRMB88"),
        T2_1AA7_SAN16("T2", 17, 1, "LRMB89"),

        T1_1AA9_SAN9("T1", 21, 1, "LRMB91"),
        T1_1AA9_SAN10("T1", 21, 2, "LRMB92"),
        T1_1AA9_SAN11("T1", 21, 3, "LRMB93"),
        T1_1AA9_SAN12("T1", 21, 4, "LRMB94"),
        T1_1AA9_SAN13("T1", 21, 5, "LRMB95"),
        T1_1AA9_SAN14("T1", 21, 6, "LRMB96"),
        T1_1AA9_SAN15("T1", 21, 7, "LRMB97"),
        T1_1AA9_SAN16("T1", 21, 8, "LRMB98"),
        T1_1AA9_SAN17("T1", 23, 1, "LRMB99"),

        T2_1AA9_SAN9("T2", 19, 5, "LRMB91"),
        T2_1AA9_SAN10("T2", 19, 6, "LRMB92"),
        T2_1AA9_SAN11("T2", 19, 7, "LRMB93"),
        T2_1AA9_SAN12("T2", 19, 8, "LRMB94"),
        T2_1AA9_SAN13("T2", 19, 1, "LRMB95"),
        T2_1AA9_SAN14("T2", 19, 2, "LRMB96"),
        T2_1AA9_SAN15("T2", 19, 3, "LRMB97"),
        T2_1AA9_SAN16("T2", 19, 4, "LRMB98"),
        T2_1AA9_SAN17("T2", 21, 1, "LRMB99"),

        T1_1AA10_SAN9("T1", 25, 1, "LRMB01"),
        T1_1AA10_SAN10("T1", 25, 2, "LRMB02"),
        T1_1AA10_SAN11("T1", 25, 3, "LRMB03"),
        T1_1AA10_SAN12("T1", 25, 4, "LRMB04"),
        T1_1AA10_SAN13("T1", 25, 5, "LRMB05"),
        T1_1AA10_SAN14("T1", 25, 6, "LRMB06"),
        T1_1AA10_SAN15("T1", 25, 7, "LRMB07"),
        T1_1AA10_SAN16("T1", 25, 8, "LRMB08"),
        T1_1AA10_SAN17("T1", 27, 1, "LRMB09"),

        T2_1AA10_SAN9("T2", 23, 5, "LRMB01"),
        T2_1AA10_SAN10("T2", 23, 6, "LRMB02"),
        T2_1AA10_SAN11("T2", 23, 7, "LRMB03"),
        T2_1AA10_SAN12("T2", 23, 8, "LRMB04"),
        T2_1AA10_SAN13("T2", 23, 1, "LRMB05"),
        T2_1AA10_SAN14("T2", 23, 2, "LRMB06"),
        T2_1AA10_SAN15("T2", 23, 3, "LRMB07"),
        T2_1AA10_SAN16("T2", 23, 4, "LRMB08"),
        T2_1AA10_SAN17("T2", 25, 1, "LRMB09"),


        /**
         * Even block numbers start here; blocks below 10 are zero-padded in the topic id, so block
         * 2 matches SwitchOn02 while block 12 matches SwitchOn12.
         */
        T1_1AA11_SAN9("T1", 2, 1, "LRMB11"),
        T1_1AA11_SAN10("T1", 2, 2, "LRMB12"),
        T1_1AA11_SAN11("T1", 2, 3, "LRMB13"),
        T1_1AA11_SAN12("T1", 2, 4, "LRMB14"),
        T1_1AA11_SAN13("T1", 2, 5, "LRMB15"),
        T1_1AA11_SAN14("T1", 2, 6, "LRMB16"),
        T1_1AA11_SAN15("T1", 2, 7, "LRMB17"),
        T1_1AA11_SAN16("T1", 2, 8, "LRMB18"),
        T2_1AA11_SAN9("T2", 2, 5, "LRMB11"),
        T2_1AA11_SAN10("T2", 2, 6, "LRMB12"),
        T2_1AA11_SAN11("T2", 2, 7, "LRMB13"),
        T2_1AA11_SAN12("T2", 2, 8, "LRMB14"),
        T2_1AA11_SAN13("T2", 2, 1, "LRMB15"),
        T2_1AA11_SAN14("T2", 2, 2, "LRMB16"),
        T2_1AA11_SAN15("T2", 2, 3, "LRMB17"),
        T2_1AA11_SAN16("T2", 2, 4, "LRMB18"),


        T1_1AA11_SAN1("T1", 4, 1, "LRMB19"),
        T2_1AA11_SAN1("T2", 4, 1, "LRMB19"),


        /**
         * In blocks 6, 12, 14 and 16 the T2 bits are swapped against T1: T1 bit 1 and T2 bit 2
         * both give SAN21.
         */
        T1_1AA12_SAN1("T1", 6, 1, "SAN21"),
        T1_1AA12_SAN2("T1", 6, 2, "SAN22"),

        T2_1AA12_SAN1("T2", 6, 2, "SAN21"),
        T2_1AA12_SAN2("T2", 6, 1, "SAN22"),

        //BBC1
        T1_1AA14_SAN2("T1", 8, 1, "SAN41"),
        T2_1AA14_SAN2("T2", 8, 1, "SAN41"),

        //BBC2
        T1_1AA15_SAN1("T1", 10, 1, "SAN51"),
        T1_1AA15_SAN2("T1", 10, 2, "SAN52"),

        T2_1AA15_SAN1("T2", 10, 1, "SAN51"),
        T2_1AA15_SAN2("T2", 10, 2, "SAN52"),

        //LCBC1
        T1_1AA16_SAN1("T1", 12, 1, "SAN61"),
        T1_1AA16_SAN2("T1", 12, 2, "SAN62"),

        T2_1AA16_SAN1("T2", 12, 2, "SAN61"),
        T2_1AA16_SAN2("T2", 12, 1, "SAN62"),

        //LCBC2
        T1_1AA17_SAN1("T1", 14, 1, "SAN71"),
        /**
         * SAN71 and SAN72 are also produced by block 13, so two different switches on the same
         * line rewrite to the same point name.
         */
        T1_1AA17_SAN2("T1", 14, 2, "SAN72"),

        T2_1AA17_SAN1("T2", 14, 2, "SAN71"),
        T2_1AA17_SAN2("T2", 14, 1, "SAN72"),

        //WIP 3
        T1_1AA18_SAN1("T1", 16, 1, "SAN81"),
        T1_1AA18_SAN2("T1", 16, 2, "SAN82"),

        T2_1AA18_SAN1("T2", 16, 2, "SAN81"),
        T2_1AA18_SAN2("T2", 16, 1, "SAN82"),

        //Top LCBC1
        T1_1AA19_SAN2("T1", 18, 1, "SAN91"),
        T2_1AA19_SAN2("T2", 18, 1, "SAN91"),

        //Side LCBC1
        T1_1AA20_SAN2("T1", 20, 1, "SAN200");


        /**
         * lName is compared with the fifth topic segment, ioId is formatted into the SwitchOnNN
         * id, ioNum is appended to the status label, and name is what the lookups return.
         */
        private String lName;
        private Integer ioId;
        private Integer ioNum;
        private String name;

        IOMap(String lName, Integer ioId, Integer ioNum, String name) {
            this.lName = lName;
            this.ioId = ioId;
            this.ioNum = ioNum;
            this.name = name;
        }

        /**
         * Walks every entry in declaration order and returns the first name whose line,
         * zero-padded block id and "Switch_status_" bit label all equal the arguments, or null if
         * none does; e.g. ("T2", "SwitchOn07", "Switch_status_5") returns SAN01.
         */
        public static String getName(String lName, String id, String num) {
            for (IOMap e : IOMap.values()) {
                Integer ioId = e.getIoId();
                // A block below 10 gets a leading zero: 7 becomes SwitchOn07, 13 stays SwitchOn13.
                // The topic id must use the same padding to match.
                String switchId = "SwitchOn" + (ioId < 10 ? "0" + ioId : ioId);//遍历actual_status
                String statusName = "Switch_status_" + e.getIoNum();//遍历actual_status
                if (lName.intern().equals(e.getlName().intern())
                        && id.intern().equals(switchId.intern())
                        && num.intern().equals(statusName.intern())) {
                    return e.getName();
                }
            }
            return null;
        }

        /**
         * Same scan as getName, but the bit label is "Switch_error_status_" plus the bit, while
         * the block id keeps the SwitchOn prefix; e.g. ("T1", "SwitchOn17",
         * "Switch_error_status_3") returns LRMB83. A T2 topic for block 20 finds no entry and
         * yields null, since only T1 has that block.
         */
        public static String getErrorName(String lName, String id, String num) {
            for (IOMap e : IOMap.values()) {
                Integer ioId = e.getIoId();
                String switchId = "SwitchOn" + (ioId < 10 ? "0" + ioId : ioId);
                String statusName = "Switch_error_status_" + e.getIoNum();//遍历alarm_status
                if (lName.intern().equals(e.getlName().intern())
                        && id.intern().equals(switchId.intern())
                        && num.intern().equals(statusName.intern())) {
                    return e.getName();
                }
            }
            return null;
        }

        public String getlName() {
            return lName;
        }

        public Integer getIoId() {
            return ioId;
        }

        public Integer getIoNum() {
            return ioNum;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * 转换topic并分发给对应的处理器
     *
     * @param topic       topic
     * @param mqttMessage 消息
     */
    @Override
    public void process(String topic, MqttMessage mqttMessage) {

        // Only topics containing this text are rewritten; all others go to dispatch unchanged.
        // Such a topic needs at least five "/"-separated segments, because index 4 is read as the
        // line name, and a shorter one throws ArrayIndexOutOfBoundsException.
        if (topic.contains("Switch_error_status")){
            /**
             * 拿最后两段，对topic进行转换
             */
            String[] strings = topic.split("/");
            // The second-to-last segment is the block id and the last is the bit label, matching
            // the formats built in getErrorName.
            String id = strings[strings.length - 2];
            String n = strings[strings.length - 1];
            /**
             * 拿到 “ 1位对应1，2位对应1、3位对应1” 英文名
             */
            String name = IOMap.getErrorName(strings[4], id, n);

            // With no table match, the topic is left as received and still goes on to dispatch.
            if (name != null) {
                // Drops the last two segments: for x/LT004/y/z/T1/SwitchOn01/Switch_error_status_1
                // the inner lastIndexOf cuts the bit label and the outer one cuts the block id,
                // leaving x/LT004/y/z/T1, which becomes x/LT004/y/z/T1/SAN01/SwitchError.
                String substring = topic.substring(0, topic.substring(0, topic.lastIndexOf("/")).lastIndexOf("/"));
                //AAM/LT004/ERRO/SwitchError  这里要加上一串参数 拼接成topic
                topic =  substring+ "/" + name + ERROR_NODE ;
                // A match is only possible for T1 or T2, the only lines in the table. T1 turns
                // LT004 into LT001 and T2 into LT003, and replace changes every occurrence, giving
                // x/LT001/y/z/T1/SAN01/SwitchError in the example above.
                if ("T1".equals(strings[4])) {
                    topic = topic.replace("LT004", "LT001");
                }else if("T2".equals(strings[4])){
                    topic = topic.replace("LT004", "LT003");
                }
            }
        }

        //丢弃启动多少时间前的消息
        if (missStartDate != null && System.currentTimeMillis() >= TimeUnit.SECONDS.toMillis(missTime) + missStartDate.getTime()) {
            // Reached only after startProcess and once missTime seconds have passed: with missTime
            // 30 and a start at t, a message at t+29 s is dropped and one at t+30 s passes.
            // Dropped messages are not kept.
            for (TopicMessageProcess topicMessageProcess : topicMessageProcesses) {
                // The first handler in list order that accepts the topic gets it, and break keeps
                // later handlers from seeing it, so list order settles topics that several
                // handlers accept. If none accepts, the message is dropped without a log.
                if (topicMessageProcess.support(topic)) {
                    topicMessageProcess.process(topic, mqttMessage);
                    break;
                }
            }
        }
    }
}
