/*
 * A serializable config entry holding a url (empty by default), a name and a version.
 */
package com.basic.config;

import java.io.Serializable;

/**
 * 配置项模型
 */
public class ConfigItem implements Serializable {
    public String url = "";

    public String name;

    public int version;

}
