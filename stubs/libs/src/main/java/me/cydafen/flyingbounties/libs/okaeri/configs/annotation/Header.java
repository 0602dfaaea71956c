// Stand-in for the bundled config library's @Header.
package me.cydafen.flyingbounties.libs.okaeri.configs.annotation;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Header {
    String[] value();
}
