// Stand-in for the bundled command library's @Execute.
package me.cydafen.flyingbounties.libs.litecommands.annotations.execute;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Execute {
    String name() default "";
}
