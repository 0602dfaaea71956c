// Stand-in for the bundled command library's @Arg.
package me.cydafen.flyingbounties.libs.litecommands.annotations.argument;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Arg {
    String value();
}
