// Stand-in for the Baidu search SDK's transit route line and its steps (the straight-line routes here have no steps).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.VehicleInfo;

public class TransitRouteLine extends RouteLine<TransitRouteLine.TransitStep> {

    public static class TransitStep {

        public enum TransitRouteStepType { WAKLING }

        TransitRouteStepType stepType;
        String instructions;
        VehicleInfo vehicleInfo;

        public TransitRouteStepType getStepType() {
            return stepType;
        }

        public String getInstructions() {
            return instructions;
        }

        public VehicleInfo getVehicleInfo() {
            return vehicleInfo;
        }
    }
}
