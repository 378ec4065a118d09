// Stand-in for the Baidu map SDK's MapStatus: the argument type of the status-change listener,
// which the stand-in map never calls.
package com.baidu.mapapi.map;

public class MapStatus {
}
