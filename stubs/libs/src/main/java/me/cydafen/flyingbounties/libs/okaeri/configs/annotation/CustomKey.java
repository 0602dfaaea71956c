// Stand-in for the bundled config library's @CustomKey.
package me.cydafen.flyingbounties.libs.okaeri.configs.annotation;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface CustomKey {
    String value();
}
