/*
 * Keeps one ChatContact per caller-chosen key, creating it on the first update and overwriting its
 * fields from a JSON object on each later update; getContact returns null for a key that was never
 * updated.
 */
package com.lorrera.bluecollar.utils.communicate.store;

import java.util.HashMap;

import org.json.JSONObject;

public class ChatContactStore {

    private HashMap<String, ChatContact> contacts;

    public ChatContactStore() {
        contacts = new HashMap<>();
    }

    /**
     * Synchronized so that two concurrent updates for one new key cannot each create and store a
     * separate contact.
     */
    private synchronized ChatContact getOrCreateContact(String key) {
        ChatContact contact = contacts.get(key);
        if (contact == null) {
            contact = new ChatContact();
            contacts.put(key, contact);
        }
        return contact;
    }

    public void updateFromJson(String key, JSONObject jo) {
        ChatContact contact =  getOrCreateContact(key);
        // optString yields an empty string for a missing key, so absent fields overwrite earlier
        // values with empty text.
        contact.setAccountId(jo.optString("account_id"));
        contact.setContactName(jo.optString("user_name"));
        contact.setWangyiAccount(jo.optString("wangyi_account"));
        contact.setAvatar(jo.optString("head_photo"));
        contact.setJobId(jo.optString("job_id"));
        contact.setJobFlag(jo.optString("job_flag"));
        contact.setJobName(jo.optString("station"));
        contact.setCompanyNames(jo.optString("company_name"));
    }

    public ChatContact getContact(String key) {
        return contacts.get(key);
    }
}
