// Stand-in for the bundled command library's @Permission.
package me.cydafen.flyingbounties.libs.litecommands.annotations.permission;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Permission {
    String value();
}
