// Stand-in for the bundled command library: runs the @Command classes' @Execute methods as one command's executor.
package me.cydafen.flyingbounties.libs.litecommands;

import java.lang.reflect.*;
import java.util.*;
import java.util.function.BiConsumer;

import me.cydafen.flyingbounties.libs.litecommands.annotations.argument.Arg;
import me.cydafen.flyingbounties.libs.litecommands.annotations.command.Command;
import me.cydafen.flyingbounties.libs.litecommands.annotations.context.Context;
import me.cydafen.flyingbounties.libs.litecommands.annotations.execute.Execute;
import me.cydafen.flyingbounties.libs.litecommands.annotations.permission.Permission;

import org.bukkit.command.*;

public final class LiteCommands implements CommandExecutor {
    public enum Failure { NO_PERMISSION, NOT_A_PLAYER, INVALID_USAGE, WRONG_NUMBER }

    private record Route(List<String> words, Object handler, Method method, String permission) {
    }

    private final List<Route> routes = new ArrayList<>();
    private final BiConsumer<CommandSender, Failure> failures;

    public LiteCommands(BiConsumer<CommandSender, Failure> failures, Object... handlers) {
        this.failures = failures;
        for (Object handler : handlers) {
            Class<?> type = handler.getClass();
            // @Permission is read only from the handler class here, while LiteCommands also
            // accepts it on individual @Execute methods.
            Permission permission = type.getAnnotation(Permission.class);
            for (Method method : type.getMethods()) {
                Execute execute = method.getAnnotation(Execute.class);
                if (execute != null) {
                    routes.add(new Route(words(type.getAnnotation(Command.class).name() + " " + execute.name()),
                            handler, method, permission == null ? null : permission.value()));
                }
            }
        }
    }

    private static List<String> words(String text) {
        return Arrays.stream(text.trim().toLowerCase(Locale.ROOT).split(" +")).toList();
    }

    /** The route with the longest matching prefix of words runs; the rest are its @Arg values. */
    @Override
    public boolean onCommand(CommandSender sender, org.bukkit.command.Command command, String label, String[] args) {
        List<String> typed = new ArrayList<>(List.of(label));
        typed.addAll(Arrays.asList(args));
        List<String> lowered = typed.stream().map(word -> word.toLowerCase(Locale.ROOT)).toList();
        Route route = routes.stream()
                .filter(candidate -> candidate.words().size() <= lowered.size()
                        && candidate.words().equals(lowered.subList(0, candidate.words().size())))
                .max(Comparator.comparingInt(candidate -> candidate.words().size())).orElse(null);
        Parameter[] parameters = route == null ? new Parameter[0] : route.method().getParameters();
        List<String> rest = typed.subList(route == null ? 0 : route.words().size(), typed.size());
        Failure failure = route == null ? Failure.INVALID_USAGE
                : route.permission() != null && !sender.hasPermission(route.permission()) ? Failure.NO_PERMISSION
                : Arrays.stream(parameters).anyMatch(parameter -> parameter.isAnnotationPresent(Context.class)
                        && !parameter.getType().isInstance(sender)) ? Failure.NOT_A_PLAYER
                : Arrays.stream(parameters).filter(parameter -> parameter.isAnnotationPresent(Arg.class)).count() != rest.size()
                        ? Failure.INVALID_USAGE : null;
        Object[] values = new Object[parameters.length];
        for (int index = 0, next = 0; failure == null && index < parameters.length; index++) {
            if (parameters[index].isAnnotationPresent(Context.class)) {
                values[index] = sender;
            } else if (parameters[index].getType() != int.class) {
                // Each @Arg that is not int receives the raw typed word as a String. LiteCommands
                // instead converts arguments through its registered argument resolvers.
                values[index] = rest.get(next++);
            } else {
                try {
                    values[index] = Integer.parseInt(rest.get(next++));
                } catch (NumberFormatException exception) {
                    failure = Failure.WRONG_NUMBER;
                }
            }
        }
        if (failure != null) {
            failures.accept(sender, failure);
            return true;
        }
        try {
            route.method().invoke(route.handler(), values);
        } catch (IllegalAccessException | InvocationTargetException exception) {
            throw new IllegalStateException("Could not run /" + String.join(" ", typed), exception);
        }
        return true;
    }
}
