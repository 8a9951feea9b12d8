// Stand-in for the AMap services SDK's AMapException: a failed map search.
package com.amap.api.services.core;

public class AMapException extends Exception {
}
