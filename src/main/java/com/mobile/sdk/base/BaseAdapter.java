/*
 * An empty base class that declares no state or behaviour.
 */
package com.mobile.sdk.base;

public class BaseAdapter {
}
