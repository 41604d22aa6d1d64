/*
 * Stand-in for Baidu's location SDK (see LocationClient): what LocationClient hands each fix to.
 */
package com.baidu.location;

public abstract class BDAbstractLocationListener {
	public abstract void onReceiveLocation(BDLocation location);
}
