// Stand-in for AMap's RideRouteResult (the stand-in plans drive routes only).
package com.amap.api.services.route;

public class RideRouteResult {
}
