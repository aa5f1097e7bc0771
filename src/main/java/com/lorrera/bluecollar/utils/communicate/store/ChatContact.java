/*
 * Holds one chat partner's profile and job details, plus read state and the last message.
 * ChatContactStore fills it through the setters, and callers read the name, avatar and company
 * names through getters or the whole record through toString.
 */
package com.lorrera.bluecollar.utils.communicate.store;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public class ChatContact {

    private boolean hasRead = true; // 初始化为已读
    /**
     * Last message from the NetEase IM SDK; it stays null until assigned, and toString then prints
     * lastMessage=null.
     */
    private IMMessage lastMessage;

    private String contactName;
    private String accountId;
    /**
     * Filled from the JSON key wangyi_account by ChatContactStore.updateFromJson.
     */
    private String wangyiAccount;
    private String avatar;
    private String jobId;
    private String jobName;
    private String jobFlag;
    /**
     * Both default to 0 when no value is assigned.
     */
    private int communicate;
    private int status;
    private String companyNames;
    private String hrStation;
    private boolean isNeedFold;

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setJobFlag(String jobFlag) {
        this.jobFlag = jobFlag;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    /**
     * ChatContactStore passes the JSON station field here, so jobName holds that value.
     */
    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public void setWangyiAccount(String wangyiAccount) {
        this.wangyiAccount = wangyiAccount;
    }

    @Override
    public String toString() {
        // String fields are quoted, so an unset one prints as name='null'; numbers, booleans and
        // lastMessage are unquoted.
        return "ChatContactRelative{" +
                "contactName='" + contactName + '\'' +
                ", accountId='" + accountId + '\'' +
                ", wangyiAccount='" + wangyiAccount + '\'' +
                ", avatar='" + avatar + '\'' +
                ", jobId='" + jobId + '\'' +
                ", jobName='" + jobName + '\'' +
                ", jobFlag='" + jobFlag + '\'' +
                ", communicate=" + communicate +
                ", status=" + status +
                ", hasRead=" + hasRead +
                ", lastMessage=" + lastMessage +
                ", companyNames='" + companyNames + '\'' +
                ", hrStation='" + hrStation + '\'' +
                ", isNeedFold=" + isNeedFold +
                '}';
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCompanyNames() {
        return companyNames;
    }

    public void setCompanyNames(String companyNames) {
        this.companyNames = companyNames;
    }
}
