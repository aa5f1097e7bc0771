/*
 * Mutable code and message pair; onMessageReceived takes a name and has no effect.
 */
package com.lorrera.bluecollar.entity;

public class StatusInfo {
    private int code;
    private String message;

    public void setCode(int code){
        this.code = code;
    }
    public int getCode(){
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void onMessageReceived(String name) {
    }
}
