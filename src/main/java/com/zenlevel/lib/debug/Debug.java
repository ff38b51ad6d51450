/*
 * Member-less marker annotation kept only in source; compiled classes never carry it.
 */
package com.zenlevel.lib.debug;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Debug {
}
