/*
 * Hands out one shared factory that creates a new PushRouter, CountdownHelper or SecondaryHelper
 * on every call. The holder class creates the factory instance the first time getInstance runs.
 */
package com.lorrera.bluecollar.utils;

/**
 * 服务工厂
 */

public class ServiceFactory {

    public PushRouter getAdvertRouter() {
        return new PushRouter();
    }

    public CountdownHelper createCountdownHelper() {
        return new CountdownHelper();
    }

    public SecondaryHelper createSecondaryHelper() {
        return new SecondaryHelper();
    }

    public static ServiceFactory getInstance() {
        return ServiceFactory.InstanceHolder.instance;
    }

    private ServiceFactory() {
    }

    private static class InstanceHolder {
        private static ServiceFactory instance = new ServiceFactory();
    }

}
