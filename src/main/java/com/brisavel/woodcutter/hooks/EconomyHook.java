/*
 * Reaches the economy service registered with Bukkit's services manager by matching service class
 * names and calling its methods reflectively, so there is no compile dependency on the API. The
 * balance, withdraw and deposit calls all go through call, which looks the provider up afresh each
 * time. call returns null when there is no provider or the call throws, and has and succeeded turn
 * that null into false. format uses the provider's own formatting when it can, and otherwise a
 * plain number.
 */
package com.brisavel.woodcutter.hooks;

import com.brisavel.woodcutter.utils.Debug;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.jetbrains.annotations.Nullable;

/**
 * Reflective bridge to Vault's Economy API, so every call survives a server without Vault or
 * an economy plugin.
 */
public final class EconomyHook {
    private static final String ECONOMY = "net.milkbowl.vault.economy.Economy";
    /**
     * Static and shared, so only the first failing economy call is logged for the rest of the
     * server run.
     */
    private static volatile boolean warned;

    private EconomyHook() {
    }

    public static boolean isAvailable() {
        return provider() != null;
    }

    public static boolean has(OfflinePlayer player, double amount) {
        Object result = call("has", player, amount);
        return result instanceof Boolean has && has;
    }

    public static boolean withdraw(OfflinePlayer player, double amount) {
        return succeeded(call("withdrawPlayer", player, amount));
    }

    public static boolean deposit(OfflinePlayer player, double amount) {
        return succeeded(call("depositPlayer", player, amount));
    }

    public static String format(double amount) {
        Object provider = provider();
        if (provider != null) {
            try {
                Object text = economyClass(provider).getMethod("format", double.class).invoke(provider, amount);
                if (text instanceof String formatted) {
                    return formatted;
                }
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                // Fall back to a plain number.
            }
        }
        // Locale.ROOT gives a dot separator and no grouping. For example, 1234.5 gives 1234.5, 3.0
        // gives 3, and 2.456 rounds to 2.46.
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(amount);
    }

    private static @Nullable Object provider() {
        for (Class<?> service : Bukkit.getServicesManager().getKnownServices()) {
            if (!service.getName().equals(ECONOMY)) {
                continue;
            }
            RegisteredServiceProvider<?> registration = Bukkit.getServicesManager().getRegistration(service);
            return registration == null ? null : registration.getProvider();
        }
        return null;
    }

    private static @Nullable Object call(String name, OfflinePlayer player, double amount) {
        Object provider = provider();
        if (provider == null) {
            return null;
        }
        try {
            Method method = economyClass(provider).getMethod(name, OfflinePlayer.class, double.class);
            return method.invoke(provider, player, amount);
        } catch (InvocationTargetException ex) {
            warn(name, ex.getCause());
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ex) {
            warn(name, ex);
        }
        return null;
    }

    /**
     * Returns the registered service interface the provider implements, so getMethod resolves the
     * public interface method. Falls back to the provider's own class when no registered interface
     * matches.
     */
    private static Class<?> economyClass(Object provider) {
        for (Class<?> service : Bukkit.getServicesManager().getKnownServices()) {
            if (service.getName().equals(ECONOMY) && service.isInstance(provider)) {
                return service;
            }
        }
        return provider.getClass();
    }

    private static boolean succeeded(@Nullable Object response) {
        if (response == null) {
            return false;
        }
        if (response instanceof Boolean success) {
            return success;
        }
        try {
            // A response that is neither null nor a Boolean counts as successful only when its
            // transactionSuccess method returns true.
            return Boolean.TRUE.equals(response.getClass().getMethod("transactionSuccess").invoke(response));
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return false;
        }
    }

    private static void warn(String method, Throwable ex) {
        if (warned) {
            return;
        }
        warned = true;
        Debug.warn("The economy plugin failed (" + method + "): " + ex);
    }
}
