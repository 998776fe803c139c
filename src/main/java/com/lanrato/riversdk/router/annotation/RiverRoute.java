/*
 * Marks a class with its route path and group. CLASS retention hides the annotation from runtime
 * reflection, so routes reach Router only through the generated group classes.
 */
package com.lanrato.riversdk.router.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 路由地址；RiverRouter$$Group$$*类按此生成
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface RiverRoute {

    String path();

    String group() default "";
}
