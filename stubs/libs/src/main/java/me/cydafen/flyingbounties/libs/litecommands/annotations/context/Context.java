// Stand-in for the bundled command library's @Context.
package me.cydafen.flyingbounties.libs.litecommands.annotations.context;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Context {
}
