/*
 * Alarm incident categories, each pairing a lowercase code with a Chinese display name;
 * getNameByCode maps a stored code back to its name.
 */
package com.lordara.entity;

public enum AlarmIncidentType {
    PROTECTIONS("protections","保护动作"),
    FAULT("fault","故障报警"),
    SWITCH_DISPLACEMENT("switchDisplacement","开关变位"),
    OVERRUN("overrun","越限异常"),
    MESSAGE_NOTICE("messageNotice","信息通报"),
    OPERATION("operation","操作命令"),
    OTHER("other","其他告警");

    private String code;

    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }


    AlarmIncidentType(String code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * This scans every constant in declaration order. An unknown code yields an empty string, and
     * a null code throws NullPointerException because equals is called on it.
     */
    public static String getNameByCode(String code){
        AlarmIncidentType[] values = AlarmIncidentType.values();
        for(AlarmIncidentType val : values){
            if(code.equals(val.getCode())){
                return val.getName();
            }
        }
        return "";
    }
}
