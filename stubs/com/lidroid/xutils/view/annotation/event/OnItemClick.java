// Small working replacement for xUtils' @OnItemClick (the library is not served): marks a method
// (AdapterView<?>, View, int, long) that ViewUtils.inject binds as the item click handler of the
// AdapterViews with the given ids.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnItemClick {
    int[] value();
}
