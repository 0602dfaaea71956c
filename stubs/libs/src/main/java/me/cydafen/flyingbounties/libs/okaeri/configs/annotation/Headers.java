// Stand-in for the bundled config library's @Headers.
package me.cydafen.flyingbounties.libs.okaeri.configs.annotation;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Headers {
    Header[] value();
}
