/*
 * Holds one web page operation as four strings that the constructor sets and the getters only
 * read, since the class has no setters.
 */
package com.lanrato.riversdk.core.monitor.model;

/**
 * web页面的一次操作
 */
public class WebOperationNode {

    private String type;
    private String operation;
    private String extentParam;
    /**
     * The time is kept as text, so no format or zone is checked here.
     */
    private String oprationTime;

    public WebOperationNode(String type, String operation, String extentParam, String oprationTime) {
        this.type = type;
        this.operation = operation;
        this.extentParam = extentParam;
        this.oprationTime = oprationTime;
    }

    public String getType() {
        return type;
    }

    public String getOperation() {
        return operation;
    }

    public String getExtentParam() {
        return extentParam;
    }

    public String getOprationTime() {
        return oprationTime;
    }
}
