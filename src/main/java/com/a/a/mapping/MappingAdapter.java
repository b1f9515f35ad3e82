/*
 * An empty final subclass of BaseAdapter that adds no members of its own.
 */
package com.a.a.mapping;

import com.mobile.sdk.base.BaseAdapter;

@SuppressWarnings("unused")
public final class MappingAdapter extends BaseAdapter {
}
