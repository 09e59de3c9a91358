// Stand-in for AMap's WalkRouteResult (the stand-in plans drive routes only).
package com.amap.api.services.route;

public class WalkRouteResult {
}
