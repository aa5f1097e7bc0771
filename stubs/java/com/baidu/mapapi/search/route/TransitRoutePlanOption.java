// Stand-in for the Baidu search SDK's transit route request (city, start and end nodes, policy).
package com.baidu.mapapi.search.route;

public class TransitRoutePlanOption {

    public enum TransitPolicy { EBUS_TIME_FIRST }

    PlanNode from;
    PlanNode to;

    /**
     * City and policy are both ignored here; the SDK plans transit by them.
     */
    public TransitRoutePlanOption city(String city) {
        return this;
    }

    public TransitRoutePlanOption from(PlanNode from) {
        this.from = from;
        return this;
    }

    public TransitRoutePlanOption to(PlanNode to) {
        this.to = to;
        return this;
    }

    public TransitRoutePlanOption policy(TransitPolicy policy) {
        return this;
    }
}
