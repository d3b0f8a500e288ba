/*
 * Stand-in for the customer-chat SDK's chat config: it keeps the values.
 */
package com.echatsoft.echatsdk.model;

/**
 * Holds chat settings; routeEntranceId stays null until set, which lets the chat opener skip that
 * extra.
 */
public class ChatParamConfig {
    private String myData;
    private String lan;
    private Integer routeEntranceId;
    private String echatTag;
    private String metaData;

    public String getMyData() {
        return myData;
    }

    public void setMyData(String myData) {
        this.myData = myData;
    }

    public String getLan() {
        return lan;
    }

    public void setLan(String lan) {
        this.lan = lan;
    }

    public Integer getRouteEntranceId() {
        return routeEntranceId;
    }

    public void setRouteEntranceId(int routeEntranceId) {
        this.routeEntranceId = routeEntranceId;
    }

    public String getEchatTag() {
        return echatTag;
    }

    public void setEchatTag(String echatTag) {
        this.echatTag = echatTag;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }
}
