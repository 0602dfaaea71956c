// Stand-in for the bundled command library's @Command.
package me.cydafen.flyingbounties.libs.litecommands.annotations.command;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Command {
    String name();
}
